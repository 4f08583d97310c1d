/*
 * Exposes native features to JavaScript in the activity's web page through @JavascriptInterface
 * methods, which the WebView calls on a background thread. Getter methods read activity state and
 * return JSON strings or plain values, falling back to "{}", "" or false on errors. Action methods
 * do no work themselves; each posts a JavascriptAction with its own byte code to the UI thread.
 * Every token-related getter goes through resolveFcmToken.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.onesignal.OneSignal;
import com.pelmezo.ludobestclub.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.FutureTask;

public final class JavascriptBridge {
    /**
     * Source of all state the bridge reads and the thread that actions are posted to.
     */
    public final MainActivity activity;

    public JavascriptBridge(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Refreshes the token synchronously first, then uses the activity's cached token, then the
     * stored one, and finally an empty string. It never returns null, and any exception also
     * yields an empty string.
     */
    public final String resolveFcmToken() {
        try {
            activity.refreshFcmTokenSync();
            String token = activity.fcmToken;
            if (token != null) return token;
            token = NotificationHelper.loadToken(activity);
            return token != null ? token : "";
        } catch (Exception e) {
            Log.e("MainActivity", "Error getting FCM token via JS interface", e);
            return "";
        }
    }

    /**
     * Forwards the key/value pair directly to OneSignal's user tags.
     */
    @JavascriptInterface
    public void addTag(String key, String value) {
        OneSignal.getUser().addTag(key, value);
    }

    @JavascriptInterface
    public void checkForAppUpdate() {
        // The byte code tells JavascriptAction which task to run; running it on the UI thread
        // keeps the work off the bridge thread.
        JavascriptAction action = new JavascriptAction(this, (byte) 2);
        activity.runOnUiThread(action);
    }

    @JavascriptInterface
    public void clearUserSession() {
        JavascriptAction action = new JavascriptAction(this, (byte) 6);
        activity.runOnUiThread(action);
    }

    @JavascriptInterface
    public void downloadAppUpdate() {
        JavascriptAction action = new JavascriptAction(this, (byte) 0);
        activity.runOnUiThread(action);
    }

    @JavascriptInterface
    public void ensureStatusBarVisible() {
        JavascriptAction action = new JavascriptAction(this, (byte) 5);
        activity.runOnUiThread(action);
    }

    /**
     * Returns "{}" when the activity has no update manager. If a JSONException occurs partway
     * through, the fields already added are still returned.
     */
    @JavascriptInterface
    public String getAppUpdateInfo() {
        String jsonString = "{}";
        AppUpdater updater = activity.updateManager;
        if (updater != null) {
            JSONObject json = new JSONObject();
            try {
                UpdateInfo info = updater.latestUpdate;
                Context ctx = updater.activity;
                String versionName;
                try {
                    PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                    versionName = pi.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // A missing package entry reports the current version name as an empty string.
                    versionName = "";
                }
                json.put("current_version", versionName);
                long versionCode = updater.getInstalledVersionCode();
                json.put("current_version_code", versionCode);
                String latestVersion = info != null ? info.versionName : "";
                json.put("latest_version", latestVersion);
                long latestVersionCode = info != null ? info.versionCode : 0L;
                json.put("latest_version_code", latestVersionCode);
                // Update is available only when the latest known code is higher than the installed
                // one, for example 12 against 11 gives true and 11 against 11 gives false.
                boolean updateAvailable = info != null && info.versionCode > updater.getInstalledVersionCode();
                json.put("update_available", updateAvailable);
                boolean forceUpdate = info != null && info.forceUpdate;
                json.put("force_update", forceUpdate);
                boolean downloadAvailable = info != null && !info.downloadUrl.isEmpty();
                json.put("download_available", downloadAvailable);
                // These two flags are constants, not checked values.
                json.put("website_available", true);
                json.put("external_update_available", false);
            } catch (JSONException e) {
                Log.e("AppUpdater", "Error building update info", e);
            }
            jsonString = json.toString();
        }
        return jsonString;
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("device_id", activity.deviceId);
            info.put("app_version", activity.getAppVersion());
            info.put("android_version", Build.VERSION.RELEASE);
            info.put("device_model", Build.MODEL);
            info.put("manufacturer", Build.MANUFACTURER);
            // The fcm_token and subscription_id values come from separate resolveFcmToken calls,
            // so the token is refreshed twice per call.
            info.put("fcm_token", resolveFcmToken());
            info.put("subscription_id", resolveFcmToken());
            info.put("push_provider", "fcm");
            return info.toString();
        } catch (Exception e) {
            Log.e("MainActivity", "Error getting device info via JS interface", e);
            return "{}";
        }
    }

    /**
     * This method and the two after it all return the same value as resolveFcmToken.
     */
    @JavascriptInterface
    public String getFcmToken() {
        return resolveFcmToken();
    }

    @JavascriptInterface
    public String getFcmTokenForUrl() {
        return resolveFcmToken();
    }

    @JavascriptInterface
    public String getOneSignalIdForUrl() {
        return resolveFcmToken();
    }

    @JavascriptInterface
    public String getSessionInfo() {
        try {
            // Without login preferences the result is "{}", not an object with has_session false.
            if (activity.loginPrefs == null) return "{}";
            JSONObject info = new JSONObject();
            long loginTimestamp = activity.loginPrefs.getLong("login_timestamp", 0L);
            String sessionStatus = activity.loginPrefs.getString("user_session", "");
            String userData = activity.loginPrefs.getString("user_data", "");
            boolean hasUserData = !userData.isEmpty();
            info.put("has_session", loginTimestamp > 0L);
            info.put("session_status", sessionStatus);
            info.put("has_user_data", hasUserData);
            // Whole days since login, truncated by integer division: 36 hours is 129,600,000 ms,
            // and dividing by 86,400,000 gives 1. With no stored timestamp the age is 0.
            long sessionDays = loginTimestamp > 0L ? (System.currentTimeMillis() - loginTimestamp) / 86400000L : 0L;
            info.put("session_age_days", sessionDays);
            // Validity comes from the activity's own check, independently of the has_session field
            // above.
            boolean isValid = activity.isLoggedIn();
            info.put("is_valid", isValid);
            return info.toString();
        } catch (Exception e) {
            Log.e("MainActivity", "Error getting session info via JS interface", e);
            return "{}";
        }
    }

    @JavascriptInterface
    public String getSubscriptionId() {
        return resolveFcmToken();
    }

    @JavascriptInterface
    public String getUserId() {
        // The user id is the device id, or an empty string when it is not set.
        String deviceId = activity.deviceId;
        return deviceId != null ? deviceId : "";
    }

    @JavascriptInterface
    public boolean hasNotificationPermission() {
        boolean hasPermission = false;
        try {
            // The runtime notification permission exists only from API 33; on older versions
            // permission is treated as granted. An exception leaves the result false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int perm = ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS");
                hasPermission = perm == PackageManager.PERMISSION_GRANTED;
            } else {
                hasPermission = true;
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error checking notification permission via JS interface", e);
        }
        return hasPermission;
    }

    @JavascriptInterface
    public boolean isSessionCached() {
        return activity.isLoggedIn();
    }

    @JavascriptInterface
    public boolean isSubscribed() {
        boolean subscribed = false;
        try {
            // Subscribed means the app has permission and a non-empty stored token; unlike
            // resolveFcmToken, this does no refresh.
            if (hasNotificationPermission()) {
                String token = NotificationHelper.loadToken(activity);
                subscribed = token != null && !token.isEmpty();
            }
        } catch (Exception e) {
            // Swallow — return false
        }
        return subscribed;
    }

    @JavascriptInterface
    public void openAppDownloadWebsite() {
        JavascriptAction action = new JavascriptAction(this, (byte) 3);
        activity.runOnUiThread(action);
    }

    @JavascriptInterface
    public void refreshSession() {
        JavascriptAction action = new JavascriptAction(this, (byte) 7);
        activity.runOnUiThread(action);
    }

    @JavascriptInterface
    public void requestNotificationPermission() {
        JavascriptAction action = new JavascriptAction(this, (byte) 4);
        activity.runOnUiThread(action);
    }

    @JavascriptInterface
    public void saveUserSession() {
        JavascriptAction action = new JavascriptAction(this, (byte) 1);
        activity.runOnUiThread(action);
    }

    @JavascriptInterface
    public String testWebSocketSupport() {
        try {
            // The WebViews are used on the UI thread only: a call from the bridge thread runs there
            // and waits for its answer.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The FutureTask calls this same method again on the main looper, where it takes
                // the direct path; get blocks the bridge thread until it finishes and rethrows any
                // failure, which the outer catch reports.
                FutureTask<String> onUiThread = new FutureTask<>(this::testWebSocketSupport);
                activity.runOnUiThread(onUiThread);
                return onUiThread.get();
            }
            JSONObject info = new JSONObject();

            String webViewVersion = "Unknown";
            try {
                // Below API 26 the version stays "Unknown". A throwaway WebView is created just to
                // read its user agent, then destroyed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WebView tempWebView = new WebView(activity);
                    String userAgent = tempWebView.getSettings().getUserAgentString();
                    tempWebView.destroy();
                    webViewVersion = userAgent;
                    // Only the Chrome token is kept: a user agent containing "Chrome/X.Y Mobile"
                    // gives "Chrome/X.Y". Without that token, the full user agent string is
                    // reported.
                    if (userAgent.contains("Chrome/")) {
                        String[] parts = userAgent.split("Chrome/");
                        if (parts.length > 1) {
                            webViewVersion = "Chrome/" + parts[1].split(" ")[0];
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("MainActivity", "Error getting WebView version", e);
            }

            info.put("webview_version", webViewVersion);
            info.put("android_version", Build.VERSION.RELEASE);
            info.put("android_sdk", Build.VERSION.SDK_INT);
            info.put("device_model", Build.MODEL);
            info.put("manufacturer", Build.MANUFACTURER);
            // WebSocket support is always reported as true, not tested.
            info.put("websocket_supported", true);

            // These settings are read from the activity's main WebView, not from the temporary one
            // created above.
            boolean jsEnabled = activity.webView.getSettings().getJavaScriptEnabled();
            info.put("javascript_enabled", jsEnabled);

            boolean domStorageEnabled = activity.webView.getSettings().getDomStorageEnabled();
            info.put("dom_storage_enabled", domStorageEnabled);

            boolean databaseEnabled = activity.webView.getSettings().getDatabaseEnabled();
            info.put("database_enabled", databaseEnabled);

            boolean networkAvailable = activity.isNetworkConnected();
            info.put("network_available", networkAvailable);

            return info.toString();
        } catch (Exception e) {
            Log.e("MainActivity", "Error testing WebSocket support via JS interface", e);
            // On failure, the object holds only an error key with the exception message, quoted.
            return "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        }
    }
}
