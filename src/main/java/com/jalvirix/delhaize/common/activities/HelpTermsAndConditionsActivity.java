/*
 * Displays the terms and conditions layout; its initialiseUi override adds nothing beyond the base
 * activity setup.
 */
package com.jalvirix.delhaize.common.activities;

import com.jalvirix.delhaize.common.R;

public class HelpTermsAndConditionsActivity extends BaseDelhaizeActivity {
    
    
    /* Life cycle */
    
    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_help_terms_conditions;
    }
    
    @Override
    protected void initialiseUi() {
        super.initialiseUi();
    }
}
