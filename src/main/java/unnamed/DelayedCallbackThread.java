/*
 * Background thread that waits up to timeoutMillis on a one-count latch for the target's
 * completion signal.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Calls the target's timeout callback when the latch is not released within the timeout,
// or when the wait is interrupted.
public final class DelayedCallbackThread extends Thread {

    public final WeakReference targetRef;
    public final long timeoutMillis;
    /**
     * Public so another thread can count it down; one countDown releases the wait.
     */
    public final CountDownLatch doneLatch;
    /**
     * Set after the callback runs and never cleared, so it reports whether onTimeout was called.
     */
    public boolean callbackInvoked;

    public DelayedCallbackThread(TimeoutCallback target, long timeoutMillis) {
        // A weak reference, so a waiting thread does not keep the target alive; a collected target
        // gets no callback.
        this.targetRef = new WeakReference(target);
        this.timeoutMillis = timeoutMillis;
        this.doneLatch = new CountDownLatch(1);
        this.callbackInvoked = false;
        // Starts in the constructor, so the timeout begins counting as soon as the object is
        // created.
        this.start();
    }

    @Override
    public void run() {
        try {
            // await returns false only when the timeout passes before the count reaches zero.
            if (!doneLatch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                TimeoutCallback callback = (TimeoutCallback) targetRef.get();
                if (callback != null) {
                    callback.onTimeout();
                    callbackInvoked = true;
                }
            }
        } catch (InterruptedException e) {
            TimeoutCallback callback = (TimeoutCallback) targetRef.get();
            if (callback != null) {
                callback.onTimeout();
                callbackInvoked = true;
            }
        }
    }
}
