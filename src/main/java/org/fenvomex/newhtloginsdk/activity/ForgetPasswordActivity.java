/*
 * Sends a password-reset request for an email address the user types, after checking that it is
 * non-empty, looks like an email and that the network is up. The app id is read from shared
 * preferences at creation and sent with the email. The loading dialog stays up for the request and
 * is cleared in releaseMemory on destroy. The network callbacks return early once it is null.
 */
package org.fenvomex.newhtloginsdk.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.fenvomex.newhtloginsdk.R;
import org.fenvomex.newhtloginsdk.bean.LoginResultBean;
import org.fenvomex.newhtloginsdk.customview.LoadingDialog;
import org.fenvomex.newhtloginsdk.utils.HtLoginSdk;
import org.fenvomex.newhtloginsdk.utils.LoginUtils;
import org.fenvomex.newhtloginsdk.utils.NetWorkUtils;
import org.xutils.common.Callback;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ForgetPasswordActivity";

    private LinearLayout back;
    private EditText edit_email;
    private Button btn_reset;
    private LoadingDialog dialog;
    /**
     * Stays null if no app id was saved, and is then written into the request as the text null.
     */
    private String appId;

    private SharedPreferences sharedPreferencesForApp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        back = findViewById(R.id.forget_password_back);
        edit_email = findViewById(R.id.forget_password_edit);
        btn_reset = findViewById(R.id.forget_password_reset);

        back.setOnClickListener(this);
        btn_reset.setOnClickListener(this);

        dialog = new LoadingDialog(this);
        dialog.setCancelable(false);

        sharedPreferencesForApp = HtLoginSdk.getInstance().getSharedPreferencesForAppId(ForgetPasswordActivity.this);
        if (!sharedPreferencesForApp.getString("appId", "").equals("")) {
            appId = sharedPreferencesForApp.getString("appId", "");
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forget_password_back) {
            finish();
        } else if (v.getId() == R.id.forget_password_reset) {
            String email = edit_email.getText().toString();
            // Checks run in order: empty, then email format, then network. Each failure ends in
            // its own dialog without sending anything.
            if (TextUtils.isEmpty(email)) {
                LoginUtils.showDialog(this, getString(R.string.empty_email));

            } else {
                if (!LoginUtils.isEmail(email)) {
                    LoginUtils.showDialog(this, getString(R.string.illegal_uname_tip));
                } else {
                    if (LoginUtils.isNetworkAvailable(this)) {
                        dialog.show();
                        // Example: app id A gives find?app=A&username= followed by the email
                        // exactly as typed.
                        String address = String.format("https://login.example/passport/find?app=%s&username=%s", appId, email);
                        NetWorkUtils.getResult(address, new NetWorkUtils.CallbackResult() {
                            @Override
                            public void onSuccess(LoginResultBean loginBean) {
                                if (dialog == null) return; // the screen was closed meanwhile
                                // The dialog is dismissed before the null check, so an empty
                                // response still closes it but shows nothing.
                                dialog.dismiss();
                                if (loginBean != null) {
                                    if (loginBean.getCode() == 0) {
                                        Log.e(TAG, "success");
                                        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.forget_password_tip), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else if (loginBean.getCode() == 1
                                            && loginBean.getMsg().equals("no such user")
                                            ) {
                                        LoginUtils.showDialog(ForgetPasswordActivity.this, getString(R.string.not_suginup));
                                    } else {
                                        LoginUtils.showDialog(ForgetPasswordActivity.this, getString(R.string.signup_fail));
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                Log.e(TAG, "error" + throwable.getMessage());
                                if (dialog == null) return; // the screen was closed meanwhile
                                dialog.dismiss();
                                LoginUtils.showDialog(ForgetPasswordActivity.this, getString(R.string.network));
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

                    } else {
                        LoginUtils.showDialog(this, getString(R.string.network));
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        releaseMemory();
        super.onDestroy();
    }

    private void releaseMemory() {
        // Swaps in an empty layout before dropping the view references; the null dialog is what
        // the pending callbacks check.
        setContentView(R.layout.view_null);

        edit_email = null;
        btn_reset = null;
        dialog = null;

        appId = "";

        sharedPreferencesForApp = null;

        LoginUtils.gc();
    }
}
