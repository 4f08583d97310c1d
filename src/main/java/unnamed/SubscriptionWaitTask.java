/*
 * A self-reposting poll on the given Handler. Each run first runs MainActionRunnable kind 18 when
 * the activity has no id, then reads the id again. With no id it posts itself again; with one it
 * may reload the WebView's current site page through MainActivity.appendOneSignalId. The 30 s
 * limit counts from the caller's startTime, not from the first run.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.pelmezo.ludobestclub.MainActivity;

/**
 * Waits up to 30 s from startTime, checking every 2 s, for the OneSignal subscription id, then
 * reloads the site page with onesignal_id added when the current URL lacks it.
 */
public final class SubscriptionWaitTask implements Runnable {
    private static final long TIMEOUT_MS = 30000;
    private static final long RETRY_MS = 2000;

    private final MainActivity activity;
    private final long startTime;
    private final Handler handler;

    public SubscriptionWaitTask(MainActivity activity, long startTime, Handler handler) {
        this.activity = activity;
        this.startTime = startTime;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (activity.oneSignalId == null || activity.oneSignalId.isEmpty()) {
            new MainActionRunnable(activity, 18).run();
        }
        // The id is read after the MainActionRunnable call, so an id set during that call is used
        // in this same pass.
        String id = activity.oneSignalId;
        if (id == null || id.isEmpty()) {
            // Example: with startTime 0, a run at 29 000 ms posts again for 31 000 ms; that later
            // run logs and stops, so the final try can fall just past 30 s.
            if (System.currentTimeMillis() - startTime < TIMEOUT_MS) {
                handler.postDelayed(this, RETRY_MS);
            } else {
                Log.w("MainActivity", "OneSignal subscription id not available after 30 s");
            }
            return;
        }
        WebView webView = activity.webView;
        String url = webView != null ? webView.getUrl() : null;
        // The onesignal_id= check stops a reload once the URL already carries the parameter, and
        // pages outside the base domain are left alone.
        if (url != null && activity.isBaseDomain(url) && !url.contains("onesignal_id=")) {
            webView.loadUrl(MainActivity.appendOneSignalId(activity, url));
        }
    }
}
