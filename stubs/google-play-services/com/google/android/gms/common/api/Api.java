// Stand-in for Google Play services' API key (Play services needs Google's app and servers).
package com.google.android.gms.common.api;

public final class Api<O> {
}
