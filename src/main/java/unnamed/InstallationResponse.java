/*
 * Immutable value holding a server uri, fid, refresh token, auth token result and response code.
 * It offers field-by-field equality, a matching hash and a readable string form.
 */
package unnamed;

public final class InstallationResponse {
    public final TokenResult authToken;
    public final String fid;
    public final ResponseCode responseCode;
    public final String refreshToken;
    public final String uri;


    public InstallationResponse(String uri, String fid, String refreshToken, TokenResult authToken, ResponseCode responseCode) {
        this.uri = uri;
        this.fid = fid;
        this.refreshToken = refreshToken;
        this.authToken = authToken;
        this.responseCode = responseCode;
    }

    @Override
    public final boolean equals(Object obj) {
        // Identity shortcut; for any other object, all five fields must match in order and any
        // mismatch falls through to false.
        if (obj == this) {
            return true;
        }
        if (obj instanceof InstallationResponse) {
            InstallationResponse other = (InstallationResponse) obj;
            String otherUri = other.uri;
            String ownUri = this.uri;
            // Each field is compared null-safely: two nulls count as equal, and a null never
            // equals a non-null value.
            if (ownUri == null ? otherUri == null : ownUri.equals(otherUri)) {
                String otherFid = other.fid;
                String ownFid = this.fid;
                if (ownFid == null ? otherFid == null : ownFid.equals(otherFid)) {
                    String otherRefreshToken = other.refreshToken;
                    String ownRefreshToken = this.refreshToken;
                    if (ownRefreshToken == null ? otherRefreshToken == null : ownRefreshToken.equals(otherRefreshToken)) {
                        TokenResult otherAuthToken = other.authToken;
                        TokenResult ownAuthToken = this.authToken;
                        if (ownAuthToken == null ? otherAuthToken == null : ownAuthToken.equals(otherAuthToken)) {
                            ResponseCode otherResponseCode = other.responseCode;
                            ResponseCode ownResponseCode = this.responseCode;
                            if (ownResponseCode == null ? otherResponseCode == null : ownResponseCode.equals(otherResponseCode)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String uri = this.uri;
        // Each step XORs in a field hash, using 0 for null, and then multiplies by 1000003 in
        // wrapping int arithmetic. With all five fields null the result is 1000003 raised to the
        // fifth power, reduced to int by overflow. Equal fields always give equal hashes,
        // consistent with equals.
        int hash = ((uri == null ? 0 : uri.hashCode()) ^ 1000003) * 1000003;
        String fid = this.fid;
        int hash2 = (hash ^ (fid == null ? 0 : fid.hashCode())) * 1000003;
        String refreshToken = this.refreshToken;
        int hash3 = (hash2 ^ (refreshToken == null ? 0 : refreshToken.hashCode())) * 1000003;
        TokenResult authToken = this.authToken;
        int hash4 = (hash3 ^ (authToken == null ? 0 : authToken.hashCode())) * 1000003;
        ResponseCode responseCode = this.responseCode;
        return hash4 ^ (responseCode != null ? responseCode.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Null fields print as the text null through string concatenation.
        return "InstallationResponse{uri=" + this.uri + ", fid=" + this.fid + ", refreshToken=" + this.refreshToken + ", authToken=" + this.authToken + ", responseCode=" + this.responseCode + "}";
    }
}
