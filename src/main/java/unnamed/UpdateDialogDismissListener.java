/*
 * When the dialog closes, clears AppUpdater's dialog field, so code that tests the field for null
 * sees no dialog open; a newer dialog stored there is kept.
 */
package unnamed;

import android.content.DialogInterface;

public final class UpdateDialogDismissListener implements DialogInterface.OnDismissListener {

    private final AppUpdater updater;

    public UpdateDialogDismissListener(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dialog shown since then stays the updater's
        if (updater.dialog == dialog) {
            updater.dialog = null;
        }
    }
}
