/* Plain stand-in for the Crashlytics kit of Fabric, a crash-reporting service that can't be had here. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
