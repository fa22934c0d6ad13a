/*
 * Tests the change-password screen for a freshly registered email account. loggedIn registers the
 * account, logs in through the account login screen, clears the results and starts the change
 * screen. Tests then fill both new-password fields and press the button. A successful change must
 * report code 2, leave no saved preference and make the new password work on the server.
 * Mismatched, five-digit, space-containing and unchanged passwords each get their own dialog.
 */
package org.fenvomex.newhtloginsdk;

import android.widget.EditText;

import org.fenvomex.newhtloginsdk.activity.AccountLoginActivity;
import org.fenvomex.newhtloginsdk.activity.ModifyPasswordActivity;
import org.fenvomex.newhtloginsdk.utils.LoginUtils;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ModifyPasswordTest extends SdkTestCase {

    /**
     * JUnit creates a new instance for each test method, so every test registers its own address.
     */
    private final String email = "m" + System.nanoTime() % 1000000000 + "@m.example";

    /** Logs in with the account login screen, then opens the change-password screen. */
    private ActivityController<ModifyPasswordActivity> loggedIn() throws Exception {
        // The account is registered first, so the account login below has something to log into.
        call("https://c.passport-service.example/passport/regist?data=" + LoginUtils.backData("username=" + email + "&password=secret1"));
        AccountLoginActivity login = open(AccountLoginActivity.class);
        ((EditText) login.findViewById(R.id.account_login_edit_account)).setText(email);
        ((EditText) login.findViewById(R.id.account_login_edit_password)).setText("secret1");
        login.findViewById(R.id.account_login_button_login).performClick();
        waitForLogin();
        // Cleared so that the password change's result is the first entry the tests read.
        logins.clear();
        // Returned as a controller, so a test can close the screen while a request is running.
        return start(ModifyPasswordActivity.class);
    }

    private static void type(ModifyPasswordActivity activity, String password, String again) {
        ((EditText) activity.findViewById(R.id.modify_password_edit_new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.modify_password_edit_new_password_again)).setText(again);
    }

    @Test
    public void newPasswordIsSetAndTheListenerSeesCode2() throws Exception {
        ModifyPasswordActivity activity = loggedIn().get();
        type(activity, "secret2", "secret2");
        activity.findViewById(R.id.modify_password_button_modify).performClick();
        waitForLogin();

        assertEquals(2, logins.get(0).getCode());
        // After a successful change no preference at all may remain, and the screen must finish.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(activity.isFinishing());
        // Logging in with the new password straight on the server must answer code 0.
        String answer = call("https://c.passport-service.example/passport/login?data=" + LoginUtils.backData("username=" + email + "&password=secret2"));
        assertTrue(answer, answer.contains("\"code\":0"));
    }

    @Test
    public void samePasswordAndBadInputAreRefused() throws Exception {
        ModifyPasswordActivity a = loggedIn().get();
        // The bad pairs are tried one after another on the same screen: two different passwords,
        // five digits, a password with a space, and the current password again.
        type(a, "secret2", "secret3");
        assertEquals(a.getString(R.string.signup_password_different), dialogAfterClick(a.findViewById(R.id.modify_password_button_modify)));
        type(a, "12345", "12345");
        assertEquals(a.getString(R.string.illegal_pwd_tip), dialogAfterClick(a.findViewById(R.id.modify_password_button_modify)));
        type(a, "secret 2", "secret 2");
        assertEquals(a.getString(R.string.illegal_password), dialogAfterClick(a.findViewById(R.id.modify_password_button_modify)));
        type(a, "secret1", "secret1");
        assertEquals(a.getString(R.string.same_password), dialogAfterClick(a.findViewById(R.id.modify_password_button_modify)));
        // None of the refused attempts may produce a result or close the screen.
        assertTrue(logins.isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void closingTheScreenDuringTheChangeDoesNotCrash() throws Exception {
        ActivityController<ModifyPasswordActivity> c = loggedIn();
        type(c.get(), "secret2", "secret2");
        c.get().findViewById(R.id.modify_password_button_modify).performClick();
        close(c);
    }
}
