/*
 * Shows the company information layout, and when an HTMLLinkClickedEvent arrives on the Otto bus
 * it opens the contact-us screen.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.event.HTMLLinkClickedEvent;
import com.squareup.otto.Subscribe;

public class HelpCompanyInfoActivity extends BaseDelhaizeActivity {
    /* Life cycle */

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_help_company_info;
    }

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /* Helpers */

    private void launchContactUsActivity() {
        Intent intent = new Intent();
        // REORDER_TO_FRONT brings an existing HelpContactUsActivity in the task forward instead of
        // stacking a second copy on top of this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setClass(this, HelpContactUsActivity.class);
        startActivity(intent);
    }


    /* Otto handlers */

    @Subscribe
    public void onHtmlLinkClicked(HTMLLinkClickedEvent htmlLinkClickedEvent) {
        // The event's contents are never read, so every link clicked in this page leads to the
        // contact form.
        launchContactUsActivity();
    }
}
