package org.fenvomex.newhtloginsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.fenvomex.newhtloginsdk.bean.LoginResultBean;
import org.fenvomex.newhtloginsdk.utils.HtLoginManager;
import org.fenvomex.newhtloginsdk.utils.HtLoginSdk;
import org.fenvomex.newhtloginsdk.utils.NetWorkUtils;
import org.fenvomex.passportserver.PassportServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xutils.common.Callback;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start for each test: the stand-in passport server runs, the SDK is
 * initialised with an app id, and a listener records what the SDK reports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    public static final String APP_ID = "1001";
    protected Application app;
    protected final List<LoginResultBean> logins = new ArrayList<>();
    protected final List<Throwable> errors = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startSdk() {
        PassportServer.start(Integer.getInteger("passport.port"));
        PassportServer.cleartext.clear();
        app = RuntimeEnvironment.getApplication();
        // the device: its id, and the permissions the user granted
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECEIVE_SMS);
        HtLoginSdk.getInstance().init(app, APP_ID);
        HtLoginManager.getInstance().setLoginListener(new NetWorkUtils.CallbackResult() {
            @Override
            public void onSuccess(LoginResultBean loginBean) {
                logins.add(loginBean);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                errors.add(throwable);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** Closes the screens a test opened, as the system would: they listen to the Facebook SDK and the image picker. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        assertEquals("credentials sent over plain HTTP", "[]", PassportServer.cleartext.toString());
    }

    /** Closes the screen as leaving or rotating does, with its requests still out, and lets their answers arrive. */
    protected void close(ActivityController<?> screen) {
        screens.remove(screen);
        screen.pause().stop().destroy();
        settle();
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(0, screen);
        return screen;
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    protected SharedPreferences prefs() {
        return HtLoginSdk.getInstance().getSharedPreferences(app);
    }

    /** Runs the main looper until the condition holds, while the SDK's requests are answered. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("timed out");
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for a second, so that answers on their way arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    protected void waitForLogin() {
        waitFor(() -> !logins.isEmpty());
    }

    /** Clicks the view and returns the message of the dialog that LoginUtils.showDialog opens. */
    protected static String dialogAfterClick(View view) {
        ShadowAlertDialog.reset();
        view.performClick();
        return waitForDialog();
    }

    /** Waits for the dialog that LoginUtils.showDialog opens, and returns its message. */
    protected static String waitForDialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /** The SDK's services started so far (the Facebook SDK's own requests left out). */
    protected List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null) {
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }

    /** A request of the test's own to the stand-in server (through the proxy settings). */
    protected static String call(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
