// Stand-in for Google Play services' Sign-In API; the real one runs in the Play services app and
// Google's servers, not here. It keeps the device's signed-in account in a static field.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final SignInApi GoogleSignInApi = new SignInApi();
    private static GoogleSignInAccount signedIn;

    /** For tests: the user picks this account on Google's screen; returns the Intent it hands back. */
    public static Intent completeSignIn(String id, String displayName, String idToken) {
        signedIn = new GoogleSignInAccount(id, displayName, idToken);
        return new Intent().putExtra("id", id).putExtra("name", displayName).putExtra("token", idToken);
    }

    public static final class SignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
        }

        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            return new OptionalPendingResult<>(new GoogleSignInResult(signedIn));
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra("id");
            return new GoogleSignInResult(id == null ? null
                    : new GoogleSignInAccount(id, data.getStringExtra("name"), data.getStringExtra("token")));
        }

        public void signOut(GoogleApiClient client) {
            signedIn = null;
        }
    }
}
