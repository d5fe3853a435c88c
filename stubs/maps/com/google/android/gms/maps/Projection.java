// Stand-in for Google Maps' Projection: converts between map coordinates and pixels of the map view, using the
// Web Mercator projection of the current camera (256 dp wide world at zoom 0, doubling with each zoom level).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The real Projection also accounts for the camera's bearing and tilt. This one knows only target
 * and zoom, so pixels and world coordinates differ by a plain offset from the view centre.
 */
public final class Projection {

    static final double TILE_SIZE_DP = 256.0;

    private final double mWorldSize;
    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height, float density) {
        mWorldSize = worldSize(camera.zoom, density);
        mCenterX = worldX(camera.target, mWorldSize);
        mCenterY = worldY(camera.target, mWorldSize);
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location, mWorldSize) - mCenterX;
        // the shorter way round the globe
        if (dx > mWorldSize / 2) {
            dx -= mWorldSize;
        } else if (dx < -mWorldSize / 2) {
            dx += mWorldSize;
        }
        double dy = worldY(location, mWorldSize) - mCenterY;
        return new Point((int) Math.round(mWidth / 2.0 + dx), (int) Math.round(mHeight / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromWorld(mCenterX + point.x - mWidth / 2.0, mCenterY + point.y - mHeight / 2.0, mWorldSize);
    }

    static double worldSize(float zoom, float density) {
        return TILE_SIZE_DP * density * Math.pow(2.0, zoom);
    }

    static double worldX(LatLng location, double worldSize) {
        return (location.longitude + 180.0) / 360.0 * worldSize;
    }

    static double worldY(LatLng location, double worldSize) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, location.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    static LatLng fromWorld(double x, double y, double worldSize) {
        double longitude = x / worldSize * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
