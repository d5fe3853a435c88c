// Stand-in for android-maps-extensions' ClusteringSettings: clustering is on once a map is given settings; the
// provider supplies each cluster's look.
package com.androidmapsextensions;

public class ClusteringSettings {

    private ClusterOptionsProvider mClusterOptionsProvider;

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider provider) {
        mClusterOptionsProvider = provider;
        return this;
    }

    /**
     * On a drawn map this adds only the markers in view; the placeholder map draws none, so there is nothing to
     * switch.
     */
    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        return this;
    }

    ClusterOptionsProvider getClusterOptionsProvider() {
        return mClusterOptionsProvider;
    }
}
