package com.pelmezo.ludobestclub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does (MyApplication, then MainActivity through its whole start-up, the main
 * looper idled past the delayed steps) and prints what its screen holds. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Device.online(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        System.out.println("WebView URL:        " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("Loading overlay:    " + shown(activity.loadingOverlay));
        System.out.println("Error view:         " + shown(activity.errorContainer));
        for (String name : new String[] { "Android", "OneSignalInterface" }) {
            Object bridge = shadowOf(activity.webView).getJavascriptInterface(name);
            System.out.println("JavaScript \"" + name + "\": " + (bridge == null ? "not registered" : bridge.getClass().getName()));
        }
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "showing" : "hidden";
    }
}
