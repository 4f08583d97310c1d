/*
 * Static helpers that store and read one token string in a private SharedPreferences file.
 * saveToken writes asynchronously through apply, and loadToken returns null until a token has been
 * saved.
 */
package unnamed;

import android.content.Context;

/**
 * Keeps the FCM token in SharedPreferences ("fcm_prefs", key "fcm_token").
 */
public final class NotificationHelper {
    private static final String PREFS = "fcm_prefs";
    private static final String KEY_TOKEN = "fcm_token";

    private NotificationHelper() {
    }

    public static void saveToken(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String loadToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }
}
