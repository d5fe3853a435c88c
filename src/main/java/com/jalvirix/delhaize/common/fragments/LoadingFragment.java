/*
 * Shows a loading layout with an optional message. getInstance stores the message in the fragment
 * arguments so it survives recreation, and onCreateView shows the text view only for a non-null,
 * non-empty message, hiding it otherwise or when there are no arguments.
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

public class LoadingFragment extends SherlockFragment {

    private static final String LOADING_TEXT = "loading_text";

    private TextView loadingText;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; the message comes
     * from getInstance's arguments instead.
     */
    public LoadingFragment() {
    }

    public static LoadingFragment getInstance(String loadingText) {
        LoadingFragment loadingFragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putString(LOADING_TEXT, loadingText);
        loadingFragment.setArguments(args);
        return loadingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loading, container, false);

        loadingText = (TextView) v.findViewById(R.id.loading_text);
        Bundle args = getArguments();
        if (args != null) {
            String loadingString = args.getString(LOADING_TEXT);
            // An empty string is treated like a missing one and hides the text view.
            if (loadingString != null && !loadingString.isEmpty()){
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(loadingString);
            } else {
                loadingText.setVisibility(View.GONE);
            }
        } else {
            loadingText.setVisibility(View.GONE);
        }


        // Set font
        ((BaseDelhaizeApplication)getActivity().getApplicationContext()).getFontManager().setFont(v);

        return v;
    }
}
