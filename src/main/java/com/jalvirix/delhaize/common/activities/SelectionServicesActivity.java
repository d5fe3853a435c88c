/*
 * Lets the user choose between click-and-collect and home delivery, then moves on once the server
 * has confirmed the choice. Picking a service shows a loading dialog and asks UserModel to set it.
 * The resulting SetServiceCompleteEvent starts a forced cart sync. The
 * CartSyncRequestCompleteEvent handler then picks the next screen from the synced cart's dispatch
 * type and the launch flags read in onCreate. Each choice, and the back key, records in
 * DelhaizePreferences that the selection page was dismissed.
 */
package com.jalvirix.delhaize.common.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.BookSlotEvent;
import com.jalvirix.delhaize.common.event.BookSlotEventFromLogin;
import com.jalvirix.delhaize.common.fragments.SelectionServicesFragment;
import com.jalvirix.delhaize.common.hd.activities.PostcodeDeliveryAddressActivity;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncRequestCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.SetServiceCompleteEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.squareup.otto.Subscribe;

public class SelectionServicesActivity extends BaseDelhaizeActivity implements SelectionServicesFragment.SelectionServicesListener {
    /**
     * Set from LAUNCH_ANONYMOUS_JOURNEY by startActivityForResult. When true, onCartSync opens the
     * delivery-address or store-list screen instead of posting a booking event.
     */
    private boolean                 mIsLaunchFromAnonymousJourney;

    public static final String      LAUNCH_ANONYMOUS_JOURNEY = "anonymous_journey";

    /**
     * Set only by the two service handlers. For a launch that is not anonymous, onCartSync does
     * nothing until this is true, so a cart sync without a prior choice does not close the screen.
     */
    private boolean                 mIsServiceChanged;
  
    /**
     * Read from LAUNCH_FROM_BEGIN. After a service change it selects BookSlotEventFromLogin over
     * BookSlotEvent.
     */
    private boolean          mIsLaucnhFromBegin = false;

    
    public static final String      LAUNCH_FROM_BEGIN          = "launch_from_begin";

 /**
  * The boolean argument is stored under LAUNCH_FROM_BEGIN, not LAUNCH_ANONYMOUS_JOURNEY, so this
  * start path never takes the anonymous branch of onCartSync.
  */
 public static void startActivity(Context context, boolean anonymous) {
        Intent intent = new Intent(context, SelectionServicesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(LAUNCH_FROM_BEGIN, anonymous);
        context.startActivity(intent);
    }
 
    public static void startActivityForResult(Activity context, boolean anonymous) {
        Intent intent = new Intent(context, SelectionServicesActivity.class);
        intent.putExtra(LAUNCH_ANONYMOUS_JOURNEY, anonymous);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Fixed request code REQUEST_CODE_LAUNCH_FROM_ANONYMOUS_JOURNEY for the caller's
        // onActivityResult.
        context.startActivityForResult(intent, REQUEST_CODE_LAUNCH_FROM_ANONYMOUS_JOURNEY);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The launch flags are read before super.onCreate, so they are already set when the base
        // class setup runs. Both default to false when the extra is absent.
        if (getIntent() != null) {
            mIsLaunchFromAnonymousJourney = getIntent().getBooleanExtra(LAUNCH_ANONYMOUS_JOURNEY, false);
            mIsLaucnhFromBegin = getIntent().getBooleanExtra(LAUNCH_FROM_BEGIN, false);
        }
        super.onCreate(savedInstanceState);

        // Track activity for analytics
        TrackingHelper.trackDeliverySuperHelper(this, "delivery option selection", null);
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_selection_services;
    }

    @Override
    public void onPickupStoreServiceSelected() {
        displayLoadingDialogFragment(getString(R.string.mobile___text___loadingmessage));
        mIsServiceChanged = true;
        // The server answer arrives later as SetServiceCompleteEvent, which starts the cart sync
        // that onCartSync waits for.
        getUserModel().setService("CLICK_AND_COLLECT",mIsServiceChanged);
        DelhaizePreferences.setServiceSelectionPageDismissedByUser(this, true);
    }

    @Override
    public void onHomeDeliveryServiceSelected() {
        displayLoadingDialogFragment(getString(R.string.mobile___text___loadingmessage));
        mIsServiceChanged = true;
        getUserModel().setService("HOME_DELIVERY",mIsServiceChanged);
        DelhaizePreferences.setServiceSelectionPageDismissedByUser(this, true);


    }

    @Override
    public void onSelectLaterSelected() {
        DelhaizePreferences.setServiceSelectionPageDismissedByUser(this, true);
        finish();
    }

    private UserModel getUserModel() {
        return ((BaseDelhaizeApplication) getApplication()).getModel(UserModel.class);
    }
    
    
    /**
     * 
     * Called when a service has been set successfully
     * 
     */
    @Subscribe
    public void onServiceSet(final SetServiceCompleteEvent event) {
        // Do a basket sync before finishing this activity
        CartModel cartModel = BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
        // The sync's completion event, not this handler, decides where the activity goes next.
        cartModel.forceClientCartSync();
    }
    
    /**
     * Cart is synced with server
     */
    @Subscribe
    public void onCartSync(CartSyncRequestCompleteEvent event) {
    	
    	
        Cart cartObject = event.getCart();
        // A null cart leaves the activity open and navigates nowhere.
        if (cartObject != null) {

            if (mIsLaunchFromAnonymousJourney) {
                // A dispatch type other than these two strings falls through, and the activity
                // stays open.
                if ("HOME_DELIVERY".equals(cartObject.getDispatchType())) {
                    PostcodeDeliveryAddressActivity.startActivityForResult(this, true);
                    finish();
                } else if ("CLICK_AND_COLLECT".equals(cartObject.getDispatchType())) {
                    // Launch store list activity
                    StoreListActivity.startActivity(this, true);
                    // Finish activity
                    finish();
                }
            } else if (mIsServiceChanged) {
            	  // For example, a service chosen after startActivity(context, true) posts
            	  // BookSlotEventFromLogin, while with false it posts BookSlotEvent.
            	  if (mIsLaucnhFromBegin) {
                      BusProvider.getInstance().post(new BookSlotEventFromLogin());
                  } else {
                      BusProvider.getInstance().post(new BookSlotEvent());
                  }
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The page is marked dismissed on back too, so the preference is set whether or not a
        // service was chosen.
        setResult(RESULT_CANCELED);
        DelhaizePreferences.setServiceSelectionPageDismissedByUser(this, true);
        super.onBackPressed();
    }

}
