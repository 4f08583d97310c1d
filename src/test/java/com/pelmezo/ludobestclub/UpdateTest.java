/*
 * Robolectric tests for the update flow. They cover the config-based dialog that checkAppVersion
 * builds from updateConfig, DownloadManager completion with its install intent, and the ban check
 * that comes before the version check. They also cover the AppUpdater manifest dialog with its
 * download states. The @Before method clears FileProvider's cache, starts MainActivity, waits for
 * the start-up version-check thread and keeps the activity's AppUpdater. Responses are fed
 * straight into the OkHttp callbacks through hand-built calls, and idle() runs what they post to
 * the main thread before dialogs and state are read.
 */
package com.pelmezo.ludobestclub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppUpdater;
import unnamed.BanCheckCallback;
import unnamed.DownloadCallback;
import unnamed.UpdateCheckCallback;
import unnamed.UpdateState;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * MIME type of Android packages; every install intent checked below must carry it.
     */
    private static final String APK = "application/vnd.android.package-archive";
    private MainActivity activity;
    private AppUpdater updater;

    @Before
    public void start() throws Exception {
        // FileProvider caches its roots process-wide; each test has its own files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field; clearing it makes FileProvider read its paths again
        // for this test's files folder.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Device.online(true);
        activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Step 6 posts the start-up version check from its own thread: let it land.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Finds the start-up thread by a class in its stack trace and waits at most 5 seconds
            // for it, so a stuck thread can't hang the suite.
            if (Arrays.toString(thread.getStackTrace()).contains("unnamed.MainActionRunnable")) {
                thread.join(5000);
            }
        }
        // Runs what that thread posted to the main looper before the test reads updater state.
        idle();
        updater = activity.updateManager;
    }

    @Test
    public void optionalUpdateDownloadsAndInstallsTheApk() throws Exception {
        // With the installed version at 1, a latest version of 2 and a minimum of 1 make the
        // update optional, so the dialog can be cancelled and offers Later.
        AlertDialog dialog = configDialog(1, "https://updates.example/app-2.apk");
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button enqueues a DownloadManager request and stores its id in downloadId.
        DownloadManager.Request request = shadowOf(activity.downloadManager).getRequest(activity.downloadId);
        assertEquals("https://updates.example/app-2.apk", shadowOf(request).getUri().toString());

        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        IntentFilter filter = IntentFilter.create(Intent.ACTION_VIEW, APK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an installer activity that matches ACTION_VIEW with the APK type, so the
        // install intent resolves.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installer, filter);
        // Writes a file at the name the install intent points to, inside the external Downloads
        // folder.
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ludofriendly_update.apk");
        Files.writeString(apk.toPath(), "PK");

        // A completion broadcast for another id is ignored, so no activity starts.
        complete(activity.downloadId + 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        complete(activity.downloadId);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is handed over as a FileProvider content URI under the external_files root, not
        // as a file path.
        assertEquals("content://com.pelmezo.ludobestclub.fileprovider/external_files/Download/ludofriendly_update.apk",
                install.getDataString());
        assertEquals(APK, install.getType());
    }

    @Test
    public void requiredOrForcedUpdateDialogCannotBeCancelledOrPostponed() throws Exception {
        for (boolean forced : new boolean[] { false, true }) {
            // Each pass reuses updateConfig. Forced with a minimum of 1, or not forced with a
            // minimum of 2 (above the installed 1), both make the update required.
            activity.updateConfig.put("force_update", forced);
            AlertDialog dialog = configDialog(forced ? 1 : 2, "");
            assertFalse(shadowOf(dialog).isCancelable());
            // A required dialog hides the Later button rather than removing it, so getButton still
            // returns a view.
            assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            assertEquals("Update Required", shadowOf(dialog).getTitle().toString());
        }
    }

    @Test
    public void banAnswerBlocksSiteOrGoesOnToVersionCheck() throws Exception {
        // Latest version 2 is above the installed 1, so a version check that runs after the ban
        // check shows a dialog.
        activity.updateConfig.put("latest_version_code", 2);
        // A body saying not banned and a non-JSON body both go on to the version check; reset()
        // drops the dialog left by the previous pass.
        for (String body : new String[] { "{\"banned\":false}", "<html>busy</html>" }) {
            ShadowAlertDialog.reset();
            new BanCheckCallback(18, activity).onResponse(call(), answer(200, body));
            idle();
            assertEquals(body, "Update Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }

        // Banned: the reason becomes the dialog message, and the dialog can't be cancelled.
        new BanCheckCallback(18, activity).onResponse(call(), answer(200, "{\"banned\":true,\"reason\":\"Two accounts\"}"));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Two accounts", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        activity.webView.loadUrl("about:blank");
        // After a ban, loadWebsite loads nothing, so about:blank stays the last URL.
        activity.loadWebsite();
        assertEquals("about:blank", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void onlyNewerManifestShowsDialogWithVersionAndChangelog() {
        // manifest(2) is newer than the installed 1: the dialog shows "Version " plus
        // latest_version, and the changelog.
        Dialog dialog = check(manifest(2, false));
        assertTrue(dialog.isShowing());
        assertEquals("Version 2.0", text(dialog, R.id.update_version));
        assertEquals("Faster dice", text(dialog, R.id.update_changelog));
        assertEquals("Later", text(dialog, R.id.update_secondary));

        dialog.dismiss();
        idle();
        // A manifest at the installed version sets no dialog, so updater.dialog stays null.
        assertNull(check(manifest(1, false)));
    }

    @Test
    public void validDownloadEndsReadyAndInstalls() throws Exception {
        // The installed app is made version 0, so its own APK (version 1) is a valid update.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 0;
        // With install permission granted, the primary button's click below starts the install
        // intent.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        Dialog dialog = check(manifest(1, false));

        // The app's own APK bytes form a valid package. Afterwards the destination exists and the
        // .part file is gone.
        File destination = download(ResponseBody.create(Files.readAllBytes(Paths.get(activity.getPackageCodePath())), MediaType.get(APK)));
        assertEquals(UpdateState.READY, updater.state);
        assertTrue(destination.exists());
        assertFalse(new File(destination + ".part").exists());

        // In the READY state the primary button starts the install intent with a FileProvider URI.
        dialog.findViewById(R.id.update_primary).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(APK, install.getType());
        assertEquals("com.pelmezo.ludobestclub.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void invalidOrBrokenDownloadEndsFailedWithoutFilesAndOffersWebsite() {
        Dialog dialog = check(manifest(2, false));
        // An unconnected pipe reads like a dropped connection: IOException once streaming starts.
        for (ResponseBody body : new ResponseBody[] { ResponseBody.create("not an apk", MediaType.get(APK)),
                ResponseBody.create(Okio.buffer(Okio.source(new PipedInputStream())), MediaType.get(APK), 20000) }) {
            // A body that is not an APK and a read that fails both end FAILED, leaving neither the
            // file nor the .part file behind.
            File destination = download(body);
            assertEquals(UpdateState.FAILED, updater.state);
            assertFalse(destination.exists());
            assertFalse(new File(destination + ".part").exists());
        }
        // After a failure the primary button reads Retry, and the secondary button opens
        // download_url in another app.
        assertEquals("The update could not be downloaded.", text(dialog, R.id.update_status));
        assertEquals("Retry", text(dialog, R.id.update_primary));

        dialog.findViewById(R.id.update_secondary).performClick();
        assertEquals("https://updates.example/app-2.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void laterSnoozesOptionalUpdateButNotRequiredOne() {
        Dialog dialog = check(manifest(2, false));
        // Later on an optional update closes the dialog and clears updater.dialog.
        dialog.findViewById(R.id.update_secondary).performClick();
        idle();
        assertNull(updater.dialog);

        // The same version a second time shows nothing, because the snooze holds for version 2.
        assertNull(check(manifest(2, false)));

        // A forced manifest for the same version still shows, with Later hidden.
        Dialog required = check(manifest(2, true));
        assertEquals(View.GONE, required.findViewById(R.id.update_secondary).getVisibility());
    }

    @Test
    public void failedCheckIsReportedOnlyWhenAsked() {
        ShadowToast.reset();
        // checking is set as if a check were running; the callback resets it even when the failure
        // stays silent.
        updater.checking = true;
        // With false, a failure shows no toast.
        new UpdateCheckCallback(updater, false).onFailure(call(), new IOException("refused"));
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(updater.checking);

        new UpdateCheckCallback(updater, true).onFailure(call(), new IOException("refused"));
        // An HTTP 500 counts as a failure too: two toasts in total and no dialog.
        new UpdateCheckCallback(updater, true).onResponse(call(), answer(500, "{}"));
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Could not check for updates.", ShadowToast.getTextOfLatestToast());
        assertNull(updater.dialog);
    }

    private AlertDialog configDialog(int minRequired, String downloadUrl) throws Exception {
        // Adds keys to activity.updateConfig, replacing the values from earlier calls;
        // checkAppVersion reads them.
        activity.updateConfig.put("latest_version_code", 2).put("min_required_version_code", minRequired)
                .put("download_url", downloadUrl);
        activity.checkAppVersion();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void complete(long id) {
        // Sends the broadcast the activity's receiver listens for; the id chooses which download
        // counts as finished.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    private Dialog check(String manifest) {
        // Passed false, so only the manifest decides whether updater.dialog is set.
        new UpdateCheckCallback(updater, false).onResponse(call(), answer(200, manifest));
        idle();
        return updater.dialog;
    }

    private File download(ResponseBody body) {
        // latestUpdate is set by an earlier check(); without one, reading versionCode throws
        // NullPointerException.
        File destination = updater.getUpdateFile(updater.latestUpdate.versionCode);
        Response response = answer(200, "").newBuilder().body(body).build();
        // The body is written to the .part file first; destination is the final name.
        new DownloadCallback(updater, new File(destination + ".part"), destination, (byte) 2).onResponse(call(), response);
        idle();
        return destination;
    }

    private static String manifest(long versionCode, boolean forced) {
        // For example, manifest(2, false) gives latest_version_code 2, latest_version "2.0",
        // download_url ending in app-2.apk and force_update false.
        return new JSONObject(Map.of("latest_version_code", versionCode, "latest_version", versionCode + ".0",
                "download_url", "https://updates.example/app-" + versionCode + ".apk",
                "changelog", "Faster dice", "force_update", forced)).toString();
    }

    private Call call() {
        // The call is built but never executed; callbacks receive it only as their call argument.
        return updater.httpClient.newCall(new Request.Builder().url("https://updates.example/app-update.json").build());
    }

    private Response answer(int code, String body) {
        // Response.Builder needs a message, so "-" fills it; callers pick the status code, such as
        // 200 or 500.
        return new Response.Builder().request(call().request()).protocol(Protocol.HTTP_1_1).code(code).message("-")
                .body(ResponseBody.create(body, MediaType.get("application/json"))).build();
    }

    private static void idle() {
        // Runs every task waiting on the main looper, which the callbacks use for their dialog and
        // state updates.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
