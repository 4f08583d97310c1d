/*
 * Implements the four OneSignal in-app message lifecycle callbacks as empty methods. The events
 * come in the order will-display, did-display, will-dismiss, did-dismiss, so any behavior for one
 * stage belongs in its matching method.
 */
package unnamed;

import com.onesignal.inAppMessages.IInAppMessageDidDismissEvent;
import com.onesignal.inAppMessages.IInAppMessageDidDisplayEvent;
import com.onesignal.inAppMessages.IInAppMessageLifecycleListener;
import com.onesignal.inAppMessages.IInAppMessageWillDismissEvent;
import com.onesignal.inAppMessages.IInAppMessageWillDisplayEvent;

/**
 * Registered so the SDK has a lifecycle listener; the app does nothing on these events.
 */
public final class InAppLifecycleListener implements IInAppMessageLifecycleListener {

    /**
     * Runs before a message appears; because it is empty, the display goes ahead unchanged.
     */
    @Override
    public void onWillDisplay(IInAppMessageWillDisplayEvent event) {
    }

    @Override
    public void onDidDisplay(IInAppMessageDidDisplayEvent event) {
    }

    @Override
    public void onWillDismiss(IInAppMessageWillDismissEvent event) {
    }

    @Override
    public void onDidDismiss(IInAppMessageDidDismissEvent event) {
    }
}
