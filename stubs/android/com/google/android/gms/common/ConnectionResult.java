// Stand-in for com.google.android.gms.common.ConnectionResult, because Google Play services are not
// served here.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
