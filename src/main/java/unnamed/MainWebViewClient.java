package unnamed;

import android.net.http.SslError;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmezo.ludobestclub.MainActivity;

/**
 * The WebView client once the config is loaded: link routing, the loading overlay, the error view,
 * SSL retries, blank-screen recovery and the login session cache.
 */
public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return routeUrl(view, request.getUrl().toString());
    }

    // True when the URL leaves the WebView. Contact links are checked before the site's own pages,
    // since the site has its own WhatsApp and Telegram pages.
    public final boolean routeUrl(WebView view, String url) {
        if (MainActivity.isContactLink(activity, url)
                || !activity.isBaseDomain(url) && MainActivity.shouldOpenInExternalApp(activity, url)) {
            if (activity.appSettings.optBoolean("ask_before_external_app", true)) {
                MainActivity.openExternalUrl(view, activity, url);
            } else if (!activity.openExternalApp(url)) {
                activity.openInSystemBrowser(url);
            }
            return true;
        }
        if (MainActivity.isInternalUrl(activity, url)) {
            return false;
        }
        activity.openInSystemBrowser(url);
        return true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.hideLoadingOverlay();
        activity.retryCount = 0;
        if (url != null && activity.isBaseDomain(url)) {
            activity.saveLoginSession();
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            activity.showErrorView();
            activity.errorMessage.setText(error.getDescription());
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        if (request.isForMainFrame() && response.getStatusCode() >= 400) {
            activity.showErrorView();
            activity.errorMessage.setText(MainActivity.httpStatusMessage(response.getStatusCode()));
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        MainActivity.handleSslError(activity, view, handler, error, error.getUrl());
    }

    // A crashed renderer leaves a blank screen
    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        activity.handleBlankScreen(view, view.getUrl());
        return true;
    }
}
