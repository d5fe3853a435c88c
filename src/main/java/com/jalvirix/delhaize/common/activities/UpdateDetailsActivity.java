/*
 * Hosts the personal-details form and reacts when the details update completes. When launched from
 * checkout, success closes the screen with RESULT_OK; otherwise the form's container is given a
 * confirmation fragment. It also takes barcode-scanner results, normalises the scanned plus card
 * number through UserModel and puts it into the form, and lets the error dialog's retry resend the
 * request through the form fragment. The from-checkout flag is read once in onCreate and checked
 * when the completion event arrives.
 */
package com.jalvirix.delhaize.common.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.FormConfirmationFragment;
import com.jalvirix.delhaize.common.fragments.UpdateDetailsFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.UpdateErrorDialog;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.otto.user.UpdateUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

public class UpdateDetailsActivity extends BaseDelhaizeActivity implements UpdateErrorDialog.OnUpdateErrorDialogListener{

    public static final String LAUNCH_FROM_CHECKOUT = "from_checkout";

    /**
     * Held so scanner results can be delivered to the form; assigned in initialiseFragments.
     */
    private UpdateDetailsFragment updateDetailsFragment;
    /**
     * False unless the launch intent carries LAUNCH_FROM_CHECKOUT; decides between returning a
     * result and showing a confirmation.
     */
    private boolean isFromCheckout;

    public static void startActivityForResult(Activity activity) {
        // Always sets the from-checkout flag; the caller receives the result under request code
        // REQUEST_CODE_LAUNCH_FROM_CHECKOUT.
        activity.startActivityForResult(getFromCheckoutIntent(activity),
                REQUEST_CODE_LAUNCH_FROM_CHECKOUT);
    }

    public static Intent getFromCheckoutIntent(Context context) {
        Intent intent = new Intent(context, UpdateDetailsActivity.class);
        // Launches built without this helper lack the extra, so isFromCheckout stays false for
        // them.
        intent.putExtra(LAUNCH_FROM_CHECKOUT, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            isFromCheckout = getIntent().getBooleanExtra(LAUNCH_FROM_CHECKOUT,false);
        }
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE_SCAN_PLUSCARD is the barcode scanner request
        if (requestCode == PlusCardEditActivity.REQUEST_CODE_SCAN_PLUSCARD) {
            if (resultCode == RESULT_OK) {
                final Bundle bundle = data.getExtras();
                final String barcode = bundle.getString("INTENT_DATA_BARCODE");
                // An empty barcode, or a result arriving before the form fragment is set, leaves
                // the form unchanged.
                if (updateDetailsFragment != null && !Utils.isEmpty(barcode)) {
                    final UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getApplication()).getModel(UserModel.class);
                    // The form receives UserModel's normalised number, not the raw scanned text.
                    final String plusCardNumber = userModel.normalisedPlusCardNumber(barcode);
                    updateDetailsFragment.setPlusCard(plusCardNumber);
                }
            }
        } else {
            // Only non-scanner requests reach the base class; scanner results stop here.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onPlusCardScanBarcodeError() {
        displayErrorDialog(getString(R.string.mobile___text___headertext___error),
                getString(R.string.mobile___barcodescanner___noproductmessage));
    }

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialiseFragments();
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_update_details;
    }


    // ------------------------
    // Fragment Methods
    // ------------------------

    private void initialiseFragments() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Reusing a fragment already registered under the tag avoids a second form when the
        // fragment manager has restored one.
        updateDetailsFragment = (UpdateDetailsFragment) fragmentManager.findFragmentByTag(UpdateDetailsFragment.TAG);

        if (updateDetailsFragment == null) {
            updateDetailsFragment = UpdateDetailsFragment.getInstance();
        }

        // Adding it under the tag is what lets the lookup above find it on a later setup.
        fragmentTransaction.replace(R.id.update_details_fragment, updateDetailsFragment, UpdateDetailsFragment.TAG);
        fragmentTransaction.commit();
    }


    private UpdateDetailsFragment findUpdateDetailsFragment() {
        return (UpdateDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.update_details_fragment);
    }

    //-----------------------
    // Otto Events
    //-----------------------

    @Subscribe
    public void userDetailsUpdated(UpdateUserDetailsCompleteEvent event) {
        // From checkout the caller gets RESULT_OK and this screen closes, with the loading dialog
        // dismissed before finishing.
        if (isFromCheckout) {
            dismissLoadingDialogFragment();
            setResult(RESULT_OK);
            finish();
        } else {
            final FormConfirmationFragment formConfirmationFragment = FormConfirmationFragment.getInstance();
            // The keyboard is closed because the form it was typing into is about to be replaced.
            ViewUtils.closeKeyboard(this);
            Bundle bundle = new Bundle();

            String pageTitle = getString(R.string.mobile___account___profile___updatepersonaldetails);
            String pageSubTitle = getString(R.string.mobile___account___confirmation___profile___updatedsuccess);
            String pageButtonText = getString(R.string.mobile___mobile___checkout___continue___shopping);

            // Title, subtitle and button text travel as fragment arguments under these keys.
            bundle.putString("pageSubTitle", pageSubTitle);
            bundle.putString("pageTitle", pageTitle);
            bundle.putString("pageButtonText", pageButtonText);

            formConfirmationFragment.setArguments(bundle);

            // The confirmation takes over the form's container, so the form is no longer shown
            // there.
            replaceFragmentToContainer(R.id.update_details_fragment, formConfirmationFragment);
        }
    }
    // ------------------------
    // Error Listener Methods
    // ------------------------

    @Override
    public void onRetryClick() {
        // The form is looked up by container id at retry time; if nothing is found, the retry does
        // nothing.
        UpdateDetailsFragment updateDetailsFragment = findUpdateDetailsFragment();
        if (updateDetailsFragment != null) {
            updateDetailsFragment.startUpdateDetailsRequest();
        }
    }

    @Override
    public void onCloseUpdateErrorDialog() {
    }
}
