// Stand-in for Google Play services' GoogleCloudMessaging (Play services needs Google's app and
// servers): just the scope InstanceID tokens are asked for.
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
