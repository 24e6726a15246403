/* Plain stand-in for Fabric, a crash-reporting service that can't be had here: starting it keeps its kits. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        // Kits are only kept here; Fabric itself initializes them.
        return new Fabric(kits);
    }
}
