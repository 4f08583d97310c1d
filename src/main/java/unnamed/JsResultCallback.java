package unnamed;

import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.ValueCallback;

import org.json.JSONArray;

/**
 * Ends saveLoginSession: the page's user_data (a JSON string value from evaluateJavascript) joins the
 * login cache, which is then applied.
 */
public final class JsResultCallback implements ValueCallback<String> {
    public final int kind;
    public final SharedPreferences.Editor editor;

    public JsResultCallback(int kind, SharedPreferences.Editor editor) {
        this.kind = kind;
        this.editor = editor;
    }

    @Override
    public final void onReceiveValue(String value) {
        try {
            if (value != null && !value.equals("null")) {
                editor.putString("user_data", new JSONArray("[" + value + "]").getString(0));
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error reading user data", e);
        }
        editor.apply();
    }
}
