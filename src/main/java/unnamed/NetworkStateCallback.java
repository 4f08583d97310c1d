/*
 * Runs on ConnectivityManager's callback thread. Losing the network clears networkAvailable right
 * away and then posts step 12 to the UI thread, which shows offline mode only if the flag is still
 * false when it runs.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import com.pelmezo.ludobestclub.MainActivity;

/**
 * Losing the network shows the offline page; its return reloads the site (MainActivity.resumeWebView).
 */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final int kind;
    public final MainActivity activity;

    public NetworkStateCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onAvailable(Network network) {
        MainActivity.resumeWebView(activity);
    }

    @Override
    public final void onLost(Network network) {
        // The flag is set before posting so that step 12 reads the new value.
        activity.networkAvailable = false;
        activity.runOnUiThread(new MainActionRunnable(activity, 12));
    }
}
