// Stand-in for android-maps-extensions' ClusterOptions: the icon a cluster marker gets.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class ClusterOptions {

    private BitmapDescriptor mIcon;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1f;

    /**
     * The anchor is kept, but nothing reads it; only the icon reaches clusters.
     */
    public ClusterOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public ClusterOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    BitmapDescriptor getIcon() {
        return mIcon;
    }
}
