// Stand-in for Google Play services' ResultCallback (Play services needs Google's app and servers).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
