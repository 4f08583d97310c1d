/*
 * A single Runnable that performs one MainActivity action, chosen by the action byte given at
 * construction: cases 0 to 21, with any other value running the default background initialization.
 * Several actions chain into others: action 2 schedules 16 and 13 as animation end actions, action
 * 9 posts 18 or 19 to the UI thread, and the default posts action 5 three seconds later. The
 * thread that each action runs on is decided by whoever posts it.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.pelmezo.bankerludo2.MainActivity;

import java.net.InetAddress;
import java.net.URL;

public final class MainActivityTask implements Runnable {
    public final byte action;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Used only as the address loop index in action 11.
        int i = 0;
        switch (this.action) {
            // When Android reports that a rationale should be shown, a dialog is shown whose Allow
            // button goes through DialogClickListener. Otherwise POST_NOTIFICATIONS is requested
            // directly, and the result callback receives request code 100.
            case 0: {
                int flags = MainActivity.NO_FLAGS;
                try {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.POST_NOTIFICATIONS")) {
                        new AlertDialog.Builder(activity).setTitle("Enable Notifications").setMessage("Allow notifications to receive important updates about your games, transactions, and offers.").setPositiveButton("Allow", new DialogClickListener(activity, (byte) 0)).setNegativeButton("Not Now", new DismissClickListener()).setCancelable(true).show();
                        return;
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 100);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", "Error requesting notification permission", e);
                    return;
                }
            }
            // Reloads baseUrl with the app parameters appended, and does nothing while the WebView
            // or baseUrl is null.
            case 1: {
                int flags = MainActivity.NO_FLAGS;
                if (activity.webView != null) {
                    String baseUrl = activity.baseUrl;
                    if (baseUrl != null) {
                        String url = activity.appendAppParams(baseUrl);
                        activity.webView.loadUrl(url);
                        return;
                    }
                    return;
                }
                return;
            }
            // Fades out the overlay, then fades the dots over 200 ms with action 16 hiding them
            // afterwards. If the progress bar is visible (0 is View.VISIBLE), it is filled to 100,
            // faded over 250 ms after a 200 ms delay, and hidden by action 13. loadingDotsShown is
            // cleared before the fade starts so a second call does not restart it. Exceptions are
            // logged, not rethrown.
            case 2: {
                int flags = MainActivity.NO_FLAGS;
                try {
                    activity.fadeOutOverlay();
                    View dots = activity.pageLoadingDots;
                    if (dots != null && activity.loadingDotsShown) {
                        activity.loadingDotsShown = false;
                        dots.animate().cancel();
                        activity.pageLoadingDots.animate().alpha(0.0f).setStartDelay(0L).setDuration(200L).withEndAction(new MainActivityTask(activity, (byte) 16)).start();
                    }
                    View bar = activity.progressBar;
                    if (bar != null && bar.getVisibility() == 0) {
                        activity.progressBar.setProgress(100, true);
                        activity.progressBar.animate().alpha(0.0f).setStartDelay(200L).setDuration(250L).withEndAction(new MainActivityTask(activity, (byte) 13)).start();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Log.e("MainActivity", "Error hiding loading", e);
                    return;
                }
            }
            // Clears the debouncing flag so the next debounced action can run.
            case 3: {
                int flags = MainActivity.NO_FLAGS;
                activity.debouncing = false;
                return;
            }
            // Shows the full overlay until overlayHidden becomes true; after that, only page
            // progress starting at 0 is shown.
            case 4: {
                int flags = MainActivity.NO_FLAGS;
                try {
                    if (!activity.overlayHidden) {
                        activity.showLoadingOverlay();
                        return;
                    } else {
                        activity.showPageProgress(0);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", "Error showing loading", e);
                    return;
                }
            }
            // Skipped while appUpdateManager is null. The default action creates it before posting
            // this action 3000 ms later.
            case 5: {
                int flags = MainActivity.NO_FLAGS;
                AppUpdater updater = activity.appUpdateManager;
                if (updater != null) {
                    updater.checkForUpdate(false);
                    return;
                }
                return;
            }
            // 8 is View.GONE. loadingOverlay is not null-checked here, so it must already exist.
            case 6: {
                int flags = MainActivity.NO_FLAGS;
                activity.loadingOverlay.setVisibility(8);
                DotsAnimator animator = activity.dotsAnimator;
                if (animator != null) {
                    animator.stop();
                    return;
                }
                return;
            }
            // Shows the offline page only while isNetworkAvailable is false. Actions 8 and 15 show
            // it unconditionally, and action 21 also requires offlineShown to be false.
            case 7: {
                int flags = MainActivity.NO_FLAGS;
                if (!activity.isNetworkAvailable) {
                    activity.showOfflinePage();
                    return;
                }
                return;
            }
            case 8: {
                int flags = MainActivity.NO_FLAGS;
                activity.showOfflinePage();
                return;
            }
            // Blocks the calling thread for 500 ms, so it belongs on a background thread. Either
            // way it hands WebView setup to the UI thread: action 18 normally, action 19 if
            // interrupted, and both run setupWebViewIfReady.
            case 9: {
                int flags = MainActivity.NO_FLAGS;
                try {
                    Thread.sleep(500L);
                    activity.runOnUiThread(new MainActivityTask(activity, (byte) 18));
                    return;
                } catch (InterruptedException e) {
                    Log.e("MainActivity", "Background initialization interrupted", e);
                    activity.runOnUiThread(new MainActivityTask(activity, (byte) 19));
                    return;
                }
            }
            case 10: {
                int flags = MainActivity.NO_FLAGS;
                activity.refreshFcmToken();
                return;
            }
            // Resolves the baseUrl host before warming up the connection; the addresses are only
            // read. This is network I/O, which Android forbids on the main thread. Any failure,
            // such as a null or malformed URL or an unknown host, is logged, and the warm-up still
            // runs.
            case 11: {
                int flags = MainActivity.NO_FLAGS;
                try {
                    InetAddress[] allByName = InetAddress.getAllByName(new URL(activity.baseUrl).getHost());
                    int length = allByName.length;
                    int count = allByName.length;
                    while (i < count) {
                        allByName[i].getHostAddress();
                        i++;
                    }
                    activity.warmUpConnection();
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder("⚠️ DNS preload failed: ");
                    sb.append(e.getMessage());
                    Log.e("MainActivity", sb.toString());
                    activity.warmUpConnection();
                }
                return;
            }
            // Leaves the WebView alone when it already shows a page other than about:blank.
            // Otherwise it loads about:blank only when the URL is null or empty, so a WebView
            // already on about:blank is left as it is. Exceptions are swallowed.
            case 12: {
                int flags = MainActivity.NO_FLAGS;
                try {
                    WebView webView = activity.webView;
                    if (webView != null) {
                        String currentUrl = webView.getUrl();
                        if (currentUrl != null) {
                            if (!activity.webView.getUrl().equals("about:blank")) {
                                return;
                            }
                        }
                    }
                    webView = activity.webView;
                    if (webView != null) {
                        try {
                            webView.getSettings();
                            String url = activity.webView.getUrl();
                            if (url == null || url.isEmpty()) {
                                activity.webView.loadUrl("about:blank");
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.getMessage();
                            return;
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    return;
                }
            }
            // End action of the progress bar fade started by action 2.
            case 13: {
                int flags = MainActivity.NO_FLAGS;
                activity.progressBar.setVisibility(8);
                return;
            }
            // Forces a refresh when the WebView has no URL or is stuck on about:blank.
            case 14: {
                int flags = MainActivity.NO_FLAGS;
                WebView webView = activity.webView;
                if (webView != null) {
                    if (webView.getUrl() == null || activity.webView.getUrl().equals("about:blank")) {
                        Log.w("MainActivity", "🔧 Recovery: Force refreshing WebView after blank screen detection");
                        activity.forceRefreshWebView();
                        return;
                    }
                    return;
                }
                return;
            }
            case 15: {
                int flags = MainActivity.NO_FLAGS;
                activity.showOfflinePage();
                return;
            }
            // End action of the dots fade in action 2; pageLoadingDots and its animator must both
            // be non-null.
            case 16: {
                int flags = MainActivity.NO_FLAGS;
                activity.pageLoadingDots.setVisibility(8);
                activity.pageLoadingDotsAnimator.stop();
                return;
            }
            // Runs setup only when the WebView exists but has never been given a URL.
            case 17: {
                int flags = MainActivity.NO_FLAGS;
                WebView webView = activity.webView;
                if (webView != null && webView.getUrl() == null) {
                    Log.w("MainActivity", "🔧 Recovery: Force initializing WebView after delay");
                    activity.setupWebViewIfReady();
                    return;
                }
                return;
            }
            // Actions 18 and 19 do the same thing; they are the two outcomes of action 9.
            case 18: {
                int flags = MainActivity.NO_FLAGS;
                activity.setupWebViewIfReady();
                return;
            }
            case 19: {
                int flags = MainActivity.NO_FLAGS;
                activity.setupWebViewIfReady();
                return;
            }
            // webView is not null-checked here. An empty or null baseUrl falls back to
            // loadConfigOrFallback instead of loading.
            case 20: {
                int flags = MainActivity.NO_FLAGS;
                String baseUrl = activity.baseUrl;
                if (baseUrl != null && !baseUrl.isEmpty()) {
                    String url = activity.appendAppParams(activity.baseUrl);
                    activity.webView.loadUrl(url);
                    return;
                }
                activity.loadConfigOrFallback();
                return;
            }
            case 21: {
                int flags = MainActivity.NO_FLAGS;
                if (!activity.isNetworkAvailable && !activity.offlineShown) {
                    activity.showOfflinePage();
                    return;
                }
                return;
            }
            // Opens two SharedPreferences files in mode 0 (MODE_PRIVATE), runs initOnce, creates
            // the updater, schedules action 5 on the main looper after 3000 ms, wires the retry
            // button and registers the network callback. A throw at any step skips all later steps
            // and is only logged.
            default: {
                int flags = MainActivity.NO_FLAGS;
                try {
                    activity.configPrefs = activity.getSharedPreferences("app_config_cache", 0);
                    activity.sessionPrefs = activity.getSharedPreferences("user_login_cache", 0);
                    activity.initOnce();
                    activity.appUpdateManager = new AppUpdater(activity);
                    new Handler(Looper.getMainLooper()).postDelayed(new MainActivityTask(activity, (byte) 5), 3000L);
                    View retryButton = activity.retryButton;
                    if (retryButton != null) {
                        retryButton.setOnClickListener(new RetryClickListener(activity, (byte) 0));
                    }
                    activity.registerNetworkCallback();
                    return;
                } catch (Exception e) {
                    Log.e("MainActivity", "Error initializing background components", e);
                    return;
                }
            }
        }
    }
}
