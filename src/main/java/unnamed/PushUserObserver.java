package unnamed;

import android.util.Log;

import com.onesignal.OneSignal;
import com.onesignal.user.state.IUserStateObserver;
import com.onesignal.user.state.UserChangedState;
import com.pelmezo.ludobestclub.MainActivity;

/**
 * Keeps the push subscription id in the activity whenever the OneSignal user changes.
 */
public final class PushUserObserver implements IUserStateObserver {
    private final MainActivity activity;

    public PushUserObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserStateChange(UserChangedState state) {
        try {
            String id = OneSignal.getUser().getPushSubscription().getId();
            if (id != null && !id.isEmpty()) {
                activity.oneSignalId = id;
            }
        } catch (Exception e) {
            Log.w("MainActivity", "Could not read OneSignal subscription id", e);
        }
    }
}
