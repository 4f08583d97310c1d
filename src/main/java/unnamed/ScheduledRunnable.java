package unnamed;

import com.pelmezo.ludobestclub.MyApplication;

/**
 * Startup steps of MyApplication: 2 warms up the WebView classes, 3 asks for the notification
 * permission.
 */
public final class ScheduledRunnable implements Runnable {
    private final int kind;

    public ScheduledRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                MyApplication.preloadWebViewClasses();
                return;
            case 3:
                MyApplication.requestNotificationPermission();
                return;
            default:
                return;
        }
    }
}
