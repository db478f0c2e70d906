// Stand-in for the Tencent QQ SDK (com.tencent.connect): the session (openid + access token +
// expiry) that Tencent.login fills and UserInfo reads.
package com.tencent.connect.auth;

public class QQToken {
    private String openId;
    private String accessToken;
    private long expiresAtMillis;

    public void setSession(String openId, String accessToken, long expiresAtMillis) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.expiresAtMillis = expiresAtMillis;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAtMillis;
    }
}
