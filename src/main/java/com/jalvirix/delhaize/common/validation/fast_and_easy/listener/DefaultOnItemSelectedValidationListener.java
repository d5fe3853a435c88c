package com.jalvirix.delhaize.common.validation.fast_and_easy.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * Default implementation of listener of selecting item from Spinner {@link AdapterView.OnItemSelectedListener},
 * that notifies when an item is selected while the error view is visible
 */
public abstract class DefaultOnItemSelectedValidationListener implements AdapterView.OnItemSelectedListener {

    private View errorView;

    public DefaultOnItemSelectedValidationListener(View errorView) {
        this.errorView = errorView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only selections made while an error is shown are reported, so a subclass can revalidate
        // and clear it.
        if (errorView.getVisibility() == View.VISIBLE) {
            onItemSelectedWhenErrorVisible();
        }
    }

    /**
     * Clearing the selection never triggers revalidation.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public abstract void onItemSelectedWhenErrorVisible();
}
