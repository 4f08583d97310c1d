/*
 * Receives the update APK on OkHttp's background thread and copies the body into partialFile. The
 * file is renamed to destination only after the whole body is written, so destination never holds
 * a partial download. Progress and the final result are posted to the UI through
 * updater.postOnUiThread. The finished file must pass isValidApk before AppUpdater's
 * downloadedFile, downloadTask and state are set to READY. Any failure removes the file and shows
 * the download-failed message.
 */
package unnamed;

import android.util.Log;

import com.pelmezo.ludobestclub.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

// Streams the APK to the .part file, then moves it in place; kind 2 is the update download.
public final class DownloadCallback implements Callback {

    private final AppUpdater updater;
    private final File partialFile;
    private final File destination;

    public DownloadCallback(AppUpdater updater, File partialFile, File destination, byte kind) {
        this.updater = updater;
        this.partialFile = partialFile;
        this.destination = destination;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        // The truncated .part file is deleted first on every failure, including a cancelled call.
        partialFile.delete();
        // A cancelled download was stopped by the user: no error.
        if (!call.isCanceled()) {
            Log.w("AppUpdater", "Update download failed", exception);
            updater.postOnUiThread(() -> updater.showError(R.string.update_download_failed));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (Response ignored = response) {
            if (!response.isSuccessful()) {
                // Non-2xx answers take the same failure path as I/O errors.
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            // contentLength is -1 when the server sends no length, and percent then stays -1.
            long length = body.contentLength();
            try (InputStream in = body.byteStream();
                 OutputStream out = new FileOutputStream(partialFile)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Example: 4,000,000 of 8,000,000 bytes gives 50. Computing the product as a
                    // long keeps large files from overflowing int.
                    int percent = length > 0 ? (int) (done * 100 / length) : -1;
                    // A post happens only when the whole percent changes, which limits it to about
                    // 101 UI posts rather than one per 8 KB chunk.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        updater.postOnUiThread(() -> showProgress(percent));
                    }
                }
            }
            // The rename runs after both streams are closed, so every byte is flushed before the
            // file takes its final name.
            if (!partialFile.renameTo(destination)) {
                throw new IOException("Cannot move " + partialFile + " to " + destination);
            }
        } catch (IOException exception) {
            // onFailure deletes the partial file. A call cancelled mid-stream also lands here and
            // shows no error.
            onFailure(call, exception);
            return;
        }
        updater.postOnUiThread(this::finishDownload);
    }

    private void showProgress(int percent) {
        // Switches the bar from indeterminate to a 0–100 scale on the first progress post.
        updater.progressBar.setIndeterminate(false);
        updater.progressBar.setMax(100);
        updater.progressBar.setProgress(percent);
    }

    private void finishDownload() {
        // A file that fails the APK check is deleted, so it is never kept as downloadedFile.
        if (updater.isValidApk(destination)) {
            updater.downloadedFile = destination;
            updater.downloadTask = null;
            updater.setState(UpdateState.READY);
        } else {
            destination.delete();
            updater.showError(R.string.update_download_failed);
        }
    }
}
