/*
 * Hosts the language picker fragment and serves as its callback. A chosen ISO code is applied
 * through the shared user model and the screen closes; cancelling just closes it.
 */
package com.jalvirix.delhaize.common.activities;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.LanguagePrefsFragment;
import com.jalvirix.delhaize.common.models.UserModel;

public class LanguagePrefsActivity extends BaseDelhaizeActivity implements LanguagePrefsFragment.LanguagePrefsClickListener {

    /* Life cycle */

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_language_prefs;
    }

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
    }

    /* Callback implementation */

    @Override
    public void onLanguageChanged(String languageIsoCode) {
        UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(UserModel.class);
        // The change goes through the application-wide user model, so it is not limited to this
        // screen.
        userModel.changeLanguage(languageIsoCode);

        // finish() only schedules closing, so updateUiOnLanguageChange below still runs on this
        // instance afterwards.
        finish();

        // Refresh the UI for the new language
        updateUiOnLanguageChange();
    }

    @Override
    public void onCancelLanguageChanged() {
        finish();
    }
}
