package unnamed;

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
        new MainActionRunnable(activity, 18).run();
    }
}
