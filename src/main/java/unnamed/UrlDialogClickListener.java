/*
 * A dialog button listener that ignores which button fired and sends its stored URL to one of
 * three MainActivity methods chosen by kind.
 */
package unnamed;

import android.content.DialogInterface;

import com.pelmezo.ludobestclub.MainActivity;

/**
 * The update dialog's URL buttons: 1 downloads the APK directly, 2 opens the download website,
 * 3 opens the store page.
 */
public final class UrlDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;
    public final int kind;

    public UrlDialogClickListener(MainActivity activity, String url, int kind) {
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
                activity.startApkDownload(url);
                break;
            case 2:
                activity.openDownloadWebsite(url);
                break;
            // Any kind other than 1 or 2, not only 3, opens the URL in the system browser.
            default:
                activity.openInSystemBrowser(url);
        }
    }
}
