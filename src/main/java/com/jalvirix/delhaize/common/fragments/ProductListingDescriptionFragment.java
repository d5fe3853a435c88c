/*
 * Shows a single product-listing description in a text view using the application's fonts.
 * getInstance stores the text in the fragment's argument bundle, and onCreateView reads it back
 * from there, so fragments must be created through getInstance.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

public class ProductListingDescriptionFragment extends SherlockFragment {

    private static final String DESCRIPTION_TEXT = "DESCRIPTION_TEXT";

    private TextView descriptionText;

    public static ProductListingDescriptionFragment getInstance(String description){
        ProductListingDescriptionFragment fragment = new ProductListingDescriptionFragment();
        Bundle bundle = new Bundle();
        // The text goes into the arguments rather than a field, so it is still available when the
        // framework recreates the fragment.
        bundle.putString(DESCRIPTION_TEXT, description);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_listing_description, null);

        descriptionText = (TextView)view.findViewById(R.id.product_listing_description_txt);

        // Must run after descriptionText is found, since it writes straight into that view.
        setDescription();

        ((BaseDelhaizeApplication) getActivity().
                getApplicationContext()).getFontManager().setFont(view);

        return view;
    }

    private void setDescription() {
        // Fails if the fragment was created without arguments, as getArguments would then be null.
        String description = getArguments().getString(DESCRIPTION_TEXT);
        descriptionText.setText(description);
    }

}
