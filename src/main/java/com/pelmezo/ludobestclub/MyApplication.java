package com.pelmezo.ludobestclub;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebView;

import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;
import com.onesignal.inAppMessages.IInAppMessageClickEvent;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationWillDisplayEvent;
import com.onesignal.user.state.UserChangedState;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;

import unnamed.PushSubscriptionObserver;
import unnamed.InAppLifecycleListener;
import unnamed.ScheduledRunnable;
import unnamed.BlankScreenRunnable;
import unnamed.NotificationClickListener2;
import unnamed.ForegroundNotificationListener;
import unnamed.PermissionObserver;
import unnamed.InAppMessageClickListener;
import unnamed.UserStateObserver;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Process-wide state. It is set once per process and never reset, so a second init with the
     * same ID is a no-op.
     */
    private static boolean oneSignalInitialized = false;
    private static String configOneSignalAppId = null;

    private static MyApplication instance;

    /**
     * Returns null until onCreate has run setInstance, so OneSignal initialization must not run
     * before that point.
     */
    private static MyApplication getInstance() {
        return instance;
    }

    public static void onUserChanged(UserChangedState event) {
        logUserChanged(event);
    }
    private static void logUserChanged(UserChangedState event) {
        event.getCurrent().getOnesignalId();
        event.getCurrent().getExternalId();
    }

    public static void onPushSubscriptionChanged(PushSubscriptionChangedState event) {
        logPushSubscriptionChanged(event);
    }
    private static void logPushSubscriptionChanged(PushSubscriptionChangedState event) {
        event.getCurrent().getId();
        event.getCurrent().getToken();
        event.getCurrent().getOptedIn();
    }

    public static void onPermissionChanged(boolean granted) {
        handlePermissionChange(granted);
    }
    private static void handlePermissionChange(boolean granted) {
    }

    public static void requestNotificationPermission() {
        requestPermission();
    }

    private static void requestPermission() {
        // Continue.none() discards the outcome, so a grant or denial is seen only through the
        // permission observer.
        OneSignal.getNotifications().requestPermission(false, Continue.none());
    }

    public static void onNotificationWillDisplay(INotificationWillDisplayEvent event) {
        logNotificationWillDisplay(event);
    }
    private static void logNotificationWillDisplay(INotificationWillDisplayEvent event) {
        event.getNotification().getTitle();
    }

    public static void onInAppMessageClick(IInAppMessageClickEvent event) {
        logInAppMessageClick(event);
    }
    private static void logInAppMessageClick(IInAppMessageClickEvent event) {
        event.getResult().getActionId();
    }

    public static void onNotificationClick(INotificationClickEvent event) {
        logNotificationClick(event);
    }
    private static void logNotificationClick(INotificationClickEvent event) {
        event.getNotification().getTitle();
    }

    /**
     * Static entry point so a runnable holding the application can trigger the provider lookup.
     */
    public static void preloadWebViewProvider(MyApplication application) {
        application.checkWebViewProvider();
    }

    // Method to get current OneSignal App ID (for debugging or external access)
    public static String getCurrentOneSignalAppId() {
        return configOneSignalAppId;
    }

    // Method to check if OneSignal is currently initialized
    public static boolean isOneSignalInitialized() {
        // Both the flag and a non-empty stored ID are required, so a skipped init (null or empty
        // ID) never reports true.
        return oneSignalInitialized && configOneSignalAppId != null && !configOneSignalAppId.isEmpty();
    }

    public static void preloadWebViewClasses() {
        warmUpWebViewClasses();
    }

    /**
     * Class.forName loads and initializes each class ahead of first use. Any failure is ignored,
     * so a missing class never breaks startup.
     */
    private static void warmUpWebViewClasses() {
        try {
            // Pre-load WebView-related classes to avoid runtime delays
            Class.forName("android.webkit.WebView");
            Class.forName("android.webkit.WebSettings");
            Class.forName("android.webkit.WebViewClient");
            Class.forName("android.webkit.WebChromeClient");
        } catch (Exception e) {
            // Ignore - warm-up is best effort
        }
    }


    // OneSignal initialization
    public static void initializeOneSignalWithConfig(String oneSignalAppId) {
        // A null or empty ID leaves the SDK untouched and the flag false, so a later call with a
        // real ID can still initialize.
        if (oneSignalAppId == null || oneSignalAppId.isEmpty()) {
            Log.w(TAG, "OneSignal App ID not provided in config - skipping initialization");
            Log.w(TAG, "Push notifications will not work without a valid OneSignal App ID");
            return;
        }

        // Check if we need to reinitialize with a different App ID
        if (oneSignalInitialized && configOneSignalAppId != null && !configOneSignalAppId.equals(oneSignalAppId)) {
            // After the first init, a different ID only replaces the stored value. The SDK keeps
            // running with the first ID and no listeners are added again, so
            // getCurrentOneSignalAppId can differ from the ID in use until restart.
            Log.w(TAG, "OneSignal App ID changed from " + configOneSignalAppId + " to " + oneSignalAppId);
            Log.w(TAG, "OneSignal re-initialization required. App restart recommended for full effect.");
            configOneSignalAppId = oneSignalAppId;
            return;
        }

        // If already initialized with same App ID, skip
        if (oneSignalInitialized) {
            // A repeat call with the same ID returns here, so listeners and observers are
            // registered exactly once.
            return;
        }

        // Store the App ID for future reference
        configOneSignalAppId = oneSignalAppId;

        // Enable verbose logging for debugging
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);

        // Initialize with OneSignal App ID from config
        OneSignal.initWithContext(getInstance(), configOneSignalAppId);

        // Ask for notification permission after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new ScheduledRunnable(3), 3000);

        // Notification listeners
        OneSignal.getNotifications().addClickListener(new NotificationClickListener2());
        OneSignal.getNotifications().addForegroundLifecycleListener(new ForegroundNotificationListener());
        OneSignal.getNotifications().addPermissionObserver(new PermissionObserver());

        // In-app messages are explicitly unpaused so they can show as soon as the SDK is ready.
        OneSignal.getInAppMessages().setPaused(false);

        // Add click listener for in-app messages
        OneSignal.getInAppMessages().addClickListener(new InAppMessageClickListener());
        OneSignal.getInAppMessages().addLifecycleListener(new InAppLifecycleListener());

        // Add user state observers with basic functionality
        OneSignal.getUser().addObserver(new UserStateObserver());
        OneSignal.getUser().getPushSubscription().addObserver(new PushSubscriptionObserver());

        // Mark as initialized
        oneSignalInitialized = true;
    }

    /**
     * Order matters here. StrictMode is relaxed first so later startup steps may touch disk or
     * network on the main thread, and setInstance must precede OneSignal init because
     * initWithContext receives getInstance().
     */
    @Override
    public void onCreate() {
        super.onCreate();

        optimizeStartup();

        // Suppress GMS warnings before any Google services try to access
        suppressGmsWarnings();

        // Apply device-specific optimizations
        optimizeForOlderDevices();

        // Preload WebView process for better performance
        preloadWebViewProcess();

        // Starting instance for getting in inner
        setInstance();

        // Initialize OneSignal using stored config values
        initializeOneSignalWithConfig("YOUR_ONESIGNAL_APP_ID");
    }

    /**
     * Must run before initializeOneSignalWithConfig, otherwise the SDK gets a null context.
     */
    private void setInstance() {
        instance = this;
    }

    private void suppressGmsWarnings() {
        // Try comprehensive approach to disable all GMS warning sources
        try {
            // These properties are set early so they exist before any Google library reads them.
            // Failures are logged, never thrown.
            System.setProperty("firebase.crash.disable_handler", "true");
            
            System.setProperty("com.google.android.gms.clearcut.disable", "true");
            
            System.setProperty("com.google.android.gms.phenotype.disable", "true");
            
            System.setProperty("google.c2dm.intent.C2D_MESSAGE", "false");
            System.setProperty("com.google.firebase.crashlytics.enabled", "false");
            
        } catch (Exception e) {
            Log.w(TAG, "Warning: Could not suppress all GMS warnings: " + e.getMessage());
        }
    }

    private void optimizeStartup() {
        try {
            // Allow disk I/O on main thread for initialization
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .permitDiskReads()
                .permitDiskWrites()
                .permitNetwork()
                .build());
            
            // Optimize VM policy for better memory management
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .build());
            
            // Warm up WebView classes on a background thread
            new Thread(new ScheduledRunnable(2)).start();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void optimizeForOlderDevices() {
    }

    private void preloadWebViewProcess() {
        try {
            // The background lookup is used only on Android 8.0 and later. Older versions just
            // load the WebView class on the calling thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // For Android 8.0+ - look up the WebView provider on a background thread
                new Thread(new BlankScreenRunnable(17, this)).start();
            } else {
                // For older Android versions - just load the WebView class
                try {
                    Class.forName("android.webkit.WebView");
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "WebView class not found on older Android");
                }
            }
        } catch (Exception e) {
            // Errors are not critical here, just log and continue
            Log.e(TAG, "Error in WebView preload (not critical)", e);
        }
    }

    private void checkWebViewProvider() {
        try {
            // This turns off remote debugging for every WebView in the process, not just one
            // instance.
            WebView.setWebContentsDebuggingEnabled(false);
            PackageManager packageManager = getPackageManager();
            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // which triggers the Chrome lookup. If neither is found, nothing happens.
                packageManager.getPackageInfo("com.google.android.webview", 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Fall back to Chrome as the WebView provider
                try {
                    packageManager.getPackageInfo("com.android.chrome", 0);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
