/*
 * Hosts password recovery in a single container. A ForgottenPasswordFragment is added first, and
 * its submit listener finishes the activity when it reports success. When a
 * RecoverPasswordCompleteEvent arrives on the bus, the form is replaced by a confirmation fragment
 * that carries a title, a subtitle and button text.
 */
package com.jalvirix.delhaize.common.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.ForgottenPasswordFragment;
import com.jalvirix.delhaize.common.fragments.FormConfirmationFragment;
import com.jalvirix.delhaize.common.network.otto.user.RecoverPasswordCompleteEvent;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

public class ForgotPasswordActivity extends BaseDelhaizeActivity {
    private ForgottenPasswordFragment forgottenPasswordFragment;
    private FormConfirmationFragment formConfirmationFragment;

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initForgottenPasswordFragment();
        ViewUtils.setKeyboardOverlayed(this);
    }

    /**
     * Adds the form only when the container is empty, so a fragment that the fragment manager
     * already holds, for example after recreation, is not added a second time.
     */
    public void initForgottenPasswordFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        if (fragment == null) {
            ForgottenPasswordFragment forgottenPasswordFragment = ForgottenPasswordFragment.getInstance();
            forgottenPasswordFragment.setOnSubmitForgottenPasswordListener(new ForgottenPasswordFragment.OnSubmitForgottenPasswordListener(){
                @Override
                public void onSubmitForgottenPassword(boolean success) {
                    if (success){
                        ForgotPasswordActivity.this.finish();
                    }
                }
            });


            addFragmentToContainer(R.id.container_fragment, forgottenPasswordFragment);
        }
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_forgot_password;
    }

    /**
     * Closes the keyboard and stores the confirmation page's texts in its argument bundle under
     * the keys pageTitle, pageSubTitle and pageButtonText. It then swaps the confirmation page in
     * for the form. The event's contents are not read.
     */
    @Subscribe
    public void recoverPasswordComplete(RecoverPasswordCompleteEvent completeEvent) {
        formConfirmationFragment = FormConfirmationFragment.getInstance();
        ViewUtils.closeKeyboard(this);

        Bundle bundle = new Bundle();
        String pageTitle = getString(R.string.mobile___login___forgotpassword);
        String pageSubTitle = getString(R.string.mobile___login___forgotpasswordinstruction);
        String pageButtonText = getString(R.string.mobile___mobile___checkout___continue___shopping);
        bundle.putString("pageTitle", pageTitle);
        bundle.putString("pageSubTitle", pageSubTitle);
        bundle.putString("pageButtonText", pageButtonText);
        formConfirmationFragment.setArguments(bundle);

        replaceFragmentToContainer(R.id.container_fragment, formConfirmationFragment);
    }
}
