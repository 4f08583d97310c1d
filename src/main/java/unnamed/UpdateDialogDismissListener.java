package unnamed;

import android.content.DialogInterface;

public final class UpdateDialogDismissListener implements DialogInterface.OnDismissListener {

    private final AppUpdater updater;

    public UpdateDialogDismissListener(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        updater.dialog = null;
    }
}
