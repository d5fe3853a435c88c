/*
 * Shows the home delivery postcode eligibility screen and reports the view once it is created.
 * Both starters bring an existing instance forward rather than creating another, and they pass
 * whether the journey is anonymous. The result variant uses the anonymous-journey request code. A
 * result arriving here either closes the screen with the outcome forwarded or, for other requests,
 * closes it once the cart address has a postcode.
 */
package com.jalvirix.delhaize.common.hd.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.AddressUtils;

public class PostcodeDeliveryAddressActivity extends BaseDelhaizeActivity {

    /***** Extras ******/
    public static final String LAUNCH_ANONYMOUS_JOURNEY = "anonymous_journey";

    public static void startActivity(Context context, boolean isAnonymousJourney){
        Intent i = new Intent(context, PostcodeDeliveryAddressActivity.class);
        i.putExtra(LAUNCH_ANONYMOUS_JOURNEY, isAnonymousJourney);
        // REORDER_TO_FRONT moves an instance already in the task to the top instead of starting a
        // new one.
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }

    public static void startActivityForResult(Activity context, boolean isAnonymousJourney){
        Intent i = new Intent(context, PostcodeDeliveryAddressActivity.class);
        i.putExtra(LAUNCH_ANONYMOUS_JOURNEY, isAnonymousJourney);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The same request code is matched in onActivityResult for results this screen
        // receives.
        context.startActivityForResult(i, REQUEST_CODE_LAUNCH_FROM_ANONYMOUS_JOURNEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackScreenView();
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_postcode_delivery_address;
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // A result for this request always closes this screen, passing on RESULT_OK or, for any other code,
        // RESULT_FIRST_USER.
        if (reqCode == REQUEST_CODE_LAUNCH_FROM_ANONYMOUS_JOURNEY){
            if (resultCode == RESULT_OK){
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_FIRST_USER);
            }
            finish();
        }  else {
            // For any other request, a cart address that already has a postcode means the check is
            // done, so the screen closes without calling super; otherwise super handles the
            // result.
            if (AddressUtils.doesCartAddressHavePostcode(this)) {
                finish();
            } else {
                super.onActivityResult(reqCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // This is set before super.onBackPressed finishes the screen, so the caller sees a cancel.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void trackScreenView(){
        TrackingHelper.trackDeliverySuperHelper(this, "home delivery check eligibility", null);
    }
}
