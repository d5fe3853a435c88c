/*
 * Shows a grid of time slots for a store collection or a home delivery, lets the user pick one,
 * and books it on the client cart. The arguments pick the mode: a store code loads that store's
 * slots and store record, an address id loads the address book item and then delivery slots for
 * its postcode, and a bare postcode loads delivery slots straight away. Results arrive as Otto bus
 * events, which are passed to the main thread through a Handler and then fill the grid and the
 * header and detail views. Confirming runs bookSlot, or checkServiceBeforeBookslot when the
 * services feature is on. Both wait while a cart sync is active, and when the cart's dispatch type
 * differs from the mode they first set the service; that completion forces a cart sync, and the
 * end of that sync calls bookSlot again. The host activity must implement OnSlotBookedListener,
 * which hears of a successful booking or a request to change store.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.SwitchServiceToBookSlotEvent;
import com.jalvirix.delhaize.common.hd.activities.AddressBookActivity;
import com.jalvirix.delhaize.common.hd.activities.PostcodeDeliveryAddressActivity;
import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.hd.network.otto.GetAddressBookItemCompleteEvent;
import com.jalvirix.delhaize.common.hd.network.otto.GetDeliverySlotsCompleteEvent;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.store.DayTimeSlot;
import com.jalvirix.delhaize.common.network.api.model.store.Slot;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.BookSlotCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncRequestCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetSlotsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.stores.StoreDatabaseLookupCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.SetServiceCompleteEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.AddressUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.BookSlotGridLayout;
import com.jalvirix.delhaize.common.views.ErrorView;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class BookSlotGridFragment extends BaseFragment implements CommonNetworkErrorEventsListener {

    /**
     * Argument keys. newInstance writes all four and onCreate reads them back; which ones are
     * non-empty decides the mode used in onResume.
     */
    public static final String PARAM_ADDRESS_ID = "address_id";
    public static final String PARAM_POSTCODE = "postcode";
    public static final String PARAM_STORE_CODE = "store_code";
    public static final String PARAM_STORE_NAME = "store_name";
    /**
     * Bundle key under which the chosen slot code is kept across recreation, written in
     * onSaveInstanceState and read in onCreate.
     */
    private static final String PARAM_SLOT_CODE_SELECTED_OUT = "PARAM_SLOD_CODE_SELECTED_OUT";
    /**
     * Host activity, cast in onAttach and cleared in onDetach; callers check it for null because
     * bus events can still arrive after detach.
     */
    private OnSlotBookedListener timeSlotClickListener;

    /**
     * Copy of CartModel.isSyncRequestActive taken at each booking attempt and cleared when the
     * cart update event arrives.
     */
    private boolean cartSyncInProgress = false;

    private String addressID;
    private String postcode;
    private String storeCode;
    private String storeName;

    private Button confirmSlotButton;
    private BookSlotGridLayout slotsLayout;

    /**
     * One entry per day, kept from the last non-null slots result so a later null result redraws
     * the old data.
     */
    private Slot[] daySlots;
    /**
     * Parallel to daySlots: row i holds the time slots of day i.
     */
    private DayTimeSlot[][] timeSlots;

    private TextView storeNameText;

    private TextView mOrderTypeTitle;

    // if the cart sync finishes before the CART_BOOK_SLOT finishes, we don't want to automatically trigger
    // the book slot call. Therefore, we use this variable.
    private boolean waitingForCartSyncToFinish = false;
    /**
     * Set when confirm is pressed and reset by every updateSlots call; cartSyncFinished only
     * resumes a deferred booking while it is true, so a slot reload after the tap cancels that
     * resume.
     */
    private boolean timeSlotChosen;

    /**
     * Code of the slot tapped in the grid. It is passed back into the grid on each updateSlots so
     * the highlight is redrawn, and if it is present when the view is created, the confirm button
     * starts enabled.
     */
    private String mSlotCodeSelected;

    private LinearLayout mSlotDetailLayout;
    private Button changeAddressStoreBtn;
    private ImageView mExpandDetailBtn;
    private LinearLayout mDetailLayout;
    private TextView mDetailTitle;
    private TextView mDetailFirstLine;
    private TextView mDetailSecLine;
    private TextView mDetailThirdLine;
    private TextView mDetailFourthLine;
    private LinearLayout mDeliveryInstructionLayout;
    private LinearLayout mFloorInfoLayout;
    private TextView mAddressFloorTv;
    private TextView mAddressLiftTv;
    private TextView mAddressLiftTitle;
    private TextView mAddressInstruction;
    private TextView mAddressInstructionTitle;
    private Button mSwitchServiceBtn;

    private TextView mSlotNameText;
    private TextView errorMessage;

    /**
     * Set in onResume or setAddressID; onAddressBookItemReceived only requests delivery slots
     * while it is non-null.
     */
    private AddressBookModel addressBookModel;

    /**
     * Pending address request from requestAddressBookItem, disposed in onStop.
     */
    private Disposable disposable;

    /**
     * True only once onResume has asked for the address itself; it lets
     * onGetAddressBookItemCompleteEvent accept the bus result instead of fetching the item again.
     */
    private boolean retrieveAddressFromThisPage;

    /**
     * Sent to slot tracking in updateSlots to tell store slots from delivery slots; each slot
     * result event sets it before calling updateSlots.
     */
    private boolean isBookSlotInStore = true;
    /**
     * Set when a service change finishes, so onCartSyncComplete books only after the sync this
     * fragment forced and not after unrelated syncs.
     */
    private boolean isServiceChanged;

    /**
     * Callback through which the grid layout reports the code of a tapped slot.
     */
    public interface OnTimeSlotClickListener {
        void onTimeSlotClicked(String slotCodeSelected);
    }

    /**
     * Contract the host activity must meet; onAttach throws if it does not.
     */
    public interface OnSlotBookedListener {
        void onSlotBooked();

        void onChangeStoreSelected();
    }

    /**
     * Any of the four values may be null. onResume loads store slots for a non-empty store code,
     * and an address or a postcode for delivery.
     */
    public static BookSlotGridFragment newInstance(String addressID, String postcode, String storeCode, String storeName) {
        BookSlotGridFragment fragment = new BookSlotGridFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_ADDRESS_ID, addressID);
        args.putString(PARAM_POSTCODE, postcode);
        args.putString(PARAM_STORE_CODE, storeCode);
        args.putString(PARAM_STORE_NAME, storeName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them every mode field stays null and onResume loads
        // nothing.
        if (getArguments() != null) {
            addressID = getArguments().getString(PARAM_ADDRESS_ID);
            postcode = getArguments().getString(PARAM_POSTCODE);
            storeCode = getArguments().getString(PARAM_STORE_CODE);
            storeName = getArguments().getString(PARAM_STORE_NAME);
        }

        // Restores the chosen slot so the grid highlight and the confirm button state survive
        // recreation.
        if (savedInstanceState != null) {
            mSlotCodeSelected = savedInstanceState.getString(PARAM_SLOT_CODE_SELECTED_OUT);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_book_slot_grid, container, false);

        // Registers the loading and content view ids that the base class helpers
        // displayLoadingView and displayContentView switch between.
        setLoadingViewLayoutResource(R.id.loading_view);
        setContentViewLayoutResource(R.id.book_slot_grid_layout);

        ErrorView errorView = v.findViewById(R.id.error_view);
        // Retry only reloads store slots, so it does nothing in delivery mode. The grid is hidden
        // while loading, and the new data comes back as GetSlotsCompleteEvent.
        errorView.setOnRetryClickListener(new ErrorView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                if (!TextUtils.isEmpty(storeCode)) {
                    displayLoadingView(getView());
                    getView().findViewById(R.id.book_slot_grid_layout).setVisibility(View.INVISIBLE);

                    StoreModel mStoreModel = (StoreModel) ((BaseDelhaizeApplication) getActivity()
                            .getApplicationContext()).getModel(StoreModel.class);
                    mStoreModel.getStoreSlots(storeCode);
                }
            }
        });
        setErrorView(errorView);

        mOrderTypeTitle = (TextView) v.findViewById(R.id.order_type_title);

        errorMessage = v.findViewById(R.id.bookslot_error_message);
        storeNameText = (TextView) v.findViewById(R.id.day_slot_picker_name);
        if (storeName != null) {
            storeNameText.setText(storeName);
        }

        confirmSlotButton = (Button) v.findViewById(R.id.pick_slot_confirm_btn);
        confirmSlotButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Marks a booking started by the user, so that an attempt deferred by a cart sync
                // can resume in cartSyncFinished.
                timeSlotChosen = true;
                // With the services feature on, the cart's dispatch type is checked and switched
                // if needed before booking.
                if (DelhaizeModule.isGetServicesEnable(getActivity())) {
                    checkServiceBeforeBookslot();
                } else {
                    bookSlot();
                }

            }
        });
        // A slot code exists here only when it was restored from saved state; otherwise the button
        // waits for a tap in the grid.
        if (mSlotCodeSelected != null) {
            confirmSlotButton.setEnabled(true);
        } else {
            confirmSlotButton.setEnabled(false);
        }

        slotsLayout = v.findViewById(R.id.book_slot_grid_layout);
        // A tap stores the code for saving and redrawing and enables confirm.
        slotsLayout.setOnTimeSlotClickListener(new OnTimeSlotClickListener() {
            @Override
            public void onTimeSlotClicked(String slotCodeSelected) {
                mSlotCodeSelected = slotCodeSelected;
                updateBookSlotButtonState(true);
            }
        });

        // Same view id as storeNameText, so both fields refer to one TextView, and later header
        // writes replace the store name set above.
        mSlotNameText = v.findViewById(R.id.day_slot_picker_name);
        mSwitchServiceBtn = v.findViewById(R.id.day_slot_picker_service_switch_btn);
        // The switch-service button is only useful when both delivery and pick-up are offered.
        if (DelhaizeModule.hasHomeDeliveryAndPickUp(getActivity())) {
            mSwitchServiceBtn.setVisibility(View.VISIBLE);
        } else {
            mSwitchServiceBtn.setVisibility(View.INVISIBLE);
        }

        // CNC is the default
        if (!TextUtils.isEmpty(postcode)) {
            // With a postcode the page is in delivery mode, so the button offers collection;
            // without one it offers delivery.
            switchToCollectionMode();
        } else {
            switchToDeliveryMode();
        }

        mSlotDetailLayout = v.findViewById(R.id.slot_detail_layout);
        changeAddressStoreBtn = v.findViewById(R.id.day_slot_picker_change_address_store_btn);
        mExpandDetailBtn = v.findViewById(R.id.day_slot_picker_detail_expand_btn);
        // Toggles the detail panel, hiding the header name while the panel is open and flipping
        // the arrow. mDetailLayout is read when the button is clicked, so assigning it below is in
        // time.
        mExpandDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDetailLayout.getVisibility() != View.VISIBLE) {
                    mExpandDetailBtn.setImageResource(R.drawable.icn_arrow_up);
                    mSlotNameText.setVisibility(View.INVISIBLE);
                    mDetailLayout.setVisibility(View.VISIBLE);
                } else {
                    mExpandDetailBtn.setImageResource(R.drawable.icn_arrow_down);
                    mSlotNameText.setVisibility(View.VISIBLE);
                    mDetailLayout.setVisibility(View.GONE);
                }
            }
        });

        // Layouts
        mDetailLayout = v.findViewById(R.id.day_slot_picker_detail_layout);
        // The detail panel starts collapsed.
        mDetailLayout.setVisibility(View.GONE);
        mDeliveryInstructionLayout = v.findViewById(R.id.day_slot_picker_delivery_instruction_layout);
        mFloorInfoLayout = v.findViewById(R.id.day_slot_picker_floor_layout);

        // Texts
        mDetailTitle = v.findViewById(R.id.day_slot_picker_detail_title);
        mDetailFirstLine = v.findViewById(R.id.day_slot_picker_detail_first_line);
        mDetailSecLine = v.findViewById(R.id.day_slot_picker_second_line);
        mDetailThirdLine = v.findViewById(R.id.day_slot_picker_third_line);
        mDetailFourthLine = v.findViewById(R.id.day_slot_picker_fourth_title);

        mAddressFloorTv = v.findViewById(R.id.day_slot_picker_floor_textview);
        mAddressLiftTv = v.findViewById(R.id.day_slot_picker_lift_textview);
        mAddressLiftTitle = v.findViewById(R.id.day_slot_picker_lift_title);
        // Floor and lift details only show the lift row when isLiftMandatory reports true.
        if (DelhaizeModule.isLiftMandatory(getActivity())) {
            mAddressLiftTv.setVisibility(View.VISIBLE);
            mAddressLiftTitle.setVisibility(View.VISIBLE);
        } else {
            mAddressLiftTitle.setVisibility(View.GONE);
            mAddressLiftTv.setVisibility(View.GONE);
        }
        mAddressInstruction = v.findViewById(R.id.day_slot_picker_delivery_instruction);
        mAddressInstructionTitle = v.findViewById(R.id.day_slot_picker_delivery_instruction_title);

        ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(v);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with the activity's name if the host does not implement the callback
            // interface.
            timeSlotClickListener = (OnSlotBookedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSlotBookedListener");
        }
    }

    @Override
    public void onDetach() {
        // Dropped so that events arriving later do not call into an activity that is gone.
        timeSlotClickListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Store mode reloads slots and the store record on every resume. The two results arrive
        // separately as GetSlotsCompleteEvent and StoreDatabaseLookupCompleteEvent.
        if (!TextUtils.isEmpty(storeCode)) {
            //get store slots
            StoreModel mStoreModel = (StoreModel) ((BaseDelhaizeApplication) getActivity()
                    .getApplicationContext()).getModel(StoreModel.class);

            displayLoadingView(getView());
            // Marks store slots for tracking in case the result passes through updateSlots before
            // a slot event sets the flag.
            isBookSlotInStore = true;
            mStoreModel.getStoreSlots(storeCode);
            mStoreModel.lookupStoreById(storeCode);
        } else {
            isBookSlotInStore = false;
        }

        // The address and store branches are independent, so both can load. An address id is used
        // before a bare postcode.
        if (!TextUtils.isEmpty(addressID)) {
            addressBookModel = (AddressBookModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(AddressBookModel.class);
            displayLoadingView(getView());
            // Lets the matching bus event be accepted directly rather than fetching the item
            // again.
            retrieveAddressFromThisPage = true;
            addressBookModel.retrieveAddressBookItem(addressID);
        } else if (!TextUtils.isEmpty(postcode)) {
            // The header shows region and city from preferences when the module has those fields,
            // otherwise the postcode itself.
            if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance()))
                mSlotNameText.setText(DelhaizePreferences.getRegionAndCity(getActivity()));
            else
                mSlotNameText.setText(postcode);

            UserModel mUserModel = (UserModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(UserModel.class);

            // Users who are not logged in have no address book entry, so there is nothing to
            // expand.
            if (!mUserModel.isLoggedIn()) {
                mExpandDetailBtn.setVisibility(View.GONE);
            }

            // In postcode mode, changing the address opens the postcode entry screen.
            changeAddressStoreBtn.setText(R.string.mobile___basket___page___dropdown___change_delivery_address);
            changeAddressStoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostcodeDeliveryAddressActivity.startActivity(getActivity(), true);
                }
            });

            // Same listener that switchToCollectionMode installs, set again for the postcode path.
            mSwitchServiceBtn.setText(R.string.mobile___serviceselection___switch_to_collection);
            mSwitchServiceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getInstance().post(new SwitchServiceToBookSlotEvent("CLICK_AND_COLLECT"));
                    TrackingHelper.trackChangeDeliveryOption(getActivity(), "book slot",
                            "book slot", "book slot");
                }
            });

            // Delivery slots come back as GetDeliverySlotsCompleteEvent.
            addressBookModel = (AddressBookModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(AddressBookModel.class);
            displayLoadingView(getView());
            //get delivery slots
            addressBookModel.performDeliverySlotsRetrieving(postcode);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores null when nothing is chosen, which restores as no selection.
        outState.putString(PARAM_SLOT_CODE_SELECTED_OUT, mSlotCodeSelected);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a fragment without arguments. onResume then loads nothing, and only setAddressID
     * starts a load.
     */
    public static BookSlotGridFragment getInstance() {
        BookSlotGridFragment fragment = new BookSlotGridFragment();
        return fragment;
    }

    /**
     * Called with true when a slot is tapped; the confirm listener does not check the selection
     * itself.
     */
    public void updateBookSlotButtonState(boolean isEnabled) {
        confirmSlotButton.setEnabled(isEnabled);
    }

    /**
     * Does not set retrieveAddressFromThisPage. Unless onResume already set it, the completion
     * event is handled through requestAddressBookItem using the new addressID.
     */
    public void setAddressID(String addressId) {
        addressID = addressId;

        if (!Utils.isEmpty(addressId)) {
            addressBookModel = (AddressBookModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(AddressBookModel.class);
            displayLoadingView(getView());
            addressBookModel.retrieveAddressBookItem(addressID);
        }
    }

    /**
     * Null slots keep the previous arrays: the content view is not shown and the grid is redrawn
     * with old data, or with nulls on the first call.
     */
    public void updateSlots(Slot[] slots) {

        if (slots != null) {
            displayContentView(getView());
            daySlots = slots;

            // For example, three days of slots give a 3-row array, with row 1 holding
            // daySlots[1].getDayTimeSlots().
            timeSlots = new DayTimeSlot[daySlots.length][];
            for (int i = 0; i < daySlots.length; i++) {
                timeSlots[i] = daySlots[i].getDayTimeSlots();
            }
        }

        // Passing the stored code lets the grid keep the user's choice across reloads.
        slotsLayout.updateSlotData(daySlots, timeSlots, mSlotCodeSelected);
        // A reload cancels any booking that was waiting on a cart sync, because cartSyncFinished
        // requires this flag.
        timeSlotChosen = false;

        // Tracking gets the raw result, which may be null.
        TrackingHelper.trackDeliverySlotsAvailablility(getActivity().getApplicationContext(), slots, isBookSlotInStore);
    }

    /**
     * Books the slot selected in the grid, or waits if the cart is syncing. The outcome comes back
     * as BookSlotCompleteEvent or one of the network error events.
     */
    private void bookSlot() {
        CartModel mCartModel = (CartModel) ((BaseDelhaizeApplication) getActivity()
                .getApplicationContext()).getModel(CartModel.class);

        // Read fresh on each attempt, since the sync can start or end between taps.
        cartSyncInProgress = mCartModel.isSyncRequestActive();

        // cart sync has finished, perform book slot
        if (!cartSyncInProgress) {
            // When a deferred attempt resumes, the loading dialog is already up from the deferral,
            // so only the flag is cleared.
            if (waitingForCartSyncToFinish) {
                waitingForCartSyncToFinish = false;
            } else if (!isLoadingDialogVisible()) {
                displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));
            }

            DayTimeSlot timeSlot = slotsLayout.getSelectedTimeSlot();

            // Priority: store mode needs both code and name, then an address id, then a postcode.
            // No selection, or no mode, ends in the error dialog.
            if (timeSlot != null && storeCode != null && storeName != null) {
                bookStoreSlot(timeSlot);
            } else if (timeSlot != null && addressID != null) {
                bookAddressSlot(timeSlot, addressID);
            } else if (timeSlot != null && postcode != null) {
                // A postcode-only booking sends no address id.
                bookAddressSlot(timeSlot, null);
            } else {
                displayErrorDialog(getString(R.string.mobile___iphoneandroid___swipemenu___bookslot), getString(R.string.mobile___timeslot___book___error));
            }
        } else {
            // cart sync in progress, so postpone call until finished
            waitingForCartSyncToFinish = true;
            // The dialog stays up until cartSyncFinished retries after the cart update event.
            displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));
        }
    }

    /**
     * Books only when the cart is already click-and-collect. Otherwise it sets that service and
     * stops; booking then resumes through onChangeServiceCompleteEvent and onCartSyncComplete.
     */
    private void bookStoreSlot(DayTimeSlot timeSlot) {
        CartModel mCartModel = (CartModel) ((BaseDelhaizeApplication) getActivity()
                .getApplicationContext()).getModel(CartModel.class);
        Cart mCart = mCartModel.getClientCart();

        String slotCode = timeSlot.getSlotCode();

        // A null dispatch type is not click-and-collect, so it also leads to a service change.
        if ("CLICK_AND_COLLECT".equals(mCart.getDispatchType())) {
            mCartModel.bookStoreSlot(storeCode, slotCode, storeName);
        } else {
            UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
            userModel.setService("CLICK_AND_COLLECT", true);
        }
    }

    /**
     * A null dispatch type counts as home delivery here and books directly; any other type first
     * switches the service and books later through the sync events.
     */
    private void bookAddressSlot(DayTimeSlot timeSlot, String addressID) {
        CartModel mCartModel = (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
        Cart mCart = mCartModel.getClientCart();

        if ((mCart.getDispatchType() != null) && (!"HOME_DELIVERY".equals(mCart.getDispatchType()))) {
            UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
            userModel.setService("HOME_DELIVERY", true);
        } else {
            String slotCode = timeSlot.getSlotCode();
            // Uses the postcode field, which onAddressBookItemReceived replaces with the address's
            // postal code in address mode.
            mCartModel.bookAddressSlot(postcode, slotCode, addressID);
        }
    }

    /**
     * Runs on the Handler after the cart update event and only acts on a confirm tap that was
     * deferred.
     */
    private void cartSyncFinished() {
        cartSyncInProgress = false;
        // if the bookSlot() call has already been performed
        if (timeSlotChosen && waitingForCartSyncToFinish) {
            // Takes the same path the confirm button took, so the feature-flag choice is repeated
            // on resume.
            if (DelhaizeModule.isGetServicesEnable(getActivity())) {
                checkServiceBeforeBookslot();
            } else {
                bookSlot();
            }
        }
    }

    /**
     * Checks the cart's dispatch type before booking: if it matches the mode it calls bookSlot,
     * otherwise it sets the service and lets the sync events call bookSlot.
     */
    private void checkServiceBeforeBookslot() {
        CartModel mCartModel = (CartModel) ((BaseDelhaizeApplication) getActivity()
                .getApplicationContext()).getModel(CartModel.class);
        Cart mCart = mCartModel.getClientCart();

        // When bookSlot is reached from here it reads the sync state again; the flag was cleared
        // above, so bookSlot only opens a dialog if none is visible.
        cartSyncInProgress = mCartModel.isSyncRequestActive();

        // cart sync has finished, perform book slot
        if (!cartSyncInProgress) {
            if (waitingForCartSyncToFinish) {
                waitingForCartSyncToFinish = false;
            } else {
                // Opened here so that bookSlot finds it visible and does not open a second one.
                displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));
            }

            DayTimeSlot timeSlot = slotsLayout.getSelectedTimeSlot();

            // Same mode priority as bookSlot, with the address and postcode cases sharing one
            // branch.
            if (timeSlot != null && storeCode != null && storeName != null) {

                if ("CLICK_AND_COLLECT".equals(mCart.getDispatchType())) {
                    bookSlot();
                } else {
                    UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
                    userModel.setService("CLICK_AND_COLLECT", true);
                }

            } else if ((timeSlot != null && addressID != null)
                    || (timeSlot != null && postcode != null)) {

                // Unlike bookAddressSlot, a null dispatch type here triggers a service change.
                if ("HOME_DELIVERY".equals(mCart.getDispatchType())) {
                    bookSlot();
                } else {
                    UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
                    userModel.setService("HOME_DELIVERY", true);
                }
            } else {
                displayErrorDialog(getString(R.string.mobile___iphoneandroid___swipemenu___bookslot), getString(R.string.mobile___timeslot___book___error));
            }
        } else {
            // cart sync in progress, so postpone call until finished
            waitingForCartSyncToFinish = true;
            displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));
        }
    }

    /**
     * Sets the button to offer collection. The title changes only when both services are offered,
     * since the button is hidden otherwise.
     */
    private void switchToCollectionMode() {
        mSwitchServiceBtn.setText(R.string.mobile___serviceselection___switch_to_collection);
        mSwitchServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SwitchServiceToBookSlotEvent("CLICK_AND_COLLECT"));
                TrackingHelper.trackChangeDeliveryOption(getActivity(), "book slot",
                        "book slot", "book slot");
            }
        });

        if (DelhaizeModule.hasHomeDeliveryAndPickUp(getActivity())) {
            mOrderTypeTitle.setText(R.string.mobile___bookslot___bookfreedelivery___delivery);
        }
    }

    /**
     * Sets the button to offer delivery, with the same title rule as collection mode.
     */
    private void switchToDeliveryMode() {
        mSwitchServiceBtn.setText(R.string.mobile___serviceselection___switch_to_delivery);
        mSwitchServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SwitchServiceToBookSlotEvent("HOME_DELIVERY"));
                TrackingHelper.trackChangeDeliveryOption(getActivity(), "book slot",
                        "book slot", "book slot");
            }
        });

        if (DelhaizeModule.hasHomeDeliveryAndPickUp(getActivity())) {
            mOrderTypeTitle.setText(R.string.mobile___bookslot___bookfreedelivery);
        }
    }

    /**
     * Booking errors keep the grid on screen: the dialog closes, the confirm button gets the error
     * background and the message is shown inline.
     */
    private void handleBookSlotError(String message) {
        dismissLoadingDialogFragment();
        confirmSlotButton.setBackgroundResource(R.drawable.green_card_error_bg_selector);
        errorMessage.setText(message);
    }

    /**
     * Slot loading errors replace the grid with the error view, whose retry reloads store slots.
     */
    private void handleSlotsError() {
        displayErrorView(R.string.mobile___android___checkconnection);
        getView().findViewById(R.id.book_slot_grid_layout).setVisibility(View.GONE);
    }

    /**
     * Bound to the looper of the thread that creates the fragment; bus handlers post their UI work
     * through it.
     */
    private final Handler mHandler = new Handler();

    // region Otto Events

    @Subscribe
    public void cartSyncFinished(final UpdateCartFromNetworkEvent completeEvent) {
        // Posted so the booking retry runs on the handler's thread and after the current event
        // dispatch.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cartSyncFinished();
            }
        });
    }

    @Subscribe
    public void bookSlotComplete(final BookSlotCompleteEvent completeEvent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Success hands control to the host; failure shows a dialog and leaves the
                // selection as it was.
                if (completeEvent.isBookSlotSuccess()) {
                    dismissLoadingDialogFragment();
                    if (timeSlotClickListener != null)
                        timeSlotClickListener.onSlotBooked();
                } else {
                    dismissLoadingDialogFragment();
                    displayErrorDialog(BookSlotGridFragment.this.getString(R.string.mobile___iphoneandroid___swipemenu___bookslot),
                            BookSlotGridFragment.this.getString(R.string.mobile___timeslot___book___error));
                }
            }
        });
    }

    @Subscribe
    public void bookingSlotsRetrieved(final GetSlotsCompleteEvent completeEvent) {

        // A response without slots is ignored, and the loading view stays up.
        if (completeEvent.getSlots() != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Marks the store case for tracking before updateSlots runs.
                    isBookSlotInStore = true;
                    Slot[] s = completeEvent.getSlots().getSlots();
                    updateSlots(s);
                }
            });
        }
    }

    @Override
    @Subscribe
    public void noInternetError(final NoInternetErrorEvent errorEvent) {

        // Network errors are matched to the request that caused them; errors from other requests
        // are ignored here.
        if (Utils.checkErrorEventClassesMatch(errorEvent, BookSlotCompleteEvent.class)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A booking without a connection shows the check-connection text inline.
                    handleBookSlotError(BookSlotGridFragment.this.getString(R.string
                            .mobile___android___checkconnection));
                }
            });
        } else if (Utils.checkErrorEventClassesMatch(errorEvent, GetSlotsCompleteEvent.class)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleSlotsError();
                }
            });
        }

    }


    @Override
    @Subscribe
    public void requestTimeoutError(final RequestTimeoutErrorEvent errorEvent) {

        // A timeout on booking shows the generic booking error, and a timeout on slot loading
        // shows the error view.
        if (Utils.checkErrorEventClassesMatch(errorEvent, BookSlotCompleteEvent.class)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleBookSlotError(BookSlotGridFragment.this.getString(R.string
                            .mobile___timeslot___book___error));
                }
            });
        } else if (Utils.checkErrorEventClassesMatch(errorEvent, GetSlotsCompleteEvent.class)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleSlotsError();
                }
            });
        }

    }

    @Override
    @Subscribe
    public void unknownError(final UnknownErrorEvent errorEvent) {

        // Unknown errors follow the same split as timeouts.
        if (Utils.checkErrorEventClassesMatch(errorEvent, BookSlotCompleteEvent.class)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleBookSlotError(BookSlotGridFragment.this.getString(R.string
                            .mobile___timeslot___book___error));
                }
            });
        } else if (Utils.checkErrorEventClassesMatch(errorEvent, GetSlotsCompleteEvent.class)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleSlotsError();
                }
            });
        }

    }

    @Subscribe
    public void onGetAddressBookItemCompleteEvent(GetAddressBookItemCompleteEvent event) {
        // Uses the bus result only when onResume asked for it and an item is present. In every
        // other case, including events caused by other screens, it fetches the item again with the
        // current addressID.
        if (retrieveAddressFromThisPage && event != null && event.getAddressBookItem() != null) {
            onAddressBookItemReceived(event.getAddressBookItem());
        } else {
            requestAddressBookItem(addressID);
        }
    }

    @Subscribe
    public void onStoreDatabaseLookupCompleteEvent(StoreDatabaseLookupCompleteEvent completeEvent) {

        // Closes any loading dialog, even when the event is null.
        dismissLoadingDialogFragment();

        // With no stores the header keeps its text, but the change button and collection layout
        // are still applied.
        if (completeEvent != null) {
            Store[] stores = completeEvent.getStores();
            updateUiWithStore(stores);
        }
    }

    @Subscribe
    public void onGetDeliverySlotsCompleteEvent(GetDeliverySlotsCompleteEvent event) {
        if (event != null) {
            // Marks delivery slots for tracking.
            isBookSlotInStore = false;
            Slot[] s = event.getDeliverySlots().getSlots();
            updateSlots(s);
        }
    }

    @Subscribe
    public void onChangeServiceCompleteEvent(SetServiceCompleteEvent event) {
        if (event != null) {
            // Remembers that the next cart sync completion should trigger the booking.
            isServiceChanged = true;

            CartModel cartModel = (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
            // Syncs the cart so it carries the new service; onCartSyncComplete then books.
            cartModel.forceClientCartSync();
        }
    }

    @Subscribe
    public void onCartSyncComplete(CartSyncRequestCompleteEvent event) {
        // Books only after a sync forced by a service change and clears the flag so later syncs do
        // nothing.
        if (event != null && isServiceChanged) {
            isServiceChanged = false;
            bookSlot();
        }
    }

    //endregion

    //region UI

    private void updateUiWithAddress(AddressBookItem item) {

        // Authenticated user and address in book
        if (!TextUtils.isEmpty(item.getAddressNickName())) {
            // The nickname is preferred; without one the street and number name the address.
            mSlotNameText.setText(item.getAddressNickName());
        } else {
            mSlotNameText.setText(AddressUtils.getStreetAndNumber(item));
        }

        // In address mode the change button opens the address book screen.
        changeAddressStoreBtn.setText(R.string.mobile___basket___page___dropdown___change_delivery_address);
        changeAddressStoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackDeliveryAddressSelection();
                Intent intentPermission = new Intent(getActivity(), AddressBookActivity.class);
                intentPermission.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intentPermission.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentPermission);
            }
        });

        // An address means delivery mode, so the button offers collection.
        switchToCollectionMode();

        mDetailTitle.setText(R.string.mobile___hd___address_title);
        mDetailFirstLine.setText(item.getAddressNickName());
        mDetailSecLine.setText(AddressUtils.getStreetAndNumber(item));
        // Region and city replace the postcode line when the module uses those fields.
        if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance()))
            mDetailThirdLine.setText(AddressUtils.getTownAndRegion(item));
        else
            mDetailThirdLine.setText(AddressUtils.getTownAndPostCode(item));
        mDetailFourthLine.setText(item.getCountryName());

        // delivery instruction
        mDeliveryInstructionLayout.setVisibility(View.VISIBLE);
        mFloorInfoLayout.setVisibility(View.VISIBLE);

        // Floor is shown as its number, so 0 shows as "0".
        mAddressFloorTv.setText(String.valueOf(item.getFloor()));

        // Lift shows yes or no text; the row itself is only visible when isLiftMandatory is true.
        if (item.isLift()) {
            mAddressLiftTv.setText(R.string.mobile___text___order___cancelordertext___yes);
        } else {
            mAddressLiftTv.setText(R.string.mobile___text___order___cancelordertext___no);
        }

        // The instruction and its title are hidden together when there is no text.
        if (!Utils.isEmpty(item.getDeliveryInstructions())) {
            mAddressInstruction.setVisibility(View.VISIBLE);
            mAddressInstruction.setText(item.getDeliveryInstructions());
            mAddressInstructionTitle.setVisibility(View.VISIBLE);
        } else {
            mAddressInstruction.setVisibility(View.GONE);
            mAddressInstructionTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first store is shown, and the header and first line use the storeName argument
     * rather than the store record.
     */
    private void updateUiWithStore(Store[] stores) {

        if (stores != null && stores.length > 0) {
            Store store = stores[0];
            mSlotNameText.setText(storeName);

            mDetailFirstLine.setText(storeName);
            mDetailSecLine.setText(store.getAddress().getLine1());
            mDetailThirdLine.setText(store.getAddress().getPostalCode());
            mDetailFourthLine.setText(store.getAddress().getTown());
        }

        // In store mode the change button asks the host activity to pick another store.
        changeAddressStoreBtn.setText(R.string.mobile___basket___page___dropdown___collectionpointstore);
        changeAddressStoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (timeSlotClickListener != null) timeSlotClickListener.onChangeStoreSelected();
            }
        });

        // A store means collection mode, so the button offers delivery.
        switchToDeliveryMode();

        mDetailTitle.setText(R.string.mobile___checkout___reservation___collection___store);
        // Floor and delivery instructions only apply to home delivery.
        mDeliveryInstructionLayout.setVisibility(View.GONE);
        mFloorInfoLayout.setVisibility(View.GONE);

    }

    //endregion

    private void trackDeliveryAddressSelection() {
        // Tracks the move from this page to the address book.
        TrackingHelper.trackDeliverySuperHelper(getActivity(), "delivery address selection", null);
    }

    //region RxJava

    @Override
    public void onStop() {
        // Drops any pending address request so its callback does not update views after the
        // fragment stops.
        super.onStop();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Fetches the address item outside the bus. On success it updates the views, loads delivery
     * slots and stores the item in the local database; on failure it shows the slot error view.
     */
    public void requestAddressBookItem(String id) {
        AddressBookModel addressBookModel = (AddressBookModel) BaseDelhaizeApplication.getInstance()
                .getModel(AddressBookModel.class);
        disposable = addressBookModel.requestAddressBookItem(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addressBookItem -> {
                    onAddressBookItemReceived(addressBookItem);

                    DatabaseModel databaseModel = (DatabaseModel) BaseDelhaizeApplication.getInstance()
                            .getModel(DatabaseModel.class);
                    // Stores the fetched item so later lookups can find it locally.
                    databaseModel.addAddressBookItem(addressBookItem);
                }, throwable -> handleSlotsError());
    }

    /**
     * Always updates the views. Delivery slots are only requested when addressBookModel was set,
     * and then the postcode field becomes the address's postal code, which bookAddressSlot later
     * sends.
     */
    public void onAddressBookItemReceived(AddressBookItem addressBookItem) {
        updateUiWithAddress(addressBookItem);

        if (addressBookModel != null) {
            postcode = addressBookItem.getPostalCode();
            addressBookModel.performDeliverySlotsRetrieving(postcode);
        }
    }

    //endregion
}
