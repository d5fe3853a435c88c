// Stand-in for Fabric: keeps the kits the app starts; there is no crash-report service behind them.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric sInstance;

    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = kits;
    }

    /**
     * The first call sets Fabric up with its kits; later calls return that same instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
        }
        return sInstance;
    }
}
