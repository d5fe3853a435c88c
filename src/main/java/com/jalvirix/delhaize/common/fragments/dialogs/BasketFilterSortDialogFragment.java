package com.jalvirix.delhaize.common.fragments.dialogs;

import android.os.Bundle;

/**
 * Same dialog as the product filter/sort one, but with instance retention turned off.
 */
public class BasketFilterSortDialogFragment extends ProductFilterSortDialogFragment {

    /**
     * Create a new instance of {@code BasketFilterSortDialogFragment}, providing "isFilterClicked" as in arguments
     * @param isFilterClicked
     *            if true, Filter tab will be shown as active, otherwise sort tab will be shown as active
     * @param bundleRequestCode
     *            request code stored in the arguments
     * @return A new instance of fragment BasketFilterSortDialogFragment.
     */
    public static BasketFilterSortDialogFragment newInstance(final boolean isFilterClicked, final boolean showSortOnlyFunctionality, String
            selectedSortCode, final int bundleRequestCode) {
        // The argument keys are plain strings, so the code reading them must use exactly the same
        // spellings. selectedSortCode may be null.
        final BasketFilterSortDialogFragment frag = new BasketFilterSortDialogFragment();
        final Bundle args = new Bundle();
        args.putBoolean("isFilterClicked", isFilterClicked);
        args.putBoolean("SHOW_ONLY_SORT_FUNCTIONALITY", showSortOnlyFunctionality);
        args.putString("SELECTED_SORT_CODE", selectedSortCode);
        args.putInt("BUNDLE_REQUEST_CODE", bundleRequestCode);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected boolean isRetainInstance() {
        // Returning false means this subclass is not retained across configuration changes.
        return false;
    }

}
