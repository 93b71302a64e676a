/*
 * Wraps the private "app_preference" SharedPreferences file behind a static accessor. getInstance
 * runs the constructor, which stores the new object in the static field, then returns that field.
 * Writes are committed synchronously.
 */
package com.obsavik.gotour.util2;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private SharedPreferences prefs;


    private static PreferenceStore instance;

    private PreferenceStore(Context context) {
        // In a newly built object prefs is always null, so this branch runs on every construction
        // and instance holds the latest object.
        if(prefs == null || instance == null) {
            prefs = context.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
            instance = this;
        }
    }

    public static PreferenceStore getInstance(Context context) {
        new PreferenceStore(context);
        return instance;
    }

    public String getString(final String key) {
        return prefs.getString(key, null);
    }

    public void putInt(final String key, final int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void putString(final String key, final String value) {
        prefs.edit().putString(key, value).commit();
    }

    public int getInt(String key) {
        // Returns -1 when the key is absent, whereas getString returns null.
        return prefs.getInt(key, -1);
    }
}
