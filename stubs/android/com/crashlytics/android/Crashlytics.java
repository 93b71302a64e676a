// Stand-in for com.crashlytics.android.Crashlytics, because the Crashlytics SDK is not served here.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit; crash reports are not sent anywhere, so uncaught exceptions keep the
 * platform's default handling.
 */
public class Crashlytics extends Kit {
}
