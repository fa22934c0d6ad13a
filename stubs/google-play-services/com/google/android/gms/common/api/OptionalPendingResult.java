// Stand-in for Google Play services' OptionalPendingResult (Play services needs Google's app and
// servers). The stand-in answers at once, so it is always done.
package com.google.android.gms.common.api;

public final class OptionalPendingResult<R> {
    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
