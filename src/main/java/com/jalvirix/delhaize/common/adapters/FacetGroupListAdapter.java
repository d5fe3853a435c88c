/*
 * Lists filter facet groups, one FacetGroupView per facet. Each check or uncheck of a facet value
 * is forwarded to the filter dialog's listener with the request code given at construction.
 * setFacets swaps the array and refreshes the list.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.jalvirix.delhaize.common.fragments.dialogs.ProductFilterSortDialogFragment;
import com.jalvirix.delhaize.common.network.api.model.catalog.Facet;
import com.jalvirix.delhaize.common.network.api.model.catalog.FacetValue;
import com.jalvirix.delhaize.common.views.FacetGroupView;

public class FacetGroupListAdapter extends BaseAdapter {
	
	/**
	 * Read when a value is checked, not when a view is built, so a listener set after rows exist
	 * still gets events; while it is null, checks are dropped.
	 */
	private ProductFilterSortDialogFragment.ProductFilterDialogListener productFilterDialogListener;
	
    private final Context context;
    /**
     * Must be non-null, since getCount reads its length directly.
     */
    private Facet[] facets;

    /**
     * Passed back with every filter click, so the listener can tell which dialog request a change
     * belongs to.
     */
    private final int REQUEST_FILTER_DIALOG;

    public FacetGroupListAdapter(Context context, Facet[] facets, int requestFilterDialog) {
    	this.context = context;
        this.facets = facets;
        this.REQUEST_FILTER_DIALOG = requestFilterDialog;
    }

    public void setFacets(Facet[] facets) {
        this.facets = facets;
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return facets.length;
    }

    @Override
    public Object getItem(int position) {
        return facets[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Facet facet = (Facet) getItem(position);

        FacetGroupView facetGroupView;
        // The check listener is attached only to new views; a recycled view keeps it and just
        // receives the new facet.
        if (convertView == null) {
        	facetGroupView = new FacetGroupView(context);
        	facetGroupView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
        			AbsListView.LayoutParams.WRAP_CONTENT));
        	facetGroupView.setOnFacetItemCheckedListener(new FacetGroupView.OnFacetItemCheckedListener() {
				
				@Override
				public void onFacetItemChecked(FacetValue facetValue, String facetName, boolean isChecked) {
					if(productFilterDialogListener!=null)
						productFilterDialogListener.onFilterClick(facetValue, facetName, isChecked, REQUEST_FILTER_DIALOG);
				}
			});
        } else {
        	facetGroupView = (FacetGroupView) convertView;
        }

        facetGroupView.setFacet(facet);

        return facetGroupView;

    }
    
    public void setProductFilterDialogListener(ProductFilterSortDialogFragment.ProductFilterDialogListener listener) {
        productFilterDialogListener = listener;
    }
}
