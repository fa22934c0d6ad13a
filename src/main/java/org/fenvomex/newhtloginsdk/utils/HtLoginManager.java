/*
 * Holds one login callback in a process-wide singleton; getLoginListener returns whatever was last
 * passed to setLoginListener, and null before the first set.
 */
package org.fenvomex.newhtloginsdk.utils;

/**
 * 说明：保存游戏设置的登录监听
 */
public class HtLoginManager {

    private static final HtLoginManager instance = new HtLoginManager();
    private NetWorkUtils.CallbackResult loginListener;

    private HtLoginManager() {
    }

    public static HtLoginManager getInstance() {
        return instance;
    }

    public void setLoginListener(NetWorkUtils.CallbackResult loginListener) {
        this.loginListener = loginListener;
    }

    public NetWorkUtils.CallbackResult getLoginListener() {
        return loginListener;
    }
}
