/*
 * Checks whether a slice item carries the credential provider's pending-intent hint.
 */
package unnamed;

import android.app.slice.SliceItem;

public abstract class SliceHintUtils {
    public static boolean hasPendingIntentHint(SliceItem sliceItem) {
        return sliceItem.hasHint("androidx.credentials.provider.remoteEntry.SLICE_HINT_PENDING_INTENT");
    }
}
