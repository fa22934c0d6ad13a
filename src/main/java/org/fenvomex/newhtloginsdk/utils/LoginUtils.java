/*
 * Static helpers for login screens: checks on input strings, network and running-service queries,
 * a plain OK dialog, and the URL-safe Base64 encoding used for request data.
 */
package org.fenvomex.newhtloginsdk.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * 说明：登录相关的工具方法
 */
public class LoginUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 任一字符串为空
     */
    public static boolean isEmpty(String... texts) {
        for (String text : texts) {
            if (TextUtils.isEmpty(text)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 密码中含有空格或可打印ASCII以外的字符
     */
    public static boolean isContains(String password) {
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // Space and control characters sit at or below ' ', and anything past '~' is outside
            // printable ASCII, so "secret 1" and "secrét12" both return true.
            if (c <= ' ' || c > '~') {
                return true;
            }
        }
        return false;
    }

    /**
     * 含有表情符号
     */
    public static boolean containsEmoji(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Any surrogate char counts, that is any code point above U+FFFF, as does the U+2600
            // to U+27BF symbol range.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * 请求参数data：UTF-8文本的URL安全Base64
     */
    public static String backData(String userInfo) {
        // NO_WRAP keeps the output on one line, and URL_SAFE uses - and _ so the result can go
        // into a query string.
        return Base64.encodeToString(userInfo.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static boolean isServiceWork(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are examined, and a match needs the full class name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(100)) {
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    public static void gc() {
        System.gc();
    }
}
