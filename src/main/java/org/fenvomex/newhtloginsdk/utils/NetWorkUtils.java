/*
 * Wraps xUtils HTTP GET requests behind two callback interfaces. Both getResult overloads funnel
 * into the private get, which forwards each xUtils callback unchanged. The first overload also
 * parses the response text with fastjson into a LoginResultBean before calling onSuccess. The
 * second passes the raw text through and sets a retry count.
 */
package org.fenvomex.newhtloginsdk.utils;

import com.alibaba.fastjson.JSON;

import org.fenvomex.newhtloginsdk.bean.LoginResultBean;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 说明：网络请求
 */
public class NetWorkUtils {

    /**
     * Callback for requests whose answer arrives already parsed into a login result bean.
     */
    public interface CallbackResult {
        void onSuccess(LoginResultBean loginBean);

        void onError(Throwable throwable, boolean isOnCallback);

        void onCancelled(Callback.CancelledException cex);

        void onFinished();
    }

    /**
     * Same four callbacks as CallbackResult, but onSuccess receives the unparsed response text.
     */
    public interface ProblemCallbackResult {
        void onSuccess(String result);

        void onError(Throwable throwable, boolean isOnCallback);

        void onCancelled(Callback.CancelledException cex);

        void onFinished();
    }

    /**
     * GET请求，返回的数据解析为LoginResultBean
     */
    public static void getResult(String url, final CallbackResult callback) {
        get(new RequestParams(url), new ProblemCallbackResult() {
            @Override
            public void onSuccess(String result) {
                // Parsing happens in the success path, so a parse exception is thrown from this
                // onSuccess rather than being passed to callback.onError by this code.
                callback.onSuccess(JSON.parseObject(result, LoginResultBean.class));
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                callback.onFinished();
            }
        });
    }

    /**
     * GET请求，返回的数据原样交给调用者；maxRetryCount为失败重试次数
     */
    public static void getResult(String url, ProblemCallbackResult callback, int maxRetryCount) {
        RequestParams params = new RequestParams(url);
        // The retry count is set on the request parameters, so xUtils repeats a failed request
        // before reporting an error.
        params.setMaxRetryCount(maxRetryCount);
        get(params, callback);
    }

    private static void get(RequestParams params, final ProblemCallbackResult callback) {
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                callback.onFinished();
            }
        });
    }
}
