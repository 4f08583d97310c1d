package unnamed;

import com.onesignal.user.subscriptions.IPushSubscriptionObserver;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;
import com.pelmezo.ludobestclub.MainActivity;

/**
 * Keeps the new push subscription id in the activity. Kind 0 is the only one in use.
 */
public final class PushSubscriptionObserver2 implements IPushSubscriptionObserver {
    private final MainActivity activity;

    public PushSubscriptionObserver2(MainActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onPushSubscriptionChange(PushSubscriptionChangedState state) {
        String id = state.getCurrent().getId();
        if (id != null && !id.isEmpty()) {
            activity.oneSignalId = id;
        }
    }
}
