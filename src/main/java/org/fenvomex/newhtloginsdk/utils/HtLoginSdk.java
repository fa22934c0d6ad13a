/*
 * Singleton entry point that stores setup values in two private preference files, "ht_login_app"
 * for the app id and "ht_login" for other values such as the game server, and starts the xUtils
 * and Facebook SDKs.
 */
package org.fenvomex.newhtloginsdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;

import org.xutils.x;

/**
 * 说明：SDK入口，游戏初始化SDK并保存appId和游戏服
 */
public class HtLoginSdk {

    private static final HtLoginSdk instance = new HtLoginSdk();

    private HtLoginSdk() {
    }

    public static HtLoginSdk getInstance() {
        return instance;
    }

    /**
     * 初始化SDK：保存appId，启动xUtils和Facebook SDK
     */
    public void init(Context context, String appId) {
        getSharedPreferencesForAppId(context).edit().putString("appId", appId).apply();
        // x.Ext.init takes an Application, so the application context is cast rather than the
        // passed context, which may be an activity.
        x.Ext.init((Application) context.getApplicationContext());
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }

    /**
     * 保存游戏服，在线客服使用
     */
    public void setCooServer(Context context, String cooServer) {
        getSharedPreferences(context).edit().putString("coo_server", cooServer).apply();
    }

    public SharedPreferences getSharedPreferencesForAppId(Context context) {
        return context.getSharedPreferences("ht_login_app", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("ht_login", Context.MODE_PRIVATE);
    }
}
