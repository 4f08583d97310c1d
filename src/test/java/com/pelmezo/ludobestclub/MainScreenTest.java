/*
 * Robolectric tests of MainActivity's main screen. The activity is built and driven through its
 * lifecycle by an ActivityController. Its WebViewClient, network callback, back dispatcher and
 * static URL helpers are then called directly with hand-made requests, errors and URLs. The shadow
 * WebView records loads instead of fetching them, so the checks read the last loaded URL, goBack
 * counts and loaded data. idle advances the main looper by a set time, so delayed retries and
 * reloads run on cue.
 */
package com.pelmezo.ludobestclub;

import static com.pelmezo.ludobestclub.MainActivity.extractPageFromUrl;
import static com.pelmezo.ludobestclub.MainActivity.isContactLink;
import static com.pelmezo.ludobestclub.MainActivity.isInternalUrl;
import static com.pelmezo.ludobestclub.MainActivity.shouldOpenInExternalApp;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.*;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Issue 3, the main screen: MainActivity started as the app starts it, its WebView driven as WebView would. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The site MainActivity is expected to use; MAIN is the page it loads first.
     */
    private static final String SITE = "https://portal.boardgame.example";
    private static final String MAIN = SITE + "/main.php";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView web;

    @Before
    public void start() {
        // Online before setup, so start-up sees an internet-capable network.
        Device.online(true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-7");
        // setup() takes the activity through create, start and resume, so the blank-page test can
        // repeat resume with pause().resume().
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(10_000);
        activity = controller.get();
        webView = activity.webView;
        web = shadowOf(webView);
    }

    // Job 1
    @Test
    public void startLoadsMainPageUnderOverlayWhichHidesWhenPageFinishes() {
        // main.php gets no added parameters, so the first load equals MAIN exactly.
        assertEquals(MAIN, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.loadingOverlay.getVisibility());
        // assertSame holds because getSharedPreferences returns one instance per file name; the
        // check pins the file names the activity uses.
        assertSame(activity.getSharedPreferences("user_login_cache", 0), activity.loginPrefs);
        assertSame(activity.getSharedPreferences("app_config_cache", 0), activity.prefs);
        assertNotNull(activity.networkCallback);
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Registration is checked here because the offline test calls the callback directly and
        // would pass even if it were never registered.
        assertTrue(shadowOf(cm).getNetworkCallbacks().contains(activity.networkCallback));

        // Hiding the overlay is left to onPageFinished; idle(0) runs what it posted without
        // advancing time.
        client().onPageFinished(webView, MAIN);
        idle(0);
        assertEquals(View.GONE, activity.loadingOverlay.getVisibility());
    }

    // Job 2
    @Test
    public void linksStayOnSiteAskBeforeExternalAppsAndUnknownHostsFollowAllowUnknownUrls() {
        WebViewClient client = client();
        // false keeps the load in the WebView: site pages always, and unknown hosts while
        // allowUnknownUrls keeps its start-up value.
        assertFalse(client.shouldOverrideUrlLoading(webView, request(SITE + "/profile.php", true)));
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://news.example.org/a", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.allowUnknownUrls = false;
        // With allowUnknownUrls off, an unknown host goes straight to an ACTION_VIEW intent with
        // no confirmation dialog.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://news.example.org/a", true)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertViewIntent("https://news.example.org/a");

        // Each pair is a link and a word its confirmation dialog title must contain.
        String[][] cases = { { "https://wa.me/1555", "WhatsApp" }, { "https://t.me/ludo", "Telegram" },
                { "https://youtube.com/watch?v=1", "YouTube" }, { "tel:+1555", "Phone" }, { "mailto:a@b.example", "Email" } };
        for (String[] c : cases) {
            assertTrue(c[0], client.shouldOverrideUrlLoading(webView, request(c[0], true)));
            // getNextStartedActivity also removes the intent it returns, so each loop pass sees
            // only its own start.
            assertNull("opened before asking: " + c[0], shadowOf(activity).getNextStartedActivity());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(c[0], shadowOf(dialog).getTitle().toString().contains(c[1]));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);
            assertViewIntent(c[0]);
        }
    }

    // Job 3
    @Test
    public void backGoesToMappedPageElseHistoryElseFinishes() {
        // deposit.php maps back to mywallet.php through a new load, even though history exists, so
        // goBack stays uncalled.
        webView.loadUrl(SITE + "/deposit.php?amount=50");
        web.setCanGoBack(true);
        back();
        assertEquals(SITE + "/mywallet.php", web.getLastLoadedUrl());
        assertEquals(0, web.getGoBackInvocations());

        // game.php has no mapped page, so back falls through to WebView history; once history is
        // gone, back finishes the activity.
        webView.loadUrl(SITE + "/game.php");
        back();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        back();
        assertTrue(activity.isFinishing());
    }

    // Job 4
    @Test
    public void mainFrameErrorShowsErrorViewWithHttpStatusAndRetryReloadsSite() {
        WebViewClient client = client();
        client.onReceivedError(webView, request(SITE + "/logo.png", false), error());
        assertEquals("a failed image is no failed page", View.GONE, activity.errorContainer.getVisibility());

        client.onReceivedError(webView, request(MAIN, true), error());
        assertEquals(View.VISIBLE, activity.errorContainer.getVisibility());
        // The HTTP status sets the message: 404 gives Not Found, not the response's own reason
        // phrase Missing.
        client.onReceivedHttpError(webView, request(MAIN, true),
                new WebResourceResponse("text/html", "UTF-8", 404, "Missing", Map.of(), null));
        assertEquals("Not Found", activity.errorMessage.getText().toString());

        // Loading about:blank first means the next check can only pass if Retry issued a fresh
        // load of MAIN.
        webView.loadUrl("about:blank");
        activity.retryButton.performClick();
        idle(0);
        assertEquals(View.GONE, activity.errorContainer.getVisibility());
        assertEquals(MAIN, web.getLastLoadedUrl());
    }

    // Job 4, SSL
    @Test
    public void sslErrorIsRetriedFiveTimesThenShowsInPageErrorWithTryAgain() {
        String url = SITE + "/game.php";
        // Index 0 counts cancel calls and index 1 counts proceed calls.
        int[] cancelProceed = new int[2];
        SslErrorHandler handler = new SslErrorHandler() {
            public void cancel() { cancelProceed[0]++; }
            public void proceed() { cancelProceed[1]++; }
        };
        SslError sslError = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url);
        // Each of the first five errors keeps the overlay up and reloads the same URL within 500
        // ms; loading about:blank beforehand makes each retry visible.
        for (int i = 1; i <= 5; i++) {
            webView.loadUrl("about:blank");
            client().onReceivedSslError(webView, handler, sslError);
            assertEquals(View.VISIBLE, activity.loadingOverlay.getVisibility());
            idle(500);
            assertEquals("retry " + i, url, web.getLastLoadedUrl());
        }

        // The sixth error gets no retry. Instead, loadDataWithBaseURL shows an error page that
        // names the URL and offers Try Again, with the failed URL as its history entry.
        webView.loadUrl("about:blank");
        client().onReceivedSslError(webView, handler, sslError);
        idle(1000);
        assertEquals("no sixth retry", "about:blank", web.getLastLoadedUrl());
        var page = web.getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("Try Again"));
        assertTrue(page.data.contains(url));
        assertEquals(url, page.historyUrl);
        assertEquals(View.GONE, activity.loadingOverlay.getVisibility());
        assertEquals("never proceeds past a bad certificate", 0, cancelProceed[1]);
        // cancel runs once for each of the six errors.
        assertEquals(6, cancelProceed[0]);
    }

    // Job 5
    @Test
    public void losingNetworkShowsOfflinePageOnceAndItsReturnReloadsSite() {
        var network = activity.getSystemService(ConnectivityManager.class).getActiveNetwork();
        Device.online(false);
        // The callback is called by hand as the system would; Device.online(false) first makes the
        // capability check report no internet.
        activity.networkCallback.onLost(network);
        idle(0);
        assertEquals("file:///android_asset/offline.html", web.getLastLoadedUrl());
        // A second loss must not reload the offline page or show another message, leaving exactly
        // one toast.
        activity.networkCallback.onLost(network);
        idle(1000);
        assertEquals("offline page shown once", 1, ShadowToast.shownToastCount());

        Device.online(true);
        // When the network returns, onAvailable reloads MAIN; the one-second idle covers a delayed
        // reload.
        activity.networkCallback.onAvailable(network);
        idle(1000);
        assertEquals(MAIN, web.getLastLoadedUrl());
    }

    // Job 6
    @Test
    public void resumeWithBlankWebViewForceRefreshesSite() {
        // A blank page at resume counts as lost content, and MAIN must be loaded again within two
        // simulated seconds.
        webView.loadUrl("about:blank");
        controller.pause().resume();
        idle(2000);
        assertEquals(MAIN, web.getLastLoadedUrl());
    }

    @Test
    public void extractPageFromUrlGivesLastPathSegment() {
        // Each pair is the expected page, then the input. The result is the last path segment
        // without query or fragment, index.php for the bare site or a trailing slash, and empty
        // for empty input.
        String[][] cases = { { "deposit.php", SITE + "/deposit.php?amount=5#top" },
                { "win.php", SITE + "/games/ludo/win.php" }, { "index.php", SITE }, { "index.php", SITE + "/" },
                { "mywallet.php", "/mywallet.php" }, { "profile.php", "profile.php?tab=1" }, { "", "" },
                // a slash in the query is no path segment
                { "deposit.php", SITE + "/deposit.php?next=/win.php" } };
        for (String[] c : cases) {
            assertEquals(c[1], c[0], extractPageFromUrl(c[1]));
        }
    }

    @Test
    public void isContactLinkMatchesWhatsAppTelegramAndSiteContactPages() {
        // Matching ignores case and covers app schemes, web hosts, and the site's own
        // telegram.php, whatsapp.php and external/ pages.
        for (String url : new String[] { "https://wa.me/1555", "HTTPS://API.WHATSAPP.COM/send?phone=1", "whatsapp://send",
                "tg://resolve?domain=x", "https://t.me/ludo", "https://telegram.me/ludo", SITE + "/telegram.php",
                SITE + "/whatsapp.php", SITE + "/external/help" }) {
            assertTrue(url, isContactLink(activity, url));
        }
        // A contact-page name on another host does not count, and null or empty input gives false.
        for (String url : new String[] { null, "", MAIN, SITE + "/mywallet.php", "https://news.example.org/wa.php" }) {
            assertFalse(url, isContactLink(activity, url));
        }
    }

    @Test
    public void shouldOpenInExternalAppMatchesAppSchemesAndExternalAppHosts() {
        for (String url : new String[] { "tel:+1555", "MAILTO:a@b.example", "sms:1555", "intent://x#Intent;end",
                "https://www.youtube.com/watch?v=1", "https://play.google.com/store/apps", "https://x.com/ludo" }) {
            assertTrue(url, shouldOpenInExternalApp(activity, url));
        }
        for (String url : new String[] { null, "", MAIN, "https://news.example.org/" }) {
            assertFalse(url, shouldOpenInExternalApp(activity, url));
        }
    }

    @Test
    public void isInternalUrlKeepsSitePagesAndAllowedHostsAndIsBaseDomainMatchesTheSite() {
        // With unknown URLs refused, only explicitly allowed URLs pass.
        activity.allowUnknownUrls = false;
        // javascript:, data:, blob: and app asset URLs are internal, as are site pages and a
        // payment checkout host.
        for (String url : new String[] { "javascript:void(0)", "data:text/html,x", "blob:" + SITE + "/1",
                "file:///android_asset/offline.html", SITE + "/index.php", "https://checkout.stripe.com/pay" }) {
            assertTrue(url, isInternalUrl(activity, url));
        }
        // A file URL outside android_asset is not internal.
        for (String url : new String[] { null, "", "https://news.example.org/", "file:///sdcard/x.html" }) {
            assertFalse(url, isInternalUrl(activity, url));
        }

        assertTrue(activity.isBaseDomain(MAIN));
        assertTrue(activity.isBaseDomain("https://www.portal.boardgame.example/x"));
        assertFalse(activity.isBaseDomain(null));
        for (String url : new String[] { "https://news.example.org/", "https://news.example.org/?via=paytm.com",
                "https://portal.boardgame.example.news.example.org/" }) {
            assertFalse(url, activity.isBaseDomain(url));
        }
    }

    @Test
    public void indexUrlsGetAppParamsAndOneSignalIdOnceKnown() {
        // Only index.php URLs get device_id, app_session and app_version; main.php and other hosts
        // come back unchanged, and buildRedirectUrl only prefixes the site root.
        assertEquals(MAIN, activity.buildUrlWithParams(MAIN));
        assertEquals("https://news.example.org/a.php", activity.buildUrlWithParams("https://news.example.org/a.php"));
        String app = "device_id=dev-7&app_session=1&app_version=1.0";
        assertEquals(SITE + "/index.php?" + app, activity.buildUrlWithParams(SITE + "/index.php"));
        assertEquals(SITE + "/mywallet.php", activity.buildRedirectUrl("mywallet.php"));

        activity.oneSignalId = "os-42";
        // Once oneSignalId is set, onesignal_id follows any existing query and precedes the app
        // parameters, so index.php?tab=2 becomes
        // index.php?tab=2&onesignal_id=os-42&device_id=dev-7&app_session=1&app_version=1.0.
        assertEquals(SITE + "/index.php?tab=2&onesignal_id=os-42&" + app, activity.buildUrlWithParams(SITE + "/index.php?tab=2"));
        assertEquals(SITE + "/index.php?onesignal_id=os-42&" + app, activity.buildRedirectUrl("index.php"));
    }

    private WebViewClient client() { return web.getWebViewClient(); }

    private void back() { activity.getOnBackPressedDispatcher().onBackPressed(); }

    private void assertViewIntent(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started for " + url, intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given span; 0 runs only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            // A host-lookup failure serves as the generic load error for both frames.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    /**
     * A stub request in which only the URL and the main-frame flag vary; it always reports a user
     * gesture, GET and no headers.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
