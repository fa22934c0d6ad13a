/*
 * Fetches a push token for the gcm_sender_id string resource from the instance-id service and
 * saves it under "pushToken" in the SDK's "ht_login" preferences, off the main thread because it
 * runs as an intent service.
 */
package org.fenvomex.newhtloginsdk.server;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.fenvomex.newhtloginsdk.R;
import org.fenvomex.newhtloginsdk.utils.HtLoginSdk;

/**
 * 说明：登录后注册推送，保存推送token
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            HtLoginSdk.getInstance().getSharedPreferences(this).edit().putString("pushToken", token).apply();
        } catch (Exception e) {
            // A failed fetch is only logged and leaves any earlier stored token in place.
            Log.e(TAG, "push token error" + e.getMessage());
        }
    }
}
