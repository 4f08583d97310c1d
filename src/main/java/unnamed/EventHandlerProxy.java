/*
 * Wraps the given IBinder as an EventHandler, passing BaseProxy the interface descriptor string
 * that identifies the remote side.
 */
package unnamed;

import android.os.IBinder;

public final class EventHandlerProxy extends BaseProxy implements EventHandler {
    public EventHandlerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.measurement.api.internal.IEventHandlerProxy", (byte) 3);
    }
}
