/*
 * The OkHttp callback for the update manifest request, run off the UI thread. A failed call, a
 * non-2xx status and JSON that cannot be parsed all end in fail. fail clears the updater's
 * checking flag and, when showError was given, posts an error message to the UI thread. A parsed
 * manifest becomes latestUpdate, and the dialog is posted only for a newer version code that is
 * not snoozed.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

import com.pelmezo.ludobestclub.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class UpdateCheckCallback implements Callback {

    private final AppUpdater updater;
    private final boolean showError;

    public UpdateCheckCallback(AppUpdater updater, boolean showError) {
        this.updater = updater;
        this.showError = showError;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        fail(exception);
    }

    private void fail(Exception exception) {
        updater.checking = false;
        Log.w("AppUpdater", "Update check failed", exception);
        if (showError) {
            updater.postOnUiThread(() -> updater.showError(R.string.update_check_failed));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        UpdateInfo update;
        // Try-with-resources closes the response on every path, including the IOException thrown
        // for a bad status.
        try (Response ignored = response) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            update = new UpdateInfo(new JSONObject(response.body().string()),
                    updater.getInstalledVersionCode());
        } catch (IOException | JSONException exception) {
            // checking is cleared on the failure path as on success; latestUpdate keeps its
            // previous value.
            fail(exception);
            return;
        }

        // latestUpdate is stored even when the version is not newer, so readers always see the
        // last manifest fetched.
        updater.latestUpdate = update;
        updater.checking = false;
        if (update.versionCode > updater.getInstalledVersionCode() && !isSnoozed(update)) {
            updater.postOnUiThread(updater::showDialog);
        }
    }

    // Same keys as AppUpdater.snoozeUpdate writes; a required update is never snoozed.
    private boolean isSnoozed(UpdateInfo update) {
        SharedPreferences prefs = updater.prefs;
        // Example: snoozed_version 12 with snoozed_until still ahead snoozes an optional manifest
        // with code 12, while a manifest with code 13, or with required set, shows the dialog.
        return !update.required
                && prefs.getLong("snoozed_version", -1L) == update.versionCode
                && System.currentTimeMillis() < prefs.getLong("snoozed_until", 0L);
    }
}
