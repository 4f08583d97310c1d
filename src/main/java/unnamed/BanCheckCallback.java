/*
 * Handles the ban-check reply on OkHttp's callback thread and moves every follow-up to the UI
 * thread. Only a successful reply whose JSON has banned set to true stops start-up, by setting
 * deviceBanned and showing the dialog. A network failure, a non-2xx code, an unparsable body or
 * banned=false all go on to checkAppVersion.
 */
package unnamed;

import android.util.Log;

import com.pelmezo.ludobestclub.MainActivity;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The ban check's answer, {"banned": true|false, "reason": "..."}: a banned device gets the ban
 * dialog and no site; otherwise, or when the check fails, the version check goes on.
 */
public final class BanCheckCallback implements Callback {
    public final int kind;
    public final MainActivity activity;

    public BanCheckCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.e("MainActivity", "Ban check failed", e);
        activity.runOnUiThread(activity::checkAppVersion);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // try-with-resources closes the response on every path, including the early return and
        // parse errors.
        try (Response r = response) {
            // The body is parsed before the status is checked, so a non-JSON error body throws, is
            // logged, and still reaches the version check.
            JSONObject answer = new JSONObject(r.body().string());
            if (r.isSuccessful() && answer.optBoolean("banned", false)) {
                String reason = answer.optString("reason", "This device has been suspended.");
                activity.runOnUiThread(() -> {
                    activity.deviceBanned = true;
                    activity.showBanDialog(reason);
                });
                return;
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error reading ban check response", e);
        }
        activity.runOnUiThread(activity::checkAppVersion);
    }
}
