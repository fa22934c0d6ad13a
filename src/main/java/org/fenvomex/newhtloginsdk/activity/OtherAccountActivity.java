/*
 * Lets the user sign in with Facebook, Google or Account Kit phone login, then exchanges the
 * provider's identity for a server login. Each provider path fills its own name, id and token
 * fields, builds a query string of username with a provider suffix, name, uuid and token, runs it
 * through LoginUtils.backData and sends it with onGetResult. A zero response code notifies the
 * HtLoginManager listener, stores the provider credentials and the server's bind data through one
 * shared editor, and closes the screen. initView must run before any login path, since it creates
 * the dialog, editor and appId those paths read, and onDestroy nulls them again.
 */
package org.fenvomex.newhtloginsdk.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.util.Arrays;

import org.fenvomex.newhtloginsdk.R;
import org.fenvomex.newhtloginsdk.bean.LoginResultBean;
import org.fenvomex.newhtloginsdk.customview.LoadingDialog;
import org.fenvomex.newhtloginsdk.utils.HtLoginManager;
import org.fenvomex.newhtloginsdk.utils.HtLoginSdk;
import org.fenvomex.newhtloginsdk.utils.LoginUtils;
import org.fenvomex.newhtloginsdk.utils.MacAddress;
import org.fenvomex.newhtloginsdk.utils.NetWorkUtils;
import org.xutils.common.Callback;

/**
 * Also acts as the GoogleApiClient's connection-failure listener, registered through
 * enableAutoManage in onCreate.
 */
public class OtherAccountActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "OtherAccountActivity";
    /**
     * Marks the Google sign-in screen's result in onActivityResult; the Account Kit screen is
     * started with FastLoginActivity.APP_REQUEST_CODE instead, which onActivityResult does not
     * check.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Stays null when the stored value is empty, and String.format then writes "null" into the app
     * parameter of every login URL.
     */
    private String appId;
    private SharedPreferences sharedPreferencesForApp = null;
    /**
     * Holds the login data written by saveSharePreference and saveLoginData, both through the
     * single editor below.
     */
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;
    private Button btn_accountKit;

    /**
     * Provider code kept between onGetDeviceId and onRequestPermissionsResult, because the
     * permission callback only receives the request code.
     */
    private int type;
    /**
     * Provider fields are filled just before the server request and written to preferences only
     * after a zero response code.
     */
    private String facebookName;
    private String facebookId;
    private String facebookToken;
    private String googleName;
    private String googleId;
    private String googleToken;
    private String accountKitPhone;
    private String accountKitId;
    private String accountKitToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before the clients are built, so the dialog and preferences exist before
        // any callback can use them.
        setContentView(R.layout.activity_other_account);
        initView();
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Facebook's LoginManager result only reaches the SDK through this manager, which
        // onActivityResult feeds; no callback is registered on it, so the login is picked up
        // through the profile tracker below.
        callbackManager = CallbackManager.Factory.create();
        // A ProfileTracker tracks from construction, so any change of the current Facebook
        // profile, including one to null, calls onFacebookLogin, which only proceeds when both
        // profile and token exist.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                onFacebookLogin();
            }
        };
    }

    private LoadingDialog dialog;

    private LinearLayout back;
    private TextView finish;

    private Button btn_account;
    private Button btn_facebook;
    private Button btn_google;

    /**
     * Wires every button to onClick and prepares the shared state; the loading dialog cannot be
     * cancelled, so only onGetResult's callbacks dismiss it.
     */
    private void initView() {
        back = findViewById(R.id.other_account_back);
        finish = findViewById(R.id.other_account_finish);

        btn_account = findViewById(R.id.other_account_button_account);
        btn_facebook = findViewById(R.id.other_account_button_facebook);
        btn_google = findViewById(R.id.other_account_button_googel);
        btn_accountKit = findViewById(R.id.other_account_button_account_kit);
        back.setOnClickListener(this);
        finish.setOnClickListener(this);
        btn_account.setOnClickListener(this);
        btn_facebook.setOnClickListener(this);
        btn_google.setOnClickListener(this);
        btn_accountKit.setOnClickListener(this);
        dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        //获取appId
        sharedPreferencesForApp = HtLoginSdk.getInstance().getSharedPreferencesForAppId(this);
        // When the stored value is empty, appId keeps whatever it held before.
        if (!sharedPreferencesForApp.getString("appId", "").equals("")) {
            appId = sharedPreferencesForApp.getString("appId", "");
        }

        sharedPreferences = HtLoginSdk.getInstance().getSharedPreferences(this);
        editor = sharedPreferences.edit();
    }

    @Override
    public void onClick(View v) {
        // Back returns to AccountManagerActivity, the account button opens AccountLoginActivity
        // with isFast false, and each provider button goes through the permission check with its
        // code: 102 Facebook, 103 Google, 105 Account Kit.
        if (v.getId() == R.id.other_account_back) {
            startActivity(new Intent(this, AccountManagerActivity.class));
            finish();
        } else if (v.getId() == R.id.other_account_finish) {
            finish();
        } else if (v.getId() == R.id.other_account_button_account) {
            Intent intent = new Intent(this, AccountLoginActivity.class);
            intent.putExtra("isFast", false);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.other_account_button_facebook) {
            onGetDeviceId(102);
        } else if (v.getId() == R.id.other_account_button_googel) {
            onGetDeviceId(103);
        } else if (v.getId() == R.id.other_account_button_account_kit) {
            onGetDeviceId(105);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume tries Account Kit and Google silently, so returning from the Account Kit
        // screen, or reopening this screen with a cached session, starts the server login without
        // a click. Google's own screen is answered in onActivityResult, which signs out after it.
        onAccountKitLogin();
        // silentSignIn either completes at once from a cached session or finishes later through
        // the callback set below.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            onGoogleLogin(result);
            // Google is signed out right after the result is handed on, whether or not it
            // succeeded.
            signOut();
        } else {
            // Otherwise this asynchronous branch will attempt to sign in the user silently.
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    // The same handling as the immediate branch, run once the silent attempt
                    // completes.
                    onGoogleLogin(googleSignInResult);
                    signOut();
                }
            });
        }
    }

    private CallbackManager callbackManager;
    public ProfileTracker profileTracker;

    public void facebookLogin() {
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);//强制使用网页登陆
        // The outcome returns through onActivityResult into callbackManager; the profile tracker
        // then triggers onFacebookLogin.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
    }

    private GoogleApiClient mGoogleApiClient;

    /**
     * Opens Google's account picker; its result is read in onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Starts phone number login with a TOKEN response; the returned intent is not parsed here,
     * since onResume's onAccountKitLogin reads the current account afterwards.
     */
    private void onLogin() {
        final Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
        configurationBuilder.setTheme(R.style.AppLoginTheme_Bicycle1);
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        startActivityForResult(intent, FastLoginActivity.APP_REQUEST_CODE);

    }

    /**
     * The non-short-circuit & still evaluates both operands, so the body runs only with a current
     * profile and a current access token. For id 123 and name Ann the string reads
     * username=123#facebook&name=Ann&uuid=…&token=…, without URL encoding at this step.
     */
    private void onFacebookLogin() {
        Profile profile = Profile.getCurrentProfile();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (profile != null & accessToken != null) {
            facebookToken = accessToken.getToken();
            facebookId = profile.getId();
            facebookName = profile.getName();
            dialog.show();
            String userInfo = "username=" + facebookId + "#facebook" + "&name=" + facebookName + "&uuid=" + new MacAddress(OtherAccountActivity.this).getMacAddressAndroid()
                    + "&token=" + facebookToken;
            String data = LoginUtils.backData(userInfo);
            // The first %s is the action "login", followed by appId and the transformed data; the
            // same pattern is repeated for Google and Account Kit.
            String url = String.format("https://c.passport-host.example/passport/%s?app=%s&data=%s&version=2.0", "login", appId, data);
            onGetResult(url, 102);
        }
    }

    /**
     * A failed or cancelled result is ignored here and the dialog is never shown; callers sign out
     * of Google either way.
     */
    public void onGoogleLogin(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            googleId = acct.getId();
            googleName = acct.getDisplayName();
            googleToken = acct.getIdToken();
            dialog.show();
            // Same layout as the Facebook string with the #google suffix, and the id token as
            // token.
            String userInfo = "username=" + googleId + "#google" + "&name=" + googleName + "&uuid=" + new MacAddress(OtherAccountActivity.this).getMacAddressAndroid()
                    + "&token=" + googleToken;
            String data = LoginUtils.backData(userInfo);
            String url = String.format("https://c.passport-host.example/passport/%s?app=%s&data=%s&version=2.0", "login", appId, data);
            onGetResult(url, 103);
        }
    }

    public void onAccountKitLogin() {
        // The success branch runs only when Account Kit reports a logged-in account, which makes
        // this safe to call on every resume.
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(final Account account) {
                accountKitToken = AccountKit.getCurrentAccessToken().getToken();
                accountKitId = account.getId();
                // Concatenating with "" turns the phone number object into its string form, and a
                // null number into the text "null".
                accountKitPhone = account.getPhoneNumber()+"";
                dialog.show();
                // Here the token comes before uuid, unlike the Facebook and Google strings.
                String userInfo = "username=" + accountKitId + "#accountkit" + "&name=" + accountKitPhone
                        + "&token="+accountKitToken+"&uuid=" + new MacAddress(OtherAccountActivity.this).getMacAddressAndroid();
                String data = LoginUtils.backData(userInfo);
                String url = String.format("https://c.passport-host.example/passport/%s?app=%s&data=%s&version=2.0", "login", appId, data);
                onGetResult(url, 105);
            }

            @Override
            public void onError(AccountKitError accountKitError) {
                // Errors are only logged, so a resume without an Account Kit session does nothing
                // visible.
                Log.e(TAG, "accountKitError"+accountKitError.getUserFacingMessage());
            }
        });
    }

    /**
     * Runs only with network available; a code other than 102, 103 or 105 does nothing.
     */
    public void onLoginType(int type) {
        if (LoginUtils.isNetworkAvailable(this)) {
            if (type == 102) {
                facebookLogin();
            } else if (type == 103) {
                signIn();
            } else if (type == 105) {
                onLogin();
            }
        } else {
            Toast.makeText(this, R.string.network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The provider id is stored under "loginPassword", and each provider has its own token key, so
     * tokens saved earlier by other providers stay in place. An unknown code writes nothing.
     */
    private void saveSharePreference(int type) {
        if (type == 102) {
            editor.putInt("loginType", 102);
            editor.putString("loginName", facebookName);
            editor.putString("loginPassword", facebookId);
            editor.putString("loginFacebookToken", facebookToken);
            editor.apply();
        } else if (type == 103) {
            editor.putInt("loginType", 103);
            editor.putString("loginName", googleName);
            editor.putString("loginPassword", googleId);
            editor.putString("loginGoogleToken", googleToken);
            editor.apply();
        } else if (type == 105) {
            editor.putInt("loginType", 105);
            editor.putString("loginName", accountKitPhone);
            editor.putString("loginPassword", accountKitId);
            editor.putString("loginAccountKitToken", accountKitToken);
            editor.apply();
        }
    }

    /**
     * Callers have already shown the dialog; type only decides which provider's fields
     * saveSharePreference stores.
     */
    public void onGetResult(final String url, final int type) {
        final HtLoginManager htLoginManager = HtLoginManager.getInstance();
        NetWorkUtils.getResult(url, new NetWorkUtils.CallbackResult() {
            @Override
            public void onSuccess(LoginResultBean loginBean) {
                if (dialog == null) return; // the screen was closed meanwhile
                if (loginBean != null) {
                    dialog.dismiss();
                    // The response code is overwritten with 3 before the listener sees the bean,
                    // and the listener is notified before anything is written to preferences.
                    if (loginBean.getCode() == 0) {
                        Log.e(TAG, "success");
                        loginBean.setCode(3);
                        htLoginManager.getLoginListener().onSuccess(loginBean);
                        // Saved under the provider that produced this response, also for a silent
                        // Google or Account Kit login in onResume.
                        saveSharePreference(type);
                        saveLoginData(loginBean);
                        Toast.makeText(OtherAccountActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (loginBean.getCode() == 40105) {
                        LoginUtils.showDialog(OtherAccountActivity.this, getString(R.string.login_field_tip));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (dialog == null) return; // the screen was closed meanwhile
                // The failure goes to the SDK listener as well as to the user as a network dialog.
                dialog.dismiss();
                Log.e(TAG, "error" + throwable.getMessage() + "boolean" + b);
                htLoginManager.getLoginListener().onError(throwable, b);
                LoginUtils.showDialog(OtherAccountActivity.this, getString(R.string.network));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Forwarded to the listener without touching the dialog.
                Log.e(TAG, "cancel" + cex.getMessage());
                htLoginManager.getLoginListener().onCancelled(cex);
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "finish");
                // Forwarded for every request, after success, error or cancel.
                htLoginManager.getLoginListener().onFinished();
            }
        });
    }

    /**
     * Assumes getData() and getBind() are non-null. For each of the five bind entries (device,
     * Facebook, Google, email, Account Kit) it writes a flag, id and name, or false and two empty
     * strings, so values left by an earlier login are overwritten. The email entry is stored under
     * the loginAccount keys.
     */
    private void saveLoginData(LoginResultBean loginBean) {
        editor.putString("loginUid", loginBean.getData().getUid());
        editor.putString("loginToken", loginBean.getData().getToken());
        if (loginBean.getData().getBind().getDevice() != null) {
            // Inside this branch the comparison is always true.
            editor.putBoolean("loginDevice", loginBean.getData().getBind().getDevice() != null);
            editor.putString("loginDeviceId", loginBean.getData().getBind().getDevice().getAuth_id());
            editor.putString("loginDeviceName", loginBean.getData().getBind().getDevice().getAuth_name());
        } else {
            editor.putBoolean("loginDevice", false);
            editor.putString("loginDeviceId", "");
            editor.putString("loginDeviceName", "");
        }
        if (loginBean.getData().getBind().getFacebook() != null) {
            editor.putBoolean("loginFacebook", loginBean.getData().getBind().getFacebook() != null);
            editor.putString("loginFacebookId", loginBean.getData().getBind().getFacebook().getAuth_id());
            editor.putString("loginFacebookName", loginBean.getData().getBind().getFacebook().getAuth_name());
        } else {
            editor.putBoolean("loginFacebook", false);
            editor.putString("loginFacebookId", "");
            editor.putString("loginFacebookName", "");
        }
        if (loginBean.getData().getBind().getGoogle() != null) {
            editor.putBoolean("loginGoogle", loginBean.getData().getBind().getGoogle() != null);
            editor.putString("loginGoogleId", loginBean.getData().getBind().getGoogle().getAuth_id());
            editor.putString("loginGoogleName", loginBean.getData().getBind().getGoogle().getAuth_name());
        } else {
            editor.putBoolean("loginGoogle", false);
            editor.putString("loginGoogleId", "");
            editor.putString("loginGoogleName", "");
        }
        if (loginBean.getData().getBind().getEmail() != null ) {
            editor.putBoolean("loginAccount", loginBean.getData().getBind().getEmail() != null);
            editor.putString("loginAccountId", loginBean.getData().getBind().getEmail().getAuth_id());
            editor.putString("loginAccountName", loginBean.getData().getBind().getEmail().getAuth_name());
        } else {
            editor.putBoolean("loginAccount", false);
            editor.putString("loginAccountId", "");
            editor.putString("loginAccountName", "");
        }
        if (loginBean.getData().getBind().getAccountKit() != null ) {
            editor.putBoolean("loginAccountKit", loginBean.getData().getBind().getAccountKit() != null);
            editor.putString("loginAccountKitId", loginBean.getData().getBind().getAccountKit().getAuth_id());
            editor.putString("loginAccountKitName", loginBean.getData().getBind().getAccountKit().getAuth_name());
        } else {
            editor.putBoolean("loginAccountKit", false);
            editor.putString("loginAccountKitId", "");
            editor.putString("loginAccountKitName", "");
        }
        // One apply commits all fifteen values in memory at once and writes them to disk in the
        // background.
        editor.apply();
    }

    /**
     * The code is stored before asking, so the permission callback can resume the same provider;
     * request code 1 ties the request to the case in onRequestPermissionsResult.
     */
    public void onGetDeviceId(int type) {
        this.type = type;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECEIVE_SMS}, 1);
        } else {
            onLoginType(type);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // The indices follow the order of the array passed to requestPermissions, and all
                // five must be granted to continue.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED
                        && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                    onLoginType(type);
                } else {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to callbackManager, so the Facebook web login completes regardless of
        // request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // onGoogleLogin itself checks isSuccess, so a cancelled picker goes no further than
            // signOut.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            onGoogleLogin(result);
            signOut();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged; the buttons stay usable.
        Log.e(TAG, "onConnectionFailed:" + connectionResult);
    }

    private void signOut() {
        // Clears the account the client signed in with, so the next sign-in starts from the picker
        // or a fresh silent attempt.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy, while the activity can still swap its layout.
        releaseMemory();
        super.onDestroy();
    }

    /**
     * Nulling dialog is what makes late network callbacks return early. An exception at any step
     * skips the steps after it and is only printed, so onDestroy still completes.
     */
    private void releaseMemory() {
        try {
            setContentView(R.layout.view_null);
            back = null;
            mGoogleApiClient = null;
            callbackManager = null;
            dialog = null;
            finish = null;
            btn_account = null;
            btn_facebook = null;
            btn_google = null;
            sharedPreferences = null;
            sharedPreferencesForApp = null;
            editor = null;
            btn_accountKit =  null;
            appId = "";
            // Stopping the tracker keeps later profile changes from calling onFacebookLogin on a
            // destroyed screen.
            profileTracker.stopTracking();
            profileTracker = null;
            // Ending both sessions means the next onResume's Account Kit check finds no account
            // until the user logs in again.
            LoginManager.getInstance().logOut();
            AccountKit.logOut();
            LoginUtils.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
