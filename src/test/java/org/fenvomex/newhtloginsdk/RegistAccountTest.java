package org.fenvomex.newhtloginsdk;

import android.content.Intent;
import android.widget.EditText;

import org.fenvomex.newhtloginsdk.activity.AccountLoginActivity;
import org.fenvomex.newhtloginsdk.activity.RegistAccountActivity;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistAccountTest extends SdkTestCase {

    private final String email = "r" + System.nanoTime() % 1000000000 + "@m.example";

    /** Opens registration the way the account login screen does. */
    private RegistAccountActivity open(boolean isFast) {
        Intent login = new Intent(app, AccountLoginActivity.class).putExtra("isFast", isFast);
        AccountLoginActivity from = open(AccountLoginActivity.class, login);
        from.findViewById(R.id.account_login_button_regist).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(RegistAccountActivity.class.getName(), intent.getComponent().getClassName());
        return open(RegistAccountActivity.class, intent);
    }

    private static void type(RegistAccountActivity activity, String account, String password, String again) {
        ((EditText) activity.findViewById(R.id.regist_account_edit_account)).setText(account);
        ((EditText) activity.findViewById(R.id.regist_account_edit_password)).setText(password);
        ((EditText) activity.findViewById(R.id.regist_account_edit_password_again)).setText(again);
    }

    @Test
    public void newEmailRegistersAndLogsIn() {
        RegistAccountActivity activity = open(true);
        type(activity, email, "secret1", "secret1");
        activity.findViewById(R.id.regist_account_button_regist).performClick();
        waitForLogin();

        assertEquals(0, logins.get(0).getCode());
        assertEquals(email, logins.get(0).getData().getBind().getEmail().getAuth_id());
        assertEquals(104, prefs().getInt("loginType", 0));
        assertEquals(email, prefs().getString("loginName", ""));
        assertEquals(2, startedServices().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void takenEmailAndDifferentPasswordsAreRefused() {
        RegistAccountActivity activity = open(false);
        type(activity, email, "secret1", "secret2");
        assertEquals(activity.getString(R.string.signup_password_different), dialogAfterClick(activity.findViewById(R.id.regist_account_button_regist)));
        type(activity, email, "secret1", "secret1");
        activity.findViewById(R.id.regist_account_button_regist).performClick();
        waitForLogin();
        assertEquals(3, logins.get(0).getCode());

        activity = open(false);
        type(activity, email, "secret1", "secret1");
        assertEquals(activity.getString(R.string.user_exist_tip), dialogAfterClick(activity.findViewById(R.id.regist_account_button_regist)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backReturnsToAccountLogin() {
        RegistAccountActivity activity = open(false);
        activity.findViewById(R.id.regist_account_back).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.getBooleanExtra("isFast", true));
        assertTrue(activity.isFinishing());
    }
}
