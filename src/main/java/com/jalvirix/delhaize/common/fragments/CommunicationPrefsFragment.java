/*
 * Communication preferences screen that maps two subscription codes to their views. It also turns
 * part of the email label into a tappable link that opens a web page.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;

import java.util.HashMap;

/**
 * Communication prefs fragment.
 * Additionally provides link to email web page.
 */
public class CommunicationPrefsFragment extends BaseCommunicationPrefsFragment {

    @Override
    protected HashMap<String, Integer> createSubscriptionsMap() {
        // Each key is a subscription code, and its value is the id of that subscription's view in
        // the layout.
        HashMap<String, Integer> map = new HashMap<>();
        map.put("PERSONALIZED_OFFERS", R.id.comm_prefs_personalized_offers);
        map.put("SMS_MARKETING", R.id.comm_prefs_sms_marketing);
        return map;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Init link in email section
        TextView emailLinkTextView = (TextView) view.findViewById(R.id.comm_prefs_email_label);
        String emailPreferencesText = getString(R.string.mobile___comm___pref___email___link___label);
        String clickableText = getString(R.string.mobile___comm___pref___email___clickable___link);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(emailPreferencesText);
        // The match ignores case because both strings are lowercased. For "Manage your Email
        // settings here" with clickable text "email settings", from is 12 and to is 26. When the
        // text is not found, from is -1 and the label is shown without a link.
        int from = emailPreferencesText.toLowerCase().indexOf(clickableText.toLowerCase());
        int to = from + clickableText.length();
        if (from >= 0) {
            stringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // Opens the address from the string resource through an ACTION_VIEW intent.
                    browserIntent.setData(Uri.parse(getString(R.string.email_comm_pref_link)));
                    startActivity(browserIntent);
                }
            }, from, to, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        emailLinkTextView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, taps would not reach the ClickableSpan.
        emailLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
