/*
 * Requests an update manifest over HTTP, shows an update dialog, downloads the package and hands
 * it to the system installer. checkForUpdate enqueues the request with a callback that holds this
 * instance; showDialog builds the dialog from latestUpdate, and refreshDialog redraws it from the
 * current UpdateState each time setState runs. startDownload and installDownloadedApk move the
 * state through DOWNLOADING, READY or NEEDS_INSTALL_PERMISSION, while showError switches to
 * FAILED, or shows a toast when no dialog exists. Downloaded packages live in an updates folder
 * under the external files directory, or the cache directory when that is unavailable, with one
 * file name per version code.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import com.pelmezo.ludobestclub.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class AppUpdater {

    private static final String UPDATE_MANIFEST_URL = "https://updates.example/app-update.json";
    /**
     * 24 * 60 * 60 * 1000 gives 86,400,000 ms, one day, added to the current time by snoozeUpdate.
     */
    private static final long SNOOZE_MS = 24 * 60 * 60 * 1000L;
    private static final String PREF_SNOOZED_VERSION = "snoozed_version";
    private static final String PREF_SNOOZED_UNTIL = "snoozed_until";

    public final Activity activity;
    public final OkHttpClient httpClient;
    public final SharedPreferences prefs;
    /**
     * Volatile, so a value written on a network callback thread is visible to reads on the UI
     * thread.
     */
    public volatile UpdateInfo latestUpdate;
    public Call downloadTask;
    public Dialog dialog;
    public UpdateState state = UpdateState.AVAILABLE;
    public File downloadedFile;
    public String statusMessage;
    /**
     * checkForUpdate sets this and does nothing while it is true, which keeps checks from
     * overlapping.
     */
    public boolean checking;
    public long checkStartTime;
    public View progressContainer;
    public TextView statusText;
    public ProgressBar progressBar;
    public Button primaryButton;
    public Button secondaryButton;

    public AppUpdater(Activity activity) {
        this.activity = activity;
        // Private preferences file that holds the snoozed version and the time the snooze ends.
        prefs = activity.getSharedPreferences("app_updater", Context.MODE_PRIVATE);

        // Shared by the manifest check and the download: 15 s to connect and 60 s between reads,
        // not for the whole transfer.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        httpClient = builder.build();
    }

    /**
     * Asynchronous; returns at once, and showError is handed to the callback.
     */
    public final void checkForUpdate(boolean showError) {
        if (!checking) {
            checking = true;
            checkStartTime = System.currentTimeMillis();

            // The timestamp parameter bypasses intermediate caches.
            String url = UPDATE_MANIFEST_URL + "?t=" + checkStartTime;
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("Cache-Control", "no-cache");
            Request request = builder.build();

            Call call = httpClient.newCall(request);
            // OkHttp runs the callback on a background thread, so UI work there has to go through
            // postOnUiThread.
            call.enqueue(new UpdateCheckCallback(this, showError));
        }
    }

    /**
     * Returns without doing anything if the activity is closing or no update is known, and only
     * refreshes a dialog that is already showing instead of stacking a second one.
     */
    public final void showDialog() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (latestUpdate == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            refreshDialog();
            return;
        }

        // Reuses a package left by an earlier download only if it still passes isValidApk, so the
        // dialog can open straight at the install step.
        File cachedFile = getUpdateFile(latestUpdate.versionCode);
        if (cachedFile.exists() && isValidApk(cachedFile)) {
            downloadedFile = cachedFile;
            state = UpdateState.READY;
        } else {
            state = UpdateState.AVAILABLE;
        }

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_app_update);
        // Required updates cannot be dismissed with the back key, and for any update a touch
        // outside the dialog never closes it.
        dialog.setCancelable(!latestUpdate.required);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new UpdateDialogCancelListener(this));
        dialog.setOnDismissListener(new UpdateDialogDismissListener(this));

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Padding is in raw pixels, 48 on each side, not density-independent units.
            window.getDecorView().setPadding(48, 0, 48, 0);
        }

        TextView title = dialog.findViewById(R.id.update_title);
        TextView versionText = dialog.findViewById(R.id.update_version);
        TextView changelogText = dialog.findViewById(R.id.update_changelog);
        statusText = dialog.findViewById(R.id.update_status);
        progressContainer = dialog.findViewById(R.id.update_progress_container);
        progressBar = dialog.findViewById(R.id.update_progress);
        primaryButton = dialog.findViewById(R.id.update_primary);
        secondaryButton = dialog.findViewById(R.id.update_secondary);

        title.setText(latestUpdate.required ? R.string.update_required_title : R.string.update_available_title);
        versionText.setText(activity.getString(R.string.update_version_label, latestUpdate.versionName));
        // changelog must be non-null here; an empty string falls back to the default text.
        changelogText.setText(latestUpdate.changelog.isEmpty()
                ? activity.getString(R.string.update_default_changelog)
                : latestUpdate.changelog);
        changelogText.setMovementMethod(new ScrollingMovementMethod());

        // The byte tags tell the shared listener class which button was pressed: 0 is primary and
        // 1 is secondary.
        primaryButton.setOnClickListener(new UpdateButtonClickListener(this, (byte) 0));
        secondaryButton.setOnClickListener(new UpdateButtonClickListener(this, (byte) 1));

        refreshDialog();
        dialog.show();
    }

    /**
     * Redraws the dialog from state alone, so every state change must go through setState or be
     * followed by this call. The progress row shows only while downloading, and the primary button
     * is disabled only then.
     */
    public final void refreshDialog() {
        if (dialog == null) {
            return;
        }

        boolean required = latestUpdate != null && latestUpdate.required;
        progressContainer.setVisibility(state == UpdateState.DOWNLOADING ? View.VISIBLE : View.GONE);
        primaryButton.setEnabled(state != UpdateState.DOWNLOADING);
        statusText.setVisibility(View.VISIBLE);

        switch (state) {
            case AVAILABLE:
                if (required) {
                    statusText.setText(R.string.update_required_message);
                } else {
                    statusText.setVisibility(View.GONE);
                }
                primaryButton.setText(R.string.update_now);
                // For required updates a label of 0 hides the secondary button, leaving no way to
                // postpone.
                setSecondaryLabel(required ? 0 : R.string.update_later);
                break;
            case DOWNLOADING:
                statusText.setVisibility(View.GONE);
                primaryButton.setText(R.string.downloading_update);
                setSecondaryLabel(required ? 0 : R.string.update_cancel);
                break;
            case READY:
                statusText.setText(R.string.update_ready);
                primaryButton.setText(R.string.update_install);
                setSecondaryLabel(required ? 0 : R.string.update_later);
                break;
            case NEEDS_INSTALL_PERMISSION:
                statusText.setText(R.string.update_allow_install_message);
                primaryButton.setText(R.string.update_open_settings);
                setSecondaryLabel(required ? 0 : R.string.update_later);
                break;
            case FAILED:
                statusText.setText(statusMessage);
                primaryButton.setText(R.string.retry);
                // FAILED always offers the website option, even for required updates.
                setSecondaryLabel(R.string.download_from_website);
                break;
        }
    }

    // A label of 0 hides the secondary button.
    public final void setSecondaryLabel(int labelResId) {
        secondaryButton.setVisibility(labelResId == 0 ? View.GONE : View.VISIBLE);
        if (labelResId != 0) {
            secondaryButton.setText(labelResId);
        }
    }

    public final void setState(UpdateState newState) {
        state = newState;
        refreshDialog();
    }

    /**
     * Requires an open dialog, because progress and errors are shown in it. The package is
     * streamed into a .part file next to the destination, and both paths go to DownloadCallback
     * with tag 2.
     */
    public final void startDownload() {
        if (dialog == null) {
            return;
        }

        UpdateInfo update = latestUpdate;
        if (update == null || update.downloadUrl.isEmpty()) {
            showError(R.string.update_download_failed);
            return;
        }

        // For version 42 this keeps only update-42.apk, so a leftover update-42.apk.part or older
        // versions are deleted before the new transfer starts.
        deleteOldApks(update.versionCode);

        File destination = getUpdateFile(update.versionCode);
        File partialFile = new File(destination.getPath() + ".part");
        setState(UpdateState.DOWNLOADING);
        // The bar starts indeterminate because the total size is unknown until the response
        // arrives.
        progressBar.setIndeterminate(true);

        Request.Builder builder = new Request.Builder();
        builder.url(update.downloadUrl);
        Request request = builder.build();

        downloadTask = httpClient.newCall(request);

        downloadTask.enqueue(new DownloadCallback(this, partialFile, destination, (byte) 2));
    }

    /**
     * Falls back to AVAILABLE if the file has disappeared, so the next primary tap downloads it
     * again.
     */
    public final void installDownloadedApk() {
        if (downloadedFile == null || !downloadedFile.exists()) {
            setState(UpdateState.AVAILABLE);
            return;
        }

        // From Android 8.0 the user must allow this app to install packages; until then the dialog
        // offers to open settings.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                && !activity.getPackageManager().canRequestPackageInstalls()) {
            setState(UpdateState.NEEDS_INSTALL_PERMISSION);
            return;
        }

        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri apkUri = FileProvider.getUriForFile(
                activity,
                activity.getPackageName() + ".fileprovider",
                downloadedFile);

        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(apkUri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            activity.startActivity(intent);
            // Stays on READY after the installer opens, so the user can tap install again if they
            // back out.
            setState(UpdateState.READY);
        } catch (ActivityNotFoundException exception) {
            Log.e("AppUpdater", "No package installer found", exception);
            // With no package installer available, the download link is opened in a browser
            // instead.
            openDownloadPage();
        }
    }

    public final void openDownloadPage() {
        // A missing update or empty download URL falls back to the site's base address.
        String url = latestUpdate != null && !latestUpdate.downloadUrl.isEmpty()
                ? latestUpdate.downloadUrl
                : "https://updates.example/";
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(activity, R.string.update_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears downloadTask before the message is shown, so a later snoozeUpdate does not cancel a
     * finished call.
     */
    public final void showError(int messageResId) {
        downloadTask = null;
        statusMessage = activity.getString(messageResId);
        if (dialog != null) {
            setState(UpdateState.FAILED);
        } else {
            Toast.makeText(activity, messageResId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the updates folder as a side effect. Version 42 maps to update-42.apk inside it.
     */
    public final File getUpdateFile(long version) {
        File externalDir = activity.getExternalFilesDir(null);
        if (externalDir == null) {
            externalDir = activity.getCacheDir();
        }
        File updatesDir = new File(externalDir, "updates");
        updatesDir.mkdirs();
        return new File(updatesDir, "update-" + version + ".apk");
    }

    // A negative version code deletes every file in the updates folder.
    public final void deleteOldApks(long keepVersionCode) {
        File externalDir = activity.getExternalFilesDir(null);
        if (externalDir == null) {
            externalDir = activity.getCacheDir();
        }
        File updatesDir = new File(externalDir, "updates");
        updatesDir.mkdirs();
        File[] files = updatesDir.listFiles();
        if (files == null) {
            return;
        }

        // With a null keepName, equals is false for every file, so all of them are deleted.
        String keepName = keepVersionCode >= 0
                ? getUpdateFile(keepVersionCode).getName()
                : null;
        for (File file : files) {
            if (!file.getName().equals(keepName)) {
                file.delete();
            }
        }
    }

    /**
     * Accepts the file only if the platform can parse it as a package, its package name matches
     * this app, and its version code is greater than the installed one.
     */
    public final boolean isValidApk(File apkFile) {
        PackageInfo packageInfo = activity.getPackageManager()
                .getPackageArchiveInfo(apkFile.getPath(), 0);
        if (packageInfo == null) {
            Log.w("AppUpdater", "Downloaded file is not an APK");
            return false;
        }
        String currentPackage = activity.getPackageName();
        if (!currentPackage.equals(packageInfo.packageName)) {
            Log.w("AppUpdater", "APK package " + packageInfo.packageName
                    + " does not match " + currentPackage);
            return false;
        }
        long downloadedVersion = PackageInfoCompat.getLongVersionCode(packageInfo);
        long installedVersion = getInstalledVersionCode();
        if (downloadedVersion <= installedVersion) {
            Log.w("AppUpdater", "APK versionCode " + downloadedVersion
                    + " is not newer than the installed app");
            return false;
        }
        return true;
    }

    public final long getInstalledVersionCode() {
        try {
            PackageInfo packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            return PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException exception) {
            // Reporting 0 makes any positive downloaded version count as newer.
            return 0;
        }
    }

    // Cancels a running download; optional updates are snoozed for a day.
    public final void snoozeUpdate() {
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        // Sets the state without refreshing, since the dialog is being closed at this point.
        state = UpdateState.AVAILABLE;
        if (latestUpdate != null && !latestUpdate.required) {
            prefs.edit()
                    .putLong(PREF_SNOOZED_VERSION, latestUpdate.versionCode)
                    .putLong(PREF_SNOOZED_UNTIL, System.currentTimeMillis() + SNOOZE_MS)
                    .apply();
        }
    }

    public final void postOnUiThread(Runnable callback) {
        // Wraps the callback in a CallableWrapper with tag 1 before handing it to the UI thread.
        activity.runOnUiThread(new CallableWrapper(this, callback, (byte) 1));
    }
}
