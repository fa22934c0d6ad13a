// Stand-in for Facebook Account Kit's error (the service was shut down; see AccountKit).
package com.facebook.accountkit;

public final class AccountKitError {
    private final String userFacingMessage;

    AccountKitError(String userFacingMessage) {
        this.userFacingMessage = userFacingMessage;
    }

    public String getUserFacingMessage() {
        return userFacingMessage;
    }
}
