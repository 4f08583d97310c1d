package unnamed;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.pelmezo.ludobestclub.MainActivity;

/**
 * Back: a page named in backButtonMap goes to its mapped page; otherwise back in the WebView's
 * history; with no history the activity finishes.
 */
public final class BackPressedCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackPressedCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        WebView webView = activity.webView;
        String url = webView != null ? webView.getUrl() : null;
        if (url != null && activity.backButtonMap != null) {
            String target = activity.backButtonMap.optString(MainActivity.extractPageFromUrl(url), "");
            if (!target.isEmpty()) {
                webView.loadUrl(activity.buildRedirectUrl(target));
                return;
            }
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        activity.finish();
    }
}
