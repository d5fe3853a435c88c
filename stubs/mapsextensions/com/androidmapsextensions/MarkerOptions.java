// Stand-in for android-maps-extensions' MarkerOptions: what a new marker gets (position, title, snippet, data).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private Object mData;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions data(Object data) {
        mData = data;
        return this;
    }

    /**
     * These getters are package-private in this stub, unlike android-maps-extensions, where
     * MarkerOptions getters are public.
     */
    LatLng getPosition() {
        return mPosition;
    }

    String getTitle() {
        return mTitle;
    }

    String getSnippet() {
        return mSnippet;
    }

    Object getData() {
        return mData;
    }
}
