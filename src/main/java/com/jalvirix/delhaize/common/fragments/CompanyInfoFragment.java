/*
 * Help tab that shows the company details. It loads a text resource, replaces its newlines with
 * HTML line breaks, renders the result into the TextView through a helper, and applies the app's
 * fonts to the inflated view.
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
import com.jalvirix.delhaize.common.utils.Utils;

/**
 * Fragment (tab) that hosts Help Company Info section
 *
 */
public class CompanyInfoFragment extends SherlockFragment {

    /** Required public constructor */
    public CompanyInfoFragment() {
    }

    public static CompanyInfoFragment newInstance(){
        CompanyInfoFragment fragment = new CompanyInfoFragment();
        return fragment;
    }

    /* LOGIC */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so root layout attributes that need a parent are not applied.
        View view = inflater.inflate(R.layout.fragment_help_company_info, null);

        TextView textCompanyDetails = (TextView) view.findViewById(R.id.help_text);
        // HTML rendering collapses plain newlines, so each one becomes a br tag to keep the line
        // breaks.
        String companyDetails = getString(R.string.mobile___help___companydetails).replace("\n", "<br>");
        Utils.setTextViewHTML(textCompanyDetails, companyDetails);

        BaseDelhaizeApplication application = (BaseDelhaizeApplication) getActivity().getApplication();
        application.getFontManager().setFont(view);

        return view;
    }
}
