package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmezo.ludobestclub.MainActivity;

/**
 * Serves the first page load from onCreate until setupWebView installs MainWebViewClient.
 */
public final class MinimalWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MinimalWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.hideLoadingOverlay();
    }
}
