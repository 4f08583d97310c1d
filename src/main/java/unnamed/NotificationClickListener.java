/*
 * Turns a OneSignal notification tap into a WebView navigation. The additional data is read on the
 * SDK's callback thread and the page is loaded on the UI thread. A non-empty page wins over a URL;
 * with neither, nothing loads.
 */
package unnamed;

import android.util.Log;

import com.onesignal.notifications.INotification;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;
import com.pelmezo.ludobestclub.MainActivity;

import org.json.JSONObject;

/**
 * Opens the tapped notification's page (additional data "page") or URL (additional data "url",
 * else the launch URL) in the WebView, with the app parameters added.
 */
public final class NotificationClickListener implements INotificationClickListener {
    private final MainActivity activity;

    public NotificationClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(INotificationClickEvent event) {
        INotification notification = event.getNotification();
        JSONObject data = notification.getAdditionalData();
        // optString with a null fallback returns null for a missing key, so both a missing and an
        // empty value are skipped below.
        String page = data != null ? data.optString("page", null) : null;
        String url = data != null ? data.optString("url", null) : null;
        if (url == null || url.isEmpty()) {
            // Example: additional data {"url":""} with a launch URL set falls back to that launch
            // URL.
            url = notification.getLaunchURL();
        }
        final String page2 = page;
        final String url2 = url;
        activity.runOnUiThread(() -> {
            // The tap can arrive before the activity has a WebView; it is then dropped.
            if (activity.webView == null) {
                return;
            }
            if (page2 != null && !page2.isEmpty()) {
                Log.d("MainActivity", "Notification opens page: " + page2);
                activity.webView.loadUrl(activity.buildRedirectUrl(page2));
            } else if (url2 != null && !url2.isEmpty()) {
                Log.d("MainActivity", "Notification opens URL: " + url2);
                activity.webView.loadUrl(activity.buildUrlWithParams(url2));
            }
        });
    }
}
