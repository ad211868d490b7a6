// Stand-in for the Fabric crash-report service, which no package registry serves: starting it
// does nothing and nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }

    /** A service that Fabric starts; the stand-in starts none. */
    public abstract static class Kit {
    }
}
