package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Supports grid and single column lists.
 */

public abstract class GridListAdapter<T> extends BaseAdapter {

    private final Context mContext;

    private List<T> items;

    private int numberOfColumns = 1;

    /**
     * A numberOfColumns of 1 or less gives a plain list; larger values pack that many items into
     * each row.
     */
    public GridListAdapter(Context context, List<T> items, int numberOfColumns) {
        this.mContext = context;
        this.numberOfColumns = numberOfColumns;
        this.items = items;
    }

    protected void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return this.items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected void removeItem(T item) {
        this.items.remove(item);
        notifyDataSetChanged();
    }

    protected void removeAllItems(List<T> items) {
        this.items.removeAll(items);
        notifyDataSetChanged();
    }

    public int getNumerOfColumns() {
        return this.numberOfColumns;
    }

    @Override
    public int getCount() {
        // single list, one row = one view
        if (numberOfColumns <= 1) {
            return this.items.size();
        } else {
            // +1 for the last row when it is not full
            return (this.items.size() / numberOfColumns)
                    + ((this.items.size() % numberOfColumns) > 0 ? 1 : 0);
        }
    }

    @Override
    public T getItem(int position) {
        // Indexes items directly by the given position. A position past the end returns null
        // instead of throwing.
        return position < this.items.size() ? this.items.get(position) : null;
    }

    public int getTotalChildViews() {
        return this.items.size();
    }

    /**
     * Each list row is a container holding numberOfColumns child views.
     * When convertView is null a new row container is created together with its child views;
     * otherwise the recycled row is reused.
     * In both cases the children of the row are then filled with data (setRowData).
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout rowContainer;

        if (convertView == null) {
            // Child views are created only along with a new row. A recycled row keeps the children
            // it was built with, and only setRowData refreshes what they show.
            rowContainer = getGridRowContainer();
            rowContainer = createChildViews(rowContainer, position);
        } else {
            // if we recycle the objects, then reuse the rowContainer.
            rowContainer = (LinearLayout) convertView;
        }

        setRowData(rowContainer, position);

        return rowContainer;
    }

    private LinearLayout getGridRowContainer() {
        LinearLayout row = new LinearLayout(mContext);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        row.setLayoutParams(layoutParams);
        return row;
    }

    /**
     * setRowData(rowContainer,position) will in fact set-up each startChild view's data
     * with associated list item and the row (grid's container) will keep a proper order.
     */
    private void setRowData(LinearLayout rowContainer, int position) {
        final int totalItems = this.numberOfColumns;
        for (int c = 0; c < totalItems; c++) {
            // Cell c of row r shows item r * numberOfColumns + c. For example, row 2 of a 3-column
            // grid covers items 6, 7 and 8.
            final int modelPointer = this.numberOfColumns * position + c;// calc index in the datamodel
            final View startChild = rowContainer.getChildAt(c);
            if (startChild != null) {
                if (modelPointer < getTotalChildViews()) {
                    startChild.setVisibility(View.VISIBLE);
                    // While getTotalChildViews returns items.size(), the null branch below is
                    // reached only if a subclass reports more child views.
                    if (modelPointer < items.size()) {
                        setChildData(modelPointer, startChild, items.get(modelPointer));
                    } else {
                        //NULL item case -  the item will be returned and renderer implementation
                        // will decide later how to handle the NULL case.
                        setChildData(modelPointer, startChild, null);
                    }
                } else {
                    // INVISIBLE keeps the cell's weighted space, so the last partial row stays
                    // aligned with the full rows above it.
                    startChild.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    private LinearLayout createChildViews(LinearLayout rowContainer, int position) {
        final int totalItems = this.numberOfColumns;
        for (int c = 0; c < totalItems; c++) {
            final int modelPointer = this.numberOfColumns * position + c; // calc index in the datamodel
            final T item;
            // avoid reading past the end of the items
            if (modelPointer < items.size()) {
                item = items.get(modelPointer);
            } else {
                item = null;
            }
            //Set the child view for the modelPointer position
            View child = initialiseChild(modelPointer, item);
            //add child view to the container.
            rowContainer.addView(child);
        }
        return rowContainer;
    }

    /**
     * initialiseChild(modelIndex;item) is used when we create row by row all the cell's views.
     * We initialize the views width - as a percentage - to fill all the space.
     * modelIndex is the position in the data model of the item shown by the view.
     */
    private View initialiseChild(int modelIndex, T item) {
        View child = getChildView(modelIndex, item);
        // A width of 0 plus a weight makes the cells share the row width equally. With 3 columns,
        // each cell gets a weight of 100 / 3 = 33.
        child.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                100 / this.numberOfColumns));
        return child;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Override this method to inflate and return your view like you would normally do
     * in a standard getView(...) of the adapter.
     */
    protected abstract View getChildView(int position, T item);

    /**
     * Override this method to set the view data like you would normaly do
     * in a standard getView(...) of the adapter.
     */
    protected abstract void setChildData(int pos, View view, T item);

    /**
     * This does not notify the list, and rows that already exist keep the number of children they
     * were created with.
     */
    public void setNumberOfColumns(int numberOfColumns) {
        this.numberOfColumns = numberOfColumns;
    }

}
