// Stand-in for Facebook Account Kit's screen configuration (the service was shut down; see
// AccountKit). Serializable so that it can go into an Intent.
package com.facebook.accountkit.ui;

import java.io.Serializable;

public final class AccountKitConfiguration implements Serializable {
    private final LoginType loginType;
    private final AccountKitActivity.ResponseType responseType;
    private final int theme;

    private AccountKitConfiguration(LoginType loginType, AccountKitActivity.ResponseType responseType, int theme) {
        this.loginType = loginType;
        this.responseType = responseType;
        this.theme = theme;
    }

    public static class AccountKitConfigurationBuilder {
        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private int theme;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfigurationBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType, responseType, theme);
        }
    }
}
