package com.jalvirix.delhaize.common.activities;

import android.os.Bundle;

import com.jalvirix.delhaize.common.R;

/**
 * Shows the FAQ layout; the overrides only defer to the base activity.
 */
public class HelpFaqsActivity extends BaseDelhaizeActivity {
    /* Life cycle */

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_help_faqs;
    }


}
