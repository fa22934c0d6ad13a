/*
 * Checks that the login screens pass Facebook, Google and Account Kit sign-ins on to the passport
 * server and save the result under the right provider. Each test plays the provider's side through
 * static hooks: it sets the Facebook token and profile, or calls Auth.completeSignIn or
 * AccountKit.completePhoneLogin. It then answers or resumes the screen and reads the login result
 * and the saved preferences. Fast login reports code 0 and the switch-account screen reports code
 * 3, while the bind screen keeps the existing saved login and only marks the provider as bound.
 * The @Before method signs out of all three providers, since a sign-in left over from one test
 * would otherwise be picked up on the next screen's resume.
 */
package org.fenvomex.newhtloginsdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;

import org.fenvomex.newhtloginsdk.activity.AccountLoginActivity;
import org.fenvomex.newhtloginsdk.activity.BindOtherAccountActivity;
import org.fenvomex.newhtloginsdk.activity.FastLoginActivity;
import org.fenvomex.newhtloginsdk.activity.OtherAccountActivity;
import org.fenvomex.newhtloginsdk.bean.LoginResultBean;
import org.fenvomex.newhtloginsdk.utils.LoginUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Facebook, Google and Account Kit: logging in, switching account and binding. */
public class ProvidersTest extends SdkTestCase {

    @Before
    public void signedOutEverywhere() {
        Auth.GoogleSignInApi.signOut(null);
        AccountKit.logOut();
        LoginManager.getInstance().logOut();
    }

    @Test
    public void facebookLoginFromFastLogin() {
        ActivityController<FastLoginActivity> c = start(FastLoginActivity.class);
        // Type 102 and the profile name Fay are expected, with the Facebook id in the password
        // slot. The token and the id are also saved under their own keys.
        String id = pressFacebookAndAnswer(c.get(), R.id.fast_login_facebook_login);
        waitForLogin();
        assertEquals(0, logins.get(0).getCode());
        assertSaved(102, "Fay", id);
        assertEquals("fb-" + id, prefs().getString("loginFacebookToken", ""));
        assertEquals(id, prefs().getString("loginFacebookId", ""));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void googleLoginFromFastLogin() {
        ActivityController<FastLoginActivity> c = start(FastLoginActivity.class);
        ShadowActivity a = shadowOf(c.get());
        c.get().findViewById(R.id.fast_login_google_login).performClick();
        // Google sign-in is started for a result with request code 9001. A cancelled answer must
        // not raise any dialog.
        Intent signIn = started(c.get(), 9001);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        a.receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());
        String id = UUID.randomUUID().toString();
        // The result arrives while the screen is paused, and the resume that follows runs the
        // screen's resume logic as well.
        c.pause(); // Google's screen is in front
        a.receiveResult(signIn, Activity.RESULT_OK, Auth.completeSignIn(id, "Gus", "g-" + id));
        c.resume();
        waitForLogin();
        // settle gives a second, late login time to arrive. The size check then shows that the
        // answer and the resume together logged in only once.
        settle();
        assertSaved(103, "Gus", id);
        assertEquals("g-" + id, prefs().getString("loginGoogleToken", ""));
        assertEquals(id, prefs().getString("loginGoogleId", ""));
        assertEquals(1, logins.size());
    }

    @Test
    public void googleSilentSignInOnResumeLogsInOnceAndSignsOut() {
        String id = UUID.randomUUID().toString();
        // A sign-in completed before the screen starts must be found on resume without any click.
        // After that login, the silent sign-in must no longer succeed.
        Auth.completeSignIn(id, "Gia", "g-" + id);
        ActivityController<FastLoginActivity> c = start(FastLoginActivity.class);
        waitForLogin();
        assertSaved(103, "Gia", id);
        assertFalse(Auth.GoogleSignInApi.silentSignIn(null).get().isSuccess());
    }

    @Test
    public void accountKitLoginFromFastLogin() throws Exception {
        ActivityController<FastLoginActivity> c = start(FastLoginActivity.class);
        assertNull(ShadowDialog.getLatestDialog()); // no account yet: the resume only logged the error
        c.get().findViewById(R.id.fast_login_account_kit_login).performClick();
        Intent kit = started(c.get(), 99);
        assertEquals(AccountKitActivity.class.getName(), kit.getComponent().getClassName());
        // The Account Kit intent must carry a phone login, token response configuration with the
        // app's theme. The two configurations are compared by their serialized bytes.
        AccountKitConfiguration expected = new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE,
                AccountKitActivity.ResponseType.TOKEN).setTheme(R.style.AppLoginTheme_Bicycle1).build();
        assertArrayEquals(bytes(expected), bytes(kit.getSerializableExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION)));
        String id = UUID.randomUUID().toString();
        // The phone login is completed as if on the Account Kit screen. Pausing and resuming lets
        // the fast login screen pick it up.
        AccountKit.completePhoneLogin(id, "+15550100");
        c.pause().resume();
        waitForLogin();
        assertSaved(105, "+15550100", id);
        // The saved token must be the current Account Kit access token, and the saved id must be
        // the phone login's id.
        assertEquals(AccountKit.getCurrentAccessToken().getToken(), prefs().getString("loginAccountKitToken", ""));
        assertEquals(id, prefs().getString("loginAccountKitId", ""));
    }

    @Test
    public void switchAccountWithFacebook() {
        ActivityController<OtherAccountActivity> c = start(OtherAccountActivity.class);
        String id = pressFacebookAndAnswer(c.get(), R.id.other_account_button_facebook);
        waitForLogin();
        // The switch-account screen reports code 3 instead of 0 but saves the same Facebook
        // values.
        assertEquals(3, logins.get(0).getCode());
        assertTrue(c.get().isFinishing());
        assertSaved(102, "Fay", id);
    }

    @Test
    public void switchAccountWithGoogleLogsInOnce() {
        ActivityController<OtherAccountActivity> c = start(OtherAccountActivity.class);
        c.get().findViewById(R.id.other_account_button_googel).performClick();
        Intent signIn = started(c.get(), 9001);
        String id = UUID.randomUUID().toString();
        c.pause();
        shadowOf(c.get()).receiveResult(signIn, Activity.RESULT_OK, Auth.completeSignIn(id, "Gil", "g-" + id));
        c.resume();
        waitForLogin();
        settle();
        // As with fast login, one Google answer must produce exactly one login.
        assertEquals(1, logins.size());
        assertSaved(103, "Gil", id);
    }

    @Test
    public void switchAccountWithEmailReportsCode3() throws Exception {
        String mail = UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        // The account is registered straight on the server. The email button must then open
        // account login with isFast false and close the switch screen.
        request("regist", "username=" + mail + "&password=secret1");
        OtherAccountActivity other = open(OtherAccountActivity.class);
        other.findViewById(R.id.other_account_button_account).performClick();
        Intent i = shadowOf(other).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), i.getComponent().getClassName());
        assertFalse(i.getBooleanExtra("isFast", true));
        assertTrue(other.isFinishing());
        AccountLoginActivity login = open(AccountLoginActivity.class, i);
        ((EditText) login.findViewById(R.id.account_login_edit_account)).setText(mail);
        ((EditText) login.findViewById(R.id.account_login_edit_password)).setText("secret1");
        login.findViewById(R.id.account_login_button_login).performClick();
        waitForLogin();
        // A login from an account screen started by the switch screen reports code 3 too.
        assertEquals(3, logins.get(0).getCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void silentLoginsOnResumeAreSavedUnderTheirProviderNotTheLastButton() {
        ActivityController<OtherAccountActivity> c = start(OtherAccountActivity.class);
        c.get().findViewById(R.id.other_account_button_googel).performClick();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started(c.get(), 9001).getAction());
        c.get().findViewById(R.id.other_account_button_account_kit).performClick();
        assertEquals(AccountKitActivity.class.getName(), started(c.get(), 99).getComponent().getClassName());
        c.get().findViewById(R.id.other_account_button_facebook).performClick();
        String kit = UUID.randomUUID().toString();
        AccountKit.completePhoneLogin(kit, "+15550101");
        c.pause().resume();
        waitForLogin();
        assertEquals(3, logins.get(0).getCode());
        assertSaved(105, "+15550101", kit);

        AccountKit.logOut(); // as closing the first screen does
        c = start(OtherAccountActivity.class);
        c.get().findViewById(R.id.other_account_button_facebook).performClick();
        String google = UUID.randomUUID().toString();
        Auth.completeSignIn(google, "Gil", "g-" + google);
        c.pause().resume();
        // logins already holds the first result, so the test waits for the screen to finish and
        // reads the new result at index 1.
        waitFor(c.get()::isFinishing);
        assertEquals(3, logins.get(1).getCode());
        assertSaved(103, "Gil", google);
    }

    @Test
    public void bindFacebookToDeviceLogin() throws Exception {
        // A device account is made straight on the server and its token saved, so the bind screen
        // has a login to bind Facebook to.
        LoginResultBean.DataEntity device = request("login", "username=" + UUID.randomUUID() + "#device&name=phone");
        prefs().edit().putString("loginToken", device.getToken()).apply();
        ActivityController<BindOtherAccountActivity> c = start(BindOtherAccountActivity.class);
        String id = pressFacebookAndAnswer(c.get(), R.id.bind_other_bing_facebook);
        waitFor(c.get()::isFinishing);
        assertSaved(102, "Fay", id);
        assertTrue(prefs().getBoolean("loginFacebook", false));
        assertEquals(id, prefs().getString("loginFacebookId", ""));
        // Logging in on the server with the Facebook id must now return the device account's uid,
        // which shows the bind took place.
        assertEquals(device.getUid(), request("login", "username=" + id + "#facebook").getUid());
    }

    @Test
    public void bindGoogleToEmailLoginAndAccountKitBoundElsewhere() throws Exception {
        String mail = UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        String token = request("regist", "username=" + mail + "&password=secret1").getToken();
        // The preferences describe a logged-in email account of type 104. Binding Google must keep
        // that account as the saved login and only set the Google flag and id.
        prefs().edit().putString("loginToken", token).putBoolean("loginAccount", true)
                .putInt("loginType", 104).putString("loginName", mail).putString("loginPassword", "secret1").apply();
        ActivityController<BindOtherAccountActivity> c = start(BindOtherAccountActivity.class);
        c.get().findViewById(R.id.bind_other_bind_google).performClick();
        String google = UUID.randomUUID().toString();
        shadowOf(c.get()).receiveResult(started(c.get(), 9001), Activity.RESULT_OK, Auth.completeSignIn(google, "Gwen", "g"));
        waitFor(c.get()::isFinishing);
        assertSaved(104, mail, "secret1");
        assertTrue(prefs().getBoolean("loginGoogle", false));
        assertEquals(google, prefs().getString("loginGoogleId", ""));

        String kit = UUID.randomUUID().toString();
        request("login", "username=" + kit + "#accountkit"); // another account has this phone login
        c = start(BindOtherAccountActivity.class);
        c.get().findViewById(R.id.bind_other_bind_accountkit).performClick();
        assertEquals(AccountKitActivity.class.getName(), started(c.get(), 99).getComponent().getClassName());
        AccountKit.completePhoneLogin(kit, "+15550102");
        c.pause().resume();
        // Binding a phone login that another account already holds is refused with the
        // user_bind_field dialog. The screen stays open and no Account Kit flag is saved.
        assertEquals(app.getString(R.string.user_bind_field), waitForDialog());
        assertFalse(c.get().isFinishing());
        assertFalse(prefs().getBoolean("loginAccountKit", false));
    }

    @Test
    public void closingTheBindScreenDuringTheBindDoesNotCrash() throws Exception {
        prefs().edit().putString("loginToken", request("login", "username=" + UUID.randomUUID() + "#device").getToken()).apply();
        ActivityController<BindOtherAccountActivity> c = start(BindOtherAccountActivity.class);
        c.get().findViewById(R.id.bind_other_bind_google).performClick();
        // The screen is closed right after Google's answer, while the bind request can still be
        // running.
        shadowOf(c.get()).receiveResult(started(c.get(), 9001), Activity.RESULT_OK, Auth.completeSignIn(UUID.randomUUID().toString(), "Gwen", "g"));
        close(c);
    }

    /** Presses the Facebook button, checks the web login started, and plays Facebook's answer. */
    private String pressFacebookAndAnswer(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Facebook's login must start FacebookActivity with the library's login request code and
        // the web-only behaviour as its action.
        Intent web = started(activity, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
        assertEquals(FacebookActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(LoginBehavior.WEB_ONLY.name(), web.getAction());
        String id = UUID.randomUUID().toString();
        // The current token and profile are set the way a finished web login would leave them. The
        // token text is fb- followed by the id, and tests later check for it among the saved
        // values.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-" + id, FacebookSdk.getApplicationId(), id, null, null,
                AccessTokenSource.WEB_VIEW, null, null, null));
        Profile.setCurrentProfile(new Profile(id, null, null, null, "Fay", null));
        return id;
    }

    private static Intent started(Activity activity, int requestCode) {
        // Takes the next activity started for a result and checks its request code, so each call
        // uses up one start, in order.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /**
     * For the provider logins the password slot holds the provider id. For the email login it
     * holds the real password.
     */
    private void assertSaved(int type, String name, String password) {
        assertEquals(type, prefs().getInt("loginType", 0));
        assertEquals(name, prefs().getString("loginName", ""));
        assertEquals(password, prefs().getString("loginPassword", ""));
    }

    /** The test's own request to the passport server, e.g. an account made elsewhere. */
    private static LoginResultBean.DataEntity request(String path, String userInfo) throws Exception {
        // The user info is encoded with LoginUtils.backData into the data parameter. Only the data
        // part of the parsed answer is returned.
        String url = "https://c.passport-service.example/passport/" + path + "?data=" + LoginUtils.backData(userInfo);
        return JSON.parseObject(call(url), LoginResultBean.class).getData();
    }

    /**
     * Writes the object with Java serialization, so two objects count as equal here when their
     * bytes match.
     */
    private static byte[] bytes(Object o) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(b)) {
            out.writeObject(o);
        }
        return b.toByteArray();
    }
}
