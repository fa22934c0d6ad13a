/*
 * Tests the forgotten-password screen, reached through the account login screen's link. A
 * registered email gets a reset mail, and the screen then finishes with a toast. Empty, malformed
 * and unknown addresses are each refused with their own dialog text, and closing the screen while
 * a reset is running must not throw.
 */
package org.fenvomex.newhtloginsdk;

import android.content.Intent;
import android.widget.EditText;

import org.fenvomex.newhtloginsdk.activity.AccountLoginActivity;
import org.fenvomex.newhtloginsdk.activity.ForgetPasswordActivity;
import org.fenvomex.newhtloginsdk.utils.LoginUtils;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPasswordTest extends SdkTestCase {

    /**
     * Clicks the link on the account login screen and opens the intent that click started, so the
     * screen gets the same extras it would get in the app.
     */
    private ForgetPasswordActivity open() {
        AccountLoginActivity from = open(AccountLoginActivity.class);
        from.findViewById(R.id.account_login_forgetpassword).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open(ForgetPasswordActivity.class, intent);
    }

    /**
     * Types the address, clicks reset and returns the text of the dialog the click leads to.
     */
    private static String reset(ForgetPasswordActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.forget_password_edit)).setText(email);
        return dialogAfterClick(activity.findViewById(R.id.forget_password_reset));
    }

    @Test
    public void knownEmailGetsAResetMail() throws Exception {
        String email = "f" + System.nanoTime() % 1000000000 + "@m.example";
        call("https://c.passport-service.example/passport/regist?data=" + LoginUtils.backData("username=" + email + "&password=secret1"));
        ForgetPasswordActivity activity = open();
        ((EditText) activity.findViewById(R.id.forget_password_edit)).setText(email);
        activity.findViewById(R.id.forget_password_reset).performClick();
        // The reset completes asynchronously, so the test waits for the screen to finish. At that
        // point the latest toast must be the reset tip.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.forget_password_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyBadAndUnknownEmailsAreRefused() {
        ForgetPasswordActivity activity = open();
        // Three cases, in order: an empty field, an address without an @ sign, and a well-formed
        // address no account uses. None of them may finish the screen.
        assertEquals(activity.getString(R.string.empty_email), reset(activity, ""));
        assertEquals(activity.getString(R.string.illegal_uname_tip), reset(activity, "nobody.m.example"));
        assertEquals(activity.getString(R.string.not_suginup), reset(activity, "nobody" + System.nanoTime() + "@m.example"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closingTheScreenDuringTheResetDoesNotCrash() {
        // Started through a controller, so the test can close the screen while the reset request
        // is still pending.
        ActivityController<ForgetPasswordActivity> c = start(ForgetPasswordActivity.class);
        ((EditText) c.get().findViewById(R.id.forget_password_edit)).setText("nobody@m.example");
        c.get().findViewById(R.id.forget_password_reset).performClick();
        close(c);
    }
}
