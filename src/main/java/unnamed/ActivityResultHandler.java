/*
 * Hands the file chooser's outcome back to the page and then resets the chooser state that
 * MainActivity shares with AppChromeClient. On RESULT_OK the URI source is tried in this order:
 * ClipData (multi-select), then the single data URI, then the stored camera photo URI. Any other
 * outcome passes null.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.pelmezo.ludobestclub.MainActivity;

/**
 * The file chooser's result: the picked URIs (several through ClipData), or the camera photo, reach
 * the page's fileCallback; a cancelled pick hands null.
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final MainActivity activity;

    public ActivityResultHandler(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // With no pending callback, for example after uploads were disabled, there is nothing to
        // answer. The activity's camera URI is then left as it is.
        if (activity.fileCallback == null) {
            return;
        }
        Uri[] uris = null;
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK) {
            ClipData clip = data != null ? data.getClipData() : null;
            if (clip != null) {
                // Example: three picked files give a ClipData of 3 items, so the result is a
                // three-element array in pick order.
                uris = new Uri[clip.getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clip.getItemAt(i).getUri();
                }
            } else if (data != null && data.getData() != null) {
                uris = new Uri[] { data.getData() };
            } else if (activity.cameraPhotoUri != null) {
                uris = new Uri[] { activity.cameraPhotoUri };
            }
        }
        activity.fileCallback.onReceiveValue(uris);
        // Both fields are cleared after answering, so a later chooser finds no pending request and
        // the old callback is never answered twice.
        activity.fileCallback = null;
        activity.cameraPhotoUri = null;
    }
}
