package unnamed;

import android.view.View;

import com.pelmezo.ludobestclub.MainActivity;

/**
 * The error view's Retry button: hides the error and loads the site again.
 */
public final class RetryClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public RetryClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        activity.hideErrorView();
        activity.loadWebsite();
    }
}
