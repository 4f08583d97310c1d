/*
 * Forwards the OneSignal will-display event, fired before a notification is shown, to
 * MyApplication.onNotificationWillDisplay without handling it here.
 */
package unnamed;

import com.onesignal.notifications.INotificationLifecycleListener;
import com.onesignal.notifications.INotificationWillDisplayEvent;
import com.pelmezo.ludobestclub.MyApplication;

public final class ForegroundNotificationListener implements INotificationLifecycleListener {

    @Override
    public void onWillDisplay(INotificationWillDisplayEvent event) {
        MyApplication.onNotificationWillDisplay(event);
    }
}
