/*
 * Feeds a spinner of product sort options whose labels come from a separate array of Sort objects.
 * The constructor seeds the label array. setSorts later swaps both arrays, using each sort's name
 * or, failing that, its code as the label. getCount, getItem and getPosition all read the label
 * array, while getSort maps the same position back to the Sort. Every row and drop-down row gets
 * the app font from FontManager.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.network.api.model.catalog.Sort;
import com.jalvirix.delhaize.common.utils.FontManager;

public class ProductSortAdapter extends ArrayAdapter<String> {

    private String[] sortNames;
    private Sort[] sorts;
    private FontManager fontManager;

	public ProductSortAdapter(Context context, int textViewResourceId, String[] sortNames) {
		super(context, textViewResourceId, sortNames);
        this.sortNames = sortNames;
        fontManager = ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager();
	}

    public Sort getSort(int position) {
        // Returns null before setSorts has run or when the position is past the end of the sorts.
        if (this.sorts != null && position < this.sorts.length) {
            return this.sorts[position];
        }
        return null;
    }

    public void setSorts(Sort[] sorts) {
        this.sorts = sorts;
        if (sorts != null) {
            // The labels are rebuilt to match the sorts index for index, so a label's position is
            // also the position of its Sort in getSort.
            this.sortNames = new String[sorts.length];
            int totalSorts = sorts.length;
            for (int i = 0; i < totalSorts; i++) {
                if (sorts[i].getName() != null) {
                    this.sortNames[i] = sorts[i].getName();
                } else if (sorts[i].getCode() != null) {
                    this.sortNames[i] = sorts[i].getCode();
                }
            }
        } else {
            // A null input leaves an empty list rather than null, so getCount returns 0.
            this.sortNames = new String[]{};
        }
    }

    @Override
    public int getCount() {
        return sortNames != null ? sortNames.length : 0;
    }

    @Override
    public String getItem(int position) {
        return sortNames != null ? sortNames[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPosition(String element) {
        // Compares labels with equals on the stored label, so the first matching label wins.
        if (sortNames != null) {
            for (int i = 0; i < sortNames.length; i++) {
                if (sortNames[i].equals(element)) {
                    return i;
                }
            }
        }
        // An unknown label or a missing array maps to 0, so the spinner falls back to the first
        // option.
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter builds the row from getItem, which is overridden here, so the row shows the
        // current label.
        View view = super.getDropDownView(position, convertView, parent);
        fontManager.setFont(view);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        fontManager.setFont(view);
        return view;
    }

}
