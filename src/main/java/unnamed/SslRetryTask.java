package unnamed;

import android.webkit.WebView;

import com.pelmezo.ludobestclub.MainActivity;

/**
 * Loads the URL that failed with an SSL error again (handleSslError counts the tries).
 */
public final class SslRetryTask implements Runnable {
    public final MainActivity activity;
    public final WebView view;
    public final String url;
    public final int kind;

    public SslRetryTask(MainActivity activity, WebView view, String url, int kind) {
        this.activity = activity;
        this.view = view;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing()) {
            view.loadUrl(url);
        }
    }
}
