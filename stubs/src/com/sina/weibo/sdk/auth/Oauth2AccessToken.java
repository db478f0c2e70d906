// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a Weibo access token as the app reads it
// (token string and expiry time in epoch milliseconds). The app calls no Weibo sign-in API of the
// SDK itself, so this is only the value holder; an empty token ("" / expiry 0) is not signed in.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String token;
    private final long expiresTime;

    /** An empty token: not signed in. */
    public Oauth2AccessToken() {
        this("", 0L);
    }

    public Oauth2AccessToken(String token, long expiresTimeMillis) {
        this.token = token == null ? "" : token;
        this.expiresTime = expiresTimeMillis;
    }

    public String getToken() {
        return token;
    }

    /** Expiry as epoch milliseconds. */
    public long getExpiresTime() {
        return expiresTime;
    }
}
