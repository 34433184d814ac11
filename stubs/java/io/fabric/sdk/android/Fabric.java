/*
 * Stand-in for Fabric (the crash-report service's loader): it logs the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Object... kits) {
        Log.i("Fabric", kits.length + " kit(s) for " + context.getPackageName());
        return INSTANCE;
    }
}
