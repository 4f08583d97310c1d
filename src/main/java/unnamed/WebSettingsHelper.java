package unnamed;

import android.webkit.WebSettings;

/**
 * WebView settings that exist from API 26 on.
 */
public final class WebSettingsHelper {
    private WebSettingsHelper() {
    }

    // The site and its payment pages load without waiting for a Safe Browsing look-up
    public static void applyApi26Settings(WebSettings settings) {
        settings.setSafeBrowsingEnabled(false);
    }
}
