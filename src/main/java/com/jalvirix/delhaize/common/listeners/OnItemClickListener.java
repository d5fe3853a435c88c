package com.jalvirix.delhaize.common.listeners;

import android.view.View;

/**
 * Implementing this interface enables the surrounding class to have a callback from the Recycler View or List View Item in order to view better where the click came from.
 *
 */
public interface OnItemClickListener<T> {
    /**
     * This callback function handles the business logic to implement when a view is clicked
     * @param v The clicked view
     * @param entry The current entry the view belongs to
     * @param position The position in the list container the view's belonging entry has
     */
    void onItemClick(View v, T entry, final int position);
}
