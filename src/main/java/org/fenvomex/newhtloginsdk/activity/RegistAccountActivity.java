/*
 * Registers an email account and, on success, logs the user in with it. registAccount validates
 * the three fields in a fixed order and stops at the first failure with a dialog, clearing the
 * offending field in most cases. Only then does it check the network, show a non-cancelable
 * loading dialog and send the request. On success it saves the login through AccountLoginActivity
 * and reports to the HtLoginManager listener. Back, by button or key, reopens the login screen
 * with the same whereFrom flag.
 */
package org.fenvomex.newhtloginsdk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * 说明：注册邮箱账号，注册成功即登录
 */
public class RegistAccountActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "RegistAccountActivity";
    private LinearLayout back;
    private EditText edit_account;
    private EditText edit_password;
    private EditText edit_password_again;
    private Button btn_regist;
    //从快速登录还是从切换账号进入的账号登录界面
    private boolean whereFrom;
    private LoadingDialog dialog;
    private String appId;
    private String username;
    private String password;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true when the extra is absent, which selects the branch that starts the
        // float menu and registration services after success.
        whereFrom = getIntent().getBooleanExtra("whereFrom", true);
        setContentView(R.layout.activity_regist_account);
        back = findViewById(R.id.regist_account_back);
        edit_account = findViewById(R.id.regist_account_edit_account);
        edit_password = findViewById(R.id.regist_account_edit_password);
        edit_password_again = findViewById(R.id.regist_account_edit_password_again);
        btn_regist = findViewById(R.id.regist_account_button_regist);
        back.setOnClickListener(this);
        btn_regist.setOnClickListener(this);

        dialog = new LoadingDialog(this);
        // Non-cancelable, so the spinner cannot be dismissed by the user while the request is in
        // flight; the response callbacks dismiss it.
        dialog.setCancelable(false);
        appId = HtLoginSdk.getInstance().getSharedPreferencesForAppId(this).getString("appId", "");
        sharedPreferences = HtLoginSdk.getInstance().getSharedPreferences(this);
        // The editor is created once here and handed to saveLoginData after a successful
        // registration.
        editor = sharedPreferences.edit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.regist_account_back) {
            onBackPressed();
        } else if (v.getId() == R.id.regist_account_button_regist) {
            registAccount();
        }
    }

    public void registAccount() {
        username = edit_account.getText().toString();
        password = edit_password.getText().toString();
        String passwordAgain = edit_password_again.getText().toString();

        // Checks run in order and only the first failing one shows its message. For example, a
        // 7-character password that passes the earlier checks but differs from its confirmation
        // clears only the confirmation field.
        if (LoginUtils.isEmpty(username, password)) {
            LoginUtils.showDialog(this, getString(R.string.null_email_or_password_tip));
        } else if (!LoginUtils.isEmail(username)) {
            edit_account.setText("");
            LoginUtils.showDialog(this, getString(R.string.illegal_uname_tip));
        } else if (username.length() < 6 || username.length() > 32) {
            edit_account.setText("");
            LoginUtils.showDialog(this, getString(R.string.illegal_length_tip));
        } else if (password.length() < 6 || password.length() > 16) {
            edit_password.setText("");
            LoginUtils.showDialog(this, getString(R.string.illegal_pwd_tip));
        } else if (LoginUtils.isContains(password)) {
            LoginUtils.showDialog(this, getString(R.string.illegal_password));
        } else if (!password.equals(passwordAgain)) {
            edit_password_again.setText("");
            LoginUtils.showDialog(this, getString(R.string.signup_password_different));
        } else if (!LoginUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network, Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown only after every local check passes, so a validation failure
            // never leaves it open.
            dialog.show();
            // Parameters are joined into a query-style string and passed through
            // LoginUtils.backData before becoming the data parameter of the request.
            String userInfo = "username=" + username + "&password=" + password
                    + "&uuid=" + new MacAddress(this).getMacAddressAndroid();
            String data = LoginUtils.backData(userInfo);
            String url = String.format("https://c.passport-service.example/passport/%s?app=%s&data=%s&version=2.0", "regist", appId, data);
            url += "&format=json";
            final HtLoginManager htLoginManager = HtLoginManager.getInstance();
            NetWorkUtils.getResult(url, new NetWorkUtils.CallbackResult() {
                @Override
                public void onSuccess(LoginResultBean result) {
                    if (result != null) {
                        dialog.dismiss();
                        // Code 0 is treated as success; the login data is saved before either
                        // branch reports it.
                        if (result.getCode() == 0) {
                            Log.e(TAG, "success");
                            AccountLoginActivity.saveLoginData(editor, result, username, password);
                            // When whereFrom is true, the listener gets the result as received and
                            // the float menu and registration services are started. Otherwise the
                            // code is overwritten with 3 before the listener sees it, and no
                            // services start.
                            if (whereFrom) {
                                htLoginManager.getLoginListener().onSuccess(result);
                                startService(new Intent(RegistAccountActivity.this, FloatMenuService.class));
                                startService(new Intent(RegistAccountActivity.this, RegistrationIntentService.class));
                            } else {
                                result.setCode(3);
                                htLoginManager.getLoginListener().onSuccess(result);
                            }
                            Toast.makeText(RegistAccountActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (result.getCode() == 40106) {
                            LoginUtils.showDialog(RegistAccountActivity.this, getString(R.string.user_exist_tip));
                        } else {
                            LoginUtils.showDialog(RegistAccountActivity.this, getString(R.string.signup_fail));
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e(TAG, "error" + ex.getMessage());
                    htLoginManager.getLoginListener().onError(ex, isOnCallback);
                    dialog.dismiss();
                    LoginUtils.showDialog(RegistAccountActivity.this, getString(R.string.network));
                }

                // Cancel and finish are only forwarded to the login listener.
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    htLoginManager.getLoginListener().onCancelled(cex);
                }

                @Override
                public void onFinished() {
                    htLoginManager.getLoginListener().onFinished();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, AccountLoginActivity.class);
        intent.putExtra("isFast", whereFrom);
        startActivity(intent);
        finish();
    }
}
