// Stand-in for Google Maps' BitmapDescriptor: the image a marker would be drawn with (a resource or a bitmap).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int mResourceId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    @Override
    public String toString() {
        return mBitmap != null ? "BitmapDescriptor{bitmap " + mBitmap.getWidth() + "x" + mBitmap.getHeight() + "}"
                : "BitmapDescriptor{resource 0x" + Integer.toHexString(mResourceId) + "}";
    }
}
