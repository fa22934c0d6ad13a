// Stand-in for Facebook Account Kit's access token (the service was shut down; see AccountKit).
package com.facebook.accountkit;

public final class AccessToken {
    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
