/*
 * Shows a week of bookable days for either a pick-up store or a home-delivery address, loads the
 * day slots over the network and reports the chosen day to a registered listener. Once the view
 * exists, a host calls setStoreCode, setAddressID or setPostcodeOrAddress. Each of these shows the
 * loading view and starts a model request whose result comes back through the Otto @Subscribe
 * handlers. Store slots and delivery slots both land in storeSlots and pass through
 * updateUiWithSlots, which labels and enables up to seven day buttons and then selects a day
 * through daySlotClicked. Slot request errors switch to the error view. The header panel is filled
 * by updateUiWithStore or updateUiWithAddress, and each also rebinds the change and switch-service
 * buttons for its mode.
 */
package com.jalvirix.delhaize.common.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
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
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.store.Slot;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetSlotsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.stores.StoreDatabaseLookupCompleteEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.AddressUtils;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.ErrorView;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

/**
 * Day picker fragment that also listens for slot request errors. The store mode and the delivery
 * mode share the same buttons and fields, and the last call or event to arrive decides what they
 * show.
 */
@SuppressWarnings("PMD.ExcessiveClassLength")
public class DaySlotPickerFragment extends BaseFragment implements CommonNetworkErrorEventsListener {

    // Constants
    private static final String ERROR_SLOT_FULL = "[0012]";
    /**
     * Number of day buttons and titles in the layout, and the upper bound on how many slots are
     * rendered.
     */
    private static final int WEEK_DAYS = 7;

    /**
     * Obtained lazily from the application in setAddressID or setPostcodeOrAddress, so it stays
     * null until one of those runs.
     */
    private AddressBookModel addressBookModel;
    /**
     * Obtained lazily in setStoreCode. The retry listener dereferences it only when storeCode is
     * non-empty, and setStoreCode sets this field whenever storeCode is non-empty.
     */
    private StoreModel storeModel;

    private TextView chooseDateTitle;

    private DaySlotSelectedListener daySlotSelectedListener;

    /**
     * Filled by initialiseUi in layout order, so index i here matches slot index i in storeSlots.
     */
    private final Button[] btnDays = new Button[WEEK_DAYS];

    private final TextView[] textDays = new TextView[WEEK_DAYS];

    /**
     * Index of the earliest enabled day in the last rendered slot list. It stays -1 before any
     * slots arrive and when no rendered day is available.
     */
    private int firstDayAvailable = -1;

    private String addressID;

    /**
     * A non-empty value puts the fragment in store mode. The retry button only re-requests slots
     * in this mode.
     */
    private String storeCode;
    private String storeName;
    /**
     * Horizontal scroll range of the day strip, measured once after the first layout and used to
     * decide which arrow is enabled.
     */
    private int maxScroll = 0;
    /**
     * Last slot list received from either the store request or the delivery request. The click
     * listeners and daySlotClicked index into it.
     */
    private Slot[] storeSlots;
    private TextView slotNameTxt;
    private Button changeAddressStoreBtn;
    private Button mSwitchServiceBtn;
    private LinearLayout mDetailLayout;
    private LinearLayout mAddressExtraLayout;
    private TextView mDetailTitle;
    private TextView mDetailFirstLine;
    private TextView mDetailSecLine;
    private TextView mDetailThirdLine;
    private TextView mDetailFourthLine;
    private TextView mAddressFloorTv;
    private TextView mAddressLiftTv;
    private TextView mAddressInstruction;
    private TextView mAddressInstructionTitle;
    private TextView mAddressLiftTitle;

    private LinearLayout mSlotDetailLayout;
    private ImageView mExpandDetailBtn;

    /**
     * Set by setAddressID and never cleared in this code, so address-book results are ignored
     * until an address has been requested here.
     */
    private boolean retrieveAddressFromThisPage;
    private ImageButton leftArrow;
    private ImageButton rightArrow;
    private HorizontalScrollView dayHorizontalScrollView;
    /**
     * Response header name checked in unknownError to detect a full slot reservation.
     */
    private String reasonCode = "reasonCode";
    /**
     * True when the shown slots come from a store and false when they come from home delivery. The
     * value is passed to slot-availability tracking.
     */
    private boolean isBookSlotInStore = true;


    /**
     * Inflates the layout, wires the scrolling and expand controls and starts in the loading
     * state. Any data request comes later from the setter methods.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_day_slot_picker, container, false);
        initialiseUi(parent);

        // Registers the loading, content and error views with BaseFragment so that the
        // display*View calls can switch between them.
        setLoadingViewLayoutResource(R.id.loading_view);
        setContentViewLayoutResource(R.id.content_view);
        ErrorView errorView = (ErrorView) parent.findViewById(R.id.error_view);
        errorView.setOnRetryClickListener(new ErrorView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Retry can only reload store slots. With no store code, as in address or postcode
                // mode, pressing retry does nothing.
                if (!TextUtils.isEmpty(storeCode)) {
                    displayLoadingView(getView());
                    storeModel.getStoreSlots(storeCode);
                }
            }
        });
        setErrorView(errorView);

        slotNameTxt = (TextView) parent.findViewById(R.id.day_slot_picker_name);
        changeAddressStoreBtn = (Button) parent.findViewById(R.id.day_slot_picker_change_address_store_btn);
        mExpandDetailBtn = (ImageView) parent.findViewById(R.id.day_slot_picker_detail_expand_btn);
        mExpandDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the detail panel. While it is expanded, the name line is made invisible,
                // not gone, so the header keeps its height.
                if (mDetailLayout.getVisibility() != View.VISIBLE) {
                    mExpandDetailBtn.setImageResource(R.drawable.icn_arrow_up);
                    slotNameTxt.setVisibility(View.INVISIBLE);
                    mDetailLayout.setVisibility(View.VISIBLE);
                } else {
                    mExpandDetailBtn.setImageResource(R.drawable.icn_arrow_down);
                    slotNameTxt.setVisibility(View.VISIBLE);
                    mDetailLayout.setVisibility(View.GONE);
                }
            }
        });
        mSwitchServiceBtn = (Button) parent.findViewById(R.id.day_slot_picker_service_switch_btn);
        // The switch-service button is only meaningful when both pick-up and home delivery exist.
        // INVISIBLE keeps its space in the layout.
        if (DelhaizeModule.hasPickUpStore(getActivity()) && DelhaizeModule.hasHomeDelivery(getActivity())) {
            mSwitchServiceBtn.setVisibility(View.VISIBLE);
        } else {
            mSwitchServiceBtn.setVisibility(View.INVISIBLE);
        }
        chooseDateTitle = (TextView) parent.findViewById(R.id.choose_day_slot_title);
        chooseDateTitle.setText(getText(R.string.mobile___timeslot___book___choosedate));
        dayHorizontalScrollView = (HorizontalScrollView) parent.findViewById(R.id.day_horizontalscrollview);
        // The child width is only known after layout, so maxScroll is computed in a one-shot
        // global layout callback.
        dayHorizontalScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so that maxScroll is measured once. Before Jelly
                // Bean only the deprecated removal method exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    dayHorizontalScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    dayHorizontalScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Example: a day strip 700 px wide inside a 480 px viewport gives maxScroll = 220,
                // the largest reachable scrollX.
                maxScroll = dayHorizontalScrollView.getChildAt(0).getMeasuredWidth() - dayHorizontalScrollView.getWidth();
            }
        });

        dayHorizontalScrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Reads the scroll position at the start of the touch, before this gesture moves
                // it, so the arrow states reflect where the strip was.
                int currentScroll = dayHorizontalScrollView.getScrollX();
                if (currentScroll <= 0) {
                    rightArrow.setEnabled(true);
                    leftArrow.setEnabled(false);
                } else if (currentScroll >= maxScroll) {
                    rightArrow.setEnabled(false);
                    leftArrow.setEnabled(true);
                } else {
                    rightArrow.setEnabled(true);
                    leftArrow.setEnabled(true);
                }
                return false;  // So that dayHorizontalScrollView still handles the touch
            }
        });

        mDetailLayout = (LinearLayout) parent.findViewById(R.id.day_slot_picker_detail_layout);
        mAddressExtraLayout = (LinearLayout)parent.findViewById(R.id.day_slot_picker_delivery_instruction_layout);
        mDetailTitle = (TextView) parent.findViewById(R.id.day_slot_picker_detail_title);
        mDetailFirstLine = (TextView) parent.findViewById(R.id.day_slot_picker_detail_first_line);
        mDetailSecLine = (TextView) parent.findViewById(R.id.day_slot_picker_second_line);
        mDetailThirdLine = (TextView) parent.findViewById(R.id.day_slot_picker_third_line);
        mDetailFourthLine = (TextView) parent.findViewById(R.id.day_slot_picker_fourth_title);
        mAddressFloorTv = (TextView) parent.findViewById(R.id.day_slot_picker_floor_textview);
        mAddressLiftTv = (TextView) parent.findViewById(R.id.day_slot_picker_lift_textview);
        mAddressLiftTitle =(TextView)parent.findViewById(R.id.day_slot_picker_lift_title);
        // The lift row is shown only when the module requires lift information.
        // updateUiWithAddress still sets its text either way.
        if(DelhaizeModule.isLiftMandatory(getActivity())){
            mAddressLiftTv.setVisibility(View.VISIBLE);
            mAddressLiftTitle.setVisibility(View.VISIBLE);
        }else{
            mAddressLiftTitle.setVisibility(View.GONE);
            mAddressLiftTv.setVisibility(View.GONE);
        }
        mAddressInstruction = (TextView)parent.findViewById(R.id.day_slot_picker_delivery_instruction);
        mAddressInstructionTitle = (TextView) parent.findViewById(R.id.day_slot_picker_delivery_instruction_title);
        mSlotDetailLayout = (LinearLayout) parent.findViewById(R.id.slot_detail_layout);
        leftArrow = (ImageButton) parent.findViewById(R.id.left_arrow);
        rightArrow = (ImageButton) parent.findViewById(R.id.right_arrow);
        // The strip starts scrolled fully left, so there is nothing to scroll back to yet.
        leftArrow.setEnabled(false);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows jump straight to either end rather than stepping by a day, which is
                // why each press sets both arrow states outright.
                dayHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                leftArrow.setEnabled(false);
                rightArrow.setEnabled(true);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dayHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                rightArrow.setEnabled(false);
                leftArrow.setEnabled(true);
            }
        });

        // Applies the app font to the whole inflated tree. The cast assumes the application
        // context is a BaseDelhaizeApplication.
        BaseDelhaizeApplication application = (BaseDelhaizeApplication) getActivity().getApplicationContext();
        application.getFontManager().setFont(parent);
        // Starts in the loading state until one of the setters or a slot event changes the view.
        // getView() is still null at this point because onCreateView has not returned.
        displayLoadingView(getView());

        return parent;
    }

    /**
     * Binds the seven day buttons and the seven day titles by id. The id arrays must stay the same
     * length as WEEK_DAYS, or the loops go out of bounds.
     */
    private void initialiseUi(View view) {
        final int[] buttonViewIds = {
                R.id.btnDay1,
                R.id.btnDay2,
                R.id.btnDay3,
                R.id.btnDay4,
                R.id.btnDay5,
                R.id.btnDay6,
                R.id.btnDay7,
        };
        int count = 0;
        // count is declared outside the loop so that the second loop can reuse it after resetting
        // it to zero.
        for (; count < btnDays.length; count++) {
            btnDays[count] = (Button) view.findViewById(buttonViewIds[count]);
        }
        final int[] textViewIds = {
                R.id.title_Day1,
                R.id.title_Day2,
                R.id.title_Day3,
                R.id.title_Day4,
                R.id.title_Day5,
                R.id.title_Day6,
                R.id.title_Day7,
        };
        for (count = 0; count < textDays.length; count++) {
            textDays[count] = (TextView) view.findViewById(textViewIds[count]);
        }
    }

    /**
     * The listener receives the selected day on every auto-selection or click, and also receives
     * change-store requests in store mode.
     */
    public void setDaySlotSelectedListener(DaySlotPickerFragment.DaySlotSelectedListener daySlotSelectedListener) {
        this.daySlotSelectedListener = daySlotSelectedListener;
    }

    /**
     * Plain factory. It sets no arguments, so all configuration goes through the setters after the
     * view is created.
     */
    public static DaySlotPickerFragment getInstance() {
        DaySlotPickerFragment fragment = new DaySlotPickerFragment();
        return fragment;
    }

    /**
     * Handles store slot results. An event with null slots is ignored, and the fragment keeps
     * whatever state it had.
     */
    @Subscribe
    public void bookingSlotsRetrieved(final GetSlotsCompleteEvent completeEvent) {
        if (completeEvent.getSlots() != null) {
            // The UI update is posted to the main thread because it touches views. getActivity()
            // must be non-null when the event arrives.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isBookSlotInStore = true;
                    storeSlots = completeEvent.getSlots().getSlots();
                    updateUiWithSlots();
                }
            });
        }
    }

    /**
     * Renders at most WEEK_DAYS slots, enables available days with a click listener and records
     * the first available index. It then selects a day and reports slot availability. With a null
     * storeSlots, it skips rendering and only reports tracking.
     */
    private void updateUiWithSlots() {
        int slotsNum = WEEK_DAYS;
        if (storeSlots != null) {
            displayContentView(getView());
            firstDayAvailable = -1;
            // Caps rendering at the slot count. Example: 5 slots gives slotsNum = 5, and buttons 5
            // and 6 keep whatever text and state they had. With 10 slots, slotsNum stays 7.
            if (storeSlots.length <= WEEK_DAYS) {
                slotsNum = storeSlots.length;
            }
            // Each day is labelled with its weekday name and day of month, both formatted in the
            // server display time zone taken from resources.
            for (int i = 0; i < slotsNum; i++) {
                long dateInMillis = DateUtils.toDateMillis(getActivity(), storeSlots[i].getDate());
                textDays[i].setText(DateUtils.toFormattedStringDayOfTheWeek(getActivity().getBaseContext(), dateInMillis, getString(R.string.client_display_server_time_zone)));
                String dayNumber = DateUtils.toFormattedStringDayOfTheMonth(getActivity().getBaseContext(), dateInMillis, getString(R.string.client_display_server_time_zone));
                btnDays[i].setText(dayNumber);
                if (storeSlots[i].isAvailable()) {
                    btnDays[i].setEnabled(true);
                    btnDays[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int clickedId = view.getId();
                            // Maps the clicked view back to its day index by matching ids among
                            // btnDays. Clicking the already selected day is ignored, so the
                            // listener is not called twice.
                            for (int j = 0; j < btnDays.length; j++) {
                                if (btnDays[j].getId() == clickedId) {
                                    if (!btnDays[j].isSelected()) {
                                        daySlotClicked(j);
                                    }
                                    break;
                                }
                            }
                        }
                    });
                    // Only the first available day in rendering order is recorded, for example
                    // index 2 when days 0 and 1 are unavailable.
                    if (firstDayAvailable == -1) {
                        firstDayAvailable = i;
                    }

                } else {
                    btnDays[i].setEnabled(false);
                    btnDays[i].setOnClickListener(null);
                }
            }
            // Selects a day after every render. When no day is available, -1 is passed and
            // daySlotClicked falls back to index 0, even though that button is disabled.
            daySlotClicked(firstDayAvailable);
        }
        // Runs whether or not slots were rendered, so tracking also sees a null slot list.
        TrackingHelper.trackDeliverySlotsAvailablility(getActivity().getApplicationContext(), storeSlots, isBookSlotInStore);
    }

    /**
     * Makes exactly one button selected and reports that slot to the listener. Index 0 is used
     * when no valid index is given.
     */
    private void daySlotClicked(int slotSelected) {
        // Clamps the -1 sentinel from firstDayAvailable to the first button.
        if (slotSelected < 0) {
            slotSelected = 0;
        }
        deselectAllButtons();
        btnDays[slotSelected].setSelected(true);
        if (daySlotSelectedListener != null) {
            // The listener is skipped for a null or empty slot list. Example: an empty store
            // response still selects button 0 but reports nothing.
            if (storeSlots != null && storeSlots.length > 0) {
                daySlotSelectedListener.onDaySlotSelected(slotSelected, storeSlots[slotSelected]);
            }
        }
    }

    private void deselectAllButtons() {
        for (int count = 0; count < btnDays.length; count++) {
            btnDays[count].setSelected(false);
        }
    }

    /**
     * Callback contract for the host: the chosen day index with its Slot, and a request to pick
     * another store.
     */
    public interface DaySlotSelectedListener {
        void onDaySlotSelected(int index, Slot selectedSlot);

        void onChangeStoreSelected();
    }

    /**
     * Returns -1 until slots are rendered with at least one available day.
     */
    public int getFirstDayAvailable() {
        return firstDayAvailable;
    }

    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Switches to store mode. It records the name, and for a non-empty code it looks up the store
     * details and requests its slots. The results arrive in onStoreDatabaseLookupCompleteEvent and
     * bookingSlotsRetrieved.
     */
    public void setStoreCode(String storeCode, String storeName) {
        this.storeName = storeName;
        if (null != slotNameTxt) {
            slotNameTxt.setText(storeName);
        }
        this.storeCode = storeCode;
        // For a non-empty code, mSlotDetailLayout and getActivity() are used without checks, so
        // this must run after onCreateView while the fragment is attached.
        if (!TextUtils.isEmpty(storeCode)) {
            mSlotDetailLayout.setVisibility(View.VISIBLE);
            storeModel = (StoreModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(StoreModel.class);
            displayLoadingView(getView());
            storeModel.lookupStoreById(storeCode);
            storeModel.getStoreSlots(storeCode);
            isBookSlotInStore = true;
        } else {
            isBookSlotInStore = false;
        }
    }

    /**
     * Switches to address mode. For a non-empty id it fetches the address-book item, and
     * onGetAddressBookItemCompleteEvent then requests delivery slots for that item's postcode.
     */
    public void setAddressID(String addressId) {
        addressID = addressId;
        if (!Utils.isEmpty(addressId)) {
            mSlotDetailLayout.setVisibility(View.VISIBLE);
            addressBookModel = (AddressBookModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(AddressBookModel.class);
            displayLoadingView(getView());
            // Enables handling of the address-book result before the request is started, so a fast
            // response is not dropped.
            retrieveAddressFromThisPage = true;
            addressBookModel.retrieveAddressBookItem(addressID);
        }
    }

    /**
     * Switches to postcode delivery mode without a saved address. It sets the header and buttons,
     * then requests delivery slots that arrive in onGetDeliverySlotsCompleteEvent.
     */
    public void setPostcodeOrAddress(String postcode) {
        // An empty postcode is ignored only when pick-up exists. Without pick-up, the request goes
        // ahead with the empty value.
        if (Utils.isEmpty(postcode) && DelhaizeModule.hasPickUpStore(getActivity())) {
            return;
        }
        mSlotDetailLayout.setVisibility(View.VISIBLE);
        if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())) {
            slotNameTxt.setText(DelhaizePreferences.getRegionAndCity(getActivity()));
        } else {
            slotNameTxt.setText(postcode);
        }
        UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(UserModel.class);
        // Guests have no saved address details to expand, so the expand control is removed. It is
        // never shown again here once gone.
        if (!userModel.isLoggedIn()) {
            mExpandDetailBtn.setVisibility(View.GONE);
        }
        changeAddressStoreBtn.setText(R.string.mobile___basket___page___dropdown___change_delivery_address);
        changeAddressStoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostcodeDeliveryAddressActivity.startActivity(getActivity(), true);
            }
        });
        mSwitchServiceBtn.setText(R.string.mobile___serviceselection___switch_to_collection);
        mSwitchServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SwitchServiceToBookSlotEvent("CLICK_AND_COLLECT"));
                TrackingHelper.trackChangeDeliveryOption(getActivity(), "book slot", "book slot", "book slot");
            }
        });
        addressBookModel = (AddressBookModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(AddressBookModel.class);
        displayLoadingView(getView());
        // Delivery slot results come back through onGetDeliverySlotsCompleteEvent, which marks the
        // mode as not in-store.
        addressBookModel.performDeliverySlotsRetrieving(postcode);
    }

    /**
     * Only errors from the slot request are handled. Other failing requests posted on the bus
     * leave this fragment unchanged.
     */
    @Override
    @Subscribe
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        // Matching on GetSlotsCompleteEvent means errors from other requests, such as address
        // lookups, do not replace the content here.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetSlotsCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleSlotsError();
                }
            });
        }
    }

    @Override
    @Subscribe
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetSlotsCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleSlotsError();
                }
            });
        }
    }

    /**
     * Tells a full slot reservation apart from other failures by a response header. Anything else
     * shows the generic connection error.
     */
    @Override
    @Subscribe
    public void unknownError(final UnknownErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetSlotsCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, List<String>> header = errorEvent.getResponse().getHeaders();
                    // The header value is a list, so String.valueOf renders it in list form. For
                    // example, a single value 0012 becomes "[0012]", which equals ERROR_SLOT_FULL,
                    // while two values would not match.
                    if (header != null && header.containsKey(reasonCode) && String.valueOf(header.get(reasonCode)).equals(ERROR_SLOT_FULL)) {
                        handleSlotReservationFull();
                    } else {
                        handleSlotsError();
                    }
                }
            });
        }
    }

    /**
     * Reacts only after setAddressID has run here. It fills the header from the item and then
     * chains the delivery slot request using the item's postal code.
     */
    @Subscribe
    public void onGetAddressBookItemCompleteEvent(final GetAddressBookItemCompleteEvent event) {
        // A null event or a null item is ignored, which leaves the loading view up.
        if (retrieveAddressFromThisPage) {
            if (event != null && event.getAddressBookItem() != null) {
                updateUiWithAddress(event.getAddressBookItem());
                if (addressBookModel != null) {
                    // The addressBookModel check guards the chained request. setAddressID sets it
                    // before starting the lookup.
                    addressBookModel.performDeliverySlotsRetrieving(event.getAddressBookItem().getPostalCode());
                }
            }
        }
    }

    /**
     * Dismisses the loading dialog and fills the store header. It runs on whatever thread the bus
     * delivers on, since it is not posted to the UI thread.
     */
    @Subscribe
    public void onStoreDatabaseLookupCompleteEvent(StoreDatabaseLookupCompleteEvent completeEvent) {
        dismissLoadingDialogFragment();
        if (completeEvent != null) {
            updateUiWithStore(completeEvent.getStores());
        }
    }

    /**
     * Handles delivery slot results and marks the mode as home delivery for tracking. Unlike the
     * store handler, it updates views directly on the delivering thread.
     */
    @Subscribe
    public void onGetDeliverySlotsCompleteEvent(GetDeliverySlotsCompleteEvent event) {
        if (event != null) {
            isBookSlotInStore = false;
            // A null delivery slot wrapper would throw here. Only the event itself is
            // null-checked.
            storeSlots = event.getDeliverySlots().getSlots();
            updateUiWithSlots();
        }
    }


    /**
     * Shared error path for the no-internet, timeout and unknown slot errors.
     */
    private void handleSlotsError() {
        displayErrorView(R.string.mobile___android___checkconnection);
    }

    /**
     * Shown only when unknownError finds the full-reservation header.
     */
    private void handleSlotReservationFull() {
        displayErrorView(R.string.mobile___timeslot___book___slot_full);
    }

    /**
     * Fills the header and detail panel from a saved address and rebinds the buttons for delivery
     * mode. The change button opens the address book, and the switch button moves to click and
     * collect.
     */
    private void updateUiWithAddress(AddressBookItem item) {

        // The header shows the nickname when one is set, otherwise the street and number.
        if(Utils.isEmpty(item.getAddressNickName())){
            slotNameTxt.setText(AddressUtils.getStreetAndNumber(item));
        }else{
            slotNameTxt.setText(item.getAddressNickName());
        }
        changeAddressStoreBtn.setText(R.string.mobile___basket___page___dropdown___change_delivery_address);
        changeAddressStoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackDeliveryAddressSelection();
                Intent intent = new Intent(getActivity(), AddressBookActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        mSwitchServiceBtn.setText(R.string.mobile___serviceselection___switch_to_collection);
        mSwitchServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SwitchServiceToBookSlotEvent("CLICK_AND_COLLECT"));
                TrackingHelper.trackChangeDeliveryOption(getActivity(), "book slot", "book slot", "book slot");
            }
        });

        mDetailTitle.setText(R.string.mobile___hd___address_title);
        mDetailFirstLine.setText(item.getAddressNickName());
        mDetailSecLine.setText(AddressUtils.getStreetAndNumber(item));
        if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())) {
            mDetailThirdLine.setText(AddressUtils.getTownAndRegion(item));
        } else {
            mDetailThirdLine.setText(AddressUtils.getTownAndPostCode(item));
        }
        mDetailFourthLine.setText(item.getCountryName());
        mAddressExtraLayout.setVisibility(View.VISIBLE);
        if(!Utils.isEmpty(item.getDeliveryInstructions())) {
            mAddressInstruction.setVisibility(View.VISIBLE);
            mAddressInstruction.setText(item.getDeliveryInstructions());
            mAddressInstructionTitle.setVisibility(View.VISIBLE);
        } else {
            mAddressInstruction.setVisibility(View.GONE);
            mAddressInstructionTitle.setVisibility(View.GONE);
        }

        // The floor is shown as its string form, so a floor of 0 appears as "0".
        mAddressFloorTv.setText(String.valueOf(item.getFloor()));

        // The lift row uses the shared yes and no strings.
        if(item.isLift()){
            mAddressLiftTv.setText(R.string.mobile___text___order___cancelordertext___yes);
        }else{
            mAddressLiftTv.setText(R.string.mobile___text___order___cancelordertext___no);
        }
    }

    /**
     * Fills the detail panel from the first matching store and rebinds the buttons for store mode.
     * The change button delegates to the listener, and the switch button moves to home delivery.
     */
    private void updateUiWithStore(Store[] stores) {
        if(stores != null && stores.length > 0){
            // Only the first store is used. With a null or empty array the detail lines keep their
            // previous text, but the buttons are still rebound.
            Store store = stores[0];
            slotNameTxt.setText(storeName);
            mDetailFirstLine.setText(storeName);
            mDetailSecLine.setText(store.getAddress().getLine1());
            mDetailThirdLine.setText(store.getAddress().getPostalCode());
            mDetailFourthLine.setText(store.getAddress().getTown());
        }

        // Change-store is left to the host through the listener. The click does nothing when no
        // listener is set.
        changeAddressStoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != daySlotSelectedListener){
                    daySlotSelectedListener.onChangeStoreSelected();
                }
            }
        });
        changeAddressStoreBtn.setText(R.string.mobile___basket___page___dropdown___collectionpointstore);
        mSwitchServiceBtn.setText(R.string.mobile___serviceselection___switch_to_delivery);
        mSwitchServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               BusProvider.getInstance().post(new SwitchServiceToBookSlotEvent("HOME_DELIVERY"));
               TrackingHelper.trackChangeDeliveryOption(getActivity(), "book slot", "book slot", "book slot");
            }
        });
        mDetailTitle.setText(R.string.mobile___checkout___reservation___collection___store);
        // Floor, lift and instruction rows apply only to delivery addresses, so they are hidden in
        // store mode.
        mAddressExtraLayout.setVisibility(View.GONE);
    }

    /**
     * Tracks the move from this page to the delivery address book.
     */
    private void trackDeliveryAddressSelection() {
        TrackingHelper.trackDeliverySuperHelper(getActivity(), "delivery address selection", null);
    }
}
