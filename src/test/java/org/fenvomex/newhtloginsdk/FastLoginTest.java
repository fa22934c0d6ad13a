/*
 * Drives the fast login screen with Robolectric against the passport server: a first guest login,
 * the permission request that comes before it, and later visits where a saved guest or email login
 * is reused. Each test opens the activity, presses the login button, waits until the shared logins
 * list holds a result, and then checks the result bean, the saved preferences and whether the
 * screen finished. The saved-login tests first fill the preferences, either through an earlier
 * login in the same test or by writing them directly.
 */
package org.fenvomex.newhtloginsdk;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.fenvomex.newhtloginsdk.activity.FastLoginActivity;
import org.fenvomex.newhtloginsdk.bean.LoginResultBean;
import org.fenvomex.newhtloginsdk.server.FloatMenuService;
import org.fenvomex.newhtloginsdk.server.RegistrationIntentService;
import org.fenvomex.newhtloginsdk.utils.LoginUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FastLoginTest extends SdkTestCase {

    private FastLoginActivity open() {
        return open(FastLoginActivity.class);
    }

    @Test
    public void guestLoginWithNoSavedLogin() {
        FastLoginActivity activity = open();
        activity.findViewById(R.id.fast_login_button_login).performClick();
        waitForLogin();

        // The first entry is this click's result. A guest login must succeed with code 0 and carry
        // both a uid and a token.
        LoginResultBean bean = logins.get(0);
        assertEquals(0, bean.getCode());
        assertNotNull(bean.getData().getUid());
        assertNotNull(bean.getData().getToken());
        // The guest account is bound to the device's ANDROID_ID, which is also saved as the login
        // name. The saved type for this guest case must be 101, and the saved token must match the
        // one returned.
        String deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(deviceId, bean.getData().getBind().getDevice().getAuth_id());
        assertEquals(101, prefs().getInt("loginType", 0));
        assertEquals(deviceId, prefs().getString("loginName", ""));
        assertEquals(bean.getData().getToken(), prefs().getString("loginToken", ""));
        // After a successful login these two services must be started in exactly this order, and
        // the screen must finish.
        assertEquals(Arrays.asList(FloatMenuService.class.getName(), RegistrationIntentService.class.getName()), startedServices());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPermissionStillDeniedIsAskedForBeforeTheLogin() {
        // With RECEIVE_SMS denied, the click must lead to a permission request with request code 1
        // that includes it.
        shadowOf(app).denyPermissions(Manifest.permission.RECEIVE_SMS);
        FastLoginActivity activity = open();
        activity.findViewById(R.id.fast_login_button_login).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECEIVE_SMS));
    }

    @Test
    public void savedGuestLoginEntersTheGameAgain() {
        // The first guest login fills the preferences. Clearing logins afterwards lets the second
        // visit's result be read at index 0 again.
        open().findViewById(R.id.fast_login_button_login).performClick();
        waitForLogin();
        String uid = logins.get(0).getData().getUid();
        logins.clear();

        FastLoginActivity activity = open();
        Button login = activity.findViewById(R.id.fast_login_button_login);
        // With a saved guest login, the button reads as entering the game and the account label
        // shows the saved device name.
        assertEquals(activity.getString(R.string.enter_the_game), login.getText().toString());
        assertEquals(prefs().getString("loginDeviceName", ""), ((TextView) activity.findViewById(R.id.fast_login_account_text)).getText().toString());
        login.performClick();
        waitForLogin();
        // The same uid shows that the saved guest login was reused and no new account was made.
        assertEquals(uid, logins.get(0).getData().getUid());
        assertEquals(101, prefs().getInt("loginType", 0));
    }

    @Test
    public void savedAccountLoginEntersTheGameAgainAndAWrongPasswordIsRefused() throws Exception {
        String email = "q" + System.nanoTime() % 1000000000 + "@m.example";
        // The account is registered straight on the server. The preferences are then written as if
        // an email login of type 104 had been saved earlier, so the screen starts from a saved
        // account.
        call("https://c.passport-service.example/passport/regist?data=" + LoginUtils.backData("username=" + email + "&password=secret1"));
        prefs().edit().putInt("loginType", 104).putString("loginName", email).putString("loginPassword", "secret1").apply();

        FastLoginActivity activity = open();
        assertEquals(email, ((TextView) activity.findViewById(R.id.fast_login_account_text)).getText().toString());
        activity.findViewById(R.id.fast_login_button_login).performClick();
        waitForLogin();
        assertEquals(0, logins.get(0).getCode());
        assertEquals(email, logins.get(0).getData().getBind().getEmail().getAuth_id());
        assertEquals(104, prefs().getInt("loginType", 0));
        assertTrue(activity.isFinishing());

        // Changing only the saved password makes the same account fail. The screen must show the
        // login-failed tip and stay open.
        prefs().edit().putString("loginPassword", "wrong11").apply();
        activity = open();
        assertEquals(activity.getString(R.string.login_field_tip), dialogAfterClick(activity.findViewById(R.id.fast_login_button_login)));
        assertTrue(!activity.isFinishing());
    }
}
