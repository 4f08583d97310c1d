/*
 * Declares one method that exposes an AndroidX Lifecycle object.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
