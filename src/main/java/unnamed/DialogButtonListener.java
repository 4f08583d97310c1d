package unnamed;

import android.content.DialogInterface;

import com.pelmezo.ludobestclub.MainActivity;

/**
 * Update and ban dialog buttons: 0 update now (no URL configured: the store page of this app),
 * 1 continue anyway (debug builds), 3 get help at telegramUrl, 4 exit.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public DialogButtonListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                activity.openInSystemBrowser("https://play.google.com/store/apps/details?id="
                        + activity.getPackageName());
                break;
            case 1:
                dialog.dismiss();
                activity.setupOneSignal();
                break;
            case 3:
                activity.openInSystemBrowser(activity.telegramUrl);
                break;
            case 4:
                activity.finish();
                break;
            default:
                dialog.dismiss();
        }
    }
}
