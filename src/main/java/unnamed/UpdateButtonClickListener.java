/*
 * Maps a press on one of the update dialog's buttons to an AppUpdater action chosen from the
 * updater's current state. The primary button starts or restarts the download, installs a finished
 * APK, or opens the unknown-sources settings. The other button opens the download page after a
 * failure and otherwise snoozes the update and closes the dialog. State is read once at the start
 * of each click, so state changes made by the called methods do not affect this press.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

// which 0 is the primary button, 1 the secondary one; both act on the updater's state.
public final class UpdateButtonClickListener implements View.OnClickListener {

    private final AppUpdater updater;
    private final byte which;

    public UpdateButtonClickListener(AppUpdater updater, byte which) {
        this.updater = updater;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        UpdateState state = updater.state;
        if (which == 0) {
            switch (state) {
                case AVAILABLE:
                case FAILED:
                    updater.startDownload();
                    break;
                case READY:
                    updater.installDownloadedApk();
                    break;
                case NEEDS_INSTALL_PERMISSION:
                    openInstallSettings();
                    break;
                // DOWNLOADING lands here, so pressing the primary button during a download does
                // nothing.
                default:
                    break;
            }
        } else if (state == UpdateState.FAILED) {
            updater.openDownloadPage();
        } else {
            updater.snoozeUpdate();
            if (updater.dialog != null) {
                updater.dialog.dismiss();
            }
        }
    }

    // Back from the settings, the next press installs again (installDownloadedApk re-checks the permission).
    private void openInstallSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + updater.activity.getPackageName()));
        try {
            updater.activity.startActivity(intent);
            // READY is set only after the settings screen launched; if no activity handles the
            // intent, the state stays NEEDS_INSTALL_PERMISSION and the press only logs.
            updater.setState(UpdateState.READY);
        } catch (ActivityNotFoundException exception) {
            Log.w("AppUpdater", "No install permission settings found", exception);
        }
    }
}
