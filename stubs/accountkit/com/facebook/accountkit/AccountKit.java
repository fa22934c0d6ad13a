// Stand-in for Facebook Account Kit, which can't run here: the service was shut down, and its SDK
// needs Play services 11.8, which no registry serves. It keeps the logged-in account in static fields.
package com.facebook.accountkit;

import java.util.UUID;

public final class AccountKit {
    private static Account account;
    private static AccessToken accessToken;

    /** For tests: the user finishes the phone sign-in with this number, e.g. "+15550100". */
    public static void completePhoneLogin(String accountId, String phoneNumber) {
        account = new Account(accountId, phoneNumber);
        accessToken = new AccessToken(UUID.randomUUID().toString());
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        if (account != null) {
            callback.onSuccess(account);
        } else {
            callback.onError(new AccountKitError("No account is logged in."));
        }
    }

    public static AccessToken getCurrentAccessToken() {
        return accessToken;
    }

    public static void logOut() {
        account = null;
        accessToken = null;
    }
}
