// Stand-in for Facebook Account Kit's callback (the service was shut down; see AccountKit).
package com.facebook.accountkit;

public interface AccountKitCallback<T> {
    void onSuccess(T result);

    void onError(AccountKitError error);
}
