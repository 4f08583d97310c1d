/*
 * Treats cancelling the update dialog, such as with Back or a touch outside, as a snooze by
 * calling AppUpdater.snoozeUpdate.
 */
package unnamed;

import android.content.DialogInterface;

public final class UpdateDialogCancelListener implements DialogInterface.OnCancelListener {

    private final AppUpdater updater;

    public UpdateDialogCancelListener(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        updater.snoozeUpdate();
    }
}
