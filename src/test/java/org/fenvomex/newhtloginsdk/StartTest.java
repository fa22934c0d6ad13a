package org.fenvomex.newhtloginsdk;

import android.content.Intent;
import android.widget.Button;

import org.fenvomex.newhtloginsdk.activity.FastLoginActivity;
import org.fenvomex.newhtloginsdk.utils.HtLoginSdk;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends SdkTestCase {

    @Test
    public void hostStartsTheSdkAndOpensFastLogin() {
        HtLoginSdk.getInstance().setCooServer(app, "zone-1");
        FastLoginActivity activity = open(FastLoginActivity.class);

        assertEquals(APP_ID, HtLoginSdk.getInstance().getSharedPreferencesForAppId(app).getString("appId", ""));
        assertEquals("zone-1", prefs().getString("coo_server", ""));
        Button login = activity.findViewById(R.id.fast_login_button_login);
        assertEquals(activity.getString(R.string.guest_login), login.getText().toString());
    }
}
