/*
 * Hands each OneSignal push subscription change, as the unaltered state object, to MyApplication's
 * static handler; the observer keeps no state.
 */
package unnamed;

import com.onesignal.user.subscriptions.IPushSubscriptionObserver;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;
import com.pelmezo.ludobestclub.MyApplication;

public final class PushSubscriptionObserver implements IPushSubscriptionObserver {

    @Override
    public void onPushSubscriptionChange(PushSubscriptionChangedState state) {
        MyApplication.onPushSubscriptionChanged(state);
    }
}
