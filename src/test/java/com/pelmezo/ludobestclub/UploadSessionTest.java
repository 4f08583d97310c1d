/*
 * Robolectric tests for the WebView's file input, the page's camera and microphone requests, and
 * the saved login session. Each test starts MainActivity through start(), optionally granting
 * permissions first. It then drives the activity's WebChromeClient directly and answers the system
 * dialogs through answerPermissions and answerChooser, which deliver the answers as activity
 * results. Uris handed to the page collect in uploads, one entry per answer and null on cancel.
 * The session tests use CookieManager and the activity's loginPrefs, and @Before removes cookies
 * left by earlier tests.
 */
package com.pelmezo.ludobestclub;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE;
import static android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowResolveInfo;

/** Issue 4: file upload from the page, the page's camera/microphone requests, the cached login session. */
@RunWith(RobolectricTestRunner.class)
public class UploadSessionTest {
    private static final String SITE = "https://portal.boardgame.example";
    /**
     * Milliseconds in a day, as a long: 31 * DAY is 2,678,400,000, which would overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Each value the page's callback receives is added here, so index n holds the n-th answer.
     */
    private final List<Uri[]> uploads = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void online() {
        Device.online(true);
        // Removes cookies left by earlier tests; the null callback means the call doesn't wait for
        // a result.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void fileInputGetsPickedImagesAndNullOnCancel() {
        // All three permissions are held, so the chooser opens without a permission dialog and the
        // call returns true.
        start(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, CAMERA);
        assertTrue(showFileChooser());
        Uri first = Uri.parse("content://media/1"), second = Uri.parse("content://media/2");
        // Two picks arrive in ClipData, as a multi-select returns them, and both reach the page in
        // order.
        ClipData clip = ClipData.newRawUri("", first);
        clip.addItem(new ClipData.Item(second));
        Intent picked = new Intent();
        picked.setClipData(clip);
        answerChooser(Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[] { first, second }, uploads.get(0));

        showFileChooser();
        // Cancel gives the page null and clears fileCallback, so a later input can start afresh.
        answerChooser(Activity.RESULT_CANCELED, null);
        assertEquals(2, uploads.size());
        assertNull(uploads.get(1));
        assertNull(activity.fileCallback);
    }

    @Test
    public void fileInputAsksMediaPermissionsBeforeChooser() {
        // With no permissions held, only the two media permissions are requested before the
        // chooser.
        start();
        showFileChooser();
        String[] media = { READ_MEDIA_IMAGES, READ_MEDIA_VIDEO };
        assertArrayEquals(media, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Once they are granted the chooser opens; a single pick comes back in the intent's data,
        // not in ClipData.
        answerPermissions(media, PERMISSION_GRANTED, PERMISSION_GRANTED);
        Uri picked = Uri.parse("content://media/7");
        answerChooser(Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] { picked }, uploads.get(0));
    }

    @Test
    public void refusedPermissionStillAnswersFileInput() {
        // Storage held, camera refused: the gallery still opens
        start(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO);
        showFileChooser();
        // Only the missing camera permission is requested.
        assertArrayEquals(new String[] { CAMERA }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerPermissions(new String[] { CAMERA }, PERMISSION_DENIED);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("chooser opens without the camera", chooser);
        // Cancels that chooser so fileCallback is free for the next input.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        // Storage refused: the page's input is cancelled, not left waiting
        shadowOf(activity.getApplication()).denyPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO);
        uploads.clear();
        showFileChooser();
        // Both media permissions denied: the page gets one null answer straight away and no
        // chooser opens.
        answerPermissions(new String[] { READ_MEDIA_IMAGES, READ_MEDIA_VIDEO }, PERMISSION_DENIED, PERMISSION_DENIED);
        assertEquals(1, uploads.size());
        assertNull(uploads.get(0));
        assertNull(activity.fileCallback);
    }

    @Test
    public void cameraPhotoReachesFileInput() {
        // Registers a camera app for ACTION_IMAGE_CAPTURE, so the chooser carries a camera intent
        // as its first initial intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ShadowResolveInfo.newResolveInfo("Camera", "com.example.camera"));
        start(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, CAMERA);
        showFileChooser();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent cameraIntent = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The photo is written to a FileProvider URI, which the activity keeps in cameraPhotoUri
        // until the result arrives.
        Uri photo = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.pelmezo.ludobestclub.fileprovider", photo.getAuthority());

        // A result of RESULT_OK with null data is how the camera answers; the page then gets the
        // saved photo URI, and cameraPhotoUri is cleared.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] { photo }, uploads.get(0));
        assertNull(activity.cameraPhotoUri);
    }

    @Test
    public void cameraRequestGrantedWhenAllowedDeniedWhenRefused() {
        start();
        List<String> answers = new ArrayList<>();
        // A video-capture request from the page maps to the CAMERA permission.
        chrome().onPermissionRequest(pageRequest(answers, RESOURCE_VIDEO_CAPTURE));
        assertArrayEquals(new String[] { CAMERA }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerPermissions(new String[] { CAMERA }, PERMISSION_DENIED);
        // When the permission is denied, the whole page request is denied.
        assertEquals(List.of("deny"), answers);

        chrome().onPermissionRequest(pageRequest(answers, RESOURCE_VIDEO_CAPTURE));
        answerPermissions(new String[] { CAMERA }, PERMISSION_GRANTED);
        // When it is granted, the page gets a grant for the video resource alone, and
        // pendingPermissionRequest is cleared after the answer.
        assertEquals(List.of("deny", "grant " + RESOURCE_VIDEO_CAPTURE), answers);
        assertNull(activity.pendingPermissionRequest);
    }

    @Test
    public void cameraAndMicRequestGetsOnlyWhatWasAllowed() {
        start();
        List<String> answers = new ArrayList<>();
        chrome().onPermissionRequest(pageRequest(answers, RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE));
        assertArrayEquals(new String[] { CAMERA, RECORD_AUDIO },
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Camera denied and microphone granted: the page gets a grant for the audio resource only,
        // not a deny.
        answerPermissions(new String[] { CAMERA, RECORD_AUDIO }, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertEquals(List.of("grant " + RESOURCE_AUDIO_CAPTURE), answers);
    }

    @Test
    public void sessionSavedOnPageLoadAndRestoredOnNextStart() {
        start();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(SITE, "theme=dark");
        // With only a theme cookie no JavaScript is evaluated, so nothing is saved.
        pageFinished();
        assertNull("no session cookie, nothing saved", shadowOf(activity.webView).getLastEvaluatedJavascript());

        cookies.setCookie(SITE, "session_id=abc");
        long before = System.currentTimeMillis();
        pageFinished();
        // Answers the page's JavaScript with a JSON string literal, as evaluateJavascript returns
        // it; the value is unquoted once before being stored as user_data.
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"name\\\":\\\"ann\\\"}\"");
        SharedPreferences login = activity.loginPrefs;
        assertTrue(login.getString("user_cookies", "").contains("session_id=abc"));
        // The timestamp is taken during the page-finished handling, so it is at or after before.
        assertTrue(login.getLong("login_timestamp", 0) >= before);
        assertEquals("active", login.getString("user_session", ""));
        assertEquals("{\"name\":\"ann\"}", login.getString("user_data", ""));
        assertTrue(activity.isLoggedIn());

        cookies.removeAllCookies(null);
        // After the cookies are wiped, a new start writes the saved cookies back into
        // CookieManager.
        start();
        assertTrue(cookies.getCookie(SITE).contains("session_id=abc"));
    }

    @Test
    public void sessionOlderThan30DaysClearedAtStart() {
        start();
        // A session 31 days old, past the 30-day limit; commit writes it synchronously, so the
        // next start reads it.
        activity.loginPrefs.edit().putString("user_cookies", "session_id=old").putString("user_session", "active")
                .putLong("login_timestamp", System.currentTimeMillis() - 31 * DAY).commit();
        assertFalse(activity.isLoggedIn());
        start();
        // Start wipes every login preference and doesn't restore the saved cookie.
        assertTrue(activity.loginPrefs.getAll().isEmpty());
        assertNull(CookieManager.getInstance().getCookie(SITE));
    }

    private void start(String... granted) {
        // With no names given, whatever permissions earlier steps granted stay in place.
        if (granted.length > 0) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        }
        activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private WebChromeClient chrome() { return shadowOf(activity.webView).getWebChromeClient(); }

    private void pageFinished() {
        // Calls onPageFinished directly with the current URL, as if a page load had just ended.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, activity.webView.getUrl());
    }

    /**
     * uploads::add acts as the page's callback, and no chooser parameters are passed.
     */
    private boolean showFileChooser() { return chrome().onShowFileChooser(activity.webView, uploads::add, null); }

    private void answerChooser(int resultCode, Intent data) {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, resultCode, data);
    }

    // The user's answer reaches the app as Android delivers it: as the result of the permission dialog
    private void answerPermissions(String[] names, int... results) {
        // results needs one entry per name. Grants are set before the result is delivered, so the
        // app's permission checks agree with it.
        for (int i = 0; i < names.length; i++) {
            if (results[i] == PERMISSION_GRANTED) {
                shadowOf(activity.getApplication()).grantPermissions(names[i]);
            } else {
                shadowOf(activity.getApplication()).denyPermissions(names[i]);
            }
        }
        // The permission request shows up as an activity started for result with
        // ACTION_REQUEST_PERMISSIONS.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private static PermissionRequest pageRequest(List<String> answers, String... resources) {
        // A page request that records each answer in answers, joining granted resources with
        // commas.
        return new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(SITE); }
            @Override public String[] getResources() { return resources; }
            @Override public void grant(String[] granted) { answers.add("grant " + String.join(",", granted)); }
            @Override public void deny() { answers.add("deny"); }
        };
    }
}
