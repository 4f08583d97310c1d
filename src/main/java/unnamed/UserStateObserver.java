/*
 * Passes each OneSignal user-state change, unaltered, to MyApplication's static onUserChanged
 * handler.
 */
package unnamed;

import com.onesignal.user.state.IUserStateObserver;
import com.onesignal.user.state.UserChangedState;
import com.pelmezo.ludobestclub.MyApplication;

public final class UserStateObserver implements IUserStateObserver {

    @Override
    public void onUserStateChange(UserChangedState state) {
        MyApplication.onUserChanged(state);
    }
}
