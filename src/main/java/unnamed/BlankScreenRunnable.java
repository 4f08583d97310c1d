package unnamed;

import android.webkit.WebView;

import com.pelmezo.ludobestclub.MyApplication;

/**
 * 15 reloads a WebView left blank on the login page; 17 looks up the WebView provider for the
 * application.
 */
public final class BlankScreenRunnable implements Runnable {
    private final int kind;
    private final Object target;

    public BlankScreenRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 15:
                ((WebView) target).reload();
                return;
            case 17:
                MyApplication.preloadWebViewProvider((MyApplication) target);
                return;
            default:
                return;
        }
    }
}
