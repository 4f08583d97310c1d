package unnamed;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.pelmezo.ludobestclub.MainActivity;

/**
 * Asks before a link leaves for another app; Open hands the URL to that app, or to the browser when
 * no app takes it.
 */
public final class ExternalAppDialogTask implements Runnable {
    public final MainActivity activity;
    public final String appName;
    public final String url;
    public final WebView webView;

    public ExternalAppDialogTask(MainActivity activity, String appName, String url, WebView webView) {
        this.activity = activity;
        this.appName = appName;
        this.url = url;
        this.webView = webView;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Open " + appName + "?")
                .setMessage("This link opens outside the app, in " + appName + ".")
                .setPositiveButton("Open", (dialog, which) -> {
                    if (!activity.openExternalApp(url)) {
                        activity.openInSystemBrowser(url);
                    }
                })
                .setNegativeButton("Cancel", new DismissClickListener(0))
                .show();
    }
}
