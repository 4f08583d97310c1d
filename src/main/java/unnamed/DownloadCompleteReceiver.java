/*
 * Listens for DownloadManager completion broadcasts and starts installApk only when the
 * broadcast's download id equals activity.downloadId. Completions of other downloads carry other
 * ids and are ignored.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmezo.ludobestclub.MainActivity;

/**
 * Installs the update APK once DownloadManager reports this app's download complete.
 */
public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final int kind;
    public final MainActivity activity;

    public DownloadCompleteReceiver(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == activity.downloadId) {
            activity.installApk();
        }
    }
}
