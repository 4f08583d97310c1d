/*
 * Connects the WebView's file inputs and media-capture requests to Android runtime permissions,
 * using MainActivity's fileCallback and pendingPermissionRequest as shared state. A file request
 * first stores its callback. It then declines when uploads are disabled, asks for storage or
 * camera permission and returns true with the callback still pending, or opens the chooser
 * directly. A media request is granted at once when every needed permission is held; otherwise it
 * is parked and the missing permissions are requested.
 */
package unnamed;

import android.Manifest;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.pelmezo.ludobestclub.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's file input and its camera/microphone requests. Missing runtime permissions are asked
 * with request code 100; MainActivity.onRequestPermissionsResult then opens the chooser or answers
 * the pending WebView request.
 */
public final class AppChromeClient extends WebChromeClient {
    public final MainActivity activity;
    public final int kind;

    public AppChromeClient(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // A chooser still waiting gets null, which ends it before the new callback replaces it.
        if (activity.fileCallback != null) {
            activity.fileCallback.onReceiveValue(null);
        }
        activity.fileCallback = filePathCallback;
        if (!activity.appSettings.optBoolean("enable_file_upload", true)) {
            // Returning false tells the WebView no chooser will run, so the callback is dropped
            // rather than answered.
            activity.fileCallback = null;
            return false;
        }
        if (!activity.hasStoragePermission()) {
            MainActivity.requestMediaPermissions(activity);
            // Returning true keeps filePathCallback pending until the permission result arrives.
            return true;
        }
        if (activity.appSettings.optBoolean("enable_camera", true) && !activity.hasCameraPermission()) {
            MainActivity.requestCameraPermission(activity);
            return true;
        }
        return activity.openFileChooser();
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        List<String> missing = new ArrayList<>();
        for (String resource : request.getResources()) {
            // Resources other than video and audio capture add nothing, so a request for only
            // those is granted at once.
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) && !activity.hasCameraPermission()) {
                missing.add(Manifest.permission.CAMERA);
            } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) && !activity.hasMicPermission()) {
                missing.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        if (missing.isEmpty()) {
            request.grant(request.getResources());
            return;
        }
        // Only one pending request is kept; a second request before the result replaces it.
        activity.pendingPermissionRequest = request;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 100);
    }
}
