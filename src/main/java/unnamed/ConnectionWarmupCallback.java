package unnamed;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The warm-up HEAD request only opens the connection: its answer is closed unread.
 */
public final class ConnectionWarmupCallback implements Callback {
    public final int kind;

    public ConnectionWarmupCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.w("MainActivity", "Connection warmup failed: " + e.getMessage());
    }

    @Override
    public final void onResponse(Call call, Response response) {
        response.close();
    }
}
