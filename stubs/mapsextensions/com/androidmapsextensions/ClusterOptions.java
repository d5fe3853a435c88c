// Stand-in for android-maps-extensions' ClusterOptions: the icon a cluster marker gets.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class ClusterOptions {

    private BitmapDescriptor mIcon;

    public ClusterOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    BitmapDescriptor getIcon() {
        return mIcon;
    }
}
