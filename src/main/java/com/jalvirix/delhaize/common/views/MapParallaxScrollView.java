/*
 * Parallax scroll view that only takes over touches whose screen Y lies below a stored boundary.
 * The boundary, scrollViewPosition, starts at zero. It is set either by initialiseViewPosition,
 * from dimension resources and the theme's action bar size, or by setScrollViewPosition, from a
 * view's on-screen top, and whichever runs last wins.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;
import com.jalvirix.delhaize.common.R;

//Parallax scroll view that leaves touch events above the map area to the map.
public class MapParallaxScrollView extends ParallaxScrollView {

    private int scrollViewPosition;

    public MapParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapParallaxScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //Check if event is below the map view, otherwise don't intercept event.
        Log.i("interceptMap", "scrollViewPosition: "+scrollViewPosition+" ev: "+ev.getRawY());
        // Raw Y is in screen coordinates, matching the boundary; with the default of zero, every
        // touch below the top screen edge is offered to the parallax view as usual.
        if (ev.getRawY() > scrollViewPosition) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    //Initialise view position from map height, breadcrumb height and action bar height
    public void initialiseViewPosition(){
        int userAddressMapHeight = (int) getResources().getDimension(R.dimen.user_address_map_height);
        // The padding is counted twice and the number size once, so 8 px of padding and a 24 px
        // size give 40 px.
        int breadcrumb_height = (int) getResources().getDimension(R.dimen.breadcrumb_container_padding) * 2;
        breadcrumb_height += (int) getResources().getDimension(R.dimen.breadcrumb_number_size);
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme does not resolve an action bar size, the action bar adds nothing to the
        // boundary.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        scrollViewPosition = userAddressMapHeight + breadcrumb_height + actionBarHeight;
    }

    public void setScrollViewPosition(View view){
        int [] wrapperViewLocation = new int[2];
        // Screen coordinates are used so the stored value compares directly with getRawY in
        // onInterceptTouchEvent.
        view.getLocationOnScreen(wrapperViewLocation);
        scrollViewPosition =  wrapperViewLocation[1];
    }

}
