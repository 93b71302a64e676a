// Stand-in for Fabric's io.fabric.sdk.android.Kit, because the Fabric SDK is not served here.
package io.fabric.sdk.android;

/**
 * A feature that Fabric.with starts; this stand-in's kits have nothing to start.
 */
public abstract class Kit {
}
