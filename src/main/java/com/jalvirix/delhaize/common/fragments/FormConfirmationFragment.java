/*
 * Fills three texts from the arguments and sets the button to leave for the home screen.
 * finishActivityAndGoHome starts HomeActivity as the root of a fresh task, clearing the activities
 * below it, and finishes the current activity. getInstance sets no arguments, so the caller must
 * add them before the fragment is shown; otherwise the texts stay as the layout defines them.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;

/**
 * Confirmation page shown in place of a submitted form. The host passes the texts in the
 * arguments "pageTitle", "pageSubTitle" and "pageButtonText"; the button returns to the home
 * screen.
 */
public class FormConfirmationFragment extends BaseFragment {

    /**
     * Keys the caller must use when building the argument Bundle.
     */
    private static final String ARG_PAGE_TITLE = "pageTitle";
    private static final String ARG_PAGE_SUB_TITLE = "pageSubTitle";
    private static final String ARG_PAGE_BUTTON_TEXT = "pageButtonText";

    public static FormConfirmationFragment getInstance() {
        return new FormConfirmationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form_confirmation, container, false);

        TextView titleView = (TextView) view.findViewById(R.id.form_confirmation_title);
        TextView subTitleView = (TextView) view.findViewById(R.id.form_confirmation_subtitle);
        Button button = (Button) view.findViewById(R.id.form_confirmation_button);

        Bundle args = getArguments();
        // With no arguments the views keep their layout texts; a missing key yields null, which
        // leaves that view empty.
        if (args != null) {
            titleView.setText(args.getString(ARG_PAGE_TITLE));
            subTitleView.setText(args.getString(ARG_PAGE_SUB_TITLE));
            button.setText(args.getString(ARG_PAGE_BUTTON_TEXT));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityAndGoHome();
            }
        });

        ((BaseDelhaizeApplication) getActivity().getApplication()).getFontManager().setFont(view);
        return view;
    }

    private void finishActivityAndGoHome() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        // The form screens below are no longer needed once the confirmation has been read.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The hosting activity is also finished explicitly after the start request.
        getActivity().finish();
    }
}
