// Stand-in for Fabric: starting kits does nothing, as crash reporting is a service that is not
// rebuilt.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
