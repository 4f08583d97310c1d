package unnamed;

import android.app.Activity;

// Runs a callback posted to the UI thread only while the activity is still alive; kind 1 is AppUpdater's.
public final class CallableWrapper implements Runnable {

    private final AppUpdater updater;
    private final Runnable callback;

    public CallableWrapper(AppUpdater updater, Runnable callback, byte kind) {
        this.updater = updater;
        this.callback = callback;
    }

    @Override
    public void run() {
        Activity activity = updater.activity;
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            callback.run();
        }
    }
}
