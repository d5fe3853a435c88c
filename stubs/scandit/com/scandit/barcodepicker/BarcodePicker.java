// Stand-in for Scandit's BarcodePicker: the camera view that would recognise codes. The stand-in has no camera and
// no licence check, so no app key is valid for it and it never delivers a scan: it shows a dark view with a
// notice instead of the camera picture.
package com.scandit.barcodepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BarcodePicker extends FrameLayout {

    private final ScanSettings mSettings;
    private OnScanListener mOnScanListener;
    private boolean mScanning;

    public BarcodePicker(Context context, ScanSettings settings) {
        super(context);
        mSettings = settings;
        setBackgroundColor(Color.BLACK);
        TextView notice = new TextView(context);
        notice.setTextColor(Color.WHITE);
        notice.setGravity(Gravity.CENTER);
        notice.setText("No valid scanner licence: scanning is not available.");
        addView(notice, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnScanListener(OnScanListener listener) {
        mOnScanListener = listener;
    }

    /**
     * Starts the (absent) camera; without a valid licence nothing is recognised, so the listener is never called.
     */
    public void startScanning() {
        mScanning = true;
    }

    public void stopScanning() {
        mScanning = false;
    }
}
