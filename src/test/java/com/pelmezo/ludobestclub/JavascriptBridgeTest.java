/*
 * Robolectric tests of the JavaScript interfaces that MainActivity registers on its WebView. Each
 * bridge is fetched from the shadow WebView by name and called as page script would call it. Every
 * test starts online with a fixed ANDROID_ID, launches the activity and runs the main looper for
 * ten simulated seconds so start-up posts finish. Bridge results are JSON strings, parsed and
 * checked field by field. Calls that post work to the main thread are followed by idle before
 * their effect is read.
 */
package com.pelmezo.ludobestclub;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.CookieManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.JavascriptBridge;
import unnamed.NotificationHelper;
import unnamed.UpdateInfo;

/** Issue 7: the page's "Android" and "OneSignalInterface" calls, through the bridges MainActivity registered. */
@RunWith(RobolectricTestRunner.class)
public class JavascriptBridgeTest {
    /**
     * Milliseconds in one day, used to place login timestamps a number of days in the past.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private MainActivity activity;
    private JavascriptBridge android;

    @Before
    public void start() {
        // Online before launch, so testWebSocketSupport can expect network_available to be true.
        Device.online(true);
        // This fixed ANDROID_ID is the value that device_id and the OneSignalInterface user id are
        // expected to echo.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-42");
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        android = bridge("Android");
    }

    @Test
    public void deviceInfoCarriesIdsVersionsAndStoredToken() throws Exception {
        // With no token saved, getFcmToken returns an empty string rather than null.
        assertEquals("", android.getFcmToken());
        // The token saved through NotificationHelper is the one getDeviceInfo must report as
        // fcm_token.
        NotificationHelper.saveToken(activity, "tok");
        JSONObject info = new JSONObject(android.getDeviceInfo());
        assertEquals("device-42", info.getString("device_id"));
        assertEquals("1.0", info.getString("app_version"));
        assertEquals(Build.VERSION.RELEASE, info.getString("android_version"));
        assertEquals("tok", info.getString("fcm_token"));
        assertEquals("device-42", bridge("OneSignalInterface").getUserId());
    }

    @Test
    public void sessionInfoFollowsSaveAndClear() throws Exception {
        JSONObject none = new JSONObject(android.getSessionInfo());
        assertFalse(none.getBoolean("has_session"));
        assertFalse(none.getBoolean("is_valid"));

        CookieManager.getInstance().setCookie(activity.baseUrl, "session_id=abc");
        android.saveUserSession();
        idle();
        // saveUserSession evaluates script on the page; the test answers the callback with a
        // JSON-encoded "{}" to supply the user data behind has_user_data.
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"{}\"");
        JSONObject saved = new JSONObject(android.getSessionInfo());
        assertTrue(saved.getBoolean("has_session"));
        assertTrue(saved.getBoolean("is_valid"));
        assertTrue(saved.getBoolean("has_user_data"));
        assertTrue(android.isSessionCached());

        android.clearUserSession();
        idle();
        JSONObject cleared = new JSONObject(android.getSessionInfo());
        assertFalse(cleared.getBoolean("has_session"));
        assertFalse(android.isSessionCached());
    }

    @Test
    public void expiredSessionIsInvalidAndNotRevivedByRefresh() throws Exception {
        // A login 31 days old is expected to exist but be invalid, and refreshSession must not
        // renew it.
        activity.loginPrefs.edit().putString("user_session", "active")
                .putLong("login_timestamp", System.currentTimeMillis() - 31 * DAY).commit();
        android.refreshSession();
        idle();
        JSONObject expired = new JSONObject(android.getSessionInfo());
        assertTrue(expired.getBoolean("has_session"));
        assertFalse(expired.getBoolean("is_valid"));
        // session_age_days counts whole days, 31 for a timestamp 31 days back.
        assertEquals(31, expired.getLong("session_age_days"));

        // At 10 days the session is still valid, and refreshSession resets its age to 0 days.
        activity.loginPrefs.edit().putLong("login_timestamp", System.currentTimeMillis() - 10 * DAY).commit();
        android.refreshSession();
        idle();
        assertEquals(0, new JSONObject(android.getSessionInfo()).getLong("session_age_days"));
    }

    @Test
    public void updateInfoReportsNewerVersion() throws Exception {
        JSONObject none = new JSONObject(android.getAppUpdateInfo());
        assertFalse(none.getBoolean("update_available"));
        assertFalse(none.getBoolean("download_available"));

        // The second constructor argument only feeds required; getAppUpdateInfo compares against
        // the installed code, and equal codes (1 and 1) report no update.
        activity.updateManager.latestUpdate = new UpdateInfo(new JSONObject("{\"latest_version_code\":1}"), 1);
        assertFalse("same version", new JSONObject(android.getAppUpdateInfo()).getBoolean("update_available"));

        // Code 99 with a download URL sets both flags, while current_version_code reports the
        // installed 1.
        activity.updateManager.latestUpdate = new UpdateInfo(
                new JSONObject("{\"latest_version_code\":99,\"download_url\":\"https://x.example/a.apk\"}"), 1);
        JSONObject newer = new JSONObject(android.getAppUpdateInfo());
        assertTrue(newer.getBoolean("update_available"));
        assertTrue(newer.getBoolean("download_available"));
        assertEquals(99, newer.getLong("latest_version_code"));
        assertEquals(1, newer.getLong("current_version_code"));
    }

    @Test
    public void notificationPermissionAskedAndSubscriptionNeedsPermissionAndToken() {
        android.requestNotificationPermission();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The request must carry request code 100 and ask for POST_NOTIFICATIONS alone.
        assertEquals(100, asked.requestCode);
        assertArrayEquals(new String[] { POST_NOTIFICATIONS }, asked.requestedPermissions);

        NotificationHelper.saveToken(activity, "tok");
        // isSubscribed needs both a non-empty saved token and the granted permission; either half
        // alone gives false.
        assertFalse("token without permission", android.isSubscribed());
        shadowOf(activity.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        assertTrue(android.isSubscribed());
        NotificationHelper.saveToken(activity, "");
        assertFalse("permission without token", android.isSubscribed());
    }

    @Test
    public void webSocketSupportReportsWebViewSettings() throws Exception {
        JSONObject info = new JSONObject(android.testWebSocketSupport());
        assertTrue(info.getBoolean("javascript_enabled"));
        assertTrue(info.getBoolean("dom_storage_enabled"));
        assertTrue(info.getBoolean("network_available"));
    }

    private JavascriptBridge bridge(String name) {
        // Both bridge names are cast to JavascriptBridge, so the test expects the same type under
        // each.
        return (JavascriptBridge) shadowOf(activity.webView).getJavascriptInterface(name);
    }

    private static void idle() {
        // idleFor advances the looper's simulated clock and runs the tasks due in that span; it
        // does not sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }
}
