// Stand-in for Google Maps' CameraUpdateFactory: the camera moves the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, width, height, density) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((current, width, height, density) -> new CameraPosition(target, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((current, width, height, density) -> new CameraPosition(target, zoom));
    }

    /**
     * Centres the bounds and picks the largest zoom at which they fit in the map view less the padding on each
     * side. When the view is not laid out yet (or smaller than the padding) only the centre moves.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            double unit = Projection.worldSize(0, density);
            double west = Projection.worldX(bounds.southwest, unit);
            double east = Projection.worldX(bounds.northeast, unit);
            double north = Projection.worldY(bounds.northeast, unit);
            double south = Projection.worldY(bounds.southwest, unit);
            LatLng center = Projection.fromWorld((west + east) / 2, (north + south) / 2, unit);
            int availableWidth = width - 2 * padding;
            int availableHeight = height - 2 * padding;
            if (availableWidth <= 0 || availableHeight <= 0) {
                return new CameraPosition(center, current.zoom);
            }
            double scale = Math.min(availableWidth / Math.max(east - west, 1e-9),
                    availableHeight / Math.max(south - north, 1e-9));
            return new CameraPosition(center, (float) (Math.log(scale) / Math.log(2)));
        });
    }

    static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(current.target, current.zoom + amount));
    }
}
