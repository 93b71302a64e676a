/*
 * Reports whether the device has a connected network, through one shared instance that holds the
 * application context it uses to reach the connectivity service.
 */
package com.obsavik.gotour.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    /**
     * Volatile so that the double-checked lock in getInstance gives other threads a fully built
     * object.
     */
    private static volatile NetworkChecker instance = null;
    private final Context appContext;

    private NetworkChecker( Context context ) {
        this.appContext = context.getApplicationContext();
    }

    public static NetworkChecker getInstance( Context context ){
        if( null == instance ){
            synchronized (NetworkChecker.class){
                if( null == instance ){
                    instance = new NetworkChecker( context );
                }
            }
        }
        return instance;
    }

    public boolean isOnline()
    {
        ConnectivityManager cm =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Null means no network is active, which counts as offline, and so does a network that
        // exists but is not connected.
        return (netInfo != null && netInfo.isConnected());
    }
}
