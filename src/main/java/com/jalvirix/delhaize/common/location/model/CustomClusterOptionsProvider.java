/*
 * Supplies the map clustering library with an icon for each group of markers. getClusterOptions
 * looks up the group size in a cache keyed by count and calls drawIcon only on a miss, so each
 * distinct count is drawn once per provider. The constructor must run first, because it converts
 * the dp sizes to pixels and configures the two paints that every drawIcon call reuses. Nothing in
 * this class removes cache entries, so the cache grows with the number of distinct counts seen.
 */
package com.jalvirix.delhaize.common.location.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.jalvirix.delhaize.common.R;

import java.util.List;

/**
 * Draws the store-map cluster icon: a filled circle with the number of stores it groups. Icons
 * are kept per count, since the map asks again for every cluster on each camera change.
 */
public class CustomClusterOptionsProvider implements ClusterOptionsProvider {

    private static final int ICON_SIZE_DP = 40;
    private static final float TEXT_SIZE_DP = 14;

    /**
     * Keyed by marker count. An entry is added the first time its count is drawn and stays for the
     * provider's lifetime.
     */
    private final SparseArray<BitmapDescriptor> mIconsByCount = new SparseArray<>();

    private final int mIconSizePx;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomClusterOptionsProvider(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2.0 the icon is Math.round(40 * 2.0) = 80 pixels square; at density 1.5 it is
        // 60.
        mIconSizePx = Math.round(ICON_SIZE_DP * density);
        mCirclePaint.setColor(ContextCompat.getColor(context, R.color.green));
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mTextPaint.setTextSize(TEXT_SIZE_DP * density);
        // With centre alignment, the x passed to drawText is the middle of the digits, so drawIcon
        // can pass the circle's centre.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        int count = markers.size();
        // SparseArray.get returns null for a count that has not been drawn yet, and that null
        // triggers drawing.
        BitmapDescriptor icon = mIconsByCount.get(count);
        if (icon == null) {
            icon = BitmapDescriptorFactory.fromBitmap(drawIcon(count));
            mIconsByCount.put(count, icon);
        }
        // The anchor (0.5, 0.5) puts the circle's centre, not its bottom edge, on the cluster
        // position.
        return new ClusterOptions().anchor(0.5f, 0.5f).icon(icon);
    }

    private Bitmap drawIcon(int count) {
        Bitmap bitmap = Bitmap.createBitmap(mIconSizePx, mIconSizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float radius = mIconSizePx / 2f;
        // The radius is half the side, so the circle touches all four edges; for an 80 px icon the
        // centre is at (40, 40).
        canvas.drawCircle(radius, radius, radius, mCirclePaint);
        // Centres the digits vertically: the baseline sits half the text height below the centre.
        float baseline = radius - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        // Baseline example: at radius 40 with ascent -26 and descent 7, baseline = 40 - (7 - 26) /
        // 2 = 49.5, so the glyphs' vertical middle lands on the centre.
        canvas.drawText(String.valueOf(count), radius, baseline, mTextPaint);
        return bitmap;
    }
}
