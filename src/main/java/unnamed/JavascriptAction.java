/*
 * Runs one bridge action on the UI thread, chosen by the action byte, against the bridge's
 * MainActivity and its updateManager. Values outside 0–7 do nothing.
 */
package unnamed;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.pelmezo.ludobestclub.MainActivity;

/**
 * The bridge's UI-thread actions: 0 download the update, 1 save the session, 2 check for an update
 * showing errors, 3 open the download website, 4 ask for notifications, 5 show the status bar,
 * 6 clear the session, 7 refresh the session's timestamp.
 */
public final class JavascriptAction implements Runnable {
    public final JavascriptBridge bridge;
    public final byte action;

    public JavascriptAction(JavascriptBridge bridge, byte action) {
        this.bridge = bridge;
        this.action = action;
    }

    @Override
    public final void run() {
        MainActivity activity = bridge.activity;
        // updateManager can be null before start-up step 17 creates it, so the update cases check
        // it first.
        AppUpdater updater = activity.updateManager;
        switch (action) {
            case 0:
                // With an update already known, the dialog is shown and the download starts.
                // Otherwise a fresh check runs, as in case 2.
                if (updater != null && updater.latestUpdate != null) {
                    updater.showDialog();
                    updater.startDownload();
                } else if (updater != null) {
                    updater.checkForUpdate(true);
                }
                return;
            case 1:
                activity.saveLoginSession();
                return;
            case 2:
                if (updater != null) {
                    updater.checkForUpdate(true);
                }
                return;
            case 3:
                // website_url falls back to baseUrl both when the config is missing and when it
                // lacks the key.
                activity.openDownloadWebsite(activity.updateConfig != null
                        ? activity.updateConfig.optString("website_url", activity.baseUrl)
                        : activity.baseUrl);
                return;
            case 4:
                // Uses the same request code 100 as the file and media permission requests, so
                // MainActivity's result handler sees this request under that code.
                ActivityCompat.requestPermissions(activity,
                        new String[] { Manifest.permission.POST_NOTIFICATIONS }, 100);
                return;
            case 5:
                activity.ensureStatusBarVisible();
                return;
            case 6:
                activity.clearLoginCache();
                return;
            case 7:
                // Only a logged-in session gets a new timestamp; otherwise nothing is written.
                if (activity.isLoggedIn()) {
                    activity.loginPrefs.edit().putLong("login_timestamp", System.currentTimeMillis()).apply();
                }
                return;
            default:
        }
    }
}
