/*
 * Lets a signed-in user set a new password. Both entry fields are checked locally for length,
 * allowed characters and a match. The password and the stored login token are then sent with the
 * stored app id to the passport update endpoint. The network callback maps the result code to a
 * message; on code 0 it reports success to the SDK's shared login listener, wipes the login
 * preferences and closes the screen. initView must run before modifyPassword to load the app id
 * and token, and onDestroy nulls the dialog, which the callbacks test to detect a closed screen.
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
import android.widget.TextView;
import android.widget.Toast;

import org.fenvomex.newhtloginsdk.R;
import org.fenvomex.newhtloginsdk.bean.LoginResultBean;
import org.fenvomex.newhtloginsdk.customview.LoadingDialog;
import org.fenvomex.newhtloginsdk.utils.HtLoginManager;
import org.fenvomex.newhtloginsdk.utils.HtLoginSdk;
import org.fenvomex.newhtloginsdk.utils.LoginUtils;
import org.fenvomex.newhtloginsdk.utils.NetWorkUtils;
import org.xutils.common.Callback;

public class ModifyPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ModifyPasswordActivity";
    private LinearLayout back;
    private EditText edit_new_password;
    private EditText edit_new_password_again;
    private Button btn_modify;
    private LoadingDialog dialog;
    /**
     * Read once in initView; left null when the stored value is an empty string, and blanked to ""
     * in releaseMemory.
     */
    private String appId;
    private String token;
    private SharedPreferences sharedPreferencesForApp = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Editor on the login preferences (not the app-id store); it is used only after a successful
     * change, to clear them.
     */
    private SharedPreferences.Editor editor;
    /**
     * Last value read from the first field by modifyPassword; it is not stored anywhere else.
     */
    private String password;
    private TextView btn_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.modify_password_back);
        edit_new_password = findViewById(R.id.modify_password_edit_new_password);
        edit_new_password_again = findViewById(R.id.modify_password_edit_new_password_again);
        btn_modify = findViewById(R.id.modify_password_button_modify);
        btn_finish = findViewById(R.id.modify_password_finish);

        back.setOnClickListener(this);
        btn_modify.setOnClickListener(this);
        btn_finish.setOnClickListener(this);

        // Non-cancelable, so the user cannot dismiss the spinner while the update request is in
        // flight; only the callbacks or the offline branch dismiss it.
        dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        sharedPreferencesForApp = HtLoginSdk.getInstance().getSharedPreferencesForAppId(this);
        // The app id and the token come from two different preferences stores obtained from
        // HtLoginSdk.
        if (!sharedPreferencesForApp.getString("appId", "").equals("")) {
            appId = sharedPreferencesForApp.getString("appId", "");
        }
        sharedPreferences = HtLoginSdk.getInstance().getSharedPreferences(this);
        if (!sharedPreferences.getString("loginToken", "").equals("")) {
            token = sharedPreferences.getString("loginToken", "");
        }
        editor = sharedPreferences.edit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.modify_password_back) {
            // Back explicitly returns to the account manager screen, whereas the finish button
            // below only closes this one.
            startActivity(new Intent(this, AccountManagerActivity.class));
            finish();
        } else if (id == R.id.modify_password_button_modify) {
            modifyPassword();
        } else if (id == R.id.modify_password_finish) {
            finish();
        }
    }

    public void modifyPassword() {
        password = edit_new_password.getText().toString();
        String passwordAgain = edit_new_password_again.getText().toString();

        // Length bounds are inclusive: 6 and 16 characters pass, while 5 or 17 fall to the final
        // else, which shows the length tip and clears the first field.
        if ((password.length() >= 6) && (password.length() <= 16)) {

            // A true result from LoginUtils.isContains rejects the password before the match
            // check, and neither field is cleared here.
            if (LoginUtils.isContains(password)) {
                LoginUtils.showDialog(ModifyPasswordActivity.this,
                        ModifyPasswordActivity.this.getString(R.string.illegal_password));
            } else {
                if (!password.equals(passwordAgain)) {
                    LoginUtils.showDialog(ModifyPasswordActivity.this,
                            ModifyPasswordActivity.this.getString(R.string.signup_password_different));
                    // Only the confirmation is cleared on a mismatch, so the user retypes it
                    // against the kept first entry.
                    edit_new_password_again.setText("");

                } else {
                    if (LoginUtils.isNetworkAvailable(ModifyPasswordActivity.this)) {
                        dialog.show();
                        // The token/password pair goes through LoginUtils.backData, and the result
                        // is sent as the data query parameter together with the app id.
                        String userInfo = "token=" + token + "&password=" + password;
                        String data = LoginUtils.backData(userInfo);
                        String url = String.format("https://c.passport-service.example/passport/update?app=%s&format=json&data=%s", appId, data);
                        final HtLoginManager htLoginManager = HtLoginManager.getInstance();
                        NetWorkUtils.getResult(url, new NetWorkUtils.CallbackResult() {
                            @Override
                            public void onSuccess(LoginResultBean loginBean) {
                                // onDestroy sets dialog to null, so a response arriving after the
                                // screen closed is dropped instead of touching released views.
                                if (dialog == null) return; // the screen was closed meanwhile
                                if (loginBean != null) {
                                    dialog.dismiss();
                                    // Result codes: 0 is success, and 40106 and 1 show specific
                                    // tips; any other code only dismisses the dialog and shows no
                                    // message.
                                    if (loginBean.getCode() == 0) {
                                        Log.e(TAG, "success");
                                        //修改密码成功
                                        loginBean.setCode(2);
                                        // The code is rewritten from 0 to 2 before the bean is
                                        // handed to the host's login listener, so the listener
                                        // sees 2 for a completed password change.
                                        htLoginManager.getLoginListener().onSuccess(loginBean);
                                        // clear() removes every entry in the login preferences,
                                        // including loginToken, so no token remains stored after
                                        // the change; apply() writes in the background.
                                        editor.clear();
                                        editor.apply();
                                        Toast.makeText(ModifyPasswordActivity.this, getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else if (loginBean.getCode() == 40106) {
                                        LoginUtils.showDialog(ModifyPasswordActivity.this,
                                                ModifyPasswordActivity.this.getString(R.string.user_exist_tip));
                                    } else if (loginBean.getCode() == 1) {
                                        // For code 1, the server's message text decides the tip:
                                        // exactly "new password error" maps to the same-password
                                        // message, and anything else maps to the generic failure
                                        // text.
                                        if (loginBean.getMsg().equals("new password error")) {
                                            LoginUtils.showDialog(ModifyPasswordActivity.this,
                                                    ModifyPasswordActivity.this.getString(R.string.same_password));
                                        }else {
                                            LoginUtils.showDialog(ModifyPasswordActivity.this,
                                                    ModifyPasswordActivity.this.getString(R.string.signup_fail));
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                // Logged before the null check, so errors are recorded even when
                                // the screen is already gone.
                                Log.e(TAG, "error" + throwable.getMessage());
                                if (dialog == null) return; // the screen was closed meanwhile
                                dialog.dismiss();
                                LoginUtils.showDialog(ModifyPasswordActivity.this,
                                        ModifyPasswordActivity.this.getString(R.string.network));
                                // Network failures are forwarded to the host listener as well as
                                // shown locally.
                                htLoginManager.getLoginListener().onError(throwable, b);
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException e) {
                                // Cancel and finish are forwarded without the dialog check, so
                                // they reach the listener even after the screen is destroyed.
                                Log.e(TAG, "cancel" + e.getMessage());
                                htLoginManager.getLoginListener().onCancelled(e);
                            }

                            @Override
                            public void onFinished() {
                                Log.e(TAG, "finish");
                                htLoginManager.getLoginListener().onFinished();
                            }
                        });
                    } else {
                        // Offline path: no request is sent and the network tip is shown; no field
                        // is cleared.
                        dialog.dismiss();
                        LoginUtils.showDialog(ModifyPasswordActivity.this,
                                ModifyPasswordActivity.this.getString(R.string.network));
                    }
                }
            }
        } else {
            LoginUtils.showDialog(ModifyPasswordActivity.this,
                    ModifyPasswordActivity.this.getString(R.string.illegal_pwd_tip));
            edit_new_password.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        //内存回收
        releaseMemory();
        super.onDestroy();
    }

    private void releaseMemory() {
        // Swapping in an empty layout detaches the inflated view tree before the references below
        // are dropped and LoginUtils.gc is called.
        setContentView(R.layout.view_null);
        back = null;
        edit_new_password = null;
        edit_new_password_again = null;
        btn_modify = null;
        dialog = null;
        appId = "";
        token = "";
        sharedPreferences = null;
        sharedPreferencesForApp = null;
        editor = null;
        password = "";
        btn_finish = null;

        LoginUtils.gc();
    }

}
