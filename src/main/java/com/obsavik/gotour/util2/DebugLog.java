/*
 * Sends debug-level messages to Android's log; logObject logs an object's toString text under the
 * tag "DebugLog".
 */
package com.obsavik.gotour.util2;

import android.util.Log;

public class DebugLog {

    private static final String TAG = DebugLog.class.getSimpleName();

    public static void logObject(Object object) {
        logMessage(TAG, object.toString());
    }

    public static void logMessage(String tag, String message) {
        Log.d(tag, message);
    }
}
