/*
 * Keeps ListenerEntry objects in listeners and, on release, unregisters each one from its
 * ListenerRegistration in list order, then empties the list.
 */
package unnamed;

public class ListenerRegistry extends Releasable {
    public final ObjectArrayList listeners = new ObjectArrayList();
    public boolean dispatching = false;

    /**
     * For each entry, this checks the registration state, marks it busy, detaches the entry's
     * handle if there is one, and confirms that the registration's current listener is this same
     * entry. Only then does it clear the listener and reset the flags to released true and active,
     * busy and pending false.
     */
    @Override
    public final void release() {
        ObjectArrayList entries = this.listeners;
        // count is taken before the loop; once index reaches it, every slot up to size is nulled
        // and size is set to 0.
        int count = entries.size;
        int index = 0;
        while (true) {
            Object[] items = entries.items;
            if (index >= count) {
                int size = entries.size;
                int slot = 0;
                while (slot < size) {
                    items[slot] = null;
                    slot++;
                }
                entries.size = 0;
                return;
            }
            ListenerEntry entry = (ListenerEntry) items[index];
            ListenerRegistration registration = entry.registration;
            registration.checkState();
            registration.busy = true;
            ListenerHandle handle = entry.handle;
            if (handle != null) {
                entry.detach(handle);
            }
            ListenerEntry current = registration.listener;
            // A registration that has no listener, or that has a different one, reports an error
            // and ends release at once. This entry and all later ones stay in the list, and this
            // registration stays marked busy.
            if (current == null) {
                Errors.reportMissing("No listener register");
                return;
            }
            if (current != entry) {
                Errors.reportState("Attempting to unregister the wrong listener");
                return;
            }
            registration.listener = null;
            if (handle != null) {
                boolean cancelled = handle.cancelled;
            }
            registration.released = true;
            registration.active = false;
            registration.busy = false;
            registration.pending = false;
            index++;
        }
    }
}
