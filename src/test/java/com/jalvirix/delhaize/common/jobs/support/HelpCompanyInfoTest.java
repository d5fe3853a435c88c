/*
 * Opens Company information from the Help drawer, checks that the address is in the details text,
 * and checks that the text's only clickable span starts the contact form.
 */
package com.jalvirix.delhaize.common.jobs.support;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HelpCompanyInfoActivity;
import com.jalvirix.delhaize.common.activities.HelpContactUsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Help, Company information: the company details, whose link leads to the contact form. */
public class HelpCompanyInfoTest extends SupportTest {

    @Test
    public void companyDetailsLinkToContactUs() {
        HelpCompanyInfoActivity info = openHelpEntry(startAtHome(), "Company information", HelpCompanyInfoActivity.class);
        TextView details = info.findViewById(R.id.help_text);
        assertTrue(details.getText().toString().contains("Rue Neuve 1\n1000 Brussels"));

        // getSpans over the whole text length collects every ClickableSpan in it, so a count of
        // one means the details carry exactly one link.
        ClickableSpan[] links = ((Spanned) details.getText()).getSpans(0, details.getText().length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // onClick is called on the span directly rather than through a touch; idle() then runs the
        // queued start so follow can find the contact activity.
        links[0].onClick(details);
        idle();
        follow(info, HelpContactUsActivity.class);
    }
}
