/*
 * Tests the account login screen. Each test first registers a fresh address through a regist
 * request, then opens the screen with an isFast flag and drives its fields and login button.
 * Successful logins are checked through the recorded logins, the stored preferences and the
 * started services. Invalid input and server refusals are checked by the dialog text shown, with
 * nothing recorded and the screen left open.
 */
package org.fenvomex.newhtloginsdk;

import android.content.Intent;
import android.widget.EditText;

import org.fenvomex.newhtloginsdk.activity.AccountLoginActivity;
import org.fenvomex.newhtloginsdk.server.FloatMenuService;
import org.fenvomex.newhtloginsdk.server.RegistrationIntentService;
import org.fenvomex.newhtloginsdk.utils.LoginUtils;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountLoginTest extends SdkTestCase {

    /**
     * nanoTime modulo 10^9 gives up to nine digits, so the address differs from run to run.
     */
    private final String email = "p" + System.nanoTime() % 1000000000 + "@m.example";

    private AccountLoginActivity open(boolean isFast) throws Exception {
        // The credentials go in the data parameter as URL-safe Base64 of a form-encoded string,
        // the same encoding the SDK uses.
        call("https://c.passport-service.example/passport/regist?data=" + LoginUtils.backData("username=" + email + "&password=secret1"));
        Intent intent = new Intent(app, AccountLoginActivity.class).putExtra("isFast", isFast);
        return open(AccountLoginActivity.class, intent);
    }

    private static void type(AccountLoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.account_login_edit_account)).setText(account);
        ((EditText) activity.findViewById(R.id.account_login_edit_password)).setText(password);
    }

    private static String login(AccountLoginActivity activity, String account, String password) {
        type(activity, account, password);
        // The tests compare this result with tip strings, so it stands for the message shown after
        // the click.
        return dialogAfterClick(activity.findViewById(R.id.account_login_button_login));
    }

    @Test
    public void emailLoginFromFastLogin() throws Exception {
        AccountLoginActivity activity = open(true);
        type(activity, email, "secret1");
        activity.findViewById(R.id.account_login_button_login).performClick();
        waitForLogin();

        // From fast login a correct login reports code 0, stores login type 104 with the name,
        // password and account flag, and starts the float menu service and then push registration.
        assertEquals(0, logins.get(0).getCode());
        assertEquals(104, prefs().getInt("loginType", 0));
        assertEquals(email, prefs().getString("loginName", ""));
        assertEquals("secret1", prefs().getString("loginPassword", ""));
        assertTrue(prefs().getBoolean("loginAccount", false));
        assertEquals(Arrays.asList(FloatMenuService.class.getName(), RegistrationIntentService.class.getName()), startedServices());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailLoginWhenSwitchingAccountReportsCode3() throws Exception {
        AccountLoginActivity activity = open(false);
        type(activity, email, "secret1");
        activity.findViewById(R.id.account_login_button_login).performClick();
        waitForLogin();

        // The same login with isFast false reports code 3 instead, still stores the login type,
        // and starts no services.
        assertEquals(3, logins.get(0).getCode());
        assertEquals(104, prefs().getInt("loginType", 0));
        assertTrue(startedServices().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checksShowTheirDialogsAndSendNothing() throws Exception {
        AccountLoginActivity a = open(true);
        assertEquals(a.getString(R.string.null_email_or_password_tip), login(a, email, ""));
        assertEquals(a.getString(R.string.illegal_uname_tip), login(a, "player.mail.example", "secret1"));
        // Address length checks: a 5-character and a 39-character address both fail, while the
        // generated one passes.
        assertEquals(a.getString(R.string.illegal_length_tip), login(a, "a@b.c", "secret1"));
        assertEquals(a.getString(R.string.illegal_length_tip), login(a, "abcdefghijklmnopqrstuvwxyz@mail.example", "secret1"));
        // Passwords of 5 and 17 characters are rejected, while the 7-character "secret1" passes.
        assertEquals(a.getString(R.string.illegal_pwd_tip), login(a, email, "12345"));
        assertEquals(a.getString(R.string.illegal_pwd_tip), login(a, email, "12345678901234567"));
        assertEquals(a.getString(R.string.illegal_password), login(a, email, "secret 1"));
        assertEquals(a.getString(R.string.illegal_password), login(a, email, "secrét12"));
        assertTrue(logins.isEmpty() && !a.isFinishing());
    }

    @Test
    public void serverRefusalsShowTheirDialogs() throws Exception {
        AccountLoginActivity a = open(true);
        // An unregistered address and a wrong password are each refused by the server with a
        // dialog of their own.
        assertEquals(a.getString(R.string.not_suginup), login(a, "nobody" + email, "secret1"));
        assertEquals(a.getString(R.string.error_password), login(a, email, "secret2"));
        assertTrue(logins.isEmpty() && !a.isFinishing());
    }
}
