/*
 * Collects an email-style username and a password, checks them locally, and sends them to a
 * passport login endpoint, reporting outcomes to the listener held by HtLoginManager. onCreate
 * reads the isFast extra and initView binds the views, loads the app id and creates the
 * preferences editor. The login button runs onGetDeviceId, which may go through a runtime
 * permission request before loginAccount. On a successful reply saveLoginData writes the account
 * and its bindings to preferences. isFast also decides the title, the code passed to the listener,
 * whether the float menu and registration services start, and which screen back returns to.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class AccountLoginActivity extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout back;
    private EditText edit_account;
    private EditText edit_password;
    private Button btn_login;
    private Button btn_regist;
    private TextView forget_password;
    private TextView text_title; //显示标题，换账号之前是快速登录，换账号之后不在显示快速登录。
    //从快速登录还是从别的登录界面达到普通登录界面
    private boolean isFast;
    //显示加载框
    private LoadingDialog dialog;
    /**
     * Read from the app-id preferences in initView and substituted into the app parameter of the
     * login URL.
     */
    private String appId;
    private String username;
    private String password;
    /**
     * Preferences that hold the app id, kept apart from the ones the login result is written to.
     */
    private SharedPreferences sharedPreferencesForApp = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Created once in initView and handed to saveLoginData, which finishes all its writes with a
     * single apply.
     */
    private SharedPreferences.Editor editor = null;
    private static final String TAG = "AccountLoginActivity";
    /**
     * The value saveLoginData stores under loginType for logins completed on this screen.
     */
    private static final int LOGINACCOUNT = 104;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the
     * request covers all five permissions, not only phone state.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra counts as true, so callers that don't set it get the fast-login title,
        // listener code and back target.
        isFast = getIntent().getBooleanExtra("isFast", true);
        setContentView(R.layout.activity_account_login);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.account_login_back);
        edit_account = findViewById(R.id.account_login_edit_account);
        edit_password = findViewById(R.id.account_login_edit_password);
        btn_login = findViewById(R.id.account_login_button_login);
        btn_regist= findViewById(R.id.account_login_button_regist);
        forget_password = findViewById(R.id.account_login_forgetpassword);
        text_title = findViewById(R.id.account_login_title);
        back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_regist.setOnClickListener(this);
        forget_password.setOnClickListener(this);

        // Not cancelable, so back can't close it while a request runs; only the network callbacks
        // dismiss it.
        dialog = new LoadingDialog(this);
        dialog.setCancelable(false);

        //获取appId
        sharedPreferencesForApp = HtLoginSdk.getInstance().getSharedPreferencesForAppId(this);
        // Only a non-empty stored value is copied into appId; otherwise the field keeps its
        // previous value, which on a fresh screen is null.
        if (!sharedPreferencesForApp.getString("appId", "").equals("")){
            appId = sharedPreferencesForApp.getString("appId","");
        }

        //存储登录方式
        sharedPreferences = HtLoginSdk.getInstance().getSharedPreferences(this);
        editor = sharedPreferences.edit();

        if (isFast){
            text_title.setText(getString(R.string.account_logins));
        }else {
            text_title.setText(getString(R.string.change_account));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the four click listeners set in initView all land here.
        int id = v.getId();
        if (id == R.id.account_login_back) {
            onBack();
        } else if (id == R.id.account_login_button_login) {
            onGetDeviceId();
        } else if (id == R.id.account_login_button_regist) {
            // Passes isFast on as whereFrom and finishes this screen, so the registration screen
            // replaces it instead of stacking on top.
            Intent intent = new Intent(this,RegistAccountActivity.class);
            intent.putExtra("whereFrom",isFast);
            startActivity(intent);
            finish();
        } else if (id == R.id.account_login_forgetpassword) {
            // Opened without finishing, so back from the forgot-password screen returns here.
            startActivity(new Intent(AccountLoginActivity.this,ForgetPasswordActivity.class));
        }
    }

    /**
     * Entry point from the login button: it either asks for runtime permissions or goes straight
     * to loginAccount.
     */
    public void onGetDeviceId() {
        String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECEIVE_SMS};
        // The checks are joined with &&, so the request is made only when none of the five
        // permissions is held; if even one is granted, loginAccount runs at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives later in onRequestPermissionsResult under this request code.
            ActivityCompat.requestPermissions(this, permission, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            loginAccount();

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                // Login goes ahead only if the first five results are all granted; any denial
                // shows a toast and leaves the form untouched.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED
                        && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                    loginAccount();
                } else {
                    Toast.makeText(this, R.string.permission_denied,Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Request codes other than this screen's own are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure, showing that failure's message;
     * only when every check passes is the request sent.
     */
    public void loginAccount(){
        username = edit_account.getText().toString();
        password = edit_password.getText().toString();

        if (LoginUtils.isEmpty(username,password)){
            LoginUtils.showDialog(this,getString(R.string.null_email_or_password_tip));
        }else if (!LoginUtils.isEmail(username)){
            edit_account.setText("");
            LoginUtils.showDialog(this,getString(R.string.illegal_uname_tip));
        }else if (username.length() < 6 || username.length() > 32){
            //用户邮箱检测6，32
            edit_account.setText("");
            LoginUtils.showDialog(this,getString(R.string.illegal_length_tip));
        }else if (password.length() < 6 || password.length() > 16){
           //密码由6-16位密码
            edit_password.setText("");
            LoginUtils.showDialog(this,getString(R.string.illegal_pwd_tip));
        }
        else if (LoginUtils.isContains(password)){
            // 过滤密码中的非法字符串
            LoginUtils.showDialog(this,getString(R.string.illegal_password));
        }
        else if (!LoginUtils.isNetworkAvailable(this)){

            //检测网络
            dialog.dismiss();
            // With no connection nothing is sent, and the entered text stays in the fields for
            // another try.
            Toast.makeText(this, R.string.network, Toast.LENGTH_SHORT).show();
        }else {
            //显示加载框
            dialog.show();
            // Query-style string with the username, the password and, as uuid, the value from
            // MacAddress.getMacAddressAndroid; it is passed through LoginUtils.backData and sent
            // as the data parameter, not as separate fields.
            String userInfo = "username="+username+"&password="+password
                    +"&uuid="+new MacAddress(this).getMacAddressAndroid();
            String data = LoginUtils.backData(userInfo);
            //登录请求接口地址
            String url = String.format("https://c.passport-service.example/passport/%s?app=%s&data=%s&version=2.0", "login", appId, data);
            // format=json is appended after String.format; if appId was never loaded,
            // String.format writes the text null into the app parameter.
            url += "&format=json";
            // Final so the anonymous callback can reach it; each callback method forwards to this
            // manager's login listener.
            final HtLoginManager htLoginManager = HtLoginManager.getInstance();
            NetWorkUtils.getResult(url, new NetWorkUtils.CallbackResult() {
                @Override
                public void onSuccess(LoginResultBean result) {
                    // releaseMemory sets dialog to null in onDestroy, so a reply that arrives
                    // after destruction is dropped here before it touches views or starts
                    // services.
                    if (dialog == null) return; // the screen was closed meanwhile
                    // A null result is ignored: the loading dialog stays up and no message is
                    // shown.
                    if (result != null) {
                        dialog.dismiss();
                        if (result.getCode() == 0) {
                            // 返回登录成功

                            Log.e(TAG, "success");
                            // Saved before the listener is told of the success.
                            saveLoginData(editor, result, username, password);

                            // On the fast path the listener gets the server's code 0 unchanged,
                            // and then the float menu service and the registration intent service
                            // are started.
                            if (isFast) {
                                htLoginManager.getLoginListener().onSuccess(result);
                                //提供快速登录的时候进入游戏悬浮窗


                                Intent intent = new Intent(AccountLoginActivity.this, FloatMenuService.class);
                                startService(intent);
                                //注册推送服务
                                Intent intentService = new Intent(AccountLoginActivity.this, RegistrationIntentService.class);
                                startService(intentService);

                            } else {
                                // 登录状态码自己定义
                                result.setCode(3);
                                // When the screen wasn't reached from fast login, the listener
                                // receives code 3 instead of 0, which lets it tell the two flows
                                // apart.
                                htLoginManager.getLoginListener().onSuccess(result);
                            }
                            Toast.makeText(AccountLoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                            // The screen finishes only on success; each failure branch keeps it
                            // open and shows a dialog.
                            finish();
                        } else if (result.getCode() == 40105) {
                            //登录错误或未注册
                            if (result.getMsg().equals("no user")) {
                                // Only these two exact messages are matched; a 40105 with any
                                // other message dismisses the loading dialog and shows nothing.
                                LoginUtils.showDialog(AccountLoginActivity.this, getString(R.string.not_suginup));

                            } else if (result.getMsg().equals("password error")) {
                                LoginUtils.showDialog(AccountLoginActivity.this, getString(R.string.error_password));
                            }
                        } else if (result.getCode() == 40106) {

                            //用户已存在
                            LoginUtils.showDialog(AccountLoginActivity.this, getString(R.string.user_exist_tip));
                        } else {
                            // 登录失败

                            LoginUtils.showDialog(AccountLoginActivity.this, getString(R.string.login_field_tip));
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Unlike onSuccess, this notifies the listener before the dialog null check,
                    // so it still hears about errors that arrive after the screen is destroyed.
                    Log.e(TAG, "error"+ex.getMessage());
                    htLoginManager.getLoginListener().onError(ex,isOnCallback);

                    if (dialog == null) return; // the screen was closed meanwhile
                    dialog.dismiss();
                    LoginUtils.showDialog(AccountLoginActivity.this, getString(R.string.network));
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    Log.e(TAG, "cancel"+cex.getMessage());

                    // Cancellation and finish only log and forward, without touching views, so
                    // they need no null check.
                    htLoginManager.getLoginListener().onCancelled(cex);
                }

                @Override
                public void onFinished() {
                    Log.e(TAG, "finish");

                    htLoginManager.getLoginListener().onFinished();
                }
            });
        }
    }

    //存储登录数据
    static void saveLoginData(SharedPreferences.Editor editor, LoginResultBean result, String username, String password) {
        // Writes uid and token, then, for each of the five binding kinds, either a true flag with
        // its auth id and name, or a false flag with empty strings, so values saved for an earlier
        // account are overwritten. getData() and getBind() are dereferenced without checks, so
        // both must be non-null.
        editor.putString("loginUid",result.getData().getUid());
        editor.putString("loginToken", result.getData().getToken());
        if (result.getData().getBind().getDevice() != null){
            // Inside this branch the stored flag is always true, because the comparison repeats
            // the enclosing test; the same holds in the four blocks below.
            editor.putBoolean("loginDevice",result.getData().getBind().getDevice() != null);
            editor.putString("loginDeviceName", result.getData().getBind().getDevice().getAuth_name());
            //验证id
            editor.putString("loginDeviceId", result.getData().getBind().getDevice().getAuth_id());
        }else {
            editor.putBoolean("loginDevice", false);
            editor.putString("loginDeviceId", "");
            editor.putString("loginDeviceName", "");
        }
        if (result.getData().getBind().getFacebook() != null){

            editor.putBoolean("loginFacebook", result.getData().getBind().getFacebook() != null);
            editor.putString("loginFacebookId", result.getData().getBind().getFacebook().getAuth_id());
            editor.putString("loginFacebookName", result.getData().getBind().getFacebook().getAuth_name());
        }else {
            editor.putBoolean("loginFacebook", false);
            editor.putString("loginFacebookId", "");
            editor.putString("loginFacebookName", "");
        }
        if (result.getData().getBind().getGoogle() != null){

            editor.putBoolean("loginGoogle", result.getData().getBind().getGoogle() != null);
            editor.putString("loginGoogleId", result.getData().getBind().getGoogle().getAuth_id());
            editor.putString("loginGoogleName", result.getData().getBind().getGoogle().getAuth_name());
        }else {
            editor.putBoolean("loginGoogle", false);
            editor.putString("loginGoogleId", "");
            editor.putString("loginGoogleName", "");
        }
        if (result.getData().getBind().getEmail() != null){

            editor.putBoolean("loginAccount", result.getData().getBind().getEmail() != null);
            editor.putString("loginAccountId", result.getData().getBind().getEmail().getAuth_id());
            editor.putString("loginAccountName", result.getData().getBind().getEmail().getAuth_name());
        }else {
            editor.putBoolean("loginAccount", false);
            editor.putString("loginAccountId", "");
            editor.putString("loginAccountName", "");
        }
        if (result.getData().getBind().getAccountKit() != null){

            editor.putBoolean("loginAccountKit", result.getData().getBind().getAccountKit() != null);
            editor.putString("loginAccountKitId", result.getData().getBind().getAccountKit().getAuth_id());
            editor.putString("loginAccountKitName", result.getData().getBind().getAccountKit().getAuth_name());
        }else {
            editor.putBoolean("loginAccountKit", false);
            editor.putString("loginAccountKitId", "");
            editor.putString("loginAccountKitName", "");
        }

        // loginName and loginPassword hold the text as entered, next to the type code 104.
        editor.putInt("loginType", LOGINACCOUNT);
        editor.putString("loginName", username);
        editor.putString("loginPassword", password);
        editor.apply();//若上面进行了多次存储，只提交一次就行。使用编辑器，一定要提交。
    }


    @Override
    public void onBackPressed() {
        // The hardware back key takes the same route as the on-screen back button.
        onBack();
    }


    /**
     * Returns to the screen this one was reached from, judged only by isFast, and finishes so this
     * screen doesn't stay beneath it.
     */
    private void onBack(){
        if (isFast){
            startActivity(new Intent(AccountLoginActivity.this,FastLoginActivity.class));
            finish();
        }else {
            startActivity(new Intent(AccountLoginActivity.this,OtherAccountActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        releaseMemory();

        super.onDestroy();
    }

    private void releaseMemory() {

        // Swapping in an empty layout replaces the inflated views before their references are
        // dropped.
        setContentView(R.layout.view_null);

        back = null;
        edit_account = null;
        edit_password = null;
        btn_login = null;
        btn_regist = null;
        forget_password = null;

        // A null dialog is the signal the login callbacks check in order to skip work after
        // destruction.
        dialog = null;
        appId = "";
        username= "";
        password = "";
        sharedPreferences = null;
        sharedPreferencesForApp = null;

        LoginUtils.gc();
    }
}
