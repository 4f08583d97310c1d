package unnamed;

import androidx.core.splashscreen.SplashScreen;

/**
 * The system splash is not held: MainActivity's own loading overlay shows from its first frame.
 */
public final class SplashKeepCondition implements SplashScreen.KeepOnScreenCondition {
    public final int kind;

    public SplashKeepCondition(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean shouldKeepOnScreen() {
        return false;
    }
}
