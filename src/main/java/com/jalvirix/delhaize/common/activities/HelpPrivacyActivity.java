/*
 * Displays the privacy layout; initialiseUi only defers to the base activity setup.
 */
package com.jalvirix.delhaize.common.activities;

import com.jalvirix.delhaize.common.R;

public class HelpPrivacyActivity extends BaseDelhaizeActivity {
    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_help_privacy;
    }

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
    }
}
