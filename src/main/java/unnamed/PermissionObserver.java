/*
 * Forwards each OneSignal notification-permission change, with its granted flag, to
 * MyApplication's static handler.
 */
package unnamed;

import com.onesignal.notifications.IPermissionObserver;
import com.pelmezo.ludobestclub.MyApplication;

public final class PermissionObserver implements IPermissionObserver {

    @Override
    public void onNotificationPermissionChange(boolean granted) {
        MyApplication.onPermissionChanged(granted);
    }
}
