/*
 * Runs the delivery-slot booking screen. The address id, postcode, store code and store name
 * arrive as intent extras and are passed to a booking grid fragment and to day and time picker
 * fragments. Picking a day pushes that day's Slot into the time picker. When a slot is booked, the
 * activity checks the client cart for unavailable entries, marks the anonymous slot as valid, and
 * then either navigates back through StoreNavUtils or sets a result and finishes. Store-change
 * requests either open the store picker, whose result is handled in onActivityResult, or go
 * through changeStoreOrAddress, which picks a service switch from the cart's dispatch type.
 */
package com.jalvirix.delhaize.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.SwitchServiceToBookSlotEvent;
import com.jalvirix.delhaize.common.fragments.BookSlotGridFragment;
import com.jalvirix.delhaize.common.fragments.DaySlotPickerFragment;
import com.jalvirix.delhaize.common.fragments.TimeSlotPickerFragment;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.store.Slot;
import com.jalvirix.delhaize.common.utils.Utils;

public class BookSlotActivity extends BaseDelhaizeActivity implements
    BookSlotGridFragment.OnSlotBookedListener {

  /**
   * Only address and postcode have constants; store code and name use the literal keys
   * "store_code" and "store_name", which must match in both start methods and in initialiseUi.
   */
  private static final String EXTRA_ADDRESS_ITEM_ID = "address_id";
  private static final String EXTRA_POSTCODE_CHECK = "postcode";
  private static final String TAG = BookSlotActivity.class.getSimpleName();
  private String addressId;
  private String postcode;
  private String storeCode;
  private String storeName;
  /**
   * Kept as a field because the day picker's listener later hands the selected Slot to it; stays
   * null when the layout has no fragment with that id.
   */
  private TimeSlotPickerFragment timeSlotPickerFrag;

  /**
   * FLAG_ACTIVITY_CLEAR_TOP means that if this activity is already in the task, the activities
   * above it are closed instead of a second copy being stacked.
   */
  public static void startActivity(Activity contextActivity, String addressID, String postcode,
                                   String storeCode, String storeName) {

    Intent bookSlotActivity = new Intent(contextActivity, BookSlotActivity.class);
    bookSlotActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    bookSlotActivity.putExtra(EXTRA_ADDRESS_ITEM_ID, addressID);
    bookSlotActivity.putExtra(EXTRA_POSTCODE_CHECK, postcode);
    bookSlotActivity.putExtra("store_code", storeCode);
    bookSlotActivity.putExtra("store_name", storeName);
    contextActivity.startActivity(bookSlotActivity);
  }

  /**
   * Same extras and flag as startActivity, but the caller receives the outcome: RESULT_OK,
   * RESULT_CODE_DESTROY_ACTIVITY with the original intent, or 1 on back press.
   */
  public static void startActivityForResult(Activity contextActivity, String addressID,
                                            String postcode,
                                            String storeCode, String storeName, int requestCode) {

    Intent bookSlotActivity = new Intent(contextActivity, BookSlotActivity.class);
    bookSlotActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    bookSlotActivity.putExtra(EXTRA_ADDRESS_ITEM_ID, addressID);
    bookSlotActivity.putExtra(EXTRA_POSTCODE_CHECK, postcode);
    bookSlotActivity.putExtra("store_code", storeCode);
    bookSlotActivity.putExtra("store_name", storeName);
    contextActivity.startActivityForResult(bookSlotActivity, requestCode);
  }

  @Override
  protected void initialiseUi() {
    // Set before super.initialiseUi so the flag is already false while the base initialisation
    // runs.
    displayMiniBasket = false;
    super.initialiseUi();
    // A missing extra yields null here, and these fields are what the fragments are configured
    // with below, so they must be read before either fragment initialiser runs.
    addressId = getIntent().getStringExtra(EXTRA_ADDRESS_ITEM_ID);
    postcode = getIntent().getStringExtra(EXTRA_POSTCODE_CHECK);
    storeCode = getIntent().getStringExtra("store_code");
    storeName = getIntent().getStringExtra("store_name");

    initialiseActionBar();
    setDisplayWarningSign(false);
    setDisplayBasket(false);
    initialiseDayTimeSlotFragments();
    initialiseBookSlotGridFragment();
  }

  @Override
  protected void initialiseRightMenuView() {
  }

  @Override
  protected void initialiseBottomMenuView() {

  }

  /**
   * The grid is only added when the layout has its container. Reusing an existing fragment in that
   * container stops a duplicate from being added when the activity is recreated and the fragment
   * manager restores the old one.
   */
  private void initialiseBookSlotGridFragment() {
    FrameLayout frameLayout =
        (FrameLayout) findViewById(R.id.book_slot_grid_fragment_container);
    if (frameLayout != null) {
      BookSlotGridFragment bookSlotGridFragment =
          (BookSlotGridFragment) getSupportFragmentManager()
              .findFragmentById(R.id.book_slot_grid_fragment_container);
      if (bookSlotGridFragment == null) {
        bookSlotGridFragment =
            BookSlotGridFragment.newInstance(addressId, postcode, storeCode, storeName);
        addFragmentToContainer(R.id.book_slot_grid_fragment_container,
            bookSlotGridFragment);
      }
    }
  }

  @Override
  protected void syncOnResume() {

  }

  @Override
  protected void syncOnPause() {

  }

  private void initialiseDayTimeSlotFragments() {

    // Looked up by its own id rather than added by code, so it exists only if the layout declares
    // it.
    timeSlotPickerFrag =
        (TimeSlotPickerFragment) getSupportFragmentManager()
            .findFragmentById(R.id.time_slot_picker_fragment);

    if (timeSlotPickerFrag != null) {
      timeSlotPickerFrag.setStoreCode(storeCode, storeName);
      timeSlotPickerFrag.setAddressId(addressId);
      timeSlotPickerFrag.setPostcode(postcode);
      // Booking from the time picker uses the same path as booking from the grid. Changing store
      // here opens the store picker directly instead of calling changeStoreOrAddress.
      timeSlotPickerFrag.setTimeSlotClickedListener(new BookSlotGridFragment.OnSlotBookedListener() {
        @Override
        public void onSlotBooked() {
          BookSlotActivity.this.onSlotBooked();
        }

        @Override
        public void onChangeStoreSelected() {
          // The store picker is opened for a result with REQUEST_CODE_USE_NAV_UTILS and its store
          // check flag turned off.
          Intent pickStoreIntent = StoreNavUtils.pickStoreAndSlot(BookSlotActivity.this,
              StoreListActivity.LIST_TYPE_BOOK_SLOT);
          pickStoreIntent.putExtra("check_store_selected", false);
          BookSlotActivity.this.startActivityForResult(pickStoreIntent,
              StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
        }
      });

    }


    // The day picker is configured the same way; its postcode setter also accepts an address, and
    // its store-change path goes through changeStoreOrAddress.
    DaySlotPickerFragment daySlotPickerFrag =
        (DaySlotPickerFragment) getSupportFragmentManager()
            .findFragmentById(R.id.day_slot_picker_fragment_container);
    if (daySlotPickerFrag != null) {
      daySlotPickerFrag
          .setDaySlotSelectedListener(new DaySlotPickerFragment.DaySlotSelectedListener() {
            @Override
            public void onDaySlotSelected(int daySelected, Slot slot) {
              // The previous time selection is cleared before the new day's slot is set, so a time
              // chosen on another day does not stay selected.
              timeSlotPickerFrag.resetSelectedItem();
              timeSlotPickerFrag.setSlot(slot);
            }

            @Override
            public void onChangeStoreSelected() {
              changeStoreOrAddress();
            }
          });
      daySlotPickerFrag.setStoreCode(storeCode, storeName);
      daySlotPickerFrag.setAddressID(addressId);
      daySlotPickerFrag.setPostcodeOrAddress(postcode);
    }
  }

  /**
   * When the extras already match the cart's dispatch type (an address or postcode with
   * HOME_DELIVERY, or a store code with CLICK_AND_COLLECT), no switch event is passed. Otherwise
   * an event for the opposite service is sent: for example, CLICK_AND_COLLECT with a store code
   * gives null, but with no store code it gives "HOME_DELIVERY". Any other dispatch type does
   * nothing.
   */
  private void changeStoreOrAddress() {
    CartModel cartModel = (CartModel) BaseDelhaizeApplication.getInstance()
        .getModel(CartModel.class);
    Cart cart = cartModel.getClientCart();

    if ((!Utils.isEmpty(addressId) && cart.getDispatchType().equals("HOME_DELIVERY"))
        || (!Utils.isEmpty(postcode) && cart.getDispatchType().equals("HOME_DELIVERY"))
        || (!Utils.isEmpty(storeCode) && cart.getDispatchType().equals("CLICK_AND_COLLECT"))) {
      handleChangeStoreTypeBookSlot(null);
    } else if (cart.getDispatchType().equals("CLICK_AND_COLLECT")) {
      handleChangeStoreTypeBookSlot(new SwitchServiceToBookSlotEvent("HOME_DELIVERY"));
    } else if (cart.getDispatchType().equals("HOME_DELIVERY")) {
      handleChangeStoreTypeBookSlot(new SwitchServiceToBookSlotEvent("CLICK_AND_COLLECT"));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the store picker's RESULT_CODE_USE_NAV_UTILS is acted on here. The returned extras are
    // merged into this activity's own intent, so the original extras travel back together with the
    // picker's choice.
    if (resultCode == StoreNavUtils.RESULT_CODE_USE_NAV_UTILS) {
      Intent intent = getIntent().putExtras(data.getExtras());
      StoreNavUtils.navigateBack(this, intent);
    }
  }

  @Override
  protected int getActivityLayoutResource() {
    return R.layout.activity_choose_your_slot;
  }

  /**
   * Returns true at the first entry whose product is unavailable or not in stock. A null or empty
   * array gives false, and so do entries that are listed but whose product is available and in
   * stock.
   */
  private boolean containsUnavailableProducts(Cart cart) {
    boolean result = false;
    final CartEntry[] unavailableEntries = cart.getUnavailableAndPartiallyInStockEntries();
    if (unavailableEntries != null
        && unavailableEntries.length > 0) {
      for (CartEntry cartEntry : unavailableEntries) {
        if (!cartEntry.getProduct().isAvailable() || !cartEntry.getProduct().getStock().isInStock()) {
          Log.d(TAG, "There are unavailable products in the cart after booking a slot.");
          result = true;
          break;
        }
      }
    }
    return result;
  }

  @Override
  public void onSlotBooked() {
    CartModel cartModel = (CartModel) BaseDelhaizeApplication.getInstance()
        .getModel(CartModel.class);
    Cart cart = cartModel.getClientCart();
    boolean containsUnavailableProducts = containsUnavailableProducts(cart);
    // Set on every booking, before any navigation or result is chosen.
    DelhaizePreferences.setKeyValidAnonymousSlot(this, true);
    // The constant-first equals treats a missing "action_source" extra as not "source_from_other",
    // so navigateBack still runs in that case. Afterwards the code still falls through to
    // setResult and finish below.
    if (!Utils.isEmpty(storeCode) && !"source_from_other".equals(getIntent().getStringExtra("action_source"))) {
      StoreNavUtils.navigateBack(this, getIntent(), containsUnavailableProducts);
    }

    // Address or postcode flows return RESULT_OK. With neither, RESULT_CODE_DESTROY_ACTIVITY is
    // returned with the original intent so the caller can read its extras back.
    if (!Utils.isEmpty(addressId)) {
      setResult(RESULT_OK);
      finish();
    } else if (!Utils.isEmpty(postcode)) {
      setResult(RESULT_OK);
      finish();
    } else {
      setResult(RESULT_CODE_DESTROY_ACTIVITY, getIntent());
      finish();
    }
  }

  /**
   * Store-change requests from the grid fragment take the service-switch path, not the direct
   * store picker used by the time picker.
   */
  @Override
  public void onChangeStoreSelected() {
    changeStoreOrAddress();
  }

  @Override
  public void onBackPressed() {
    // Code 1 marks a back-out, distinct from RESULT_OK (-1) and RESULT_CODE_DESTROY_ACTIVITY.
    setResult(1);
    super.onBackPressed();
  }
}
