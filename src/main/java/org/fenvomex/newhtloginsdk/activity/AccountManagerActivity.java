/*
 * Shows the saved login name and sends each button to another screen. Changing password or account
 * opens the target and closes this screen. Binding and online service open the target and keep
 * this screen below it. The finish button, and any other id, just closes it.
 */
package org.fenvomex.newhtloginsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.fenvomex.newhtloginsdk.R;
import org.fenvomex.newhtloginsdk.utils.HtLoginSdk;

/**
 * 说明：账号管理，悬浮按钮打开：修改密码、绑定账号、切换账号、在线客服
 */
public class AccountManagerActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        TextView account = findViewById(R.id.account_manager_account);
        // Reads "loginName" from the SDK's shared preferences; an empty string is shown when none
        // is saved.
        account.setText(HtLoginSdk.getInstance().getSharedPreferences(this).getString("loginName", ""));
        findViewById(R.id.account_manager_finish).setOnClickListener(this);
        findViewById(R.id.account_manager_modify_password).setOnClickListener(this);
        findViewById(R.id.account_manager_bind).setOnClickListener(this);
        findViewById(R.id.account_manager_change_account).setOnClickListener(this);
        findViewById(R.id.account_manager_online_service).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_manager_modify_password) {
            //修改密码和切换账号的返回键会重新打开账号管理
            startActivity(new Intent(this, ModifyPasswordActivity.class));
        } else if (id == R.id.account_manager_change_account) {
            startActivity(new Intent(this, OtherAccountActivity.class));
        } else if (id == R.id.account_manager_bind) {
            startActivity(new Intent(this, BindOtherAccountActivity.class));
            // Returning skips finish(), so pressing back from the bind or online service screens
            // lands here again.
            return;
        } else if (id == R.id.account_manager_online_service) {
            startActivity(new Intent(this, OnlineServiceActivity.class));
            return;
        }
        // Reached by the modify password, change account and finish buttons.
        finish();
    }
}
