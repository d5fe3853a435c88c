/*
 * Hosts the email-update form and swaps in a confirmation page once the user details update
 * completes. The form fragment is placed in its container during UI setup, the error dialog's
 * retry resends the email request through it, and the completion event replaces it with a
 * FormConfirmationFragment carrying the page texts. Unlike the details screen there is no checkout
 * path, so success always shows the confirmation.
 */
package com.jalvirix.delhaize.common.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.FormConfirmationFragment;
import com.jalvirix.delhaize.common.fragments.UpdateEmailFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.UpdateErrorDialog;
import com.jalvirix.delhaize.common.network.otto.user.UpdateUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

public class UpdateEmailActivity extends BaseDelhaizeActivity
        implements UpdateErrorDialog.OnUpdateErrorDialogListener{

    /**
     * Holds the confirmation built by userDetailsUpdated.
     */
    private FormConfirmationFragment formConfirmationFragment;

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        initialiseFragments();
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_update_email;
    }


    // ------------------------
    // Fragment Methods
    // ------------------------

    private void initialiseFragments() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        UpdateEmailFragment updateEmailFragment = (UpdateEmailFragment) fragmentManager.findFragmentByTag(UpdateEmailFragment.TAG);

        if (updateEmailFragment == null) {
            // With nothing under the tag but a fragment already in the container, such as a
            // restored confirmation, setup stops so that page is not replaced by a new form.
            if (fragmentManager.findFragmentById(R.id.update_email_fragment) != null) {
                return;
            }
            updateEmailFragment = UpdateEmailFragment.getInstance();
        }

        // Adding it under the tag lets a later setup find and reuse this form instead of creating
        // another.
        fragmentTransaction.replace(R.id.update_email_fragment, updateEmailFragment, UpdateEmailFragment.TAG);
        fragmentTransaction.commit();
    }


    private UpdateEmailFragment findUpdateEmailFragment() {
        return (UpdateEmailFragment) getSupportFragmentManager().findFragmentById(R.id.update_email_fragment);
    }

    //-----------------------
    // Otto Events
    //-----------------------

    @Subscribe
    public void userDetailsUpdated(UpdateUserDetailsCompleteEvent event) {
        // A new confirmation is built for every completion event.
        formConfirmationFragment = FormConfirmationFragment.getInstance();
        // The keyboard is closed because the form it was typing into is about to be replaced.
        ViewUtils.closeKeyboard(this);

        Bundle bundle = new Bundle();

        String pageTitle = getString(R.string.mobile___text___account___profile___updateemailsubmit);
        String pageSubTitle = getString(R.string.mobile___account___confirmation___emailaddress___updatedsuccess);
        String pageButtonText = getString(R.string.mobile___mobile___checkout___continue___shopping);

        bundle.putString("pageSubTitle", pageSubTitle);
        bundle.putString("pageTitle", pageTitle);
        bundle.putString("pageButtonText", pageButtonText);

        formConfirmationFragment.setArguments(bundle);

        // The confirmation takes over the form's container, so the form is no longer shown there.
        replaceFragmentToContainer(R.id.update_email_fragment, formConfirmationFragment);
    }

    // ------------------------
    // Error Listener Methods
    // ------------------------

    @Override
    public void onRetryClick() {
        UpdateEmailFragment updateEmailFragment = findUpdateEmailFragment();
        if (updateEmailFragment != null) {
            // The form is looked up by container id at retry time; if nothing is found, the retry
            // does nothing.
            updateEmailFragment.requestUpdateEmail();
        }
    }

    @Override
    public void onCloseUpdateErrorDialog() {
    }
}
