/*
 * Robolectric tests for push messaging. They check that app start registers exactly one
 * NotificationClickListener2 with the OneSignal SDK, that a subscription change stores its id for
 * page URLs, and that taps on OneSignal and FCM notifications load the matching site page in the
 * activity's WebView. They also cover how deep links and OneSignal custom payloads reach that
 * WebView. Most tests build a fresh MainActivity through start() and then read the shadow
 * WebView's last loaded URL. FCM messages go through receive(), which returns every notification
 * posted so far, and SDK internals are read by reflection through field().
 */
package com.pelmezo.ludobestclub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.OneSignal;
import com.onesignal.core.internal.time.impl.Time;
import com.onesignal.notifications.internal.NotificationClickEvent;
import com.onesignal.notifications.internal.NotificationClickResult;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;
import com.onesignal.user.subscriptions.PushSubscriptionState;
import com.pelmezo.bankerludo2.LxludoFirebaseMessagingService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.NotificationClickListener;
import unnamed.NotificationClickListener2;
import unnamed.NotificationHelper;
import unnamed.PushSubscriptionObserver2;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Base address the app loads; assertions compare loaded URLs by prefix against paths under it,
     * so it has to match the host MainActivity builds its URLs from.
     */
    private static final String SITE = "https://portal.boardgame.example";

    @Test
    public void appStartInitialisesOneSignalOnceWithItsListeners() throws Exception {
        // The Robolectric runner creates MyApplication before the test runs, so initialisation has
        // already happened here without any call from the test.
        assertTrue(OneSignal.isInitialized());
        assertTrue(MyApplication.isOneSignalInitialized());
        // Only NotificationClickListener2 subscribers are counted, so other listeners the SDK
        // keeps in the same list don't change the number.
        assertEquals(1, appClickListeners());

        // Repeating initialisation, first with a value and then with an empty argument, must not
        // add a second listener. The id kept afterwards is the one from the first of these two
        // calls.
        MyApplication.initializeOneSignalWithConfig("YOUR_ONESIGNAL_APP_ID");
        MyApplication.initializeOneSignalWithConfig("");
        assertEquals(1, appClickListeners());
        assertTrue(MyApplication.isOneSignalInitialized());
        assertEquals("YOUR_ONESIGNAL_APP_ID", MyApplication.getCurrentOneSignalAppId());
    }

    @Test
    public void subscriptionIdReachesIndexUrl() {
        MainActivity activity = start();
        PushSubscriptionObserver2 observer = new PushSubscriptionObserver2(activity, 0);
        PushSubscriptionState subscribed = new PushSubscriptionState("sub-42", "token-42", true);
        // Subscribing transition: from an unsubscribed state with an empty id to an opted-in state
        // with id sub-42.
        observer.onPushSubscriptionChange(new PushSubscriptionChangedState(new PushSubscriptionState("", "", false), subscribed));
        // Reverse transition to an empty id; the assertions below show the activity keeps sub-42
        // rather than clearing it.
        observer.onPushSubscriptionChange(new PushSubscriptionChangedState(subscribed, new PushSubscriptionState("", "", false)));

        assertEquals("sub-42", activity.oneSignalId);
        // buildUrlWithParams appends the stored id as the onesignal_id query parameter.
        assertTrue(activity.buildUrlWithParams(SITE + "/index.php").contains("onesignal_id=sub-42"));
    }

    @Test
    public void notificationTapOpensItsPageOrUrl() throws Exception {
        MainActivity activity = start();
        // Payload with a page name under "a": the tap loads that page under SITE. startsWith
        // allows for query parameters appended after the path.
        tap(activity, new JSONObject().put("a", new JSONObject().put("page", "mywallet.php")));
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith(SITE + "/mywallet.php"));

        // Payload with a full URL under "u": it is loaded with a query string that includes
        // app_session=1.
        tap(activity, new JSONObject().put("u", SITE + "/index.php"));
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith(SITE + "/index.php?"));
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("app_session=1"));
    }

    @Test
    public void fcmMessagePostsNotificationThatOpensMainActivity() {
        // data() pairs become the message's data keys; page and match travel on to the tap intent.
        Bundle message = data("page", "ludomatch.php", "match", "7");
        // RemoteMessage reads a notification part from the gcm.n keys of its Bundle; here they
        // supply the title and body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Your turn");
        message.putString("gcm.n.body", "Roll the dice");
        // Each test gets a fresh notification manager, so the first posted notification belongs to
        // this message.
        Notification posted = receive(message).get(0);

        assertEquals("thunder_push", posted.getChannelId());
        assertEquals("Your turn", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Roll the dice", posted.extras.getString(Notification.EXTRA_TEXT));
        // The saved Intent inside the PendingIntent shows where a tap goes; the match value
        // arrives as the extra fcm_match.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("fcm_match"));

        MainActivity running = start();
        // Warm start: the running activity receives the tap intent through onNewIntent, and idle()
        // runs the work it posts before the URL is read.
        running.onNewIntent(tap);
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(running.webView).getLastLoadedUrl().startsWith(SITE + "/ludomatch.php"));

        // Cold start: the tap intent launches a new activity, and idling for 10 seconds runs the
        // delayed start-up steps that load the page.
        MainActivity cold = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(cold.webView).getLastLoadedUrl().startsWith(SITE + "/ludomatch.php"));
    }

    @Test
    public void fcmDataTitleStandsInAndEmptyMessagePostsNothing() {
        // With no notification part, the data title and body become the notification's title and
        // text.
        Notification posted = receive(data("title", "Bonus", "body", "Claim it")).get(0);
        assertEquals("Bonus", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Claim it", posted.extras.getString(Notification.EXTRA_TEXT));

        // A message with only a page and no title or body posts nothing. The count stays at 1
        // because the shadow manager still holds the earlier notification.
        assertEquals(1, receive(data("page", "win.php")).size());
    }

    @Test
    public void fcmNewTokenIsStoredForLoadToken() {
        // onNewToken stores the token where NotificationHelper.loadToken reads it back through the
        // application context.
        Robolectric.setupService(LxludoFirebaseMessagingService.class).onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", NotificationHelper.loadToken(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void outsideLinkLoadsSiteOrKeepsOtherHostPath() {
        MainActivity activity = start();
        // A link to the site's own host is loaded at once, with the session and version parameters
        // appended.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/index.php")));
        String loaded = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(SITE + "/index.php?"));
        assertTrue(loaded, loaded.contains("app_session=1") && loaded.contains("app_version=1.0"));

        // A link to another host loads nothing immediately, and the last URL stays the same. Only
        // its path is kept, as the extra deep_link_path, and the next loadWebsite loads that path
        // on SITE with the link's own query and no app parameters.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.other.example/profile.php?tab=history")));
        assertEquals(loaded, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("/profile.php", activity.getIntent().getStringExtra("deep_link_path"));
        activity.loadWebsite();
        assertEquals(SITE + "/profile.php?tab=history", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void oneSignalCustomPageIsLoadedByNextLoadWebsite() {
        MainActivity activity = start();
        // A OneSignal raw payload arrives as a JSON string in the extra "custom"; the page it
        // names is checked after the next loadWebsite call.
        activity.onNewIntent(new Intent().putExtra("custom", "{\"i\":\"n-1\",\"a\":{\"page\":\"win.php\"}}"));
        activity.loadWebsite();
        String loaded = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(SITE + "/win.php"));
    }

    private static MainActivity start() {
        // Marks the device online before the activity is created, because start-up runs inside
        // setupActivity.
        Device.online(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Ten seconds of looper time covers the start-up steps that are posted with delays.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        return activity;
    }

    private static void tap(MainActivity activity, JSONObject custom) throws Exception {
        // Builds a OneSignal payload: "custom" holds the given JSON as a string with notification
        // id "i" added, and "alert" holds the text. put changes the caller's object before it is
        // serialised.
        JSONObject payload = new JSONObject().put("custom", custom.put("i", "n-1").toString()).put("alert", "Hi");
        // Calls the app's listener directly rather than through the SDK; idle() then runs what the
        // listener posts to the main thread.
        new NotificationClickListener(activity).onClick(new NotificationClickEvent(
                new com.onesignal.notifications.internal.Notification(payload, new Time()),
                new NotificationClickResult(null, null)));
        shadowOf(getMainLooper()).idle();
    }

    private static Bundle data(String... pairs) {
        Bundle bundle = new Bundle();
        // Reads the arguments as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return bundle;
    }

    private static List<Notification> receive(Bundle message) {
        // Each call sets up a new service instance, but notifications from earlier calls stay in
        // the shadow manager, so within one test the returned list grows.
        Robolectric.setupService(LxludoFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(manager);
        // The thunder_push channel must exist once a message has been handled, even when nothing
        // is posted.
        assertNotNull(manager.getNotificationChannel("thunder_push"));
        return shadow.getAllNotifications();
    }

    // The SDK keeps its click listeners in NotificationLifecycleService.extOpenedCallback (an EventProducer).
    private static long appClickListeners() throws Exception {
        // Reads private SDK fields by name; if the SDK renames them, this throws
        // NoSuchFieldException.
        Object service = field(OneSignal.getNotifications(), "_notificationLifecycleService");
        List<?> listeners = (List<?>) field(field(service, "extOpenedCallback"), "subscribers");
        return listeners.stream().filter(NotificationClickListener2.class::isInstance).count();
    }

    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        // Walks up from the runtime class to the first class that declares the field. The loop
        // stops at Object, where getDeclaredField throws if the field is still absent.
        while (type.getSuperclass() != null && Arrays.stream(type.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) {
            type = type.getSuperclass();
        }
        Field field = type.getDeclaredField(name);
        // setAccessible lets the test read private fields.
        field.setAccessible(true);
        return field.get(owner);
    }
}
