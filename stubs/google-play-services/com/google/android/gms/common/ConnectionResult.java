// Stand-in for Google Play services' ConnectionResult (Play services needs Google's app and servers).
// The stand-in client never fails to connect, so nothing here makes one.
package com.google.android.gms.common;

public interface ConnectionResult {
    String getErrorMessage();
}
