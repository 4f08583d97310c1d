/*
 * For each BackEvent, scans the dispatcher's callback deque from last to first and stores the
 * first enabled listener in owner.c, or null if none is enabled.
 */
package unnamed;

import java.util.ListIterator;

public final class EnabledCallbackSelector extends LambdaBase implements UnaryFunction {
    final androidx.activity.b dispatcher;


    public EnabledCallbackSelector(androidx.activity.b dispatcher) { super(1); this.dispatcher = dispatcher; }

    // Picks the last enabled callback, or null when none is enabled.
    public final void invoke(BackEvent backEvent) {
        androidx.activity.b owner = this.dispatcher;
        CallbackDeque callbacks = owner.b;
        // Starting the iterator at size() makes previous() visit the last entry first, so a
        // later-added enabled listener wins over an earlier one.
        ListIterator listIterator = callbacks.listIterator(callbacks.size());
        while (true) {
            if (listIterator.hasPrevious()) {
                Object previous = listIterator.previous();
                if (((ActivityResultListener) previous).enabled) {
                    owner.c = (ActivityResultListener) previous;
                    return;
                }
            } else {
                owner.c = null;
                return;
            }
        }
    }

    /**
     * Generic entry point: casts the argument to BackEvent, so other types throw
     * ClassCastException, and returns UnitValue.INSTANCE.
     */
    @Override
    public Object invoke(Object obj) {
        BackEvent backEvent = (BackEvent) obj;
        invoke(backEvent);
        return UnitValue.INSTANCE;
    }
}
