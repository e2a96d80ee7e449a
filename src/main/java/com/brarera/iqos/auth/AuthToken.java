/*
 * Gson model of a token response (access and refresh tokens, token type, lifetime, anonymity flag
 * and user profile) plus a locally set timestamp, in milliseconds, used to judge expiry.
 */
package com.brarera.iqos.auth;

import com.google.gson.annotations.SerializedName;

public class AuthToken {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("expires_in")
    private Long expiresIn;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("isAnonymous")
    private boolean anonymous;
    @SerializedName("profile")
    private UserProfile profile;

    private long timestamp;

    public String getAccessToken() {
        return accessToken;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setExpiresIn(Long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /**
     * expiresIn is in seconds and timestamp in milliseconds, and the token counts as expired 15
     * seconds early. For example, timestamp 1,000,000 and expiresIn 3600 give 1,000,000 +
     * 3,600,000 − 15,000 = 4,585,000, so the token is expired once the clock passes that value.
     */
    public boolean isExpired() {
        return timestamp + 1000 * expiresIn - 15000 < System.currentTimeMillis();
    }

    public long getTimestamp() {
        return timestamp;
    }
}
