/*
 * Shows the privacy policy screen: it inflates the layout, fills the one text view with the
 * HTML-formatted personal-data protection string, and applies the application's font manager to
 * the whole view tree.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

/**
 * HelpPrivacyPolicyFragment class show for Privacy Policy page
 * 
 */
public class HelpPrivacyPolicyFragment extends SherlockFragment {

    /**
     * Creates a new instance
     * 
     * @return new instance
     */
    public static HelpPrivacyPolicyFragment newInstance() {
        HelpPrivacyPolicyFragment fragment = new HelpPrivacyPolicyFragment();
        return fragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View fragment = inflater.inflate(R.layout.fragment_help_privacy_policy, null);

        TextView helpText = (TextView) fragment.findViewById(R.id.help_text);
        // Html.fromHtml turns the markup in the string resource into styled text, so the tags show
        // as formatting rather than as literal characters.
        helpText.setText(Html.fromHtml(getString(R.string.mobile___help___protectionofpersonaldata)));

        ((BaseDelhaizeApplication) getActivity().getApplication()).getFontManager().setFont(fragment);

        return fragment;

    }
}
