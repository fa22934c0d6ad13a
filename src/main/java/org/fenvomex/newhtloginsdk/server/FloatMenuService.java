/*
 * Started service that puts a small floating button over other windows while it runs. Tapping the
 * button opens AccountManagerActivity, and stopping the service removes the button.
 */
package org.fenvomex.newhtloginsdk.server;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.fenvomex.newhtloginsdk.R;
import org.fenvomex.newhtloginsdk.activity.AccountManagerActivity;

/**
 * 说明：登录后显示在游戏上的悬浮按钮，点击打开账号管理
 */
public class FloatMenuService extends Service implements View.OnClickListener {

    private WindowManager windowManager;
    private ImageView floatButton;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatButton = new ImageView(this);
        floatButton.setImageResource(R.mipmap.icon_float_menu);
        floatButton.setOnClickListener(this);
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input and focus with the window underneath, so only taps
        // reach the button.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        windowManager.addView(floatButton, params);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, AccountManagerActivity.class);
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Removes the view added in onCreate so the overlay does not outlive the service.
        windowManager.removeView(floatButton);
        floatButton = null;
        super.onDestroy();
    }
}
