// Stand-in for Facebook Account Kit's login type (the service was shut down; see AccountKit).
package com.facebook.accountkit.ui;

public enum LoginType {
    EMAIL, PHONE
}
