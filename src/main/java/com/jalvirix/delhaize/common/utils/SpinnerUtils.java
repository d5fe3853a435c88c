package com.jalvirix.delhaize.common.utils;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.jalvirix.delhaize.common.adapters.AdapterWithPlaceHolder;
import com.jalvirix.delhaize.common.adapters.SpinnerCustomizedFontAdapter;

public final class SpinnerUtils {

    private SpinnerUtils() {
        // Utility class
    }

    /**
     * Returns null, with no adapter set, when the parent has no view with that id. Selecting
     * position 0 shows the first item, which is the blank entry in the month and year arrays.
     */
    private static Spinner getCustomFontSpinner(View parent, String[] items, int spinnerResourceIdInParent,
                                                int layoutResource, int dropDownLayoutResource) {

        Spinner spinner = parent.findViewById(spinnerResourceIdInParent);
        if (spinner != null) {

            SpinnerCustomizedFontAdapter adapter = new SpinnerCustomizedFontAdapter(parent.getContext(), layoutResource, items);
            adapter.setDropDownViewResource(dropDownLayoutResource);
            spinner.setAdapter(adapter);
            // Default selection will be first item
            spinner.setSelection(0);
        }
        return spinner;
    }

    /**
     * This method will find the spinner defined in the layout by id and assign a customized
     * adapter which uses a different and custom text font.
     *
     * @param parent                    Container of the spinner
     * @param items                     Spinner elements to populate it
     * @param spinnerResourceIdInParent spinner Id defined in a layout
     * @return The spinner reference fetched from the parent using the provided resource id.
     */
    public static Spinner getCustomFontSpinner(View parent, String[] items, int spinnerResourceIdInParent) {
        return getCustomFontSpinner(parent, items, spinnerResourceIdInParent,
                android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Uses the same layouts as getCustomFontSpinner, but the adapter is only built, not attached
     * to any spinner.
     */
    public static SpinnerCustomizedFontAdapter getSpinnerAdapter(Context context, String[] items) {
        SpinnerCustomizedFontAdapter adapter = new SpinnerCustomizedFontAdapter(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Has no break, so the last matching index wins. If nothing matches, the selection is left
     * unchanged, and a null item throws.
     */
    public static void setSpinnerValue(String value, Spinner spinner, String[] spinnerItems) {
        for (int j = 0; j < spinnerItems.length; j++) {
            if (spinnerItems[j].equals(value)) {
                spinner.setSelection(j);
            }
        }
    }

    /**
     * The initial selection is position items.length, one past the last supplied item. That index
     * exists only if the adapter counts a position beyond items.
     */
    public static Spinner getAdapterWithPlaceHolder(View parent,
                                                    String[] items,
                                                    int spinnerResourceIdInParent, int placeHolderId) {
        Spinner spinner = parent.findViewById(spinnerResourceIdInParent);
        if (spinner != null) {

            AdapterWithPlaceHolder adapter = new AdapterWithPlaceHolder(
                    parent.getContext(),
                    android.R.layout.simple_spinner_item,
                    items,
                    placeHolderId);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(items.length);
        }
        return spinner;
    }

}
