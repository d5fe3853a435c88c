// Stand-in for Google Maps' CameraUpdate: a camera move, resolved against the map's current camera and size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Resolver {
        CameraPosition resolve(CameraPosition current, int width, int height, float density);
    }

    private final Resolver mResolver;

    CameraUpdate(Resolver resolver) {
        mResolver = resolver;
    }

    CameraPosition resolve(CameraPosition current, int width, int height, float density) {
        return mResolver.resolve(current, width, height, density);
    }
}
