/*
 * Gives device identifiers: the ANDROID_ID setting, read through the context stored at
 * construction, and the build brand, which is static and needs no context.
 */
package org.fenvomex.newhtloginsdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 说明：设备标识
 */
public class MacAddress {

    private final Context context;

    public MacAddress(Context context) {
        this.context = context;
    }

    public String getMacAddressAndroid() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
