/*
 * Shows the address book screen, giving the base activity its layout through
 * getActivityLayoutResource. Static starters open it with FLAG_ACTIVITY_CLEAR_TOP: one records
 * whether checkout opened it, and one expects a result. When a dialog is confirmed, its tag is
 * taken as an address uid and sent to the application's AddressBookModel for removal. A result
 * from the login journey is handed back to the caller before the screen closes.
 */
package com.jalvirix.delhaize.common.hd.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.fragments.dialogs.ConfirmationDialogFragment;
import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;

public class AddressBookActivity extends BaseDelhaizeActivity implements ConfirmationDialogFragment.OnConfirmationDialogListener {

    /***** extras ******/
    public static final String LAUNCH_FROM_CHECKOUT_PAGE = "launch_from_checkout";

    public static void startActivity(Context context) {
        Intent i = new Intent(context, AddressBookActivity.class);
        // With CLEAR_TOP, an instance already in the task is reused and the activities above it
        // are cleared, instead of a second address book being stacked.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    public static void startActivity(Context context, boolean launchFromCheckoutPage) {
        Intent i = new Intent(context, AddressBookActivity.class);
        // Only this overload sets the checkout extra; the other starters leave it absent.
        i.putExtra(LAUNCH_FROM_CHECKOUT_PAGE, launchFromCheckoutPage);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    public static void startActivityForResult(Activity activity, int reqCode){
        Intent i = new Intent(activity, AddressBookActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The caller gets this screen's outcome in its own onActivityResult under reqCode.
        activity.startActivityForResult(i, reqCode);
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_address_book;
    }

    @Override
    public void onCancelConfirmationSelected(String tag) {

    }

    @Override
    public void onPositiveConfirmationSelected(String tag) {
        // Currently the only dialog we have is for remove address book
        // process it
        AddressBookItem item = new AddressBookItem();
        // Only the uid is filled in, so the dialog must have been shown with the address uid as
        // its tag for the right entry to be removed.
        item.setAddressUid(tag);

        // The model is fetched from the application by class, so the removal goes through the same
        // instance other screens use.
        AddressBookModel addrModel = ((BaseDelhaizeApplication)getApplication()).getModel(AddressBookModel.class);
        addrModel.removeAddressBookItem(item);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Any result for this request closes this screen. OK is passed on as RESULT_OK, and
        // anything else, including cancel, as RESULT_FIRST_USER. super still runs afterwards.
        if (reqCode == REQUEST_CODE_LAUNCH_FROM_LOGIN_JOURNEY){
            if (resultCode == RESULT_OK){
               setResult(RESULT_OK);
            } else {
                setResult(RESULT_FIRST_USER);
            }
            finish();
        }
        super.onActivityResult(reqCode, resultCode, data);
    }
}
