/*
 * Prepares the app once per process start. It records itself in a static field, relaxes StrictMode
 * for the calling thread, starts background WebView warm-up threads, and then sets up Firebase,
 * the notification channel and NotificationHelper. Errors in the warm-up and Firebase steps are
 * caught and logged or ignored, so startup goes on. The static preload methods let other code
 * trigger WebView class loading or the provider package check on demand.
 */
package com.pelmezo.bankerludo2;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebView;

import unnamed.BlankScreenTask;
import unnamed.FirebaseInitializer;
import unnamed.NotificationHelper;
import unnamed.NotificationUtil;
import unnamed.WebViewWarmupTask;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Set first thing in onCreate, so getInstance returns null only before the application object
     * has been created.
     */
    private static MyApplication instance;
    
    public static void preloadWebView(MyApplication app) {
        app.checkWebViewPackages();
    }
    
    public static void preloadWebViewClasses() {
        loadWebViewClasses();
    }
    
    public static MyApplication getInstance() {
        return instance;
    }

    private static void loadWebViewClasses() {
        try {
            // Class.forName loads and initializes each class now, so their first real use skips
            // that cost, and any failure is swallowed.
            Class.forName("android.webkit.WebView");
            Class.forName("android.webkit.WebSettings");
            Class.forName("android.webkit.WebViewClient");
            Class.forName("android.webkit.WebChromeClient");
        } catch (Exception e) {
            // WebView class loading failed - not critical
        }
    }
    
    private void checkWebViewPackages() {
        try {
            // Turns off remote debugging of WebView contents for the whole process. It then looks
            // for the Google WebView package and, if that is absent, the Chrome package. A missing
            // package only raises NameNotFoundException, which is caught.
            WebView.setWebContentsDebuggingEnabled(false);
            
            PackageManager packageManager = getPackageManager();
            try {
                packageManager.getPackageInfo("com.google.android.webview", 0);
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    packageManager.getPackageInfo("com.android.chrome", 0);
                } catch (PackageManager.NameNotFoundException ignored) {
                    // Neither WebView provider package is installed
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
    
    private void optimizeForOlderDevices() {
    }
    
    private void optimizeStartup() {
        try {
            // Application.onCreate runs on the main thread, so this allows disk and network access
            // there. The VM policy logs leaked SQLite objects and unclosed Closeable objects.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .permitDiskReads()
                    .permitDiskWrites()
                    .permitNetwork()
                    .build());
            
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .build());
            
            new Thread(new WebViewWarmupTask((byte) 1)).start();
            
        } catch (Exception e) {
            e.getMessage();
        }
    }
    
    private void preloadWebViewProcess() {
        try {
            // From Android 8.0 the warm-up runs on a new thread, while older versions only load
            // the WebView class, synchronously on the calling thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Thread webViewPreloader = new Thread(new BlankScreenTask(this, (byte) 14));
                webViewPreloader.start();
            } else {
                try {
                    Class.forName("android.webkit.WebView");
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "WebView class not found on older Android");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in WebView preload (not critical)", e);
        }
    }
    
    private void setInstance() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        setInstance();
        
        optimizeStartup();
        
        optimizeForOlderDevices();

        preloadWebViewProcess();

        try {
            // The three calls share one try, so an exception in Firebase setup skips the channel
            // and helper setup but still lets the app start.
            FirebaseInitializer.initialize(this);
            NotificationUtil.createNotificationChannel(this);
            NotificationHelper.init(this);
        } catch (Exception e) {
            Log.e(TAG, "Firebase initialization failed", e);
        }
    }
}
