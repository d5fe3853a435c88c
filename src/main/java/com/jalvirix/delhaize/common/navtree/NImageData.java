/*
 * Immutable pair of an image URI and a type code, 1 for selected or 2 for unselected, which
 * NData.getImageDataByType matches on.
 */
package com.jalvirix.delhaize.common.navtree;

import android.net.Uri;

public class NImageData {
    public static final int IMAGE_TYPE_SELECTED = 1;
    public static final int IMAGE_TYPE_UNSELECTED = 2;

    private final int mImageType;
    private final Uri mImageUri;

    public NImageData(int type,Uri uri) {
        mImageType = type;
        mImageUri = uri;
    }

    public int getImageType() {
        return mImageType;
    }

    public Uri getImageUri() {
        return mImageUri;
    }

}
