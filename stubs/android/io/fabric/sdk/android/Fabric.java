// Stand-in for Fabric's io.fabric.sdk.android.Fabric, because the Fabric SDK is not served here.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Keeps the application context and the kits it was started with; no crash reporting service is
 * contacted.
 */
public class Fabric {
    private final Context context;
    private final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    /**
     * This makes a new instance on every call and starts no kit, while the real Fabric keeps one
     * shared instance.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(context.getApplicationContext(), kits);
    }
}
