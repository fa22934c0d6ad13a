/*
 * Lets a user link a Facebook, Google or AccountKit phone identity to their account by sending a
 * bind request to the passport server and saving the outcome in shared preferences. The buttons
 * start each provider's sign-in. Facebook then completes through the profile tracker, Google
 * through onActivityResult or the silent sign-in in onResume, and AccountKit through the
 * current-account lookup that onResume runs. All three paths build one request from the provider
 * id, a display name and the saved login token. On code 0 they store the binding and close the
 * screen.
 */
package org.fenvomex.newhtloginsdk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import org.fenvomex.newhtloginsdk.utils.HtLoginSdk;
import org.fenvomex.newhtloginsdk.utils.LoginUtils;
import org.fenvomex.newhtloginsdk.utils.NetWorkUtils;
import org.xutils.common.Callback;

public class BindOtherAccountActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "BindOtherAccountActivity";
    /**
     * Request code for the Google sign-in intent started by signIn; onActivityResult uses it to
     * pick Google results out of everything it receives.
     */
    private static final int RC_SIGN_IN = 9001;


    /**
     * AccountKit 登录的请求码
     */
    public static int APP_REQUEST_CODE = 99;

    // Google 支持
    private GoogleApiClient mGoogleApiClient;
    // FaceBook支持
    private CallbackManager callbackManager;
    /**
     * Calls bindFacebook whenever the current Facebook profile changes, which is how a finished
     * Facebook login reaches the bind request.
     */
    public ProfileTracker profileTracker;


    /**
     * Blocking progress dialog shown while a bind request runs. releaseMemory sets it to null on
     * destroy, and every network callback returns early on null so none of them touches a
     * destroyed screen.
     */
    private LoadingDialog dialog;

    //结束界面
    private TextView finish;
    //facebook状态
    private TextView text_facebook_state;
    //google状态
    private TextView text_google_state;
    //accountKit状态
    private TextView text_accountKit_state;

    private Button btn_bind_facebook;
    private Button btn_bind_google;
    private Button btn_bind_accountKit;

    /**
     * Stays null when the saved app id is empty; String.format then writes it as the text null in
     * the request address.
     */
    private String appId;

    /**
     * The app-id store and the login store are separate preference files; the editor is created
     * once in initView and reused by all three success handlers, each of which ends with apply.
     */
    private SharedPreferences sharedPreferencesForApp = null;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;
    /**
     * Stays null when no login token was saved, and is then concatenated into the request as the
     * text null.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_other_account);
        initView();

        // The tracker starts listening as soon as it is constructed, so any profile change from
        // this point on triggers a bind.
        callbackManager = CallbackManager.Factory.create();
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                bindFacebook();
            }
        };
    }

    private void initView() {
        finish = findViewById(R.id.bind_other_finish);

        text_facebook_state = findViewById(R.id.bind_other_facebook_state);
        text_google_state = findViewById(R.id.bind_other_google_state);
        text_accountKit_state = findViewById(R.id.bind_other_accountkit_state);

        btn_bind_facebook = findViewById(R.id.bind_other_bing_facebook);
        btn_bind_google = findViewById(R.id.bind_other_bind_google);
        btn_bind_accountKit = findViewById(R.id.bind_other_bind_accountkit);

        finish.setOnClickListener(this);
        btn_bind_facebook.setOnClickListener(this);
        btn_bind_google.setOnClickListener(this);
        btn_bind_accountKit.setOnClickListener(this);

        dialog = new LoadingDialog(this);
        dialog.setCancelable(false);

        // The ID token is requested for the server client id, but bindGoogle only sends the
        // account id and display name.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and reports connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();

        sharedPreferencesForApp = HtLoginSdk.getInstance().getSharedPreferencesForAppId(BindOtherAccountActivity.this);
        // An empty stored value counts as not set and leaves appId unassigned.
        if (!sharedPreferencesForApp.getString("appId", "").equals("")) {
            appId = sharedPreferencesForApp.getString("appId", "");
        }

        sharedPreferences = HtLoginSdk.getInstance().getSharedPreferences(BindOtherAccountActivity.this);
        if (!sharedPreferences.getString("loginToken", "").equals("")) {
            token = sharedPreferences.getString("loginToken", "");
        }
        editor = sharedPreferences.edit();

    }

    @Override
    protected void onResume() {
        // Runs on every resume, including right after the AccountKit or Google screens return.
        // bindAccountKit only sends a request when AccountKit reports a current account. The
        // silent Google sign-in resolves either at once or through a callback.
        super.onResume();

        //自动重新绑定AccountKit
        bindAccountKit();

        //自动重新绑定Google
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        // A cached result is handled synchronously; otherwise the same handling runs when the
        // pending result arrives. In both branches signOut follows bindGoogle, which has already
        // copied the id and name it needs.
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            bindGoogle(result);
            signOut();
        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    bindGoogle(googleSignInResult);
                    signOut();
                }
            });
        }

    }


    @SuppressLint("LongLogTag")
    private void bindFacebook() {
        // Reads the profile that just became current; its id is also what gets stored under
        // loginPassword when no account login is active.
        Profile profile = Profile.getCurrentProfile();
        final String id = profile.getId();
        final String name = profile.getName();
        dialog.show();
        // Example: id 123 and name Ann give type=facebook&auth=123&name=Ann&token= followed by the
        // saved token, which LoginUtils.backData turns into the data parameter.
        String userInfo = "type=facebook&auth=" + id + "&name=" + name + "&token=" + token;
        String data = LoginUtils.backData(userInfo);
        // The first placeholder takes the endpoint name bind; bindGoogle and bindAccountKit build
        // the same address and differ only in the type field of the data.
        String address = String.format("https://login.example/passport/%s?app=%s&data=%s&version=2.0", "bind", appId, data) + "&format=json";
        NetWorkUtils.getResult(address, new NetWorkUtils.CallbackResult() {

            @Override
            public void onSuccess(LoginResultBean loginBean) {
                if (dialog == null) return; // the screen was closed meanwhile
                if (loginBean != null) {
                    dialog.dismiss();
                    if (loginBean.getCode() == 0) {
                        Log.e(TAG, "success");
                        // With an account login active (loginAccount true), only the Facebook link
                        // flag and id are recorded. Otherwise the Facebook identity becomes the
                        // stored login: name as login name, id as password and loginType 102.
                        if (sharedPreferences.getBoolean("loginAccount", false)) {
                            editor.putBoolean("loginFacebook", true);
                            editor.putString("loginFacebookId", id);
                            editor.apply();
                        } else {
                            editor.putString("loginName", name);
                            editor.putString("loginPassword", id);
                            editor.putBoolean("loginFacebook", true);
                            editor.putString("loginFacebookId", id);
                            editor.putInt("loginType", 102);
                            editor.apply();
                        }
                        Toast.makeText(BindOtherAccountActivity.this, R.string.bind_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (loginBean.getCode() == 40106) {
                        LoginUtils.showDialog(BindOtherAccountActivity.this, getString(R.string.user_bind_field));
                    } else {
                        LoginUtils.showDialog(BindOtherAccountActivity.this, getString(R.string.signup_fail));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e(TAG, "error" + throwable.getMessage());
                if (dialog == null) return; // the screen was closed meanwhile
                dialog.dismiss();
                LoginUtils.showDialog(BindOtherAccountActivity.this, getString(R.string.network));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(TAG, "cancel" + e.getMessage());
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "finish");
            }
        });
    }

    @SuppressLint("LongLogTag")
    public void bindGoogle(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            // Both values are final because the network callback below uses them after this method
            // has returned.
            final String id = account.getId();
            final String name = account.getDisplayName();
            dialog.show();
            String userInfo = "type=google&auth=" + id + "&name=" + name + "&token=" + token;
            String data = LoginUtils.backData(userInfo);
            String address = String.format("https://login.example/passport/%s?app=%s&data=%s&version=2.0", "bind", appId, data) + "&format=json";

            NetWorkUtils.getResult(address, new NetWorkUtils.CallbackResult() {

                @Override
                public void onSuccess(LoginResultBean loginBean) {
                    if (dialog == null) return; // the screen was closed meanwhile
                    if (loginBean != null) {
                        dialog.dismiss();
                        if (loginBean.getCode() == 0) {
                            Log.e(TAG, "success");

                            if (sharedPreferences.getBoolean("loginAccount", false)) {
                                editor.putBoolean("loginGoogle", true);
                                editor.putString("loginGoogleId", id);
                                editor.apply();
                            } else {
                                editor.putString("loginName", name);
                                editor.putString("loginPassword", id);
                                editor.putBoolean("loginGoogle", true);
                                editor.putString("loginGoogleId", id);
                                editor.putInt("loginType", 103);
                                editor.apply();
                            }
                            Toast.makeText(BindOtherAccountActivity.this, R.string.bind_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (loginBean.getCode() == 40106) {
                            LoginUtils.showDialog(BindOtherAccountActivity.this, getString(R.string.user_bind_field));
                        } else {
                            LoginUtils.showDialog(BindOtherAccountActivity.this, getString(R.string.signup_fail));
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    Log.e(TAG, "error" + throwable.getMessage());
                    if (dialog == null) return; // the screen was closed meanwhile
                    dialog.dismiss();
                    LoginUtils.showDialog(BindOtherAccountActivity.this, getString(R.string.network));
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    Log.e(TAG, "cancel" + e.getMessage());
                }

                @Override
                public void onFinished() {
                    Log.e(TAG, "finish");

                }
            });
        }
    }


    @SuppressLint("LongLogTag")
    public void bindAccountKit() {
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {

            @Override
            public void onSuccess(Account account) {
                final String accountKitId = account.getId();
                // Concatenating with empty text turns the phone number object into its string
                // form, or into the text null when there is none.
                final String accountKitPhone = account.getPhoneNumber() + "";
                dialog.show();
                String userInfo = "type=accountkit&auth=" + accountKitId + "&name=" + accountKitPhone + "&token=" + token;
                String data = LoginUtils.backData(userInfo);
                String address = String.format("https://login.example/passport/%s?app=%s&data=%s&version=2.0", "bind", appId, data) + "&format=json";
                NetWorkUtils.getResult(address, new NetWorkUtils.CallbackResult() {

                    @Override
                    public void onSuccess(LoginResultBean loginBean) {
                        if (dialog == null) return; // the screen was closed meanwhile
                        if (loginBean != null) {
                            dialog.dismiss();
                            if (loginBean.getCode() == 0) {
                                Log.e(TAG, "success");

                                // Without an active account login, the phone number becomes the
                                // stored login name and the AccountKit id the password, with
                                // loginType 105.
                                if (sharedPreferences.getBoolean("loginAccount", false)) {
                                    editor.putBoolean("loginAccountKit", true);
                                    editor.putString("loginAccountKitId", accountKitId);
                                    editor.apply();
                                } else {
                                    editor.putString("loginName", accountKitPhone);
                                    editor.putString("loginPassword", accountKitId);
                                    editor.putBoolean("loginAccountKit", true);
                                    editor.putString("loginAccountKitId", accountKitId);
                                    editor.putInt("loginType", 105);
                                    editor.apply();
                                }

                                Toast.makeText(BindOtherAccountActivity.this, R.string.bind_success, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (loginBean.getCode() == 40106
                                    ) {
                                LoginUtils.showDialog(BindOtherAccountActivity.this, getString(R.string.user_bind_field));
                            } else {
                                LoginUtils.showDialog(BindOtherAccountActivity.this, getString(R.string.signup_fail));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        Log.e(TAG, "error" + throwable.getMessage());
                        if (dialog == null) return; // the screen was closed meanwhile
                        dialog.dismiss();
                        LoginUtils.showDialog(BindOtherAccountActivity.this, getString(R.string.network));

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        Log.e(TAG, "cancel" + e.getMessage());
                    }

                    @Override
                    public void onFinished() {
                        Log.e(TAG, "finish");
                    }
                });
            }

            @Override
            public void onError(AccountKitError accountKitError) {
                Log.e(TAG, "accountKitError" + accountKitError.getUserFacingMessage());

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bind_other_finish) {
            finish();
        } else if (id == R.id.bind_other_bing_facebook) {
            facebookLogin();
        } else if (id == R.id.bind_other_bind_google) {
            signIn();
        } else if (id == R.id.bind_other_bind_accountkit) {
            onGetDeviceId();
        }

    }


    public void facebookLogin() {
        // WEB_ONLY runs the Facebook login in a web dialog instead of the installed app; only the
        // profile and friends read permissions are asked for.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
    }


    private void signIn() {
        // The result comes back to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    // SMS login Activity
    private void onLogin() {
        // Opens AccountKit phone-number login, asking for an access token rather than an
        // authorization code, styled with the app's login theme.
        final Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
        configurationBuilder.setTheme(R.style.AppLoginTheme_Bicycle1);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, APP_REQUEST_CODE);
    }


    /**
     * The three checks are joined with &&, so the runtime request with code 1 is made only when
     * none of the permissions is granted. If any one is already granted, onLogin runs straight
     * away.
     */
    public void onGetDeviceId() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED

                && ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED

                && ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED

                ) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECEIVE_SMS}, 1);
        } else {
            onLogin();
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Code 1 comes from onGetDeviceId. The phone login opens only when the result array is
        // non-empty and its first three entries are all granted; any other outcome, including a
        // cancelled request, shows the denial toast.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        ) {
                    // permission was granted
                    onLogin();
                } else {
                    // permission denied
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            }

            default:
                // Request codes this screen did not issue go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    //---------------------------From FaceBook---------------------------------------------------//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to the Facebook callback manager. AccountKit results under
        // APP_REQUEST_CODE go no further here; onResume picks them up.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // A cancelled Google sign-in yields an unsuccessful result, which bindGoogle ignores.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            bindGoogle(result);
            signOut();
        }
    }

    //Google登录连接错误
    @Override
    @SuppressLint("LongLogTag")
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged; no message is shown to the user.
        Log.e(TAG, "connectionResult" + connectionResult.getErrorMessage());

    }

    private void signOut() {
        // Called after each bindGoogle so the Google session does not outlast the bind attempt.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
    }

    @Override
    protected void onDestroy() {
        // releaseMemory clears this screen's state before the superclass finishes destruction.
        releaseMemory();
        super.onDestroy();
    }

    private void releaseMemory() {
        // Swaps in an empty layout so the inflated views are released along with the field
        // references below.
        setContentView(R.layout.view_null);


        mGoogleApiClient = null;
        callbackManager = null;

        finish = null;

        text_facebook_state = null;
        text_google_state = null;
        text_accountKit_state = null;

        btn_bind_facebook = null;
        btn_bind_google = null;
        btn_bind_accountKit = null;

        // Nulling the dialog is the signal that every pending network callback checks before
        // touching the UI.
        dialog = null;

        appId = "";
        token = "";
        sharedPreferences = null;
        sharedPreferencesForApp = null;

        // Tracking stops before the Facebook logout below, so the profile change that logout
        // causes cannot reach bindFacebook.
        profileTracker.stopTracking();
        profileTracker = null;

        LoginManager.getInstance().logOut();
        // Both provider sessions end here, so no Facebook profile or AccountKit account is left
        // current when this screen is opened again.
        AccountKit.logOut();

        LoginUtils.gc();

    }

}
