/*
 * Reads one update manifest JSON object into final fields. required depends on the installed
 * version code, so the same JSON can be required on one install and optional on another.
 */
package unnamed;

import org.json.JSONObject;

// One update manifest; missing keys read as 0, "" or false.
public final class UpdateInfo {

    public final long versionCode;
    public final String versionName;
    public final String downloadUrl;
    public final String changelog;
    public final boolean required;
    public final boolean forceUpdate;

    public UpdateInfo(JSONObject json, long installedVersionCode) {
        versionCode = json.optLong("latest_version_code", 0L);
        versionName = json.optString("latest_version", "");
        downloadUrl = json.optString("download_url", "");
        changelog = json.optString("changelog", "");
        forceUpdate = json.optBoolean("force_update", false);
        // Example: min_required_version_code 10 gives required true for installed 9 and false for
        // installed 10, unless force_update is true.
        required = forceUpdate
                || installedVersionCode < json.optLong("min_required_version_code", 0L);
    }
}
