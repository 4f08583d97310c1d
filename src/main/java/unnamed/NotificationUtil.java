/*
 * Two static helpers that share no state. firstNonNull scans its arguments from left to right and
 * returns the first one that is not null, or null when none qualify. createNotificationChannel
 * registers one high-importance channel titled with the app_name string resource, and returns at
 * once below Android 8.0.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.pelmezo.ludobestclub.R;

public final class NotificationUtil {
    private static final String CHANNEL_ID = "thunder_push";

    private NotificationUtil() {
    }

    /**
     * An empty string counts as a value, so ("", "x") returns "".
     */
    public static String firstNonNull(String... values) {
        for (String value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Creates the "thunder_push" channel on Android 8.0 and later; creating it again is a no-op.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
