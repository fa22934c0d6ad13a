/*
 * Tests what follows a guest login from the fast login screen: the floating menu that
 * FloatMenuService puts over the game, the account manager screens it leads to, and the push
 * registration service storing its token. Floating views are found through Robolectric's window
 * manager shadow by their overlay window type. Started activities are read from the shadows'
 * next-started queue.
 */
package org.fenvomex.newhtloginsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.fenvomex.newhtloginsdk.activity.AccountManagerActivity;
import org.fenvomex.newhtloginsdk.activity.BindOtherAccountActivity;
import org.fenvomex.newhtloginsdk.activity.FastLoginActivity;
import org.fenvomex.newhtloginsdk.activity.ModifyPasswordActivity;
import org.fenvomex.newhtloginsdk.activity.OnlineServiceActivity;
import org.fenvomex.newhtloginsdk.activity.OtherAccountActivity;
import org.fenvomex.newhtloginsdk.server.FloatMenuService;
import org.fenvomex.newhtloginsdk.server.RegistrationIntentService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AfterLoginTest extends SdkTestCase {

    /**
     * Guest login takes no typed input: one click on the fast login button, then waitForLogin.
     */
    private void guestLogin() {
        open(FastLoginActivity.class).findViewById(R.id.fast_login_button_login).performClick();
        waitForLogin();
    }

    /** The views shown over the game. */
    private List<View> floatingViews() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            // Only overlay windows count, so any other window the app adds is ignored.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private static String clickOpens(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // getNextStartedActivity takes the queued intent off the queue, so each call sees the
        // activity started by its own click.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void floatingMenuOpensTheAccountManager() {
        guestLogin();
        assertTrue(startedServices().contains(FloatMenuService.class.getName()));
        // Building and creating the service by hand runs its onCreate; the test then expects
        // exactly one overlay.
        ServiceController<FloatMenuService> service = Robolectric.buildService(FloatMenuService.class).create();
        assertEquals(1, floatingViews().size());

        // Clicking the overlay starts the account manager, and the test then opens that same
        // intent.
        floatingViews().get(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountManagerActivity.class.getName(), intent.getComponent().getClassName());
        AccountManagerActivity manager = open(AccountManagerActivity.class, intent);
        // The account line must show the login name that the guest login stored.
        assertEquals(prefs().getString("loginName", "?"),
                ((TextView) manager.findViewById(R.id.account_manager_account)).getText().toString());
        assertEquals(BindOtherAccountActivity.class.getName(), clickOpens(manager, R.id.account_manager_bind));
        assertEquals(OnlineServiceActivity.class.getName(), clickOpens(manager, R.id.account_manager_online_service));
        assertEquals(ModifyPasswordActivity.class.getName(), clickOpens(manager, R.id.account_manager_modify_password));
        assertEquals(OtherAccountActivity.class.getName(), clickOpens(manager, R.id.account_manager_change_account));

        // The back buttons of the password and account-switch screens both lead back to the
        // account manager.
        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class);
        assertEquals(AccountManagerActivity.class.getName(), clickOpens(modify, R.id.modify_password_back));
        OtherAccountActivity other = open(OtherAccountActivity.class);
        assertEquals(AccountManagerActivity.class.getName(), clickOpens(other, R.id.other_account_back));

        // the system reports the menu's service as running; opening fast login again stops it
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FloatMenuService.class);
        // Faking the running-services list lets the fast login screen's service check find the
        // menu service and stop it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        open(FastLoginActivity.class);
        assertEquals(FloatMenuService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service must remove its overlay from the window manager.
        service.destroy();
        assertTrue(floatingViews().isEmpty());
    }

    @Test
    public void pushRegistrationKeepsTheToken() throws Exception {
        guestLogin();
        assertTrue(startedServices().contains(RegistrationIntentService.class.getName()));
        // The app must declare the C2D_MESSAGE permission that GCM push uses.
        assertEquals(Manifest.permission.C2D_MESSAGE, app.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).name);
        Robolectric.buildService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class)).create().startCommand(0, 1);
        // The stored token must end with the sender id string, which ties it to the getToken call
        // made with that id.
        waitFor(() -> prefs().getString("pushToken", "").endsWith(app.getString(R.string.gcm_sender_id)));
    }
}
