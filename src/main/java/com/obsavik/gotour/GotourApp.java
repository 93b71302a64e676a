/*
 * Application subclass whose static fields hold state shared across the whole process: loaded
 * model data, a view id counter, an auth token and an in-memory cache. onCreate starts Crashlytics
 * crash reporting through Fabric and then creates the cache. getCached and putCached therefore
 * work only once the application has been created.
 */
package com.obsavik.gotour;

import android.app.Application;
import android.util.LruCache;

import io.fabric.sdk.android.Fabric;

import com.obsavik.gotour.model.Community;
import com.obsavik.gotour.model.ContactSection;
import com.obsavik.gotour.model.Gallery;
import com.obsavik.gotour.model.ProductRatings;
import com.obsavik.gotour.model.TourDetail;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class GotourApp extends Application {
    public static int nextViewId = 0;
    public static ArrayList<Community> entries = new ArrayList<>();
    public static Gallery about = null;
    public static TourDetail community = null;
    public static ProductRatings ratings = null;
    public static List<ContactSection> contacts = null;

    /**
     * Assigned only in onCreate. LruCache throws on a null key or a null value, so callers must
     * pass non-null arguments to getCached and putCached.
     */
    private static LruCache<String, Object> memoryCache;

    private static String token = null;

    public static Object getCached(String key) {
        return memoryCache.get(key);
    }

    public static String getToken() {
        return token;
    }

    public static void putCached(String key, Object value) {
        memoryCache.put(key, value);
    }

    public static void setToken(String token) {
        GotourApp.token = token;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Start crash reporting
        Fabric.with(this, new Crashlytics());

        // sizeOf is not overridden, so each entry counts as 1. The limit is therefore 4 * 1024 *
        // 1024 = 4,194,304 objects, not bytes, before the least recently used entry is evicted.
        memoryCache = new LruCache<>(4 * 1024 * 1024);
    }
}
