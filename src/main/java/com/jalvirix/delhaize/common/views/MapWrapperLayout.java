package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

/**
 * Wraps a map so the views of a marker's info window can be touched. The map shows an info window
 * as a picture of its view; while it is shown, each touch is also handed to that view, moved into
 * its coordinates (the window sits centred above the marker, bottomOffsetPixels above the marker's
 * point), so listeners such as OnInfoWindowElemTouchListener on its children see it.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    /**
     * Distance in pixels from the marker's point to the bottom edge of its info window.
     */
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before touches can reach an info window.
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    /**
     * The marker whose info window is being shown and the view drawn as that window.
     */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            MotionEvent infoWindowEvent = MotionEvent.obtain(ev);
            infoWindowEvent.offsetLocation(-point.x + (infoWindow.getWidth() / 2),
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            handled = infoWindow.dispatchTouchEvent(infoWindowEvent);
            infoWindowEvent.recycle();
        }
        // the map still gets every touch the info window did not take
        return handled || super.dispatchTouchEvent(ev);
    }
}
