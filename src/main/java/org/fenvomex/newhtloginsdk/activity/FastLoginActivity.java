/*
 * Runs the SDK's login screen and turns each sign-in route (device guest, Facebook, Google,
 * Account Kit phone, or a previously saved credential) into one request to the passport login URL.
 * Every route builds a query string such as "username=…&name=…&uuid=…", passes it through
 * LoginUtils.backData, inserts it with appId into the URL and hands it to onGetResult. Buttons go
 * through onGetDeviceId, which asks for five runtime permissions before onLoginType starts the
 * chosen provider flow. Provider results come back through onActivityResult, onResume or the
 * Facebook ProfileTracker. On a code-0 reply the login type, credentials and server-reported
 * bindings are written to the SDK preferences, two services start and the screen closes; initShow
 * reads those same keys on the next launch to offer a one-tap re-login.
 */
package org.fenvomex.newhtloginsdk.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import org.fenvomex.newhtloginsdk.server.FloatMenuService;
import org.fenvomex.newhtloginsdk.server.RegistrationIntentService;
import org.fenvomex.newhtloginsdk.utils.HtLoginManager;
import org.fenvomex.newhtloginsdk.utils.HtLoginSdk;
import org.fenvomex.newhtloginsdk.utils.LoginUtils;
import org.fenvomex.newhtloginsdk.utils.MacAddress;
import org.fenvomex.newhtloginsdk.utils.NetWorkUtils;
import org.xutils.common.Callback;

/**
 * Implements OnConnectionFailedListener because onCreate passes this activity to enableAutoManage,
 * so Google client connection failures are delivered to onConnectionFailed.
 */
public class FastLoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "FastLoginActivity";
    private GoogleApiClient mGoogleApiClient;
    private CallbackManager callbackManager;

    private TextView account_text;//显示登录账户
    private Button fastLogin;//快速登录
    private ImageView facebookLogin;
    private ImageView googleLogin;
    private ImageView accountLogin;
    private LinearLayout display_account;
    private LoadingDialog dialog;
    /**
     * Holds the preferences returned for the app id; initView reads only the "appId" key from it.
     */
    private SharedPreferences sharedPreferencesForApp = null;
    /**
     * Login-state preferences shared by initShow, loginTypes and the two save methods; editor
     * below is created once from it, and each writer ends with apply().
     */
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;

    private ImageView accountKitLogin;
    /**
     * Stays true while no saved loginName exists; initShow sets it to false, and onClick then
     * replays the stored login instead of starting a guest login (101).
     */
    private boolean loginType = true;

    /**
     * Request code for the Account Kit screen. onActivityResult does not check it; the signed-in
     * account is picked up by onAccountKitLogin, which onResume calls after that screen returns.
     */
    public static int APP_REQUEST_CODE = 99;
    public ProfileTracker profileTracker;
    /**
     * Request code for the Google sign-in intent; onActivityResult matches it before reading the
     * Google result.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Last login type requested through onGetDeviceId, kept so that onRequestPermissionsResult can
     * continue with the same flow after the permission dialog.
     */
    private int type;

    private String appId;

    /**
     * Credentials from the most recent provider flow. They are set before the request is sent and
     * are read by saveSharePreference only after the server replies with code 0, so they must not
     * be changed while a request is in flight.
     */
    private String deviceId;
    private String brand;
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
        // Stops the float menu and registration services while the login screen is showing;
        // onGetResult starts both again after a successful login.
        stopServices();
        setContentView(R.layout.activity_fast_login);
        initView();

        // requestIdToken with server_client_id is what makes getIdToken() in onGoogleLogin return
        // a token that can be sent to the server as "&token=".
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();
        // enableAutoManage ties connect and disconnect of the Google client to this activity's
        // lifecycle, so signIn and silentSignIn in onResume can use it without explicit connect
        // calls.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();


        // Receives activity results in onActivityResult for the Facebook SDK; Facebook login
        // completion is handled here through profileTracker, not through a callback registered in
        // this class.
        callbackManager = CallbackManager.Factory.create();

        // A ProfileTracker starts tracking when it is constructed. Every change of the current
        // Facebook profile, such as the one that follows facebookLogin, calls onFacebookLogin,
        // which sends the login only when both a profile and an access token are present.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                onFacebookLogin();
            }
        };
    }

    /**
     * Each service is checked by its fully qualified class name before being stopped. Any
     * exception is only printed, so onCreate continues to build the screen.
     */
    private void stopServices() {
        try {
            if (LoginUtils.isServiceWork(this, "org.fenvomex.newhtloginsdk.server.FloatMenuService")) {
                Intent serviceIntent = new Intent(this, FloatMenuService.class);
                stopService(serviceIntent);
            }
            if (LoginUtils.isServiceWork(this, "org.fenvomex.newhtloginsdk.server.RegistrationIntentService")) {
                Intent serviceNIntent = new Intent(this, RegistrationIntentService.class);
                stopService(serviceNIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        account_text = findViewById(R.id.fast_login_account_text);
        fastLogin = findViewById(R.id.fast_login_button_login);
        display_account = findViewById(R.id.fast_login_display_account);
        facebookLogin = findViewById(R.id.fast_login_facebook_login);
        googleLogin = findViewById(R.id.fast_login_google_login);
        accountLogin = findViewById(R.id.fast_login_account_login);
        accountKitLogin = findViewById(R.id.fast_login_account_kit_login);

        fastLogin.setOnClickListener(this);
        facebookLogin.setOnClickListener(this);
        googleLogin.setOnClickListener(this);
        accountLogin.setOnClickListener(this);
        accountKitLogin.setOnClickListener(this);

        dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        sharedPreferencesForApp = HtLoginSdk.getInstance().getSharedPreferencesForAppId(this);
        // appId is assigned only when a non-empty value is stored; otherwise the field keeps its
        // previous value and is inserted into every login URL as it stands.
        if (!sharedPreferencesForApp.getString("appId", "").equals("")){
            appId = sharedPreferencesForApp.getString("appId", "");
        }
        // Must run before initShow, which reads from sharedPreferences, and before any save
        // method, which writes through editor.
        sharedPreferences = HtLoginSdk.getInstance().getSharedPreferences(this);
        editor = sharedPreferences.edit();
        initShow();
    }

    /**
     * Shows the saved-account row only when a loginName exists. The displayed label depends on the
     * saved type and on the binding flags written by saveLoginData.
     */
    private void initShow() {
        if (!TextUtils.isEmpty(sharedPreferences.getString("loginName", ""))) {
            display_account.setVisibility(View.VISIBLE);
            fastLogin.setText(getString(R.string.enter_the_game));
            // This local variable hides the type field. It defaults to 1 when no type has been
            // saved, and 1 matches none of the branches below.
            int type = sharedPreferences.getInt("loginType", 1);
            boolean isFacebook = sharedPreferences.getBoolean("loginFacebook", false);
            boolean isGoogle = sharedPreferences.getBoolean("loginGoogle", false);
            boolean isAccountKit = sharedPreferences.getBoolean("loginAccountKit", false);
            boolean isAccount = sharedPreferences.getBoolean("loginAccount", false);
            loginType = false;
            // For a guest login (101), the first bound identity in the order email, Account Kit,
            // Facebook, Google is shown, and the device name otherwise. For example, if
            // loginAccount is false and loginAccountKit is true, loginAccountKitId is shown.
            if (type == 101) {
                if (isAccount) {
                    account_text.setText(sharedPreferences.getString("loginAccountId", ""));
                }else if (isAccountKit) {
                    account_text.setText(sharedPreferences.getString("loginAccountKitId", ""));
                }else if (isFacebook) {
                    account_text.setText(sharedPreferences.getString("loginFacebookId", ""));
                }else if (isGoogle) {
                    account_text.setText(sharedPreferences.getString("loginGoogleId", ""));
                }else {
                    account_text.setText(sharedPreferences.getString("loginDeviceName", ""));
                }
            } else if (type == 102) {
                if (isAccount) {
                    account_text.setText(sharedPreferences.getString("loginAccountId", ""));
                }else {
                    account_text.setText(sharedPreferences.getString("loginFacebookName", ""));
                }
            } else if (type == 105) {
                if (isAccount) {
                    account_text.setText(sharedPreferences.getString("loginAccountId", ""));
                }else {
                    account_text.setText(sharedPreferences.getString("loginAccountKitName", ""));
                }
            } else if (type == 103) {
                if (isAccount) {
                    account_text.setText(sharedPreferences.getString("loginAccountId", ""));
                }else {
                    account_text.setText(sharedPreferences.getString("loginGoogleName", ""));
                }
            } else if (type == 104) {
                account_text.setText(sharedPreferences.getString("loginName", ""));
            }
        }
    }

    /**
     * Stores the login type and a loginName/loginPassword pair that loginTypes reads back later.
     * For providers, "password" holds the provider id and the token goes under a provider-specific
     * key; for example, type 103 stores googleName, googleId and loginGoogleToken. There is no
     * branch for 104, so those keys keep whatever values they already had.
     */
    private void saveSharePreference(int type) {
        if (type == 101) {
            editor.putInt("loginType", 101);
            editor.putString("loginName", deviceId);
            editor.putString("loginPassword", brand);
        } else if (type == 102) {
            editor.putInt("loginType", 102);
            editor.putString("loginName", facebookName);
            editor.putString("loginPassword", facebookId);
            editor.putString("loginFacebookToken", facebookToken);
        } else if (type == 103) {
            editor.putInt("loginType", 103);
            editor.putString("loginName", googleName);
            editor.putString("loginPassword", googleId);
            editor.putString("loginGoogleToken", googleToken);
        } else if (type == 105) {
            editor.putInt("loginType", 105);
            editor.putString("loginName", accountKitPhone);
            editor.putString("loginPassword", accountKitId);
            editor.putString("loginAccountKitToken", accountKitToken);
        }
        editor.apply();
    }

    /**
     * Writes the uid, token and, for each of the five binding kinds in the server reply, a flag
     * plus auth id and name. A missing binding resets its flag to false and its strings to "", so
     * bindings from a previously logged-in account do not carry over into initShow.
     */
    private void saveLoginData (LoginResultBean loginBean) {
        editor.putString("loginUid", loginBean.getData().getUid());
        editor.putString("loginToken", loginBean.getData().getToken());
        if (loginBean.getData().getBind().getDevice() != null) {
            // Inside this branch the expression is always true, so the flag is stored as true.
            editor.putBoolean("loginDevice", loginBean.getData().getBind().getDevice() != null);
            editor.putString("loginDeviceId", loginBean.getData().getBind().getDevice().getAuth_id());
            editor.putString("loginDeviceName", loginBean.getData().getBind().getDevice().getAuth_name());
        }else {
            editor.putBoolean("loginDevice", false);
            editor.putString("loginDeviceId", "");
            editor.putString("loginDeviceName", "");
        }
        if (loginBean.getData().getBind().getFacebook() != null) {
            editor.putBoolean("loginFacebook", loginBean.getData().getBind().getFacebook() != null);
            editor.putString("loginFacebookId", loginBean.getData().getBind().getFacebook().getAuth_id());
            editor.putString("loginFacebookName", loginBean.getData().getBind().getFacebook().getAuth_name());
        }else {
            editor.putBoolean("loginFacebook", false);
            editor.putString("loginFacebookId", "");
            editor.putString("loginFacebookName", "");
        }
        if (loginBean.getData().getBind().getGoogle() != null) {
            editor.putBoolean("loginGoogle", loginBean.getData().getBind().getGoogle() != null);
            editor.putString("loginGoogleId", loginBean.getData().getBind().getGoogle().getAuth_id());
            editor.putString("loginGoogleName", loginBean.getData().getBind().getGoogle().getAuth_name());
        }else {
            editor.putBoolean("loginGoogle", false);
            editor.putString("loginGoogleId", "");
            editor.putString("loginGoogleName", "");
        }
        if (loginBean.getData().getBind().getEmail() != null) {
            editor.putBoolean("loginAccount", loginBean.getData().getBind().getEmail() != null);
            editor.putString("loginAccountId", loginBean.getData().getBind().getEmail().getAuth_id());
            editor.putString("loginAccountName", loginBean.getData().getBind().getEmail().getAuth_name());
        }else {
            editor.putBoolean("loginAccount", false);
            editor.putString("loginAccountId", "");
            editor.putString("loginAccountName", "");
        }
        if (loginBean.getData().getBind().getAccountKit() != null) {
            editor.putBoolean("loginAccountKit", loginBean.getData().getBind().getAccountKit() != null);
            editor.putString("loginAccountKitId", loginBean.getData().getBind().getAccountKit().getAuth_id());
            editor.putString("loginAccountKitName", loginBean.getData().getBind().getAccountKit().getAuth_name());
        }else {
            editor.putBoolean("loginAccountKit", false);
            editor.putString("loginAccountKitId", "");
            editor.putString("loginAccountKitName", "");
        }
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The same button either starts a new guest login or, once initShow has found saved data,
        // replays the last saved login without asking for permissions.
        if (id == R.id.fast_login_button_login) {//快速登录
            if (loginType) {
                onGetDeviceId(101);
            } else {
                loginTypes(sharedPreferences);
            }
        } else if (id == R.id.fast_login_facebook_login) {//facebook登录
            onGetDeviceId(102);
        } else if (id == R.id.fast_login_google_login) {//google登录
            onGetDeviceId(103);
        } else if (id == R.id.fast_login_account_login) {//账号登录
            Intent intent = new Intent(this, AccountLoginActivity.class);
            intent.putExtra("isFast", true);
            startActivity(intent);
            finish();
        } else if (id == R.id.fast_login_account_kit_login) {//accountkit登录
            onGetDeviceId(105);
        }
    }

    /**
     * Rebuilds the login request from saved preferences, using the same field layout as the live
     * provider flows, and writes the same values back together with the type before sending. The
     * type read from preferences is passed to onGetResult, so a success saves through
     * saveSharePreference with that type.
     */
    private void loginTypes(SharedPreferences sharedPreferences) {
        int type = sharedPreferences.getInt("loginType", 1);
        if (type == 1) {
        } else if (type == 101) {
            dialog.show();
            String deviceId = sharedPreferences.getString("loginName", "");
            String brand = sharedPreferences.getString("loginPassword", "");
            // Worked example: a saved loginName "abc" with loginPassword "X" gives
            // "username=abc#device&name=X&uuid=abc". For a guest login the device id is both the
            // username prefix and the uuid.
            String userInfo = "username=" + deviceId + "#device&name=" + brand + "&uuid=" + deviceId;
            editor.putInt("loginType", 101);
            editor.putString("loginName", deviceId);
            editor.putString("loginPassword", brand);
            editor.apply();
            String data = LoginUtils.backData(userInfo);
            String url = String.format("https://c.passport-service.example/passport/%s?app=%s&data=%s&version=2.0", "login", appId, data);
            onGetResult(url, type);
        } else if (type == 102) {
            dialog.show();
            String token = sharedPreferences.getString("loginFacebookToken", "");
            String id = sharedPreferences.getString("loginPassword", "");
            String name = sharedPreferences.getString("loginName", "");
            // For provider types, the uuid is read again from MacAddress at send time rather than
            // taken from preferences.
            String userInfo = "username=" + id + "#facebook&name=" + name + "&uuid=" + new MacAddress(this).getMacAddressAndroid() + "&token=" + token;
            editor.putInt("loginType", 102);
            editor.putString("loginName", name);
            editor.putString("loginPassword", id);
            editor.putString("loginFacebookToken", token);
            editor.apply();
            String data = LoginUtils.backData(userInfo);
            String url = String.format("https://c.passport-service.example/passport/%s?app=%s&data=%s&version=2.0", "login", appId, data);
            onGetResult(url, type);
        } else if (type == 103) {
            dialog.show();
            String id = sharedPreferences.getString("loginPassword", "");
            String name = sharedPreferences.getString("loginName", "");
            String token = sharedPreferences.getString("loginGoogleToken", "");
            String userInfo = "username=" + id + "#google&name=" + name + "&uuid=" + new MacAddress(this).getMacAddressAndroid() + "&token=" + token;
            editor.putInt("loginType", 103);
            editor.putString("loginName", name);
            editor.putString("loginPassword", id);
            editor.putString("loginGoogleToken", token);
            editor.apply();
            String data = LoginUtils.backData(userInfo);
            String url = String.format("https://c.passport-service.example/passport/%s?app=%s&data=%s&version=2.0", "login", appId, data);
            onGetResult(url, type);
        } else if (type == 104) {
            dialog.show();
            String username = sharedPreferences.getString("loginName", "");
            String password = sharedPreferences.getString("loginPassword", "");
            // Type 104 sends the stored username and password as-is, with no provider suffix.
            String userInfo = "username=" + username + "&password=" + password + "&uuid=" + new MacAddress(this).getMacAddressAndroid();
            editor.putInt("loginType", 104);
            editor.putString("loginName", username);
            editor.putString("loginPassword", password);
            editor.apply();
            String data = LoginUtils.backData(userInfo);
            // Only the 104 and 105 replay URLs append "&format=json"; the live Account Kit flow in
            // onAccountKitLogin does not.
            String url = String.format("https://c.passport-service.example/passport/%s?app=%s&data=%s&version=2.0", "login", appId, data) + "&format=json";
            onGetResult(url, type);
        } else if (type == 105) {
            dialog.show();
            String accountKitId = sharedPreferences.getString("loginPassword", "");
            String token = sharedPreferences.getString("loginAccountKitToken", "");
            String accountKitPhone = sharedPreferences.getString("loginName", "");
            String userInfo = "username=" + accountKitId + "#accountkit&name=" + accountKitPhone + "&token=" + token + "&uuid=" + new MacAddress(this).getMacAddressAndroid();
            editor.putInt("loginType", 105);
            editor.putString("loginName", accountKitPhone);
            editor.putString("loginPassword", accountKitId);
            editor.putString("loginAccountKitToken", token);
            editor.apply();
            String data = LoginUtils.backData(userInfo);
            String url = String.format("https://c.passport-service.example/passport/%s?app=%s&data=%s&version=2.0", "login", appId, data) + "&format=json";
            onGetResult(url, type);
        }
    }

    //执行facebook登录
    public void facebookLogin() {
        // WEB_ONLY makes the Facebook SDK use its web login. Completion arrives through
        // profileTracker when the current profile changes.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
    }

    //执行google登录
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    //执行accountkit登录
    private void onLogin() {
        // Starts Account Kit phone login with a TOKEN response and the SDK theme. Its result is
        // read in onResume via AccountKit.getCurrentAccount, not from the returned intent.
        Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN
                );
        configurationBuilder.setTheme(R.style.AppLoginTheme_Bicycle1);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    //游客登录
    public void onTouristLogin() {
        dialog.show();
        // The device id comes from MacAddress and the brand from MacAddress.getBrand(). Both are
        // kept in fields so that saveSharePreference(101) can store them after success.
        deviceId = new MacAddress(this).getMacAddressAndroid();
        brand = MacAddress.getBrand();
        String userInfo = "username=" + deviceId + "#device&name=" + brand + "&uuid=" + deviceId;
        String data = LoginUtils.backData(userInfo);
        String url = String.format("https://c.passport-service.example/passport/%s?app=%s&data=%s&version=2.0", "login", appId, data);
        onGetResult(url, 101);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. A cached Google sign-in is handled at once; otherwise the callback
        // handles it when silent sign-in completes. In both cases signOut follows, so the Google
        // account is not reused silently on the next resume unless the user signs in again.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            Log.e(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            onGoogleLogin(result);
            signOut();
        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    onGoogleLogin(googleSignInResult);
                    signOut();
                }
            });
        }
        // Also runs on every resume. It sends a login only when Account Kit reports a current
        // account, which is how a completed AccountKitActivity flow reaches the server.
        onAccountKitLogin();
    }

    //获取facebook登录的用户名、密码
    public void onFacebookLogin() {
        Profile profile = Profile.getCurrentProfile();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Both the profile and the access token must exist. A profile change alone, for example a
        // profile cleared on logout, sends nothing.
        if (profile != null & accessToken != null) {
            facebookToken = accessToken.getToken();
            facebookId = profile.getId();
            facebookName = profile.getName();
            dialog.show();
            String userInfo = "username=" + facebookId + "#facebook&name=" + facebookName + "&uuid=" + new MacAddress(this).getMacAddressAndroid() + "&token=" + facebookToken;
            String data = LoginUtils.backData(userInfo);
            String url = String.format("https://c.passport-service.example/passport/%s?app=%s&data=%s&version=2.0", "login", appId, data);
            onGetResult(url, 102);
        }
    }

    //获取google登录的用户名、密码
    public void onGoogleLogin(GoogleSignInResult result) {
        // A failed or cancelled Google result does nothing, so no dialog is shown and no request
        // is made.
        if (result.isSuccess()) {
            dialog.show();
            GoogleSignInAccount acct = result.getSignInAccount();
            googleId = acct.getId();
            googleName = acct.getDisplayName();
            googleToken = acct.getIdToken();
            dialog.show();
            String userInfo = "username=" + googleId + "#google&name=" + googleName + "&uuid=" + new MacAddress(this).getMacAddressAndroid() + "&token=" + googleToken;
            String data = LoginUtils.backData(userInfo);
            String url = String.format("https://c.passport-service.example/passport/%s?app=%s&data=%s&version=2.0", "login", appId, data);
            onGetResult(url, 103);
        }
    }

    //获取accountkit登录的用户名、密码
    public void onAccountKitLogin() {
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                // The access token is read inside onSuccess, where Account Kit has reported a
                // current account.
                accountKitToken = AccountKit.getCurrentAccessToken().getToken();
                accountKitId = account.getId();
                // Concatenating with "" converts the phone number object to its string form; a
                // null number becomes the text "null".
                accountKitPhone = account.getPhoneNumber() + "";
                dialog.show();
                String userInfo = "username=" + accountKitId + "#accountkit&name=" + accountKitPhone + "&token=" + accountKitToken + "&uuid=" + new MacAddress(FastLoginActivity.this).getMacAddressAndroid();
                String data = LoginUtils.backData(userInfo);
                String url = String.format("https://c.passport-service.example/passport/%s?app=%s&data=%s&version=2.0", "login", appId, data);
                onGetResult(url, 105);
            }

            @Override
            public void onError(AccountKitError error) {
                // On error only a log entry is written; no dialog or request follows.
                Log.e(TAG, "accountKitError" + error.getUserFacingMessage());
            }
        });
    }

    /**
     * Nothing starts without a network connection, and type 104 has no branch here. Each provider
     * flow later ends in onGetResult.
     */
    public void onLoginType(int type) {
        if (LoginUtils.isNetworkAvailable(this)) {
            if (type == 101) {
                onTouristLogin();
            } else if (type == 102) {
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
     * Only code 0 counts as a login: the host listener is notified, the type and credentials are
     * saved with the server bindings, the services are restarted and the screen finishes. Code
     * 40105 shows the login_field_tip dialog. Any other code, or a null bean, only closes the
     * loading dialog, leaving the user on this screen.
     */
    public void onGetResult(String url, final int type) {
        final HtLoginManager htLoginManager = HtLoginManager.getInstance();
        NetWorkUtils.getResult(url, new NetWorkUtils.CallbackResult() {
            @Override
            public void onSuccess(LoginResultBean loginBean) {
                try {
                    dialog.dismiss();
                    if (loginBean != null) {
                        if (loginBean.getCode() == 0) {
                            Log.e(TAG, "success");
                            // The listener is notified before the preferences are written, so code
                            // run by the listener sees the previous saved state.
                            htLoginManager.getLoginListener().onSuccess(loginBean);
                            // The type comes from the caller: 101, 102, 103 or 105 from the live
                            // flows, or the stored type when loginTypes replays a login.
                            saveSharePreference(type);
                            saveLoginData(loginBean);
                            Toast.makeText(FastLoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                            Intent serverFm = new Intent(FastLoginActivity.this, FloatMenuService.class);
                            startService(serverFm);
                            Intent serviceN = new Intent(FastLoginActivity.this, RegistrationIntentService.class);
                            startService(serviceN);
                            finish();
                        } else if (loginBean.getCode() == 40105) {
                            LoginUtils.showDialog(FastLoginActivity.this, getString(R.string.login_field_tip));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e(TAG, "error" + throwable.getMessage());
                // Listener callbacks for error, cancel and finish are forwarded whether or not
                // this screen still exists.
                htLoginManager.getLoginListener().onError(throwable, b);
                if (dialog == null) return; // the screen was closed meanwhile
                dialog.dismiss();
                LoginUtils.showDialog(FastLoginActivity.this, getString(R.string.network));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(TAG, "cancel" + e.getMessage());
                htLoginManager.getLoginListener().onCancelled(e);
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "finish");
                htLoginManager.getLoginListener().onFinished();
            }
        });
    }

    /**
     * Stores the type first because permission granting is asynchronous. Request code 1 must match
     * the case handled in onRequestPermissionsResult.
     */
    public void onGetDeviceId(int type) {
        this.type = type;
        // If any one of the five permissions is missing, all five are requested again in the same
        // order.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.GET_ACCOUNTS)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECEIVE_SMS)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECEIVE_SMS},
                    1);
        } else {
            onLoginType(type);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // The result indices follow the request order in onGetDeviceId (phone state, read
                // storage, write storage, accounts, SMS). The flow continues only when all five
                // are granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[3] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                    onLoginType(type);
                } else {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is given to the Facebook CallbackManager first; the Google branch below
        // then handles only RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        //google activity result
        if (requestCode == RC_SIGN_IN) {
            // The result is processed and the Google account is signed out right away, matching
            // what onResume does after a silent sign-in.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            onGoogleLogin(result);
            signOut();
        }
    }

    private void signOut() {
        // Clears the Google sign-in on this client so later silentSignIn calls in onResume have no
        // cached account to return.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onDestroy() {
        // Clears everything before calling super. Async callbacks that outlive the activity then
        // find null fields, which the error callback checks before using dialog.
        releaseMemory();
        super.onDestroy();
    }

    private void releaseMemory() {
        // Replaces the layout with an empty view before the view fields are set to null.
        setContentView(R.layout.view_null);
        mGoogleApiClient = null;

        callbackManager = null;

        account_text = null;//显示登录账户
        fastLogin = null;//快速登录
        facebookLogin = null;
        googleLogin = null;
        accountLogin = null;
        display_account = null;
        dialog = null;
        sharedPreferences = null;
        sharedPreferencesForApp = null;
        editor = null;

        accountKitLogin = null;

        // Tracking must stop before the reference is dropped; otherwise profile changes would keep
        // calling onFacebookLogin on a destroyed activity.
        profileTracker.stopTracking();
        profileTracker = null;

        // Logs out of Facebook and Account Kit so the next launch starts with no current provider
        // session. Otherwise onResume's onAccountKitLogin, or a profile change, could send a login
        // automatically.
        LoginManager.getInstance().logOut();
        AccountKit.logOut();

        appId = "";
        deviceId = "";
        brand = "";
        facebookName = "";
        facebookId = "";
        facebookToken = "";
        googleName = "";
        googleId = "";
        googleToken = "";
        accountKitPhone = "";
        accountKitId = "";
        accountKitToken = "";

        //回收
        LoginUtils.gc();
    }
}
