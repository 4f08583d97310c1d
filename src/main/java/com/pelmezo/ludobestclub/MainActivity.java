/*
 * Hosts one full-screen WebView for the game site and wraps it with native loading and error
 * views, file upload, runtime permissions, push registration, a cached login and an in-app update
 * flow. onCreate wires the views, fills the configuration fields with fixed values, gives the
 * WebView a minimal setup and loads the main page directly. The fuller setupWebView later swaps
 * the clients, adds the JavaScript bridges and calls loadWebsite. checkBanOrVersion leads to
 * checkAppVersion, which usually ends in setupOneSignal, and setupOneSignal runs setupWebView if
 * no view is ready yet. The URL helpers isInternalUrl, isBaseDomain and shouldOpenInExternalApp
 * read baseUrl, allowedDomains and externalAppDomains, so those fields must be filled before pages
 * navigate.
 */
package com.pelmezo.ludobestclub;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import unnamed.AppChromeClient;
import unnamed.MainWebViewClient;
import unnamed.SplashKeepCondition;
import unnamed.AppConfigConstants;
import unnamed.MinimalWebViewClient;

public class MainActivity extends AppCompatActivity {

    /**
     * Can be replaced by ensureWebViewValid when the view is missing or destroyed, so code should
     * read this field each time instead of keeping an older reference to the view.
     */
    public WebView webView;
    public LottieAnimationView loadingAnimation;
    public android.view.View loadingOverlay;
    public android.view.View loadingProgressBar;
    public android.widget.TextView loadingText;
    public android.widget.ImageView loadingLogo;
    public android.view.View errorContainer;
    public android.view.View errorIconContainer;
    public LottieAnimationView errorAnimation;
    public android.widget.TextView errorTitle;
    public android.widget.TextView errorMessage;
    public android.widget.Button retryButton;
    /**
     * Callback of a page file input that is waiting for a result. The shown paths that give up
     * answer it with null and then clear the field, so at most one answer is sent for each
     * request.
     */
    public android.webkit.ValueCallback<android.net.Uri[]> fileCallback;
    /**
     * Registered in onCreate because the activity result API only accepts registration before the
     * activity is started; openFileChooser launches the chooser through it and
     * ActivityResultHandler receives the outcome.
     */
    public ActivityResultLauncher<Intent> fileChooserLauncher;
    /**
     * Content URI of the temporary camera file that openFileChooser creates and passes to the
     * capture intent as EXTRA_OUTPUT; it stays on the activity after the chooser is launched.
     */
    public android.net.Uri cameraPhotoUri;
    /**
     * WebView media request held while the system permission dialog is open;
     * onRequestPermissionsResult grants the resources the app now has permission for, or denies
     * it, and then clears this field.
     */
    public android.webkit.PermissionRequest pendingPermissionRequest;

    public boolean initialized = false;

    // Network monitoring
    public android.net.ConnectivityManager connectivityManager;
    /**
     * Created by registerNetworkCallback and unregistered in onDestroy, which only does so when
     * both this callback and connectivityManager are set.
     */
    public unnamed.NetworkStateCallback networkCallback;
    /**
     * networkAvailable starts as true. offlineShown keeps showOfflineMode from loading the bundled
     * offline page a second time until resumeWebView clears it again.
     */
    public boolean networkAvailable = true;
    public boolean offlineShown = false;

    // Configuration from local constants
    public String baseUrl;
    public String telegramUrl;
    public String initialQuery;
    public String appId;
    /**
     * Host fragments matched by substring rather than by exact host: isInternalUrl and
     * isBaseDomainFallback accept a URL when it contains any entry anywhere in its text.
     */
    public ArrayList<String> allowedDomains;
    /**
     * Substrings that make shouldOpenInExternalApp hand a URL to another app; a match anywhere in
     * the lowercased URL counts, path and query included.
     */
    public ArrayList<String> externalAppDomains;
    /**
     * Pairs of page names, key page to target page; onCreate fills three entries and
     * setupHardcodedConfig replaces the map with a longer one.
     */
    public org.json.JSONObject backButtonMap;
    public org.json.JSONObject appSettings;
    public org.json.JSONObject updateConfig;
    /**
     * When true, isInternalUrl ends by accepting any non-empty URL that none of its earlier checks
     * matched, so hosts outside allowedDomains also count as internal.
     */
    public boolean allowUnknownUrls = true;

    public boolean showSplash = true;
    /**
     * Gates both setupWebView and loadWebsite. onCreate sets it, and setupHardcodedConfig sets it
     * on success and again in its catch block, so startup is never left waiting on it there.
     */
    public boolean configLoaded = false;
    public boolean deviceBanned = false;
    /**
     * Endpoint of the device check; checkBanOrVersion only sends a request when this is non-empty
     * and deviceId is known, and appends the device id as a query parameter.
     */
    public String banCheckUrl;

    /**
     * Login cache holding user_cookies, login_timestamp and user_session. While it is null the
     * session methods do nothing and isLoggedIn returns false.
     */
    public android.content.SharedPreferences loginPrefs;
    public android.app.DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue; before queueing a new download, startApkDownload
     * removes the download with this id unless it is -1.
     */
    public long downloadId;
    public unnamed.DownloadCompleteReceiver downloadReceiver;
    /**
     * Holds the cached config keys config_data, app_version, config_timestamp and
     * config_failure_timestamp; getStoredBaseUrl reads config_data and forceRefreshWebView removes
     * all four after a recent install.
     */
    public android.content.SharedPreferences prefs;

    /**
     * ANDROID_ID read in onCreate; it is sent as device_id to the ban check and on every index.php
     * URL built by the URL helpers.
     */
    public String deviceId;
    /**
     * Push subscription id. setupOneSignal fills it at startup, and both URL builders try once
     * more to read it when an index.php URL needs it and it is still empty.
     */
    public String oneSignalId;
    /**
     * Set at the end of setupWebView; setupOneSignal reads it to decide whether the full WebView
     * setup still has to run.
     */
    public boolean webViewReady = false;
    /**
     * buildUrlWithParams clears it only after adding a non-empty initialQuery, so the initial
     * query goes out with the first base-URL load and never again.
     */
    public boolean firstPageLoad = true;
    /**
     * Reset to 0 at the start of every loadWebsite call.
     */
    public int retryCount = 0;
    /**
     * loadWebsite calls removeCallbacksAndMessages(null) on this handler, which drops pending SSL
     * retries posted here; runnables posted on the separate Handler instances created elsewhere
     * are not affected.
     */
    public final android.os.Handler mainHandler = new android.os.Handler(
            android.os.Looper.getMainLooper());
    /**
     * Retry state for handleSslError: the count starts again when the failing URL changes or more
     * than 30 s have passed since lastSslTime.
     */
    public int sslRetryCount = 0;
    public String lastSslUrl = null;
    public long lastSslTime = 0;

    // Read by the JavaScript bridge
    public String fcmToken;
    public unnamed.AppUpdater updateManager;
    // Added by setupOneSignal, removed at destroy
    public unnamed.PushUserObserver pushUserObserver;
    public unnamed.PushSubscriptionObserver2 pushSubscriptionObserver;
    public unnamed.NotificationClickListener notificationClickListener;

    /**
     * Builds a new client on each call, with a 10 s connect timeout, 15 s read and write timeouts,
     * retry on connection failure, and both plain and HTTPS redirects followed.
     */
    public static OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(15L, TimeUnit.SECONDS);
        builder.writeTimeout(15L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        // The logging interceptor is added at its default level, which logs nothing until a level
        // is set on it.
        builder.addInterceptor(new HttpLoggingInterceptor());
        return builder.build();
    }

    // Returns the last path segment (page name) of a URL, "index.php" for a bare host
    public static String extractPageFromUrl(String url) {
        // Precondition: url is non-null. Empty input returns an empty string rather than
        // index.php.
        boolean isEmpty = url.isEmpty();
        try {
            if (isEmpty) {
                return "";
            }
            // The fragment is cut first, so a '#' after the path or query never reaches the later
            // splits on '/' and '?'.
            if (url.contains("#")) {
                url = url.substring(0, url.indexOf("#"));
            }
            String page;
            // With a scheme, the path is everything after the first '/' past the host. For host h
            // with path /a/b.php?x=1#t, the fragment is gone, afterScheme is h/a/b.php?x=1 and
            // page becomes a/b.php?x=1.
            if (url.contains("://")) {
                String[] parts = url.split("://", 2);
                if (parts.length <= 1) {
                    return "";
                }
                String afterScheme = parts[1];
                int slashIndex = afterScheme.indexOf('/');
                // A bare host with no slash after it has no path at all, which is treated as the
                // site root and named index.php.
                if (slashIndex == -1) {
                    return "index.php";
                }
                page = afterScheme.substring(slashIndex + 1);
            } else if (url.startsWith("/")) {
                page = url.substring(1);
            } else {
                page = url;
            }
            // The query is removed before taking the last segment, so a '/' inside the query is
            // never taken as a path separator; continuing the example, a/b.php?x=1 becomes a/b.php
            // and then b.php.
            if (page.contains("?")) {
                page = page.substring(0, page.indexOf("?"));
            }
            if (page.contains("/")) {
                page = page.substring(page.lastIndexOf("/") + 1);
            }
            // An empty last segment, as for a path that ends in '/', also maps to index.php.
            if (!page.isEmpty()) {
                return page;
            }
            return "index.php";
        } catch (Exception e) {
            Log.e("MainActivity", "Error extracting page from URL: " + url, e);
            return "";
        }
    }

    // True for WhatsApp/Telegram links and for the site's own contact pages
    public static boolean isContactLink(MainActivity activity, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }

        String lowerUrl = url.toLowerCase();
        // Any URL with an /external/ segment counts as a contact link whatever its host is.
        if (lowerUrl.contains("/external/")) {
            return true;
        }

        if (activity.baseUrl != null) {
            String baseHost = activity.baseUrl.toLowerCase().replace("https://", "").replace("http://", "");
            if (baseHost.endsWith("/")) {
                baseHost = baseHost.substring(0, baseHost.length() - 1);
            }
            if (lowerUrl.contains(baseHost) &&
                    (lowerUrl.contains("/whatsapp") ||
                            lowerUrl.contains("/wa") ||
                            lowerUrl.contains("/telegram") ||
                            lowerUrl.contains("/developer"))) {
                return true;
            }
        }

        // Otherwise only the chat apps' own schemes and hosts qualify. All tests run on the
        // lowercased URL, so letter case in the input does not change the result.
        return lowerUrl.startsWith("tg:") ||
                lowerUrl.startsWith("https://t.me/") ||
                lowerUrl.startsWith("http://t.me/") ||
                lowerUrl.startsWith("https://telegram.me/") ||
                lowerUrl.startsWith("http://telegram.me/") ||
                lowerUrl.contains("telegram.org") ||
                lowerUrl.startsWith("whatsapp:") ||
                lowerUrl.startsWith("https://wa.me/") ||
                lowerUrl.startsWith("http://wa.me/") ||
                lowerUrl.startsWith("https://api.whatsapp.com/") ||
                lowerUrl.startsWith("http://api.whatsapp.com/") ||
                lowerUrl.contains("whatsapp.com");
    }

    /**
     * Builds the first screen: views, fixed configuration, the minimal WebView setup, then a
     * direct load of the main page with the loader shown. Any exception in the body is logged,
     * shown as a toast, and the activity finishes.
     */
    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        // installSplashScreen has to run before super.onCreate; the SplashKeepCondition object
        // decides how long the system splash stays on screen.
        androidx.core.splashscreen.SplashScreen.installSplashScreen(this)
                .setKeepOnScreenCondition(new SplashKeepCondition(6));
        super.onCreate(savedInstanceState);

        try {
            // Registered here, before the activity is started, as the activity result API
            // requires; ActivityResultHandler receives the chooser results.
            fileChooserLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new unnamed.ActivityResultHandler(2, this));

            setContentView(R.layout.activity_main);

            webView = findViewById(R.id.webview);
            loadingAnimation = findViewById(R.id.loading_progress);
            loadingOverlay = findViewById(R.id.loading_overlay);
            loadingProgressBar = findViewById(R.id.loading_progress_bar);
            loadingText = findViewById(R.id.loading_text);
            loadingLogo = findViewById(R.id.loading_logo);
            errorContainer = findViewById(R.id.error_container);
            errorIconContainer = findViewById(R.id.error_icon_container);
            errorAnimation = findViewById(R.id.error_loading_animation);
            errorTitle = findViewById(R.id.error_title);
            errorMessage = findViewById(R.id.error_message);
            retryButton = findViewById(R.id.retry_button);

            // The retry button is optional in the layout and simply gets no listener when absent,
            // whereas a missing WebView below ends the activity.
            if (retryButton != null) {
                retryButton.setOnClickListener(new unnamed.RetryClickListener(this, 1));
            }

            // Nothing after this point works without the WebView, so the activity finishes at once
            // instead of running with a null view.
            if (webView == null) {
                Log.e("MainActivity", "Critical error: WebView not found");
                Toast.makeText(this, "App initialization failed", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // These fixed values give the URL helpers something to work with from the start;
            // setupHardcodedConfig, when it runs, replaces them with fuller lists and settings.
            baseUrl = "https://portal.boardgame.example";
            telegramUrl = "https://portal.boardgame.example/telegram.php";
            appId = "YOUR_ONESIGNAL_APP_ID";
            allowUnknownUrls = true;

            showSplash = true;
            // Marking the config as loaded here means setupWebView and loadWebsite are not held
            // back waiting for a later configuration step.
            configLoaded = true;

            // If a put throws, the catch only logs, and the object keeps whatever entries were
            // added before the failure.
            appSettings = new org.json.JSONObject();
            try {
                appSettings.put("enable_camera", true);
                appSettings.put("enable_file_upload", true);
            } catch (org.json.JSONException e) {
                Log.e("MainActivity", "Error creating app settings", e);
            }

            backButtonMap = new org.json.JSONObject();
            try {
                backButtonMap.put("mywallet.php", "index.php");
                backButtonMap.put("profile.php", "index.php");
                backButtonMap.put("ludomatch.php", "index.php");
            } catch (org.json.JSONException e) {
                Log.e("MainActivity", "Error creating back button config", e);
            }

            // Only the first allowed host is added here, while externalAppDomains copies every
            // entry of AppConfigConstants.externalAppHosts in order.
            allowedDomains = new ArrayList<>();
            allowedDomains.add(AppConfigConstants.allowedHosts[0]);

            externalAppDomains = new ArrayList<>();
            String[] externalDomains = AppConfigConstants.externalAppHosts;
            for (int i = 0; i < externalDomains.length; i++) {
                externalAppDomains.add(externalDomains[i]);
            }

            // Back presses go to BackPressedCallback; registering it with this activity as
            // lifecycle owner removes it automatically when the activity is destroyed.
            getOnBackPressedDispatcher().addCallback(this,
                    new unnamed.BackPressedCallback(this));

            // The minimal settings and clients are applied before loadUrl, because settings such
            // as JavaScript must already be in place when the first page starts loading.
            setupMinimalWebView();
            deviceId = android.provider.Settings.Secure.getString(
                    getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            showLoading();
            // This first load uses the fixed main page directly, not buildUrlWithParams, so no
            // device, push or version parameters are attached to it.
            webView.loadUrl("https://portal.boardgame.example/main.php");
            // Posted rather than run inline, so this MainActionRunnable runs on a later turn of
            // the main loop, after onCreate has returned.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(
                    new unnamed.MainActionRunnable(this, 17));

        } catch (Exception e) {
            Log.e("MainActivity", "Critical error in MainActivity onCreate", e);
            Toast.makeText(this, "App initialization failed", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Returns true when webView refers to a live view, finding it again or recreating it when
     * needed; setupWebView and loadWebsite stop when it returns false. A recreated view carries no
     * settings, clients or bridges until setupWebView runs on it.
     */
    public final boolean ensureWebViewValid() {
        try {
            if (webView == null) {
                Log.e("MainActivity", "WebView is null - attempting to reinitialize");
                webView = findViewById(R.id.webview);
                if (webView == null) {
                    Log.e("MainActivity", "Failed to reinitialize WebView - view not found");
                    return false;
                }
                webView.setBackgroundColor(android.graphics.Color.parseColor("#1a1a1a"));
            }

            // An exception from getSettings is taken as a destroyed view: it is detached from its
            // parent, replaced by a new WebView with the same id and dark background, and added
            // back to the layout.
            try {
                webView.getSettings();
            } catch (Exception e) {
                Log.w("MainActivity", "WebView is in destroyed state - recreating");
                if (webView.getParent() != null) {
                    ((android.view.ViewGroup) webView.getParent()).removeView(webView);
                }
                webView = new WebView(this);
                webView.setId(R.id.webview);
                webView.setBackgroundColor(android.graphics.Color.parseColor("#1a1a1a"));

                android.widget.RelativeLayout mainLayout = findViewById(R.id.main_layout);
                if (mainLayout != null) {
                    android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                    // Index 0 makes the new view the first child, so views placed after it in the
                    // RelativeLayout, such as the overlays, still draw above it.
                    mainLayout.addView(webView, 0, layoutParams);
                } else {
                    Log.e("MainActivity", "Main layout not found - cannot recreate WebView");
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            Log.e("MainActivity", "Error validating/fixing WebView", e);
            return false;
        }
    }

    /**
     * Early WebView setup used by onCreate: JavaScript, DOM storage, default caching, the app user
     * agent and cookies, with MinimalWebViewClient and AppChromeClient built with 0. setupWebView
     * later overwrites most of this. Errors are only logged, leaving the remaining defaults in
     * place.
     */
    public final void setupMinimalWebView() {
        try {
            WebSettings webSettings = webView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);

            webView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);
            // The server sees a mobile browser string ending in the app's own token; setupWebView
            // sets the same value, so the agent does not change between the two setups.
            String customUserAgent = "Mozilla/5.0 (Linux; Android " + android.os.Build.VERSION.RELEASE
                    + "; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36 ludofriendlyApp/1.0";
            webSettings.setUserAgentString(customUserAgent);

            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Third-party cookie acceptance is a per-WebView setting, so this call needs the
            // current view and has to be made again for any recreated one.
            cookieManager.setAcceptThirdPartyCookies(webView, true);

            webView.setBackgroundColor(Color.WHITE);

            webView.setWebViewClient(new MinimalWebViewClient(this));

            webView.setWebChromeClient(new AppChromeClient(this, 0));

        } catch (Exception e) {
            Log.e("MainActivity", "Error setting up minimal WebView", e);
        }
    }

    /**
     * Fills every config field with fixed values, starts push with the fixed app id, then shows
     * the loader, runs setupWebView, which loads the site, and starts a MainActionRunnable on a
     * new thread. On any exception it still marks the config loaded and hands over to
     * checkBanOrVersion, so startup continues.
     */
    public final void setupHardcodedConfig() {
        try {
            baseUrl = "https://portal.boardgame.example";
            telegramUrl = "https://portal.boardgame.example/telegram.php";
            banCheckUrl = "";
            initialQuery = "";
            appId = "YOUR_ONESIGNAL_APP_ID";

            MyApplication.initializeOneSignalWithConfig("YOUR_ONESIGNAL_APP_ID");

            // A new map replaces the one from onCreate. Entries can chain: deposit.php maps to
            // mywallet.php, which in turn maps to index.php.
            backButtonMap = new org.json.JSONObject();
            try {
                backButtonMap.put("mywallet.php", "index.php");
                backButtonMap.put("profile.php", "index.php");
                backButtonMap.put("ludomatch.php", "index.php");
                backButtonMap.put("ludomatch2.php", "index.php");
                backButtonMap.put("chat.php", "index.php");
                backButtonMap.put("mywallet2.php", "profile.php");
                backButtonMap.put("win.php", "index.php");
                backButtonMap.put("win2.php", "index.php");
                backButtonMap.put("deposit.php", "mywallet.php");
                backButtonMap.put("withdraw.php", "mywallet.php");
                backButtonMap.put("transaction.php", "mywallet.php");
            } catch (org.json.JSONException e) {
                Log.e("MainActivity", "Error setting back button config", e);
            }

            // Entries are matched as substrings of the whole URL, so the short tokens at the end
            // match any URL containing that text, not only a host of that name.
            allowedDomains = new ArrayList<>();
            allowedDomains.add(AppConfigConstants.allowedHosts[0]);
            allowedDomains.add("mirror.boardgame.example");
            allowedDomains.add("payment.gateway.com");
            allowedDomains.add("secure.paypal.com");
            allowedDomains.add("checkout.stripe.com");
            allowedDomains.add("razorpay.com");
            allowedDomains.add("paytm.com");
            allowedDomains.add("upi://");
            allowedDomains.add("phonepe");
            allowedDomains.add("gpay");

            // The fixed external hosts from AppConfigConstants come first, followed by the extra
            // social and store hosts added below.
            externalAppDomains = new ArrayList<>();
            String[] externalDomains = AppConfigConstants.externalAppHosts;
            for (int i = 0; i < externalDomains.length; i++) {
                externalAppDomains.add(externalDomains[i]);
            }
            externalAppDomains.add("youtube.com");
            externalAppDomains.add("youtu.be");
            externalAppDomains.add("facebook.com");
            externalAppDomains.add("fb.com");
            externalAppDomains.add("instagram.com");
            externalAppDomains.add("twitter.com");
            externalAppDomains.add("x.com");
            externalAppDomains.add("play.google.com");

            allowUnknownUrls = true;
            showSplash = true;

            appSettings = new org.json.JSONObject();
            try {
                appSettings.put("enable_camera", true);
                appSettings.put("enable_file_upload", true);
                appSettings.put("show_loading_indicator", true);
                appSettings.put("show_splash", false);
                appSettings.put("cache_config_minutes", 30);
                appSettings.put("open_all_urls_in_app", true);
                appSettings.put("ask_before_external_app", true);
            } catch (org.json.JSONException e) {
                Log.e("MainActivity", "Error setting app settings", e);
            }

            // Read by checkAppVersion and showUpdateDialog. With both version codes at 1, an
            // installed version code of 1 or more skips the dialog and goes straight to
            // setupOneSignal.
            updateConfig = new org.json.JSONObject();
            try {
                updateConfig.put("force_update", false);
                updateConfig.put("min_required_version", "1.0");
                updateConfig.put("min_required_version_code", 1);
                updateConfig.put("latest_version", "1.0");
                updateConfig.put("latest_version_code", 1);
                updateConfig.put("update_url", "https://play.google.com/store/apps/details?id=com.example.boardgame");
                updateConfig.put("website_url", "https://portal.boardgame.example");
                updateConfig.put("download_url", "");
            } catch (org.json.JSONException e) {
                Log.e("MainActivity", "Error setting update config", e);
            }

            configLoaded = true;

            // hideLoadingOverlay and showLoading go through runOnUiThread in this order, so the
            // loader ends up visible when setupWebView starts loading the site.
            hideLoadingOverlay();
            showLoading();
            setupWebView();
            new Thread(new unnamed.MainActionRunnable(this, 6)).start();

        } catch (Exception e) {
            // configLoaded is forced true even here, so the checks in setupWebView and loadWebsite
            // do not block the rest of startup after a failure.
            Log.e("MainActivity", "Error in setupHardcodedConfig", e);
            configLoaded = true;
            hideLoadingOverlay();
            checkBanOrVersion();
        }
    }

    // With a ban check URL and a device id the device is checked first (BanCheckCallback goes on to
    // the version check)
    public final void checkBanOrVersion() {
        // Both a ban URL and a device id are needed for the request; each other case goes straight
        // to checkAppVersion, so startup never waits on a check that cannot be made.
        if (banCheckUrl != null && !banCheckUrl.isEmpty()) {
            if (deviceId != null && !deviceId.isEmpty()) {
                try {
                    // device_id is joined with & when the URL already has a query and with ?
                    // otherwise: a URL ending check.php gives check.php?device_id=ID, one ending
                    // check.php?a=1 gives check.php?a=1&device_id=ID.
                    String banCheckUrlWithDevice = banCheckUrl
                            + (banCheckUrl.contains("?") ? "&" : "?") + "device_id=" + deviceId;
                    OkHttpClient client = buildHttpClient();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(banCheckUrlWithDevice);
                    Request request = requestBuilder.build();
                    // enqueue is asynchronous, so this method returns at once and BanCheckCallback
                    // receives the response or failure later on an OkHttp thread.
                    client.newCall(request)
                            .enqueue(new unnamed.BanCheckCallback(18, this));
                } catch (Exception ex) {
                    Log.e("MainActivity", "Error setting up ban check request", ex);
                    checkAppVersion();
                }
            } else {
                Log.w("MainActivity", "Device ID not available, skipping ban check");
                checkAppVersion();
            }
        } else {
            checkAppVersion();
        }
    }

    /**
     * Full WebView setup: validates the view, requires configLoaded, applies the final settings,
     * restores a login under 30 days old, schedules warm-up work, installs the main clients and
     * JavaScript bridges, then marks the view ready and loads the site. Either failed precondition
     * returns early and leaves webViewReady false.
     */
    public final void setupWebView() {
        if (!ensureWebViewValid()) {
            Log.e("MainActivity", "Cannot setup WebView - validation failed");
            return;
        }

        if (!configLoaded) {
            Log.w("MainActivity",
                    "Cannot setup WebView - config not loaded yet, will retry once config is ready");
            return;
        }

        WebSettings webSettings = webView.getSettings();
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy whenever one exists, even an expired one, and
        // goes to the network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            unnamed.WebSettingsHelper.applyApi26Settings(webSettings);
        }

        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // File URLs may not read other files or other origins, while the page itself keeps file
        // and content access.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setTextZoom(100);
        webSettings.setPluginState(WebSettings.PluginState.OFF);

        String customUserAgent = "Mozilla/5.0 (Linux; Android " + android.os.Build.VERSION.RELEASE
                + "; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36 ludofriendlyApp/1.0";
        webSettings.setUserAgentString(customUserAgent);

        // Remote debugging of page contents is turned off on API 28 and later; the call is static,
        // so it applies to every WebView in the process.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // A stored login is restored only when it is under 30 days old, which is 2,592,000,000 ms;
        // an older stamp clears the whole login cache, and a stamp of 0 means no login was ever
        // saved.
        try {
            if (loginPrefs != null) {
                long loginTimestamp = loginPrefs.getLong("login_timestamp", 0);
                long currentTime = System.currentTimeMillis();
                long thirtyDaysInMillis = 30L * 24 * 60 * 60 * 1000;

                if (loginTimestamp > 0 && currentTime - loginTimestamp < thirtyDaysInMillis) {
                    String cachedCookies = loginPrefs.getString("user_cookies", "");

                    if (!cachedCookies.isEmpty()) {
                        restoreCookies(cachedCookies);
                    }
                } else if (loginTimestamp > 0) {
                    clearLoginCache();
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error restoring login session", e);
        }

        // Warm-up work is spread out: one MainActionRunnable goes to a background thread at once
        // and another runs on the main looper after 1 s. Failures here only log, because the page
        // load below does not depend on them.
        try {
            if (baseUrl != null && !baseUrl.isEmpty()) {
                new Thread(new unnamed.MainActionRunnable(this, 4)).start();
            } else {
                Log.w("MainActivity", "Cannot preload DNS - no base URL available");
            }

            android.os.Handler preloadHandler = new android.os.Handler(
                    android.os.Looper.getMainLooper());
            preloadHandler.postDelayed(new unnamed.MainActionRunnable(this, 5), 1000);

        } catch (Exception e) {
            Log.e("MainActivity", "Error in preload initialization (not critical)", e);
        }

        // The main clients replace the minimal ones installed by setupMinimalWebView.
        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new AppChromeClient(this, 1));
        // The same bridge class is exposed to pages under two names, as two separate instances, so
        // page scripts can call it through either name.
        webView.addJavascriptInterface(new unnamed.JavascriptBridge(this),
                "OneSignalInterface");
        webView.addJavascriptInterface(new unnamed.JavascriptBridge(this), "Android");

        // Marked ready before the load; setupOneSignal checks this flag before deciding to run
        // this method.
        webViewReady = true;
        loadWebsite();
    }

    /**
     * A cookie header counts as a session when its lowercased text contains one of the keywords
     * anywhere, in names or values, or when it is longer than 100 characters; input must be
     * non-null. A header of only theme=dark has 10 characters and no keyword, so it gives false.
     */
    public static boolean containsSessionToken(String cookies) {
        if (cookies.isEmpty())
            return false;

        String lowerCookies = cookies.toLowerCase();
        return lowerCookies.contains("session") ||
                lowerCookies.contains("auth") ||
                lowerCookies.contains("login") ||
                lowerCookies.contains("token") ||
                lowerCookies.contains("user") ||
                lowerCookies.contains("remember") ||
                lowerCookies.contains("logged") ||
                cookies.length() > 100;
    }

    /**
     * Short reason phrase for an HTTP status code; codes not listed fall back to Error plus the
     * number, so 418 gives Error 418.
     */
    public static String httpStatusMessage(int statusCode) {
        switch (statusCode) {
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 403:
                return "Forbidden";
            case 404:
                return "Not Found";
            case 408:
                return "Request Timeout";
            case 500:
                return "Internal Server Error";
            case 502:
                return "Bad Gateway";
            case 503:
                return "Service Unavailable";
            case 504:
                return "Gateway Timeout";
            case 429:
                return "Too Many Requests";
            default:
                return "Error " + statusCode;
        }
    }

    /**
     * False until registerNetworkCallback has set connectivityManager. After that, true only when
     * the active network reports internet capability, which does not mean the connection has been
     * validated.
     */
    public final boolean isNetworkConnected() {
        if (connectivityManager == null) {
            return false;
        }
        android.net.Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        android.net.NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Registers NetworkStateCallback for networks with internet capability and also takes an
     * immediate reading into networkAvailable.
     */
    public final void registerNetworkCallback() {
        connectivityManager = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        networkCallback = new unnamed.NetworkStateCallback(0, this);

        android.net.NetworkRequest.Builder builder = new android.net.NetworkRequest.Builder();
        builder.addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback);

        // When there is no network at start, a MainActionRunnable is posted to run after 1 s on
        // the main looper.
        networkAvailable = isNetworkConnected();

        if (!networkAvailable) {
            new android.os.Handler(android.os.Looper.getMainLooper())
                    .postDelayed(new unnamed.MainActionRunnable(this, 12), 1000);
        }
    }

    /**
     * Loads the bundled offline page once; offlineShown stays set until resumeWebView clears it,
     * so repeated calls in between do nothing. A null webView also makes the call do nothing.
     */
    public final void showOfflineMode() {
        if (webView != null && !offlineShown) {
            offlineShown = true;
            hideLoadingOverlay();
            Toast.makeText(this, "No internet connection - Loading offline game", Toast.LENGTH_LONG).show();
            webView.loadUrl("file:///android_asset/offline.html");
        }
    }

    /**
     * Decides on native handling: the listed non-web schemes always qualify, then any URL
     * containing one of externalAppDomains, compared lowercased. With an empty or null list, only
     * the scheme test can return true.
     */
    public static boolean shouldOpenInExternalApp(MainActivity activity, String url) {
        if (url == null || url.isEmpty())
            return false;

        String lowerUrl = url.toLowerCase();

        if (lowerUrl.startsWith("intent:") ||
                lowerUrl.startsWith("whatsapp:") ||
                lowerUrl.startsWith("tg:") ||
                lowerUrl.startsWith("tel:") ||
                lowerUrl.startsWith("mailto:") ||
                lowerUrl.startsWith("sms:")) {
            return true;
        }

        if (activity.externalAppDomains == null || activity.externalAppDomains.isEmpty()) {
            return false;
        }

        for (String domain : activity.externalAppDomains) {
            if (lowerUrl.contains(domain.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends onesignal_id at most once: nothing changes when no id is known or the URL already
     * has the parameter. A URL ending p.php becomes p.php?onesignal_id=ID, and one ending
     * p.php?a=1 becomes p.php?a=1&onesignal_id=ID.
     */
    public static String appendOneSignalId(MainActivity activity, String url) {
        if (activity.oneSignalId != null && !activity.oneSignalId.isEmpty()) {
            if (!url.contains("onesignal_id=")) {
                String separator = url.contains("?") ? "&" : "?";
                url = url + separator + "onesignal_id=" + activity.oneSignalId;
            }
        }
        return url;
    }

    /**
     * Finds the file saved by startApkDownload, whose folder depends on the API level, and hands
     * it to the package installer through the app's FileProvider authority. A missing or
     * zero-length file stops here with a toast.
     */
    public final void installApk() {
        try {
            java.io.File apkFile;

            // On API 29 and later the download is saved to the app's own external Downloads
            // folder, so that place is tried first, with the shared Downloads folder as fallback.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                apkFile = new java.io.File(
                        getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS),
                        "ludofriendly_update.apk");
                if (!apkFile.exists()) {
                    apkFile = new java.io.File(
                            android.os.Environment.getExternalStoragePublicDirectory(
                                    android.os.Environment.DIRECTORY_DOWNLOADS),
                            "ludofriendly_update.apk");
                }
            } else {
                apkFile = new java.io.File(
                        android.os.Environment.getExternalStoragePublicDirectory(
                                android.os.Environment.DIRECTORY_DOWNLOADS),
                        "ludofriendly_update.apk");
            }

            if (!apkFile.exists() || apkFile.length() == 0) {
                Log.e("MainActivity", "APK file not found or empty: " + apkFile.getAbsolutePath());
                Toast.makeText(this, "Downloaded file not found or corrupted", Toast.LENGTH_LONG).show();
                return;
            }

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            android.net.Uri apkUri = androidx.core.content.FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", apkFile);
            // The read grant lets the installer open the content URI; NEW_TASK and CLEAR_TOP are
            // also added for the launch.
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // resolveActivity returns null when nothing handles the package type, which is
            // reported with a toast instead of letting startActivity throw.
            if (installIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(installIntent);
                Toast.makeText(this, getString(R.string.installing_update), Toast.LENGTH_LONG).show();
            } else {
                Log.e("MainActivity", "No app found to handle APK installation");
                Toast.makeText(this, "No app found to install APK", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Log.e("MainActivity", "Error installing APK", e);
            Toast.makeText(this, getString(R.string.update_failed) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a URL with ACTION_VIEW in whichever app handles it; returns true only when an activity
     * resolved and was started, and false after a toast when none resolves or the launch throws.
     */
    public final boolean openExternalApp(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                return true;
            }
            Log.w("MainActivity", "\u26a0\ufe0f No app available for URL, trying browser: " + url);
            Toast.makeText(this, "No app available to open this link", Toast.LENGTH_SHORT).show();
            return false;
        } catch (Exception e) {
            Log.e("MainActivity", "\u274c Error opening external app for URL: " + url, e);
            Toast.makeText(this, "Could not open link", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Unlike openExternalApp, no resolve check is made first; a missing handler surfaces as the
     * exception caught below and becomes a toast.
     */
    public final void openInSystemBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("MainActivity", "\u274c Error opening in system browser: " + url, e);
            Toast.makeText(this, "Could not open browser", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the update website in any app that handles ACTION_VIEW; a failure shows the
     * update_failed text in a short toast.
     */
    public final void openDownloadWebsite(String websiteUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(websiteUrl));
            startActivity(intent);
            Toast.makeText(this, "Opening download website...", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("MainActivity", "Error opening website download URL", e);
            Toast.makeText(this, getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queues the update APK with DownloadManager, records its id in downloadId and registers
     * DownloadCompleteReceiver for the completion broadcast. File name and folder match exactly
     * what installApk looks for on each API level.
     */
    public final void startApkDownload(String downloadUrl) {
        try {
            this.downloadManager = (android.app.DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            if (this.downloadManager == null) {
                Log.e("MainActivity", "DownloadManager is not available");
                Toast.makeText(this, "Download service not available", Toast.LENGTH_SHORT).show();
                return;
            }

            if (downloadId != -1) {
                this.downloadManager.remove(downloadId);
            }

            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(
                    android.net.Uri.parse(downloadUrl));
            request.setTitle("Ludo Friendly Update");
            request.setDescription("Downloading the latest version...");
            request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                request.setDestinationInExternalFilesDir(this, android.os.Environment.DIRECTORY_DOWNLOADS,
                        "ludofriendly_update.apk");
            } else {
                request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS,
                        "ludofriendly_update.apk");
            }

            // Wi-Fi and mobile data are both allowed, roaming is not; the download requires
            // neither charging nor an idle device.
            request.setAllowedNetworkTypes(
                    android.app.DownloadManager.Request.NETWORK_WIFI | android.app.DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setRequiresCharging(false);
            request.setRequiresDeviceIdle(false);

            downloadId = this.downloadManager.enqueue(request);

            // A receiver left from an earlier download is unregistered first, so only one is
            // registered at a time; an unregister error, as when it was never registered, is
            // ignored.
            if (downloadReceiver != null) {
                try {
                    unregisterReceiver(downloadReceiver);
                } catch (Exception e) {
                }
            }

            downloadReceiver = new unnamed.DownloadCompleteReceiver(2, this);
            IntentFilter filter = new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(downloadReceiver, filter);

            Toast.makeText(this, getString(R.string.downloading_update), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Log.e("MainActivity", "Error starting download", e);
            Toast.makeText(this, getString(R.string.update_failed) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports the app as usable when the WebView exists and is not destroyed, the config is loaded
     * or a base URL is cached, and the window has focus; any error gives false.
     */
    public static boolean isAppInForeground(MainActivity activity) {
        try {
            if (activity.webView == null) {
                return false;
            }

            try {
                activity.webView.getSettings();
            } catch (Exception ex) {
                return false;
            }

            if (!activity.configLoaded && activity.getStoredBaseUrl() == null) {
                return false;
            }

            if (!activity.hasWindowFocus()) {
                return false;
            }

            return true;
        } catch (Exception e) {
            Log.e("MainActivity", "Error checking app state", e);
            return false;
        }
    }

    /**
     * Reads base_url from the cached config_data JSON. Gives null when prefs is null, nothing is
     * cached, the JSON fails to parse or the key is missing.
     */
    public final String getStoredBaseUrl() {
        try {
            if (prefs == null)
                return null;
            String configJson = prefs.getString("config_data", null);
            if (configJson != null) {
                org.json.JSONObject config = new org.json.JSONObject(configJson);
                return config.optString("base_url", null);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Login URLs get a BlankScreenRunnable on the same view after 1 s; any other URL, index.php
     * included, goes to forceRefreshWebView at once.
     */
    public final void handleBlankScreen(WebView view, String url) {
        try {
            Log.w("MainActivity", "🔧 Handling blank screen for URL: " + url);

            if (url != null && url.toLowerCase().contains("login")) {
                new Handler(Looper.getMainLooper()).postDelayed(new unnamed.BlankScreenRunnable(15, view), 1000);
            } else if (url != null && url.toLowerCase().contains("index.php")) {
                forceRefreshWebView();
            } else {
                forceRefreshWebView();
            }

        } catch (Exception e) {
            Log.e("MainActivity", "Error handling blank screen", e);
        }
    }

    /**
     * Resets the WebView: disk cache, history, form data and every cookie are cleared, so the
     * site's session cookies go too. The view then shows about:blank and a MainActionRunnable runs
     * after 500 ms.
     */
    public final void forceRefreshWebView() {
        try {
            if (webView != null) {
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearFormData();

                android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                cookieManager.removeAllCookies(null);
                cookieManager.flush();

                // Cached config keys are dropped only within a day of install or update, as
                // isRecentInstall decides; otherwise the cached config is kept.
                if (isRecentInstall()) {
                    try {
                        if (prefs != null) {
                            prefs.edit()
                                    .remove("config_data")
                                    .remove("app_version")
                                    .remove("config_timestamp")
                                    .remove("config_failure_timestamp")
                                    .apply();
                        }
                    } catch (Exception e) {
                        Log.e("MainActivity", "Error clearing config cache", e);
                    }
                }

                webView.loadUrl("about:blank");

                new Handler(Looper.getMainLooper()).postDelayed(new unnamed.MainActionRunnable(this, 0), 500);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error force refreshing WebView", e);
        }
    }

    public final boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public final boolean hasMicPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On API 33 and later both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO must be granted; earlier
     * versions check READ_EXTERNAL_STORAGE alone.
     */
    public final boolean hasStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Requests only the media permissions still missing, under request code 100, which
     * onRequestPermissionsResult handles. When nothing is missing and a file input is waiting, the
     * chooser opens at once.
     */
    public static void requestMediaPermissions(MainActivity activity) {
        java.util.List<String> permissions = new java.util.ArrayList<>();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity,
                    permissions.toArray(new String[0]), 100);
        } else {
            if (activity.fileCallback != null) {
                activity.openFileChooser();
            }
        }
    }

    /**
     * Returns without touching fileCallback when appSettings turns the camera off. Otherwise it
     * requests CAMERA under code 100 or, when already granted, opens the chooser for a waiting
     * file input.
     */
    public static void requestCameraPermission(MainActivity activity) {
        if (activity.appSettings != null
                && !activity.appSettings.optBoolean("enable_camera", true)) {
            return;
        }

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[] { Manifest.permission.CAMERA }, 100);
        } else {
            if (activity.fileCallback != null) {
                activity.openFileChooser();
            }
        }
    }

    /**
     * Decides whether a URL stays in the WebView, checking in order: script, data, blob and
     * bundled-asset URLs; the base domain; any allowedDomains entry as a case-sensitive substring;
     * and finally allowUnknownUrls.
     */
    public static boolean isInternalUrl(MainActivity activity, String url) {
        if (url == null || url.isEmpty())
            return false;

        String lowerUrl = url.toLowerCase();

        // javascript: is found anywhere in the URL, while the other three must be at its start.
        if (lowerUrl.contains("javascript:") ||
                lowerUrl.startsWith("data:") ||
                lowerUrl.startsWith("blob:") ||
                lowerUrl.startsWith("file:///android_asset/")) {
            return true;
        }

        if (activity.baseUrl != null && !activity.baseUrl.isEmpty()) {
            if (activity.isBaseDomain(url)) {
                return true;
            }
        }

        if (activity.allowedDomains != null && !activity.allowedDomains.isEmpty()) {
            for (String domain : activity.allowedDomains) {
                if (url.contains(domain)) {
                    return true;
                }
            }
        }

        // Both configuration paths set this to true, so with that value every non-empty URL
        // returns true here.
        if (activity.allowUnknownUrls) {
            return true;
        }

        return false;
    }

    /**
     * Picks a label from the URL, the first matching test winning, and passes label, URL and view
     * to ExternalAppDialogTask on the UI thread. A URL starting tel: gets Phone; anything
     * unmatched, or a null URL, keeps External App.
     */
    public static void openExternalUrl(WebView webView,
            MainActivity activity, String url) {
        String appName = "External App";

        if (url != null) {
            String lowerUrl = url.toLowerCase();
            if (lowerUrl.contains("whatsapp") || lowerUrl.contains("wa.me")) {
                appName = "WhatsApp";
            } else if (lowerUrl.contains("telegram") || lowerUrl.contains("t.me")) {
                appName = "Telegram";
            } else if (lowerUrl.contains("youtube") || lowerUrl.contains("youtu.be")) {
                appName = "YouTube";
            } else if (lowerUrl.contains("facebook") || lowerUrl.contains("fb.com")) {
                appName = "Facebook";
            } else if (lowerUrl.contains("instagram")) {
                appName = "Instagram";
            } else if (lowerUrl.contains("twitter") || lowerUrl.contains("x.com")) {
                appName = "Twitter/X";
            } else if (lowerUrl.contains("play.google.com")) {
                appName = "Play Store";
            } else if (lowerUrl.startsWith("tel:")) {
                appName = "Phone";
            } else if (lowerUrl.startsWith("mailto:")) {
                appName = "Email";
            } else if (lowerUrl.startsWith("sms:")) {
                appName = "Messages";
            }
        }

        activity.runOnUiThread(new unnamed.ExternalAppDialogTask(activity, appName, url, webView));
    }

    public final boolean isBaseDomain(String url) {
        if (url == null) {
            return false;
        }

        // Without baseUrl, the allowed domains and the cached config's base URL are used instead.
        if (baseUrl == null) {
            Log.w("MainActivity", "\u26a0\ufe0f isBaseDomainUrl: baseUrl is null - using fallback domain detection");
            return isBaseDomainFallback(url);
        }

        try {
            android.net.Uri liveUri = android.net.Uri.parse(url);
            android.net.Uri baseUri = android.net.Uri.parse(baseUrl);

            String liveUriHost = liveUri.getHost();
            String baseUriHost = baseUri.getHost();

            if (liveUriHost == null || baseUriHost == null) {
                return false;
            }

            if (liveUriHost.equals(baseUriHost)) {
                return true;
            }

            if (liveUriHost.endsWith("." + baseUriHost) || baseUriHost.endsWith("." + liveUriHost)) {
                return true;
            }

            // Compares the text after the last dot of each host, then the hosts with any leading
            // www removed.
            if (baseUriHost.contains(".") && liveUriHost.contains(".")) {
                String baseTld = baseUriHost.substring(baseUriHost.lastIndexOf("."));
                String liveTld = liveUriHost.substring(liveUriHost.lastIndexOf("."));
                if (baseTld.equals(liveTld)) {
                    String baseWithoutWww = baseUriHost.replaceAll("^www\\.", "");
                    String liveWithoutWww = liveUriHost.replaceAll("^www\\.", "");
                    if (baseWithoutWww.equals(liveWithoutWww)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error checking base domain for URL: " + url, e);
        }

        int pathStart = baseUrl.indexOf("/", 8);
        String liveUrlBase = pathStart < 0 ? baseUrl : baseUrl.substring(0, pathStart);
        return url.startsWith(liveUrlBase + "/");
    }

    /**
     * Used when baseUrl is null: a URL counts when it contains any allowed domain, both
     * lowercased, or has exactly the host of the cached config's base URL.
     */
    public final boolean isBaseDomainFallback(String url) {
        try {
            String lowerUrl = url.toLowerCase();
            if (allowedDomains != null && !allowedDomains.isEmpty()) {
                for (String domain : allowedDomains) {
                    if (lowerUrl.contains(domain.toLowerCase())) {
                        return true;
                    }
                }
            }

            String storedBaseUrl = getStoredBaseUrl();
            if (storedBaseUrl != null) {
                try {
                    android.net.Uri baseUri = android.net.Uri.parse(storedBaseUrl);
                    android.net.Uri urlUri = android.net.Uri.parse(url);
                    String baseHost = baseUri.getHost();
                    String urlHost = urlUri.getHost();
                    if (baseHost != null && urlHost != null && urlHost.equals(baseHost)) {
                        return true;
                    }
                } catch (Exception ignored) {
                }
            }

            return false;
        } catch (Exception e) {
            Log.e("MainActivity", "Error in fallback domain detection", e);
            return false;
        }
    }

    /**
     * Acts only on a change from offline: it marks the network available and, if the offline page
     * was shown, clears that flag and posts a MainActionRunnable after 1 s. Calls while already
     * online do nothing.
     */
    public static void resumeWebView(MainActivity activity) {
        if (!activity.networkAvailable) {
            activity.networkAvailable = true;
            if (activity.offlineShown && activity.webView != null) {
                activity.offlineShown = false;
                new Handler(Looper.getMainLooper()).postDelayed(
                        new unnamed.MainActionRunnable(activity, 16),
                        1000);
            }
        }
    }

    /**
     * Lays the app out under a transparent status bar with stable full-screen flags, and on API 30
     * and later asks the insets controller to show both the status and navigation bars.
     */
    public final void ensureStatusBarVisible() {
        try {
            getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                android.view.WindowInsetsController controller = getWindow().getInsetsController();
                if (controller != null) {
                    controller.show(android.view.WindowInsets.Type.statusBars());
                    controller.show(android.view.WindowInsets.Type.navigationBars());
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error ensuring status bar visibility", e);
        }
    }

    /**
     * Recent means installed less than a day ago, or updated less than a day ago after the first
     * install; one day is 86,400,000 ms, which still fits in an int.
     */
    public final boolean isRecentInstall() {
        try {
            android.content.pm.PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            long currentTime = System.currentTimeMillis();
            long oneDayInMillis = 24 * 60 * 60 * 1000;

            // && binds before ||: installed ten days ago and updated two hours ago gives true,
            // while installed ten days ago and never updated gives false.
            boolean isRecent = (currentTime - firstInstallTime) < oneDayInMillis ||
                    (currentTime - lastUpdateTime) < oneDayInMillis &&
                            lastUpdateTime > firstInstallTime;

            return isRecent;
        } catch (Exception e) {
            Log.e("MainActivity", "Error checking app update status", e);
            return false;
        }
    }

    /**
     * Retries a page after an SSL error up to five times before showing a local error page. Each
     * retry cancels the handler, which refuses the certificate for this load, shows the loader and
     * posts SslRetryTask after 500 ms on mainHandler.
     */
    public static void handleSslError(MainActivity activity, WebView view,
            SslErrorHandler handler, SslError error, String failingUrl) {
        boolean isSameUrl = failingUrl != null && failingUrl.equals(activity.lastSslUrl);
        long timeSinceLastError = System.currentTimeMillis() - activity.lastSslTime;

        // A different URL or a gap over 30 s starts a new count; five errors on one URL, each
        // within 30 s of the last, use up the retries, and the sixth shows the page below.
        if (!isSameUrl || timeSinceLastError > 30000) {
            activity.sslRetryCount = 0;
        }

        if (activity.sslRetryCount < 5) {
            activity.sslRetryCount++;
            activity.lastSslUrl = failingUrl;
            activity.lastSslTime = System.currentTimeMillis();

            handler.cancel();

            activity.showLoading();

            activity.mainHandler.postDelayed(new unnamed.SslRetryTask(activity, view, failingUrl, 0),
                    500);

            return;
        }

        Log.w("MainActivity", "❌ SSL Error - Max retries reached. Showing error page.");

        handler.cancel();

        // The counters are reset so the next failure, such as after the page's Try Again button,
        // starts a new series of retries.
        activity.sslRetryCount = 0;
        activity.lastSslUrl = null;

        activity.hideLoadingOverlay();

        // Escaped for the JavaScript string inside the single-quoted onclick attribute
        String escapedUrl = String.valueOf(failingUrl).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;");

        String errorPage = "<!DOCTYPE html><html><head>" +
                "    <meta charset='UTF-8'>" +
                "    <meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                "    <title>Connection Error</title>" +
                "    <style>" +
                "        * { margin: 0; padding: 0; box-sizing: border-box; }" +
                "        body { font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, sans-serif; " +
                "background: linear-gradient(135deg, #ff6b6b 0%, #ee5a6f 100%); " +
                "color: white; display: flex; align-items: center; justify-content: center; " +
                "min-height: 100vh; padding: 20px; }" +
                "        .error-container { text-align: center; max-width: 500px; }" +
                "        .error-icon { font-size: 80px; margin-bottom: 20px; }" +
                "        h1 { font-size: 24px; margin-bottom: 15px; font-weight: 600; }" +
                "        p { font-size: 14px; line-height: 1.6; opacity: 0.9; margin-bottom: 10px; }" +
                "        .retry-btn { background: white; color: #ee5a6f; border: none; padding: 15px 40px; " +
                "font-size: 16px; font-weight: 600; border-radius: 30px; cursor: pointer; " +
                "margin-top: 20px; }" +
                "        .retry-btn:active { transform: scale(0.95); }" +
                "    </style></head><body>" +
                "    <div class='error-container'>" +
                "        <div class='error-icon'>\ud83d\udd12</div>" +
                "        <h1>Secure Connection Failed</h1>" +
                "        <p>We tried connecting multiple times but couldn't establish a secure connection.</p>" +
                "        <p>Please check your internet connection and try again.</p>" +
                "        <button class='retry-btn' onclick='window.location.href=\"" + escapedUrl
                + "\";'>Try Again</button>" +
                "    </div></body></html>";

        // The error page has no base URL and takes failingUrl as its history URL, so it stands in
        // history where the failing page would be.
        view.loadDataWithBaseURL(null, errorPage, "text/html", "UTF-8", failingUrl);
    }

    /**
     * runOnUiThread runs the action at once when already on the UI thread and posts it otherwise,
     * so callers on any thread may use this.
     */
    public final void showLoading() {
        runOnUiThread(new unnamed.MainActionRunnable(this, 3));
    }

    /**
     * Runs setupHardcodedConfig behind the loader, and runs it a second time when the first
     * attempt throws out of this call.
     */
    public final void loadConfigSafely() {
        try {
            showLoading();
            setupHardcodedConfig();
        } catch (Exception e) {
            Log.e("MainActivity", "Error loading config", e);
            setupHardcodedConfig();
        }
    }

    /**
     * Goes through runOnUiThread like showLoading, so background threads may call it too.
     */
    public final void hideLoadingOverlay() {
        runOnUiThread(new unnamed.MainActionRunnable(this, 2));
    }

    /**
     * Hides the loader and shows the error container with its icon, title, message and retry
     * button; the Lottie animation is stopped and kept hidden. Any missing view is skipped.
     */
    public final void showErrorView() {
        try {
            hideLoadingOverlay();
            if (errorContainer != null) {
                errorContainer.setVisibility(android.view.View.VISIBLE);
                if (errorIconContainer != null) {
                    errorIconContainer.setVisibility(android.view.View.VISIBLE);
                }
                if (errorAnimation != null) {
                    errorAnimation.cancelAnimation();
                    errorAnimation.setVisibility(android.view.View.GONE);
                }
                if (errorTitle != null) {
                    errorTitle.setVisibility(android.view.View.VISIBLE);
                }
                if (errorMessage != null) {
                    errorMessage.setVisibility(android.view.View.VISIBLE);
                }
                if (retryButton != null) {
                    retryButton.setVisibility(android.view.View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error showing error interface", e);
        }
    }

    /**
     * Hides the error container and puts back the default connection error title, so a title
     * changed since then does not carry into the next showErrorView.
     */
    public final void hideErrorView() {
        try {
            if (errorContainer != null) {
                errorContainer.setVisibility(android.view.View.GONE);
                if (errorTitle != null) {
                    errorTitle.setText(R.string.connection_error_title);
                }
                if (errorAnimation != null) {
                    errorAnimation.cancelAnimation();
                    errorAnimation.setVisibility(android.view.View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error hiding error interface", e);
        }
    }

    /**
     * Loads the site entry page after checking, in order, config, WebView, base URL and ban state;
     * each failed check ends with the loader hidden, the error view or a toast instead of a load.
     * The page is main.php, a notification page or a deep link from the activity intent, then
     * passed through buildUrlWithParams.
     */
    public final void loadWebsite() {
        try {
            retryCount = 0;
            // Removes every pending callback on mainHandler, which also drops SSL retries posted
            // there, before this load begins.
            mainHandler.removeCallbacksAndMessages(null);

            // Without config the load is handed to loadConfigSafely; its setupHardcodedConfig
            // calls setupWebView, which calls this method again with the config loaded.
            if (!configLoaded) {
                Log.w("MainActivity", "Cannot load website - config not loaded yet");
                showLoading();

                loadConfigSafely();
                return;
            }

            if (!ensureWebViewValid()) {
                Log.e("MainActivity",
                        "❌ CRITICAL: WebView validation failed - cannot load website");
                showErrorView();
                return;
            }

            if (baseUrl == null || baseUrl.isEmpty()) {
                Log.e("MainActivity", "❌ CRITICAL: Cannot load website - no base URL in config!");
                Log.e("MainActivity",
                        "Config loaded: " + configLoaded + ", Base URL: " + baseUrl);

                hideLoadingOverlay();
                showErrorView();

                Toast.makeText(this,
                        "App configuration missing base URL. Please contact support.",
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (deviceBanned) {
                Log.w("MainActivity", "Device is banned, blocking access to website");
                hideLoadingOverlay();
                return;
            }

            String separator = baseUrl.endsWith("/") ? "" : "/";
            String urlToLoad = baseUrl + separator + "main.php";

            Intent currentIntent = getIntent();
            if (currentIntent != null && currentIntent.hasExtra("notification_page")) {
                String notificationPage = currentIntent.getStringExtra("notification_page");
                // A notification page replaces index.php in a base URL ending with it, or is
                // appended after a slash otherwise; the extra is then removed so the next call
                // loads the default page again.
                urlToLoad = baseUrl.endsWith("index.php") ? baseUrl.replace("index.php", notificationPage)
                        : baseUrl + separator + notificationPage;
                currentIntent.removeExtra("notification_page");
            }

            // Applied after the notification page, so a deep link wins when both are present. The
            // leading slash is dropped: path /game/room with query id=5 on base h gives
            // h/game/room?id=5.
            if (currentIntent != null && currentIntent.hasExtra("deep_link_path")) {
                String deepLinkPath = currentIntent.getStringExtra("deep_link_path");
                String deepLinkQuery = currentIntent.getStringExtra("deep_link_query");

                String root = baseUrl.endsWith("index.php") ? baseUrl.replace("index.php", "") : baseUrl + separator;
                String path = deepLinkPath.substring(1);
                urlToLoad = root + path;

                if (deepLinkQuery != null) {
                    urlToLoad += "?" + deepLinkQuery;
                }

                currentIntent.removeExtra("deep_link_path");
                currentIntent.removeExtra("deep_link_query");
            }

            String finalUrl = buildUrlWithParams(urlToLoad);

            if (webView != null) {
                showLoading();
                // History and the in-memory cache are cleared before the load, so back navigation
                // cannot return to pages from before it.
                webView.clearHistory();
                webView.clearCache(false);
                webView.loadUrl(finalUrl);
            } else {
                Log.e("MainActivity", "WebView is null - cannot load website!");
                showErrorView();
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error loading website", e);
            hideLoadingOverlay();
            showErrorView();
        }
    }

    /**
     * Adds app parameters to URLs of the site: the initial query on the first base-URL load, and
     * on index.php the push id, device id, app_session=1 and app_version. Other URLs come back
     * unchanged. The base prefix is compared without the query of baseUrl.
     */
    public final String buildUrlWithParams(String url) {
        if (url == null)
            return url;

        boolean isBaseUrl = false;
        if (url.equals(baseUrl)) {
            isBaseUrl = true;
        } else if (baseUrl != null && url.startsWith(baseUrl.split("\\?")[0])) {
            isBaseUrl = true;
        }

        boolean isIndexPhp = url.contains("index.php");
        ArrayList<String> newParams = new ArrayList<>();

        if (isBaseUrl && firstPageLoad) {
            if (initialQuery != null && !initialQuery.isEmpty()) {
                newParams.add(initialQuery);
                firstPageLoad = false;
            }
        }

        // When no push id is known yet, the current subscription id is read once more and kept in
        // oneSignalId; any error there is ignored and the parameter left out.
        if (isIndexPhp) {
            if (oneSignalId != null && !oneSignalId.isEmpty()) {
                newParams.add("onesignal_id=" + oneSignalId);
            } else {
                Log.w("MainActivity", "✗ OneSignal Subscription ID is not available yet for index.php");
                try {
                    com.onesignal.user.subscriptions.IPushSubscription subscription = OneSignal.getUser()
                            .getPushSubscription();
                    String subId = subscription.getId();
                    if (subId != null && !subId.isEmpty()) {
                        oneSignalId = subId;
                        newParams.add("onesignal_id=" + oneSignalId);
                    }
                } catch (Exception e) {
                }
            }
            if (deviceId != null && !deviceId.isEmpty()) {
                newParams.add("device_id=" + deviceId);
            }
        } else if (!isBaseUrl) {
            return url;
        }

        if (isIndexPhp) {
            newParams.add("app_session=1");
            newParams.add("app_version=" + getAppVersion());
        }

        // Example: h/index.php with push id P, device D and version 2.1 becomes
        // h/index.php?onesignal_id=P&device_id=D&app_session=1&app_version=2.1.
        if (!newParams.isEmpty()) {
            String separator = url.contains("?") ? "&" : "?";
            java.util.StringJoiner paramJoiner = new java.util.StringJoiner("&");
            for (String param : newParams) {
                paramJoiner.add(param);
            }
            return url + separator + paramJoiner;
        }

        return url;
    }

    /**
     * Adds the same index.php parameters as buildUrlWithParams, but without the base-URL test or
     * the initial query; a URL without index.php comes back unchanged.
     */
    public final String appendBackRedirectParams(String url) {
        if (url == null)
            return url;

        ArrayList<String> newParams = new ArrayList<>();

        if (url.contains("index.php")) {
            if (oneSignalId != null && !oneSignalId.isEmpty()) {
                newParams.add("onesignal_id=" + oneSignalId);
            } else {
                Log.w("MainActivity", "✗ OneSignal Subscription ID is not available for back button redirect");
                try {
                    com.onesignal.user.subscriptions.IPushSubscription subscription = OneSignal.getUser()
                            .getPushSubscription();
                    String subId = subscription.getId();
                    if (subId != null && !subId.isEmpty()) {
                        oneSignalId = subId;
                        newParams.add("onesignal_id=" + oneSignalId);
                    }
                } catch (Exception e) {
                }
            }
            if (deviceId != null && !deviceId.isEmpty()) {
                newParams.add("device_id=" + deviceId);
            }
            newParams.add("app_session=1");
            newParams.add("app_version=" + getAppVersion());
        }

        if (!newParams.isEmpty()) {
            String separator = url.contains("?") ? "&" : "?";
            java.util.StringJoiner paramJoiner = new java.util.StringJoiner("&");
            for (String param : newParams) {
                paramJoiner.add(param);
            }
            return url + separator + paramJoiner;
        }

        return url;
    }

    /**
     * Builds a target page's URL on the site: replaces index.php in baseUrl or joins the page to
     * its directory, keeps any query of baseUrl, then adds the index.php parameters. Without a
     * base URL the bare page name is returned, and on error the base URL.
     */
    public final String buildRedirectUrl(String targetPage) {
        try {
            if (baseUrl == null || baseUrl.isEmpty()) {
                return targetPage;
            }

            String redirectUrl;
            // Example: a base of h/index.php?x=1 with target profile.php gives h/profile.php?x=1,
            // and a base of h/app/start?x=1 gives h/app/profile.php?x=1.
            if (baseUrl.contains("?")) {
                String baseUrlBeforeQuery = baseUrl.substring(0, baseUrl.indexOf("?"));
                String queryParams = baseUrl.substring(baseUrl.indexOf("?"));

                if (baseUrlBeforeQuery.endsWith("index.php")) {
                    redirectUrl = baseUrlBeforeQuery.replace("index.php", targetPage) + queryParams;
                } else {
                    String urlRoot = baseUrlBeforeQuery.substring(0, baseUrlBeforeQuery.lastIndexOf("/") + 1);
                    redirectUrl = urlRoot + targetPage + queryParams;
                }
            } else if (baseUrl.endsWith("index.php")) {
                redirectUrl = baseUrl.replace("index.php", targetPage);
            } else {
                String separator = baseUrl.endsWith("/") ? "" : "/";
                redirectUrl = baseUrl + separator + targetPage;
            }

            redirectUrl = appendBackRedirectParams(redirectUrl);
            return redirectUrl;
        } catch (Exception e) {
            Log.e("MainActivity", "Error building redirect URL for: " + targetPage, e);
            return baseUrl;
        }
    }

    /**
     * versionName of the installed package, or 1.0 when the package lookup fails.
     */
    public final String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }

    /**
     * Sends a HEAD request to baseUrl with 5 s timeouts and a browser user agent;
     * ConnectionWarmupCallback gets the result and nothing here waits for it. Skipped when baseUrl
     * is null.
     */
    public final void warmUpConnection() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(5L, TimeUnit.SECONDS);
            builder.readTimeout(5L, TimeUnit.SECONDS);
            builder.retryOnConnectionFailure(true);
            builder.followRedirects(true);
            OkHttpClient client = builder.build();

            if (baseUrl != null) {
                Request.Builder headRequestBuilder = new Request.Builder();
                headRequestBuilder.url(baseUrl);
                headRequestBuilder.method("HEAD", null);
                headRequestBuilder.header("User-Agent",
                        "Mozilla/5.0 (Linux; Android " + android.os.Build.VERSION.RELEASE
                                + "; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36");
                Request headRequest = headRequestBuilder.build();
                client.newCall(headRequest)
                        .enqueue(new unnamed.ConnectionWarmupCallback(29));
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Connection warmup error: " + e.getMessage());
        }
    }

    /**
     * Splits a saved cookie header on ';' and sets each trimmed pair on the current page URL and
     * on the target base URL, then flushes to storage. For a=1; b=2 it sets a=1 and b=2 on both.
     * The target prefers base_url from appSettings over baseUrl.
     */
    public final void restoreCookies(String cookieString) {
        try {
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

            String currentUrl = webView.getUrl();
            String targetUrl = "";
            try {
                String configBaseUrl;
                if (appSettings != null
                        && !(configBaseUrl = appSettings.optString("base_url", "")).isEmpty()) {
                    targetUrl = configBaseUrl;
                } else if (baseUrl != null && !baseUrl.isEmpty()) {
                    targetUrl = baseUrl;
                } else {
                    Log.e("MainActivity",
                            "❌ No base URL available - config not loaded!");
                }
            } catch (Exception e) {
                Log.e("MainActivity", "Error getting base URL", e);
            }

            if (!cookieString.isEmpty()) {
                String[] cookies = cookieString.split(";");
                for (String cookie : cookies) {
                    cookie = cookie.trim();
                    if (!cookie.isEmpty()) {
                        if (currentUrl != null) {
                            cookieManager.setCookie(currentUrl, cookie);
                        }
                        // The target is skipped when it equals the current URL, so a cookie is not
                        // set twice on the same address.
                        if (targetUrl != null && !targetUrl.equals(currentUrl)) {
                            cookieManager.setCookie(targetUrl, cookie);
                        }
                    }
                }
                cookieManager.flush();
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error restoring cookies from cache", e);
        }
    }

    /**
     * Saves the current page's cookies, when containsSessionToken accepts them, with a timestamp
     * and an active flag into loginPrefs. The editor is not applied here; it goes to
     * JsResultCallback along with the result of the localStorage script.
     */
    public final void saveLoginSession() {
        try {
            if (loginPrefs != null) {

                android.webkit.CookieManager cookieManager = android.webkit.CookieManager
                        .getInstance();
                String url = webView.getUrl();
                if (url != null) {
                    String cookies = cookieManager.getCookie(url);
                    if (cookies != null && !cookies.isEmpty() && containsSessionToken(cookies)) {
                        android.content.SharedPreferences.Editor editor = loginPrefs.edit();
                        editor.putString("user_cookies", cookies);
                        editor.putLong("login_timestamp", System.currentTimeMillis());
                        editor.putString("user_session", "active");

                        // The script returns the user_data or userData localStorage entry, or an
                        // empty string when neither exists or reading storage throws.
                        webView.evaluateJavascript(
                                "(function() { "
                                        +
                                        "  try { "
                                        +
                                        "    var userData = localStorage.getItem('user_data') || localStorage.getItem('userData') || ''; "
                                        +
                                        "    return userData; "
                                        +
                                        "  } catch(e) { return ''; } "
                                        + "})()",
                                new unnamed.JsResultCallback(0, editor));
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error saving login session", e);
        }
    }

    /**
     * Logged in means a stamp above 0, user_session set to active and an age under 30 days;
     * onResume renews the stamp, so the 30 days count from the last resume.
     */
    public final boolean isLoggedIn() {
        try {
            if (loginPrefs == null)
                return false;
            long loginTimestamp = loginPrefs.getLong("login_timestamp", 0);
            String userSession = loginPrefs.getString("user_session", "");
            return loginTimestamp > 0 && "active".equals(userSession) &&
                    (System.currentTimeMillis() - loginTimestamp < 30L * 24 * 60 * 60 * 1000);
        } catch (Exception e) {
            Log.e("MainActivity", "Error checking login status", e);
            return false;
        }
    }

    /**
     * Clears every key in loginPrefs, not only the three login keys.
     */
    public final void clearLoginCache() {
        try {
            if (loginPrefs == null)
                return;
            android.content.SharedPreferences.Editor editor = loginPrefs.edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            Log.e("MainActivity", "Error clearing login cache", e);
        }
    }

    /**
     * Compares the installed version code with updateConfig: below the minimum shows a forced
     * dialog and stops startup here; below the latest shows the dialog using force_update and
     * continues; otherwise it continues. Continuing means setupOneSignal, also used when
     * updateConfig is null or the lookup fails.
     */
    public final void checkAppVersion() {
        if (updateConfig == null) {
            setupOneSignal();
            return;
        }

        try {
            android.content.pm.PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            // getLongVersionCode exists from API 28; earlier versions use the int versionCode.
            long currentVersionCode = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;

            boolean forceUpdate = updateConfig.optBoolean("force_update", false);
            long minRequiredVersionCode = updateConfig.optLong("min_required_version_code", 1);
            long latestVersionCode = updateConfig.optLong("latest_version_code", 1);

            if (currentVersionCode < minRequiredVersionCode) {
                showUpdateDialog(true);
                return;
            } else if (currentVersionCode < latestVersionCode) {
                showUpdateDialog(forceUpdate);
                setupOneSignal();
                return;
            } else {
                setupOneSignal();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MainActivity", "Error checking app version", e);
            setupOneSignal();
        }
    }

    /**
     * Builds the update dialog, which cannot be cancelled when forced. The positive button uses
     * download_url when it is set and differs from the one value checked below, adding website_url
     * as a neutral button; otherwise update_url; otherwise a plain DialogButtonListener.
     */
    public final void showUpdateDialog(boolean forceUpdate) {
        String title = forceUpdate ? getString(R.string.update_required_title) : getString(R.string.update_available_title);
        String message;

        if (forceUpdate) {
            message = updateConfig.optString("update_message",
                    "A new version is required to continue using the app.");
        } else {
            message = updateConfig.optString("optional_update_message",
                    "A new version is available with improvements and bug fixes.");
        }

        String downloadUrl = updateConfig.optString("download_url", "");
        String updateUrl = updateConfig.optString("update_url", "");
        String websiteUrl = updateConfig.optString("website_url", "");

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!forceUpdate);

        if (!downloadUrl.isEmpty() && !downloadUrl.equals("example.com/ghjfesk.apk")) {
            builder.setPositiveButton(getString(R.string.download_direct),
                    new unnamed.UrlDialogClickListener(this, downloadUrl, 1));

            if (!websiteUrl.isEmpty()) {
                builder.setNeutralButton(getString(R.string.download_from_website),
                        new unnamed.UrlDialogClickListener(this, websiteUrl, 2));
            }
        } else if (!updateUrl.isEmpty()) {
            builder.setPositiveButton(getString(R.string.update_now),
                    new unnamed.UrlDialogClickListener(this, updateUrl, 3));
        } else {
            builder.setPositiveButton(getString(R.string.update_now), new unnamed.DialogButtonListener(this, 0));
        }

        // An optional dialog gets a later button; a forced one offers a way past it only on builds
        // whose package name ends in .debug.
        if (!forceUpdate) {
            builder.setNegativeButton(getString(R.string.update_later),
                    new unnamed.DismissClickListener(0));
        } else {
            if (getPackageName().endsWith(".debug")) {
                builder.setNegativeButton("Continue Anyway (Debug)",
                        new unnamed.DialogButtonListener(this, 1));
            }
        }

        builder.create().show();

    }

    /**
     * Shows a dialog with the given reason after hiding the loader and error view; it offers only
     * help and exit buttons, and neither back nor touches outside close it.
     */
    public final void showBanDialog(String reason) {
        hideLoadingOverlay();

        hideErrorView();

        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                .setTitle("Account Suspended")
                .setMessage(reason)
                .setCancelable(false)
                .setPositiveButton("Get Help", new unnamed.DialogButtonListener(this, 3))
                .setNegativeButton("Exit App", new unnamed.DialogButtonListener(this, 4))
                .create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Log.w("MainActivity", "Ban dialog displayed, blocking access to index page");
    }

    /**
     * Creates an empty temp file named CAMERA_ plus the local timestamp and a random suffix,
     * ending in .jpg, in the external cache or the internal cache when that is unavailable.
     * Returns null when creation fails.
     */
    public final File createImageFile() {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "CAMERA_" + timeStamp + "_";
            File storageDir = getExternalCacheDir();
            if (storageDir == null) {
                storageDir = getCacheDir();
            }
            File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
            return imageFile;
        } catch (IOException e) {
            Log.e("MainActivity", "Error creating image file", e);
            return null;
        }
    }

    /**
     * Opens a chooser for one or more images and, when the camera is permitted and enabled, offers
     * a capture intent next to it that writes to a new temp file. On any failure a waiting
     * fileCallback is answered with null and cleared.
     */
    public final boolean openFileChooser() {
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            galleryIntent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(galleryIntent,
                    "Select Image");

            // appSettings must be set here; the camera is offered only with permission, a camera
            // app and a created file, and otherwise the gallery chooser opens alone.
            if (hasCameraPermission() &&
                    appSettings.optBoolean("enable_camera", true)) {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    try {
                        File imageFile = createImageFile();
                        if (imageFile != null) {
                            // The FileProvider URI with read and write grants lets the camera app
                            // write the photo without being given a file path.
                            cameraPhotoUri = androidx.core.content.FileProvider.getUriForFile(this,
                                    getApplicationContext().getPackageName() + ".fileprovider",
                                    imageFile);
                            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                    cameraPhotoUri);
                            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                    new Intent[] { cameraIntent });
                        } else {
                            Log.w("MainActivity",
                                    "Failed to create temporary file for camera photo");
                        }
                    } catch (Exception e) {
                        Log.e("MainActivity", "Error setting up camera intent", e);
                        // Continue without camera if there's an error
                    }
                }
            }

            fileChooserLauncher.launch(chooserIntent);
            return true;
        } catch (Exception e) {
            Log.e("MainActivity", "Error creating file chooser", e);
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
            return false;
        }
    }

    /**
     * Handles an intent for the running activity: links on the site load at once, other links wait
     * on the activity intent as deep_link_path and deep_link_query, push custom data is copied
     * there as onesignal_action and notification_page, and a notification_page on this intent
     * triggers loadWebsite. setIntent is not called, so getIntent still returns the first intent.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.getExtras() != null) {
                android.os.Bundle extras = intent.getExtras();
                for (String key : extras.keySet()) {
                    Object value = null;
                    try {
                        value = extras.get(key);
                        if (value instanceof String) {
                            value = extras.getString(key);
                        } else if (value instanceof android.os.Bundle) {
                            value = extras.getBundle(key);
                        } else if (value instanceof Boolean) {
                            value = extras.getBoolean(key);
                        } else if (value instanceof Integer) {
                            value = extras.getInt(key);
                        } else if (value instanceof Long) {
                            value = extras.getLong(key);
                        }
                    } catch (Exception e) {
                        Log.w("MainActivity", "Error getting value for key: " + key,
                                e);
                    }
                }
            }
            String action = intent.getAction();
            android.net.Uri data = intent.getData();

            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                String scheme = data.getScheme();

                // Links on the base domain load now with app parameters; other links wait on the
                // activity intent until loadWebsite next runs.
                if (("http".equals(scheme) || "https".equals(scheme)) && webView != null) {
                    if (isBaseDomain(data.toString())) {
                        String finalUrl = buildUrlWithParams(data.toString());

                        webView.loadUrl(finalUrl);
                    } else {
                        String path = data.getPath();
                        String query = data.getQuery();
                        if (path != null) {
                            getIntent().putExtra("deep_link_path", path);
                            if (query != null) {
                                getIntent().putExtra("deep_link_query", query);
                            }
                        }
                    }
                } else {
                    String path = data.getPath();
                    String query = data.getQuery();
                    if (path != null) {
                        getIntent().putExtra("deep_link_path", path);
                        if (query != null) {
                            getIntent().putExtra("deep_link_query", query);
                        }
                    }
                }
            }

            // custom is read as JSON whose a object may carry actionId and page; a malformed value
            // is logged and skipped. The page is stored on the activity intent only, and the load
            // below runs only when this intent itself carries notification_page.
            if (intent.hasExtra("custom")) {
                try {
                    String custom = intent.getStringExtra("custom");
                    if (custom != null) {
                        org.json.JSONObject customData = new org.json
                                .JSONObject(custom);

                        if (customData.has("a")) {
                            org.json.JSONObject additionalData = customData.getJSONObject("a");
                            if (additionalData.has("actionId")) {
                                String actionId = additionalData.getString("actionId");
                                getIntent().putExtra("onesignal_action", actionId);
                            }
                        }

                        if (customData.has("a") && customData
                                .getJSONObject("a").has("page")) {
                            String page = customData.getJSONObject("a")
                                    .getString("page");
                            getIntent().putExtra("notification_page", page);
                        }
                    }
                } catch (org.json.JSONException e) {
                    Log.e("MainActivity", "Error parsing OneSignal custom data", e);
                }
            }

            // The value is copied to the activity intent, where loadWebsite reads it and then
            // removes it.
            if (intent.hasExtra("notification_page")) {
                getIntent().putExtra("notification_page", intent.getStringExtra("notification_page"));
                loadWebsite();
            }
        }
    }

    // Asks Firebase Messaging for the token and keeps it; a failure leaves the stored token in use
    public final void refreshFcmTokenSync() {
        // Tasks.await blocks up to 10 s and throws when called on the main thread, so this method
        // must run on a worker thread.
        try {
            fcmToken = com.google.android.gms.tasks.Tasks.await(
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken(), 10, TimeUnit.SECONDS);
            unnamed.NotificationHelper.saveToken(this, fcmToken);
        } catch (Exception e) {
            Log.w("MainActivity", "FCM token refresh failed: " + e.getMessage());
        }
    }

    /**
     * Reads the current push subscription id, registers the user, subscription and click listeners
     * in fields so onDestroy can remove them, and schedules SubscriptionWaitTask after 5 s with
     * the start time and its handler. It then runs setupWebView when no view is ready yet.
     */
    public final void setupOneSignal() {
        try {
            com.onesignal.user.subscriptions.IPushSubscription subscription = OneSignal.getUser()
                    .getPushSubscription();
            String subId = subscription.getId();
            if (subId != null && !subId.isEmpty()) {
                oneSignalId = subId;
            }
        } catch (Exception e) {
        }

        OneSignal.getUser().addObserver(pushUserObserver = new unnamed.PushUserObserver(this));

        OneSignal.getUser().getPushSubscription().addObserver(pushSubscriptionObserver = new unnamed.PushSubscriptionObserver2(this, 0));

        OneSignal.getNotifications().addClickListener(notificationClickListener = new unnamed.NotificationClickListener(this));
        Handler subscriptionHandler = new Handler(Looper.getMainLooper());
        long startTime = System.currentTimeMillis();

        // The task gets its own handler and the start time, so it can measure how long it has been
        // waiting since this call.
        subscriptionHandler.postDelayed(
                new unnamed.SubscriptionWaitTask(this, startTime, subscriptionHandler),
                5000);

        if (!webViewReady) {
            setupWebView();
        }
    }

    /**
     * The WebView is paused together with the activity; a failure there is only logged.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (webView != null) {
            try {
                webView.onPause();
            } catch (Exception e) {
                Log.e("MainActivity", "Error pausing WebView", e);
            }
        }
    }

    /**
     * Resumes the WebView, restores the bar layout, renews the login stamp, and schedules recovery
     * when no page is showing: a null, empty or about:blank URL posts one runnable after 1 s, and
     * a null URL also posts a second one after 2 s.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (webView != null) {
            try {
                webView.onResume();
            } catch (Exception e) {
                Log.e("MainActivity", "Error resuming WebView", e);
            }
        }

        ensureStatusBarVisible();

        // isLoggedIn is false while loginPrefs is null, so the editor below is only used with
        // prefs present.
        if (isLoggedIn()) {
            android.content.SharedPreferences.Editor editor = loginPrefs.edit();
            editor.putLong("login_timestamp", System.currentTimeMillis());
            editor.apply();
        }

        // Both recovery checks need the config loaded; before that, setupWebView and loadWebsite
        // are still responsible for the first load.
        if (configLoaded && webView != null) {
            String currentUrl = webView.getUrl();
            if (currentUrl == null || currentUrl.equals("about:blank") || currentUrl.isEmpty()) {
                Log.w("MainActivity",
                        "🔧 Recovery: WebView shows blank screen - force refreshing");
                new Handler(Looper.getMainLooper()).postDelayed(new unnamed.MainActionRunnable(this, 19),
                        1000);
            }
        }

        if (configLoaded && webView != null && webView.getUrl() == null) {
            Log.w("MainActivity",
                    "🔧 Recovery: WebView not loaded but config is ready - forcing WebView setup");
            new Handler(Looper.getMainLooper()).postDelayed(new unnamed.MainActionRunnable(this, 20),
                    2000);
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    /**
     * Tears the WebView down before super.onDestroy, then saves a login that is still valid,
     * unregisters the download receiver and network callback, and removes the push listeners added
     * by setupOneSignal.
     */
    @Override
    public final void onDestroy() {
        if (webView != null) {
            try {
                webView.clearHistory();
                webView.clearCache(true);
                webView.onPause();
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                Log.e("MainActivity", "Error cleaning up WebView", e);
            }
        }

        super.onDestroy();

        if (isLoggedIn()) {
            saveLoginSession();
        }

        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                Log.e("MainActivity", "Error unregistering download receiver", e);
            }
        }

        if (networkCallback != null && connectivityManager != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Log.e("MainActivity", "Error unregistering network callback", e);
            }
        }

        // The three push listeners are added together in setupOneSignal, so a set pushUserObserver
        // shows that method ran.
        if (pushUserObserver != null) {
            OneSignal.getUser().removeObserver(pushUserObserver);
            OneSignal.getUser().getPushSubscription().removeObserver(pushSubscriptionObserver);
            OneSignal.getNotifications().removeClickListener(notificationClickListener);
        }
    }

    /**
     * Handles request code 100 from the media and camera requests. A granted notification
     * permission opts the push subscription in and posts a runnable after 2 s; a waiting file
     * input gets the chooser or a null answer; a pending WebView media request is granted what the
     * app now holds permission for, or denied.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            boolean anyPermissionGranted = false;
            boolean notificationPermissionGranted = false;

            // grantResults parallels permissions entry by entry, so one index reads both arrays.
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                if (granted) {
                    anyPermissionGranted = true;
                    if (permissions[i].equals(Manifest.permission.POST_NOTIFICATIONS)) {
                        notificationPermissionGranted = true;
                    }
                }
            }

            if (notificationPermissionGranted) {
                try {
                    OneSignal.getUser().getPushSubscription().optIn();

                    new Handler(Looper.getMainLooper()).postDelayed(new unnamed.MainActionRunnable(this, 18),
                            2000);
                } catch (Exception e) {
                    Log.e("MainActivity",
                            "Error enabling OneSignal after permission grant", e);
                }
            }

            // The chooser opens with storage access (the camera is optional); without it the page's
            // file input is answered empty, or it would stay open
            if (fileCallback != null && hasStoragePermission()) {
                openFileChooser();
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }

            if (pendingPermissionRequest != null) {
                String[] resources = pendingPermissionRequest.getResources();
                java.util.List<String> grantedResources = new java.util.ArrayList<>();

                // Audio needs RECORD_AUDIO and video needs CAMERA; protected media id is granted
                // without any app permission, and other resource types are left out of the grant.
                for (String resource : resources) {
                    if (resource.equals(
                            android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                        if (hasMicPermission()) {
                            grantedResources.add(resource);
                        }
                    } else if (resource
                            .equals(android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                        if (hasCameraPermission()) {
                            grantedResources.add(resource);
                        }
                    } else if (resource
                            .equals(android.webkit.PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)) {
                        grantedResources.add(resource);
                    }
                }

                if (!grantedResources.isEmpty()) {
                    pendingPermissionRequest
                            .grant(grantedResources.toArray(new String[0]));
                } else {
                    pendingPermissionRequest.deny();
                    Log.w("MainActivity", "❌ No WebView permissions could be granted");
                }

                pendingPermissionRequest = null;
            }
        }
    }

}
