/*
 * Forwards each OneSignal notification click to MyApplication.onNotificationClick without handling
 * it here. Unlike NotificationClickListener, it needs no activity.
 */
package unnamed;

import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;
import com.pelmezo.ludobestclub.MyApplication;

public final class NotificationClickListener2 implements INotificationClickListener {

    @Override
    public void onClick(INotificationClickEvent event) {
        MyApplication.onNotificationClick(event);
    }
}
