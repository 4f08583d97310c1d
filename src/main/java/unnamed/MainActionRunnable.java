/*
 * Dispatches MainActivity's start-up, loading-overlay, network and WebView-recovery steps by
 * action number, reading and writing fields the activity shares across threads. Step 17 creates
 * loginPrefs, prefs and updateManager, so it must run before any step that uses them. Step 6 only
 * moves the ban-or-version check onto the main thread. Unknown numbers are logged and do nothing
 * else.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.onesignal.OneSignal;
import com.pelmezo.ludobestclub.MainActivity;

import java.net.InetAddress;
import java.net.URL;

/**
 * One Runnable for the MainActivity steps, chosen by the action number. Steps 4 and 6 run on their own
 * threads; the others on the main thread.
 */
public final class MainActionRunnable implements Runnable {
    public final MainActivity activity;
    public final int action;

    public MainActionRunnable(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
            case 16:
                // Reload the site after a force refresh (0) or when the network returns (16)
                activity.loadWebsite();
                return;
            case 2:
                activity.loadingOverlay.setVisibility(View.GONE);
                return;
            case 3:
                activity.loadingOverlay.setVisibility(View.VISIBLE);
                return;
            case 4:
                // A blocking lookup, hence its own thread. A failure is only logged, so an
                // unreachable host does not stop start-up.
                try {
                    // Resolves the site's host ahead of the first request; the addresses are not kept
                    InetAddress.getAllByName(new URL(activity.baseUrl).getHost());
                } catch (Exception e) {
                    Log.w("MainActivity", "DNS preload failed: " + e.getMessage());
                }
                return;
            case 5:
                activity.warmUpConnection();
                return;
            case 6:
                // This step runs on a worker thread, so the check is posted back to the main
                // thread.
                activity.runOnUiThread(activity::checkBanOrVersion);
                return;
            case 12:
                // The flag is read again when this runs, because the network may have returned
                // between posting and running.
                if (!activity.networkAvailable) {
                    activity.showOfflineMode();
                }
                return;
            case 17:
                // Both preferences are assigned before AppUpdater and the config load run, so both
                // see them set.
                activity.loginPrefs = activity.getSharedPreferences("user_login_cache", Context.MODE_PRIVATE);
                activity.prefs = activity.getSharedPreferences("app_config_cache", Context.MODE_PRIVATE);
                activity.registerNetworkCallback();
                activity.updateManager = new AppUpdater(activity);
                activity.loadConfigSafely();
                return;
            case 18:
                try {
                    // A null or empty id keeps the previous oneSignalId. SDK exceptions are logged
                    // and ignored.
                    String id = OneSignal.getUser().getPushSubscription().getId();
                    if (id != null && !id.isEmpty()) {
                        activity.oneSignalId = id;
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", "Error reading OneSignal subscription ID", e);
                }
                return;
            case 19: {
                String url = activity.webView.getUrl();
                // A null, empty or about:blank URL means nothing has loaded; only then is the
                // WebView force-refreshed.
                if (url == null || url.isEmpty() || url.equals("about:blank")) {
                    activity.forceRefreshWebView();
                }
                return;
            }
            case 20:
                // A null URL means no page has been loaded yet, so the WebView is set up; a loaded
                // page is left alone.
                if (activity.webView.getUrl() == null) {
                    activity.setupWebView();
                }
                return;
            default:
                Log.w("MainActivity", "Unknown action " + action);
        }
    }
}
