/*
 * Shows the communication preferences form and, through onUserDetailsUpdated, replaces it in the
 * same container with a confirmation page whose subtitle is the success message it was given.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.BaseCommunicationPrefsFragment;
import com.jalvirix.delhaize.common.fragments.CommunicationPrefsFragment;
import com.jalvirix.delhaize.common.fragments.FormConfirmationFragment;
import com.jalvirix.delhaize.common.utils.ViewUtils;

public class CommunicationPrefsActivity extends BaseDelhaizeActivity {

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        initialiseFragments();
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_communication_prefs;
    }

    /**
     * A new fragment is created and added on every initialiseUi call, with no lookup of an
     * existing one.
     */
    private void initialiseFragments() {
        BaseCommunicationPrefsFragment communicationPrefsFragment = CommunicationPrefsFragment.newInstance();
        addFragmentToContainer(R.id.communication_prefs_fragment, communicationPrefsFragment);
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, CommunicationPrefsActivity.class);
    }

    /**
     * Uses the same argument keys as the password confirmation but sets no "forceChangePassword",
     * and the subtitle comes from the caller rather than from a string resource.
     */
    public void onUserDetailsUpdated(String successMessage) {
        FormConfirmationFragment formConfirmationFragment = FormConfirmationFragment.getInstance();
        ViewUtils.closeKeyboard(this);
        Bundle bundle = new Bundle();
        String pageTitle = getString(R.string.mobile___account___profile___communicationpreferences);
        String pageButtonText = getString(R.string.mobile___mobile___checkout___continue___shopping);
        bundle.putString("pageTitle", pageTitle);
        bundle.putString("pageSubTitle", successMessage);
        bundle.putString("pageButtonText", pageButtonText);
        formConfirmationFragment.setArguments(bundle);
        replaceFragmentToContainer(R.id.communication_prefs_fragment, formConfirmationFragment);
    }
}
