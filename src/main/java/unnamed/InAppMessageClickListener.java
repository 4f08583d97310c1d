/*
 * Forwards each OneSignal in-app message click to MyApplication.onInAppMessageClick without
 * handling it here.
 */
package unnamed;

import com.onesignal.inAppMessages.IInAppMessageClickEvent;
import com.onesignal.inAppMessages.IInAppMessageClickListener;
import com.pelmezo.ludobestclub.MyApplication;

public final class InAppMessageClickListener implements IInAppMessageClickListener {

    @Override
    public void onClick(IInAppMessageClickEvent event) {
        MyApplication.onInAppMessageClick(event);
    }
}
