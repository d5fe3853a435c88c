/*
 * Drives an address form with an embedded map, used to add, edit or complete a delivery address.
 * newInstance packs all inputs into the fragment's arguments. onCreateView fills the views, and
 * the address book item named by ADDRESS_ID_EXTRA is loaded through AddressBookModel; its result
 * arrives as a bus event that fills the form. Typing a search or dragging the map sends a
 * geocoding request to FetchAddressIntentService, and AddressResultReceiver checks the answer
 * before copying it into the street, number, city and postcode fields. Continue validates the
 * visible fields and saves or updates an AddressBookItem, and the completion events then chain a
 * default-address change, a user reload or a cart sync. Flags such as shouldUpdateCamera,
 * mForceAddingFloor and mDefaultAddressId carry state between these asynchronous steps.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.activities.BookSlotActivity;
import com.jalvirix.delhaize.common.adapters.CitiesAdapter;
import com.jalvirix.delhaize.common.adapters.RegionsAdapter;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.controllers.region_city.RegionCityController;
import com.jalvirix.delhaize.common.controllers.region_city.RegionCityViews;
import com.jalvirix.delhaize.common.developer.DeveloperConstants;
import com.jalvirix.delhaize.common.fragments.BaseFragment;
import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.hd.network.otto.ChangeDefaultAddressCompleteEvent;
import com.jalvirix.delhaize.common.hd.network.otto.GetAddressBookItemCompleteEvent;
import com.jalvirix.delhaize.common.hd.network.otto.GetAddressBookItemsCompleteEvent;
import com.jalvirix.delhaize.common.hd.network.otto.SaveAddressCompleteEvent;
import com.jalvirix.delhaize.common.hd.network.otto.UpdateAddressCompleteEvent;
import com.jalvirix.delhaize.common.location.model.CameraPositionTimer;
import com.jalvirix.delhaize.common.location.model.FetchAddressIntentService;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.user.City;
import com.jalvirix.delhaize.common.network.api.model.user.Country;
import com.jalvirix.delhaize.common.network.api.model.user.CustomerAddress;
import com.jalvirix.delhaize.common.network.api.model.user.DefaultAddress;
import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountry;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncRequestCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.permission.PermissionCallback;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.validation.ValidationHelper;
import com.jalvirix.delhaize.common.views.AccountSpinnerHelper;
import com.jalvirix.delhaize.common.views.MapParallaxScrollView;
import com.jalvirix.delhaize.common.views.SpinnerWithPlaceholder;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.regex.Pattern;

/**
 * Methods marked with the Otto Subscribe annotation receive model results as bus events.
 * Implementing OnMapReadyCallback lets getMapAsync in setUpMapView hand the ready map to
 * onMapReady.
 */
public class AddressEditFragment extends BaseFragment implements OnMapReadyCallback {
    /**
     * This is the inflated root view itself, cast in initViews. Each scroll change passes the info
     * layout to setScrollViewPosition, and the view is scrolled by code to reveal the instruction
     * counter or the floor fields.
     */
    protected MapParallaxScrollView parallaxScrollView;

    /**
     * These argument keys are read back in onCreateView, populateViewWithData, getAddressItem,
     * onMapReady and initRegionCityController. POSTCODE_EXTRA and ADDRESS_EXTRA also key the saved
     * instance state.
     */
    public static final String ADDRESS_EDIT_STATE =
            "ADDRESS_EDIT_STATE";
    public static final String FLAG_FORCE_ADDING_FLOOR_EXTRA =
            "FLAG_FORCE_ADDING_FLOOR_EXTRA";
    public static final String POSTCODE_EXTRA =
            "POSTCODE_EXTRA";
    public static final String COUNTRY_EXTRA =
            "COUNTRY_EXTRA";
    public static final String ADDRESS_ID_EXTRA =
            "ADDRESS_ID_EXTRA";
    public static final String TOWN_EXTRA =
            "TOWN_EXTRA";
    public static final String REGION_EXTRA =
            "REGION_EXTRA";
    public static final String ADDRESS_EXTRA =
            "ADDRESS_EXTRA";
    /**
     * Read from the arguments in onCreateView. It decides which postcode view is edited and
     * validated, what onMapReady does first, and whether geocoded postcodes must match the
     * displayed one.
     */
    protected AddressEditState mAddressState;
    protected View rootView;
    /**
     * Holds the last keyboard state seen by the global layout listener, so the scroll to the
     * counter happens only on the change from closed to open.
     */
    private boolean keyboardOpened = false;

    protected EditText mCity;

    /**
     * First view with a validation error, see setFirstErrorView method
     */
    protected View mFirstErrorView;
    protected EditText mStreet;
    /**
     * Lift {@link LinearLayout}
     */
    LinearLayout mLiftSpinnerLayout;
    /**
     * Floor {@link LinearLayout}
     */
    LinearLayout mFloorSpinnerLayout;
    LinearLayout mStreetError;
    protected EditText mNumber;
    View mNumberError;
    /**
     * account type {@link LinearLayout}
     */
    LinearLayout mAccountTypeLayout;
    /**
     * Instruction character counter {@link ViewGroup}
     */
    ViewGroup characterRemainsLayout;
    /**
     * Driving instructions {@link ViewGroup}
     */
    ViewGroup drivingInstructionsLayout;

    /**
     * Default check
     */
    private CheckBox mDefaultAddressCheck;
    /**
     * The editable postcode is used in EDIT_ADDRESS, and geocoding also writes it in REGISTRATION.
     * mPostcode is the display field used by other states, and getPostcode picks between the two.
     */
    protected EditText mEditPostcode;
    private TextView mPostcode;
    LinearLayout mPostcodeError;
    private EditText mFirstName;
    protected EditText mFloor;
    private EditText mLastName;
    private EditText mAddressName;
    private Spinner mFloorSpinner;
    private Spinner mLiftSpinner;
    private EditText mInstructions;
    private EditText mBoxNum;
    LinearLayout mFirstNameError;
    LinearLayout mLastNameError;
    LinearLayout mContactNameError;
    LinearLayout mCompanyNameError;
    LinearLayout mCityError;
    private TextView mCountry;
    protected Spinner mCountryNameSpinner;
    /**
     * Set from the title spinner each time getAddressItem runs, then copied onto the item as its
     * title code.
     */
    private String titleCode;

    private TextView mCharacterRemainingText;
    private EditText mCompanyName;
    private EditText mContactPerson;
    private TextView mExtraFieldTitle;

    private Button mContinueBtn;
    private Button mCancelBtn;
    private AddressBookModel mAddressModel;
    /**
     * Null until the user model has a user. getAddressItem returns null while this is null, and
     * updateAddress then sends nothing.
     */
    private User mUser;
    LinearLayout mCompanyNameLayout;
    LinearLayout mContactNameLayout;
    private RadioButton mCompanyBtn;
    private LinearLayout regionLayout;
    private LinearLayout regionErrorLayout;
    private TextView regionErrorTextView;
    private TextView regionReadOnly;
    private SpinnerWithPlaceholder regionsSpinner;

    private LinearLayout cityLayout;
    private SpinnerWithPlaceholder citiesSpinner;

    private LinearLayout cityErrorLayout;
    private TextView cityErrorTextView;
    private TextView cityReadOnly;


    /**
     * Created in populateViewWithData in every configuration. getPostcode, isValidRegion,
     * isValidRegionCity, setRegionAndCity and onSaveInstanceState all use it.
     */
    protected RegionCityController regionCityController;

    private ProgressBar mProgressBar;
    private EditText mapLocationDescription;
    private ImageView mapUserLocationButton;
    protected String mAddressOutput;
    /**
     * Holds the text last sent to the search geocoder from the map search field.
     */
    private String locationQuery = "";

    /**
     * The pending debounce task for camera moves. Each camera change cancels it, so only a
     * position held for 1000 ms gets reverse geocoded.
     */
    private CameraPositionTimer newCameraPositionTImer;

    /* Map objects */
    private MapView mMapView;
    protected GoogleMap mGoogleMap;
    protected FrameLayout frameMapLayout;
    private static final String MAP_VIEW_BUNDLE_KEY = "MAP_VIEW_BUNDLE_KEY";
    protected Button buttonMapLocation;
    /**
     * Used as the separator in the geocoder search string, and as the character stripped from
     * geocoded postcodes before they are compared or shown.
     */
    private String ADDRESS_SPACE = " ";
    /**
     * True when a new address must become the default because neither the cart nor the user has a
     * home-delivery address. onSaveAddressBookItemCompleteEvent then goes on to slot booking
     * instead of closing the screen.
     */
    private boolean mAddingDefaultAddress;
    private String mAddressId;
    protected boolean displayMap = true;
    /**
     * DEFAULT_ZOOM_LEVEL frames the initial centre from Utils.initialiseLatLng.
     * LOCATION_ZOOM_LEVEL is used when the camera moves to a found address or to the device
     * location.
     */
    private int DEFAULT_ZOOM_LEVEL = 6;
    protected int LOCATION_ZOOM_LEVEL = 17;
    /**
     * Gates camera-driven reverse geocoding. It is false while code moves the camera, and becomes
     * true in REGISTRATION on map ready, after a failed lookup, and 2500 ms after each successful
     * one.
     */
    private boolean shouldUpdateCamera = false;
    /**
     * While this is true, parseAddressToFields drops the geocoding result and then clears the
     * flag, so only later results reach the fields.
     */
    protected boolean firstCameraUpdate = true;
    /**
     * The postcode written onto the saved item by getAddressItem. It comes from the arguments, the
     * saved state or the loaded item, not from whatever the postcode fields currently show.
     */
    private String mPostcodeStr;
    /**
     * Comes from FLAG_FORCE_ADDING_FLOOR_EXTRA. When set, updateUI validates at once and scrolls
     * to the floor fields, and onLiftSelected keeps the floor error visible while "no lift" is
     * chosen without a floor.
     */
    private boolean mForceAddingFloor;
    private static final String TAG = "AddressEditFragment";
    /**
     * Layout of the nick name field in its normal position
     */
    LinearLayout mAddressNickNameNormalLayout;
    /**
     * Layout of the nick name field on top of the form
     */
    LinearLayout mAddressNickNameTopLayout;

    /**
     * The loaded address. getAddressItem writes into this same object for an update, keeping its
     * uid, and it is parcelled into saved state so a recreated fragment does not request it again.
     */
    private AddressBookItem mEditItem;
    /**
     * The address list retrieved when the fragment is created. After a save, getNewAddedAddressUid
     * compares it with the new list to find which address is new.
     */
    private AddressBookItem[] mAddressUids;
    private TextView mFloorSpinnerErrorTextView;
    private LinearLayout mFloorSpinnerError;
    private View mFloorSpinnerErrorBackground;
    private View mFloorError;
    private LinearLayout mLiftError;
    private View mLiftSpinnerErrorBackground;
    private Spinner mTitleSpinner;
    /**
     * Set after saving a first home-delivery address. While it is set, the next user-details event
     * that carries a user opens slot booking.
     */
    private String mDefaultAddressId;
    LinearLayout mLastNameLayout;
    LinearLayout mFirstNameLayout;
    /**
     * Copy of the force-floor flag. Once a cart sync shows a delivery address with a floor,
     * syncCartCompleteEvent reopens slot booking.
     */
    private boolean returnToBookSlot;

    private Handler handler;

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * One shared Timer runs all camera debounce tasks. It is created on the first camera change
     * that needs a lookup and cancelled in onDestroy.
     */
    private Timer cameraTimer;

    /**
     * Receives every geocoding result. It is built in onCreate with a Handler on the creating
     * thread, so its callbacks run there.
     */
    private AddressResultReceiver mResultReceiver;


    /************************************************************************************
     * METHODS
     ************************************************************************************/

    public enum AddressEditState {
        /**
         * REGISTRATION lets camera moves fill the form from the start. NEW_ADDRESS searches the
         * town and postcode when the map is ready. EDIT_ADDRESS geocodes the loaded address and
         * validates the editable postcode. SET_FLOOR enters none of these state branches.
         */
        REGISTRATION, SET_FLOOR, EDIT_ADDRESS, NEW_ADDRESS
    }

    /**
     * Passes a null region and town.
     */
    public static Fragment newInstance(final AddressEditState addressEditState, final String addressId,
                                       final String postcode, final String country, final boolean isAddingFloor) {
        // When region and city fields are configured, getAddressItem copies these null values onto
        // the saved item.
        return newInstance(addressEditState, addressId, null, null, postcode, country, isAddingFloor);
    }

    /**
     * The Bundle is the fragment's only input: every value is read back from the arguments in
     * later lifecycle calls, so the inputs survive recreation.
     */
    public static Fragment newInstance(final AddressEditState addressEditState, final String addressId,
                                       final Region region, final String town,
                                       final String postcode, final String country, final boolean isAddingFloor) {

        Fragment fragment = new AddressEditFragment();

        Bundle bundle = new Bundle();
        // Stored as Serializable and cast back in onCreateView. A missing state leaves
        // mAddressState null, which matches none of the state branches.
        bundle.putSerializable(AddressEditFragment.ADDRESS_EDIT_STATE, addressEditState);
        bundle.putString(AddressEditFragment.ADDRESS_ID_EXTRA, addressId);
        bundle.putString(AddressEditFragment.POSTCODE_EXTRA, postcode);
        bundle.putString(AddressEditFragment.COUNTRY_EXTRA, country);
        bundle.putString(AddressEditFragment.TOWN_EXTRA, town);
        bundle.putParcelable(AddressEditFragment.REGION_EXTRA, region);
        bundle.putBoolean(AddressEditFragment.FLAG_FORCE_ADDING_FLOOR_EXTRA, isAddingFloor);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The models come from the application object, so address book and user data outlive this
        // fragment.
        mAddressModel = (AddressBookModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext())
                .getModel(AddressBookModel.class);
        UserModel userModel = ((UserModel) (
                (BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(UserModel.class));

        mUser = userModel.getRetrievedUser();
        // A missing user triggers a reload. The result arrives in userDetailsComplete, which sets
        // mUser on the UI thread.
        if (null == mUser) {
            userModel.requestUserDetails();
        }


        // Trigger retrieve address book items as soon as this fragment is created
        mAddressModel.performAddressBookItemsRetrieving();
        // The listener is attached to the activity's content view rather than to this fragment's
        // view, which is why onDestroy removes it explicitly.
        setSoftKeyboardListener();

        //Initialize the receiver for reverse geocoding
        mResultReceiver = new AddressResultReceiver(new Handler());
        mAddressOutput = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_address_edit, container, false);

        // Must be read before initListeners, which adds the postcode editor action only for
        // EDIT_ADDRESS.
        mAddressState = (AddressEditState) getArguments().getSerializable(AddressEditFragment.ADDRESS_EDIT_STATE);
        //Let the window resize when the keyboard is visible
        getActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Touching outside an input closes the keyboard. Returning false lets the touch go on to
        // scroll the view.
        rootView.setOnTouchListener((v, event) -> {
            ViewUtils.closeKeyboard(getActivity());
            return false;
        });
        // The order matters. Views must be found before visibility and listeners use them, and
        // populateViewWithData runs last because it creates the region controller, the map and the
        // country spinner on those views.
        initViews();
        initFieldVisibility();
        initListeners();
        populateViewWithData(savedInstanceState);
        return rootView;
    }

    private void initViews() {
        final LinearLayout layoutInfo = (LinearLayout) rootView.findViewById(R.id.address_info_layout);
        parallaxScrollView = (MapParallaxScrollView) rootView;
        // On every scroll change the info layout is passed to setScrollViewPosition, keeping the
        // form and the map behind it in step.
        parallaxScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> parallaxScrollView.setScrollViewPosition(layoutInfo));

        mFirstName = (EditText) rootView.findViewById(R.id.address_edit_first_name_edit_txt);
        mLastName = (EditText) rootView.findViewById(R.id.address_edit_last_name_edit_txt);
        mContactPerson = (EditText) rootView.findViewById(R.id.address_edit_contact_name_panel);
        mContactNameLayout = (LinearLayout) rootView.findViewById(R.id.address_edit_contact_people_layout);
        mCompanyName = (EditText) rootView.findViewById(R.id.address_edit_company_name_panel);
        mCompanyNameLayout = (LinearLayout) rootView.findViewById(R.id.address_edit_company_information_layout);
        mFirstNameLayout = (LinearLayout) rootView.findViewById(R.id.address_edit_first_name_layout);
        mLastNameLayout = (LinearLayout) rootView.findViewById(R.id.address_edit_last_name_layout);
        mAccountTypeLayout = (LinearLayout) rootView.findViewById(R.id.address_account_type_layout);
        regionLayout = (LinearLayout) rootView.findViewById(R.id.regions_layout);
        regionsSpinner = (SpinnerWithPlaceholder) rootView.findViewById(R.id.address_spinner_region);
        regionReadOnly = (TextView) rootView.findViewById(R.id.address_region_readonly);
        regionErrorLayout = (LinearLayout) rootView.findViewById(R.id.address_region_spinner_error_view);
        regionErrorTextView = (TextView) rootView.findViewById(R.id.region_spinner_extra_msg_textview);


        cityLayout = (LinearLayout) rootView.findViewById(R.id.region_city_layout);
        citiesSpinner = (SpinnerWithPlaceholder) rootView.findViewById(R.id.address_spinner_region_city);
        cityReadOnly = (TextView) rootView.findViewById(R.id.address_region_city_readonly);
        cityErrorLayout = (LinearLayout) rootView.findViewById(R.id.address_region_city_spinner_error_view);
        cityErrorTextView = (TextView) rootView.findViewById(R.id.region_city_spinner_extra_msg_textview);

        mBoxNum = (EditText) rootView.findViewById(R.id.address_edit_box_number);
        mFloor = (EditText) rootView.findViewById(R.id.address_edit_floor);
        mExtraFieldTitle = (TextView) rootView.findViewById(R.id.address_edit_extra_field_title);
        mAddressNickNameTopLayout = (LinearLayout) rootView.findViewById(R.id.address_edit_nick_name_top_position_layout);
        mAddressNickNameNormalLayout = (LinearLayout) rootView.findViewById(R.id.address_edit_nick_name_normal_position_layout);
        mCountry = (TextView) rootView.findViewById(R.id.address_edit_country);
        mStreet = (EditText) rootView.findViewById(R.id.address_edit_street);
        mNumber = (EditText) rootView.findViewById(R.id.address_edit_number);
        mPostcode = (TextView) rootView.findViewById(R.id.address_edit_postcode);
        mEditPostcode = (EditText) rootView.findViewById(R.id.address_edit_text_postcode);
        mCity = (EditText) rootView.findViewById(R.id.address_edit_city);
        mCharacterRemainingText = (TextView) rootView.findViewById(R.id.address_edit_character_remaining_tv);
        mInstructions = (EditText) rootView.findViewById(R.id.address_edit_instruction);
        mCancelBtn = (Button) rootView.findViewById(R.id.address_edit_remove_btn);
        mContinueBtn = (Button) rootView.findViewById(R.id.address_edit__continue_btn);
        frameMapLayout = (FrameLayout) rootView.findViewById(R.id.map_address_entry_layout);
        buttonMapLocation = (Button) rootView.findViewById(R.id.button_map_location);
        mStreetError = (LinearLayout) rootView.findViewById(R.id.address_edit_street_error_view);
        mNumberError = rootView.findViewById(R.id.address_edit_street_number_view);
        mPostcodeError = (LinearLayout) rootView.findViewById(R.id.address_edit_postcode_error_view);
        mCityError = (LinearLayout) rootView.findViewById(R.id.address_edit_street_city_view);
        mFirstNameError = (LinearLayout) rootView.findViewById(R.id.address_edit_first_name_error);
        mLastNameError = (LinearLayout) rootView.findViewById(R.id.address_edit_last_name_error);
        mContactNameError = (LinearLayout) rootView.findViewById(R.id.address_edit_contact_name_error);
        mCompanyNameError = (LinearLayout) rootView.findViewById(R.id.address_edit_company_name_error);
        mLiftSpinnerLayout = (LinearLayout) rootView.findViewById(R.id.address_edit_lift_spinner_layout);
        mFloorSpinnerLayout = (LinearLayout) rootView.findViewById(R.id.address_edit_floor_spinner_layout);
        drivingInstructionsLayout = (ViewGroup) rootView.findViewById(R.id.layout_extra_instructions);
        characterRemainsLayout = (ViewGroup) rootView.findViewById(R.id.layout_characters_remaining);
        mTitleSpinner = AccountSpinnerHelper.getTitleSpinner(rootView, R.id.address_edit_spinner_title);
        mLiftSpinner = AccountSpinnerHelper.getLiftSpinner(rootView, R.id.address_edit_spinner_lift);
        mLiftError = (LinearLayout) rootView.findViewById(R.id.address_edit_lift_spinner_error_view);
        mLiftSpinnerErrorBackground = rootView.findViewById(R.id.lift_spinner_background_view);
        mFloorSpinnerError = (LinearLayout) rootView.findViewById(R.id.address_edit_floor_spinner_error_view);
        mFloorError = rootView.findViewById(R.id.address_floor_error_view);
        mFloorSpinnerErrorBackground = rootView.findViewById(R.id.floor_spinner_background_view);
        mDefaultAddressCheck = (CheckBox) rootView.findViewById(R.id.address_edit_default_checkbox);
        // The same module setting picks this field and, in initFieldVisibility, the visible
        // nickname layout, so the bound field matches the shown one.
        mAddressName = (EditText) rootView.findViewById(
                DelhaizeModule.isAddressFormNickNameOnTop(getActivity()) ? R.id.address_edit_nick_name_top_position : R.id.address_edit_nick_name_normal_position);
        // The floor error text view is looked up only when floor spinners are used.
        // showFloorSpinnerError and showFloorWarningMsg write into it.
        if (DelhaizeModule.isAddressFormFloorMandatory(getActivity())) {
            mFloorSpinnerErrorTextView = (TextView) rootView.findViewById(R.id.floor_spinner_extra_msg_textview);
        }

        mCompanyBtn = (RadioButton) rootView.findViewById(R.id.address_edit_company);
        // mUser may still be null at this point, which shows the personal name fields. The
        // account-type radio button can switch them later.
        final boolean isBusiness = mUser != null && "Company".equals(mUser.getCustomerType());
        setupAccountFieldsVisibility(isBusiness);
        mapUserLocationButton = (ImageView) rootView.findViewById(R.id.map_image_button_done);
        mapLocationDescription = (EditText) rootView.findViewById(R.id.map_text_description);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
    }

    private void initFieldVisibility() {
        // Box number and floor share one slot: only one of the two inputs is visible, and the
        // title above it changes to match.
        if (DelhaizeModule.isAddressFormBoxEnabled(getActivity())) {
            mBoxNum.setVisibility(View.VISIBLE);
            mFloor.setVisibility(View.GONE);
            mExtraFieldTitle.setText(R.string.mobile___register___address___box);
        } else {
            mBoxNum.setVisibility(View.GONE);
            mFloor.setVisibility(View.VISIBLE);
            mExtraFieldTitle.setText(R.string.mobile___hd___edit_address_floor);
        }

        if (DelhaizeModule.isAddressFormNickNameOnTop(getActivity())) {
            mAddressNickNameTopLayout.setVisibility(View.VISIBLE);
            mAddressNickNameNormalLayout.setVisibility(View.GONE);
        } else {
            mAddressNickNameTopLayout.setVisibility(View.GONE);
            mAddressNickNameNormalLayout.setVisibility(View.VISIBLE);
        }

        if (!DelhaizeModule.showDriverInstructions(getContext())) {
            this.characterRemainsLayout.setVisibility(View.GONE);
            this.drivingInstructionsLayout.setVisibility(View.GONE);
        }

        // A mandatory floor swaps the free floor text for lift and floor spinners. The floor
        // spinner itself is created later by onLiftSelected.
        if (DelhaizeModule.isAddressFormFloorMandatory(getActivity())) {
            mLiftSpinnerLayout.setVisibility(View.VISIBLE);
            mFloorSpinnerLayout.setVisibility(View.VISIBLE);
            // Listener to the spinner for lift
            mLiftSpinner.setOnItemSelectedListener(getLiftSpinnerListener());
        } else {
            mLiftSpinnerLayout.setVisibility(View.GONE);
            mFloorSpinnerLayout.setVisibility(View.GONE);
        }

        if (DelhaizeModule.showAccountTypeSwitcherOnEditAddress(getActivity())) {
            this.mAccountTypeLayout.setVisibility(View.VISIBLE);
        } else {
            this.mAccountTypeLayout.setVisibility(View.GONE);
        }

        // Region and city spinners replace the postcode and city inputs. They start with empty
        // adapters, and initRegionCityController later shows the region and town as read-only.
        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            regionLayout.setVisibility(View.VISIBLE);
            RegionsAdapter adapter = new RegionsAdapter(getContext(), new Region[0]);
            regionsSpinner.setAdapter(adapter);

            cityLayout.setVisibility(View.VISIBLE);
            CitiesAdapter citiesAdapter = new CitiesAdapter(getContext(), DelhaizeModule.isShowCityPlaceholder(getContext()), new City[0]);
            citiesSpinner.setAdapter(citiesAdapter);

            rootView.findViewById(R.id.postcode_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.city_layout).setVisibility(View.GONE);
        } else {
            regionLayout.setVisibility(View.GONE);
            cityLayout.setVisibility(View.GONE);

            rootView.findViewById(R.id.postcode_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.city_layout).setVisibility(View.VISIBLE);
        }

    }

    private void initListeners() {

        if (DelhaizeModule.isAddressFormNickNameOnTop(getActivity())) {
            // IME "next" on the top nickname field moves focus to the first name. Returning true
            // consumes the action.
            mAddressName.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mAddressName.clearFocus();
                    mFirstName.requestFocus();
                }
                return true;
            });
        }

        if (mAddressState == AddressEditState.EDIT_ADDRESS) {
            // Added only for EDIT_ADDRESS, where the editable postcode is the field in use.
            mEditPostcode.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    ViewUtils.closeKeyboard(getActivity());
                    mEditPostcode.clearFocus();
                }
                return false;
            });
        }

        //Pressing the next key on the city field closes the keyboard and clears the focus
        mCity.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                ViewUtils.closeKeyboard(getActivity());
                mCity.clearFocus();
            }
            return false;
        });
        mInstructions.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String remainingCharacterStr = getString(R.string.mobile___hd___remaining_character_str);
                // The remaining count is the configured maximum minus the current length. If the
                // maximum were 250 and 40 characters were typed, the text would show 210.
                mCharacterRemainingText.setText(String.format(remainingCharacterStr, String.valueOf(getResources().getInteger(R.integer.max_delivery_instruction_length) - s.toString().length())));

            }
        });

        // Cancel only finishes the activity, so any edits are discarded.
        mCancelBtn.setOnClickListener(v -> {
            launchAddressBookActivity();
        });


        // Validation runs first and marks every invalid field. Only a fully valid form shows the
        // loading dialog and sends the save or update, and the completion handlers below either
        // dismiss the dialog or close the screen.
        mContinueBtn.setOnClickListener(v -> {
            if (allFieldsAreValid()) {
                displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
                updateAddress();
            }
        });


        // All five inputs share one listener, which trims the text and validates the field when it
        // loses focus (see focusChangeListener).
        mStreet.setOnFocusChangeListener(focusChangeListener);
        mNumber.setOnFocusChangeListener(focusChangeListener);
        mCity.setOnFocusChangeListener(focusChangeListener);
        mEditPostcode.setOnFocusChangeListener(focusChangeListener);
        mFloor.setOnFocusChangeListener(focusChangeListener);

        if (DelhaizeModule.showAccountTypeSwitcherOnEditAddress(getActivity())) {

            // Switching the account type swaps the name fields and clears the errors on all four
            // name inputs, so errors from the hidden pair do not remain.
            mCompanyBtn.setOnCheckedChangeListener((compoundButton, isBusiness) -> {
                setupAccountFieldsVisibility(isBusiness);
                ViewUtils.dismissErrorBackgroundOnEditText(mFirstName);
                mFirstNameError.setVisibility(View.GONE);
                ViewUtils.dismissErrorBackgroundOnEditText(mLastName);
                mLastNameError.setVisibility(View.GONE);
                ViewUtils.dismissErrorBackgroundOnEditText(mCompanyName);
                mCompanyNameError.setVisibility(View.GONE);
                ViewUtils.dismissErrorBackgroundOnEditText(mContactPerson);
                mContactNameError.setVisibility(View.GONE);
            });
        }

        // The search button sends the typed text to the geocoder and shows the progress bar until
        // AddressResultReceiver answers.
        mapUserLocationButton.setOnClickListener(v -> {
            hideKeyboardAndLooseAddressEditFocus();
            locationQuery = mapLocationDescription.getText().toString();
            FetchAddressIntentService.startGeoFromSearch(getActivity(), mResultReceiver, locationQuery);
            mProgressBar.setVisibility(View.VISIBLE);
        });

        // The search button is visible only while the search field has focus. Clearing that focus
        // hides the button again.
        mapLocationDescription.setOnFocusChangeListener((view, hasFocus) -> {
            int visibility = hasFocus ? View.VISIBLE : View.GONE;
            mapUserLocationButton.setVisibility(visibility);
        });
    }

    /**
     * Business accounts show company name and contact person instead of first and last name.
     * allFieldsAreValid checks which layout is visible to decide which pair to validate.
     */
    private void setupAccountFieldsVisibility(final boolean isBusiness) {
        if (isBusiness) {
            mCompanyNameLayout.setVisibility(View.VISIBLE);
            mContactNameLayout.setVisibility(View.VISIBLE);
            mFirstNameLayout.setVisibility(View.GONE);
            mLastNameLayout.setVisibility(View.GONE);
        } else {
            mCompanyNameLayout.setVisibility(View.GONE);
            mContactNameLayout.setVisibility(View.GONE);
            mFirstNameLayout.setVisibility(View.VISIBLE);
            mLastNameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An item without an address uid is new and is saved; otherwise it is updated. The result
     * comes back as a SaveAddressCompleteEvent or an UpdateAddressCompleteEvent.
     */
    private void updateAddress() {
        AddressBookItem item = getAddressItem();
        // getAddressItem returns null while the user is not loaded, and then no request is sent.
        if (item != null) {
            if (Utils.isEmpty(item.getAddressUid())) {
                mAddressModel.saveAddressBookItem(item);
            } else {
                mAddressModel.updateAddressBookItem(item);
            }
        }
    }

    private void checkPostCode() {
        String postCode = getPostcode();
        TrackingHelper.trackDeliverySuperHelper(getActivity(), "home delivery check eligibility", postCode);
        AddressBookModel addressBookModel = (AddressBookModel) BaseDelhaizeApplication.getInstance().getModel(AddressBookModel.class);
        // Tracking always runs, but the server check is requested only when the model exists and
        // the postcode passes validatePostcodeFormat.
        if (addressBookModel != null && addressBookModel.validatePostcodeFormat(postCode)) {
            addressBookModel.performPostcodeValidationCheck(postCode);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-empty displayed postcode is saved. populateViewWithData prefers the argument
        // postcode and reads this saved value only when the argument is empty.
        if (!Utils.isEmpty(mPostcode.getText().toString())) {
            mPostcodeStr = mPostcode.getText().toString();
            outState.putString(POSTCODE_EXTRA, mPostcodeStr);
        }

        // Lets the controller write its own region and city state into the same bundle.
        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            regionCityController.onSaveInstanceState(outState);
        }
        // The loaded address is stored so that populateViewWithData can restore it. With saved
        // state present, the address is not requested again.
        outState.putParcelable(ADDRESS_EXTRA, mEditItem);
        super.onSaveInstanceState(outState);
    }

    private void smoothScrollToShowRemainingCharacters() {
        if (parallaxScrollView != null && mCharacterRemainingText != null) {
            // The target scroll position is parallaxScrollView.getBottom() passed through
            // Utils.getPixelsFromDp, which moves the form down to where the remaining-characters
            // text sits.
            parallaxScrollView.smoothScrollTo(0, Utils.getPixelsFromDp(getActivity(), parallaxScrollView.getBottom()));
        }
    }

    public void setSoftKeyboardListener() {
        final View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);

        keyboardLayoutListener = () -> {
            // This is the height difference between the window root and the content view. It grows
            // when the soft keyboard resizes the content, which SOFT_INPUT_ADJUST_RESIZE in
            // onCreateView allows.
            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
            if (heightDiff > 300) { // if more than 300 pixels, its probably a keyboard...
                // The scroll runs only on the change to open, and only when the instructions field
                // has focus, so later layout passes with the keyboard open do not scroll again.
                if (!keyboardOpened) {
                    if (mInstructions.isFocused()) {
                        smoothScrollToShowRemainingCharacters();
                    }
                }
                keyboardOpened = true;
            } else {
                keyboardOpened = false;
            }
        };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * Each call binds the spinner it receives and attaches a new listener. onLiftSelected passes a
     * spinner built by a different helper depending on the lift answer.
     */
    private void initialiseFloorSpinner(Spinner newSpinner) {
        mFloorSpinner = newSpinner;
        mFloorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the placeholder. Choosing a real floor clears the floor error and
                // then checks the lift answer: no answer shows the lift error, and "no" shows the
                // fee or stair warning for the chosen floor.
                if (position != 0) {
                    dismissFloorSpinnerError();
                    // Checks the lift spinner selection
                    if (mLiftSpinner.getSelectedItemPosition() == 0) {
                        showLiftSpinnerError();
                    }
                    // checks if the users selected no and informs them about the charges
                    else if (mLiftSpinner.getSelectedItem().toString().equals(
                            getString(R.string.mobile___text___order___cancelordertext___no))) {
                        showLiftFeeWarningMessage(mFloorSpinner.getSelectedItem());
                    }

                } else {
                    // just a reinforcement of the logic not to leave the ground floor if lift is selected.
                    if (mLiftSpinner.getSelectedItemPosition() != 0) {
                        // Picking the placeholder floor while a lift answer exists clears the
                        // force flag. After that, onLiftSelected no longer keeps the floor error.
                        mForceAddingFloor = false;
                        if (mLiftSpinner.getSelectedItemPosition() == 0) {
                            dismissSpinnersErrorView();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    private AdapterView.OnItemSelectedListener getLiftSpinnerListener() {
        return new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                onLiftSelected(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    /**
     * Position 0 means the lift question is unanswered, and the floor spinner comes from
     * getFloorSpinnerIfNoSelection. Any answer rebuilds it with getFloorSpinner, and the listener
     * is attached again through initialiseFloorSpinner.
     */
    private void onLiftSelected(int position) {
        if (position != 0) {
            dismissLiftSpinnerError();
            // The answer is compared by its displayed text against the localized "no" string, so
            // the spinner labels must match that resource.
            if (mLiftSpinner.getSelectedItem().toString().equals(getString(R.string.mobile___text___order___cancelordertext___no))) {
                initialiseFloorSpinner(AccountSpinnerHelper.getFloorSpinner(getView()));

                // having selected no for the lift option charge message shows based on selection
                if (mFloorSpinner.getSelectedItemPosition() != 0) {
                    // A floor that is already chosen keeps its fee or stair warning. With no floor
                    // chosen, the errors are cleared, but a forced floor request keeps the floor
                    // error visible.
                    showLiftFeeWarningMessage(mFloorSpinner.getSelectedItem());
                } else {
                    dismissLiftSpinnerError();
                    if (!mForceAddingFloor) {
                        dismissFloorSpinnerError();
                    }
                }

            } else {
                // Any other answer, such as "yes", clears both spinner errors.
                initialiseFloorSpinner(AccountSpinnerHelper.getFloorSpinner(getView()));
                dismissSpinnersErrorView();
            }
        } else {
            initialiseFloorSpinner(AccountSpinnerHelper.getFloorSpinnerIfNoSelection(getView()));
        }

        // sets the floor spinner selection on edit address
        if (mEditItem != null) {
            // Reapplies the loaded floor to the rebuilt spinner. getIndex returns 0, the
            // placeholder, when the floor is not in the list.
            mFloorSpinner.setSelection(getIndex(mFloorSpinner, String.valueOf(mEditItem.getFloor())));
        }
    }

    /**
     * Copies a loaded address into the form. The lift answer is applied before the floor so that
     * the floor spinner exists, and the default checkbox shows an address that is already default
     * as checked and locked.
     */
    private void updateUI(AddressBookItem item) {
        if (item != null) {
            mAddressName.setText(item.getAddressNickName());
            mStreet.setText(item.getStreetName());
            mNumber.setText(item.getHouseNumberName());
            mCity.setText(item.getTown());
            mCountry.setText(item.getCountryName());

            // sets the lift spinner selection
            // checks for a null floor value selects no option
            if (Utils.isEmpty(item.getFloor())) {
                // An empty floor maps to the unanswered lift state. Otherwise the item's lift flag
                // picks position 1 or 2, and onLiftSelected is called directly so the floor
                // spinner exists before the floor is selected below.
                onLiftSelected(0);
            } else if (item.isLift()) {
                mLiftSpinner.setSelection(1);
                onLiftSelected(1);
            } else {
                mLiftSpinner.setSelection(2);
                onLiftSelected(2);
            }

            if (DelhaizeModule.isAddressFormFloorMandatory(getActivity())) {
                // sets the floor spinner selection
                mFloorSpinner.setSelection(getIndex(mFloorSpinner, String.valueOf(item.getFloor())));
            } else {
                // sets the floor free input selection
                mFloor.setText(Utils.isEmpty(item.getFloor()) ? "" : item.getFloor());
            }

            if (DelhaizeModule.isAddressFormBoxEnabled(getActivity())) {
                mBoxNum.setText(item.getBox());
            }
            mInstructions.setText(item.getDeliveryInstructions());
            String updatedPostcode = item.getPostalCode();
            if (!Utils.isEmpty(updatedPostcode)) {
                mPostcodeStr = updatedPostcode;
                mPostcode.setText(mPostcodeStr);
            }

            // Only home-delivery addresses can be made default. An address that is already default
            // stays checked and disabled, so it cannot be unset here.
            if (item.isApplicableForHomeDelivery()) {
                mDefaultAddressCheck.setVisibility(View.VISIBLE);
                mDefaultAddressCheck.setChecked(item.wasDefaultShipping());
                mDefaultAddressCheck.setEnabled(!item.wasDefaultShipping());
            } else {
                mDefaultAddressCheck.setVisibility(View.INVISIBLE);
            }


            // Names and title come from the item only when it has a first name. Otherwise the
            // values filled from the user in populateViewWithData stay.
            if (!Utils.isEmpty(item.getFirstName())) {
                mFirstName.setText(item.getFirstName());
                mLastName.setText(item.getLastName());
                prefillUserTitle(item.getTitleCode());
            }

            if (mCompanyBtn != null) {
                mCompanyBtn.setChecked(item.isAddressTypeCompany());
            }

            // Business addresses keep the contact person in the first name field, matching how
            // getAddressItem stores it.
            mContactPerson.setText(item.getFirstName());
            mCompanyName.setText(item.getCompanyName());

            // A forced floor request validates at once so the missing floor shows as an error,
            // then scrolls to the bottom after 500 ms.
            if (mForceAddingFloor) {
                allFieldsAreValid();
                new Handler().postDelayed(
                        () -> {
                            if (parallaxScrollView != null) {
                                parallaxScrollView.smoothScrollTo(0, parallaxScrollView.getBottom());
                            }
                        }, 500);
            }

            if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
                setRegionAndCity(item);
            }
        }
    }

    /**
     * Selects the title spinner position whose index matches the code in the title values array. A
     * null or unknown code leaves the selection unchanged.
     */
    private void prefillUserTitle(final String userTitle) {
        if (userTitle != null) {
            String[] titles = getResources().getStringArray(R.array.mobile___user_title_values);
            for (int idx = 0; idx < titles.length; idx++) {
                if (userTitle.equals(titles[idx])) {
                    mTitleSpinner.setSelection(idx);
                }
            }
        }
    }

    /**
     * A linear search with equals over the adapter items that returns 0 when nothing matches. A
     * null floor becomes "null" through String.valueOf and normally lands on position 0.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Reads the input type that is visible. With mandatory floors, onLiftSelected must already
     * have created the spinner.
     */
    private String getFloorNumber() {
        return DelhaizeModule.isAddressFormFloorMandatory(getActivity()) ? mFloorSpinner.getSelectedItem().toString() : mFloor.getText().toString();
    }

    /**
     * True only when the selected label equals the localized "yes" string; the placeholder and
     * "no" both give false.
     */
    private boolean isLiftSelected() {
        return mLiftSpinner.getSelectedItem().toString().equals(getString(R.string.mobile___text___order___cancelordertext___yes));
    }

    /**
     * Fills the form from the arguments, the saved state and the current user, starts the
     * single-address load when needed, and sets up the region controller, the map and the country
     * spinner.
     */
    private void populateViewWithData(Bundle savedInstanceState) {
        int characterRemainingValue;
        // The counter starts at the maximum for empty instructions; restored text lowers it by its
        // length.
        if (Utils.isEmpty(mInstructions.getText().toString())) {
            characterRemainingValue = getResources().getInteger(R.integer.max_delivery_instruction_length);
        } else {
            characterRemainingValue = getResources().getInteger(R.integer.max_delivery_instruction_length) - mInstructions.getText().toString().length();
        }
        String characterRemainingFormat = getString(R.string.mobile___hd___remaining_character_str);
        mCharacterRemainingText.setText(String.format(characterRemainingFormat, String.valueOf(characterRemainingValue)));

        mPostcodeStr = getArguments().getString(POSTCODE_EXTRA);

        // The argument postcode wins over saved state, which is read only when the argument is
        // empty.
        if (!Utils.isEmpty(mPostcodeStr)) {
            mPostcode.setText(mPostcodeStr);
            mEditPostcode.setText(mPostcodeStr);
        } else if (savedInstanceState != null) {
            if (!Utils.isEmpty(savedInstanceState.getString(POSTCODE_EXTRA))) {
                mPostcodeStr = savedInstanceState.getString(POSTCODE_EXTRA);
                mEditPostcode.setText(mPostcodeStr);
                mPostcode.setText(mPostcodeStr);
            }
        }
        // A restored address replaces the load request below, since the request is sent only when
        // there is no saved state.
        if (savedInstanceState != null && savedInstanceState.getParcelable(AddressEditFragment.ADDRESS_EXTRA) != null) {
            mEditItem = savedInstanceState.getParcelable(AddressEditFragment.ADDRESS_EXTRA);
        }

        // Made in both modes: the registration step reads and sets it; in postcode mode its views stay hidden.
        initRegionCityController();

        String country = getArguments().getString(COUNTRY_EXTRA);
        if (country != null) {
            mCountry.setText(country);
        }

        // The force flag also becomes returnToBookSlot, so a forced-floor journey ends back in
        // slot booking once the cart has the floor.
        mForceAddingFloor = getArguments().getBoolean(AddressEditFragment.FLAG_FORCE_ADDING_FLOOR_EXTRA);
        returnToBookSlot = mForceAddingFloor;
        mAddressId = getArguments().getString(ADDRESS_ID_EXTRA);
        // The address is requested only on a fresh start. The result arrives in
        // onGetAddressBookItemCompleteEvent.
        if (mAddressId != null) {
            if (savedInstanceState == null) {
                mAddressModel.retrieveAddressBookItem(mAddressId);
            }
        }

        // Fills names and title from the user. updateUI may later overwrite them from the loaded
        // address.
        if (null != mUser) {
            mFirstName.setText(mUser.getFirstName());
            mLastName.setText(mUser.getLastName());
            prefillUserTitle(mUser.getTitleCode());
        }

        // The saved bundle is passed on so that MapView can restore its own state.
        setUpMapView(savedInstanceState, rootView);

        // For a new address, the default checkbox depends on existing home-delivery addresses. A
        // cart delivery address or a user default allowing home delivery leaves it optional. If
        // neither exists, the new address is forced to be the default (checked and disabled).
        if (Utils.isEmpty(mAddressId)) {
            UserModel userModel = ((UserModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(UserModel.class));
            User user = userModel.getRetrievedUser();

            CartModel cartModel = ((CartModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CartModel.class));
            Cart cart = cartModel.getClientCart();

            if (cart != null && cart.getDeliveryAddress() != null
                    && cart.getDeliveryAddress().isApplicableForHomeDelivery()) {
                mAddingDefaultAddress = false;
                mDefaultAddressCheck.setChecked(false);
                mDefaultAddressCheck.setEnabled(true);
            } else if (user == null || user.getDefaultAddress() == null
                    || !user.getDefaultAddress().isApplicableForHomeDelivery()) {
                mAddingDefaultAddress = true;
                mDefaultAddressCheck.setChecked(true);
                mDefaultAddressCheck.setEnabled(false);
            } else {
                mAddingDefaultAddress = false;
                mDefaultAddressCheck.setChecked(false);
                mDefaultAddressCheck.setEnabled(true);
            }
        }

        //Set up Country Spinner
        setUpCountrySpinner();
    }

    /**
     * Set up country Spinner as a drop down
     */
    protected void setUpCountrySpinner() {
        // Builds the country dropdown from the supported countries stored in preferences.
        // isValidPostcode and setCountryToAddress read the selection against that same list.
        SupportCountryArray mSupportCountries = ModelFactory.getItem(DelhaizePreferences.getSupportedCountries(getActivity()), SupportCountryArray.class);
        mCountryNameSpinner = AccountSpinnerHelper.getCountrySpinner(rootView, Utils.findCountriesArray(mSupportCountries));
        mCountryNameSpinner = AccountSpinnerHelper.getCountrySpinner(rootView, Utils.findCountriesArray(mSupportCountries));
    }

    //region utils
    private void showLiftSpinnerError() {
        mLiftError.setVisibility(View.VISIBLE);
        mLiftSpinnerErrorBackground.setVisibility(View.VISIBLE);
    }

    private void dismissLiftSpinnerError() {
        mLiftError.setVisibility(View.GONE);
        mLiftSpinnerErrorBackground.setVisibility(View.GONE);
    }

    /**
     * Shows the error in the red colour with the spinner's error background. showFloorWarningMsg
     * reuses the same text view in blue without the background, so the error and the warning
     * overwrite each other.
     */
    private void showFloorSpinnerError() {
        mFloorSpinnerError.setVisibility(View.VISIBLE);
        mFloorSpinnerErrorBackground.setVisibility(View.VISIBLE);
        mFloorSpinnerErrorTextView.setText(R.string.mobile___hd___spinner_floor_error_str);
        mFloorSpinnerErrorTextView.setTextColor(getResources().getColor(R.color.common_primary_error_red_text));
    }

    private void dismissFloorSpinnerError() {
        mFloorSpinnerError.setVisibility(View.GONE);
        mFloorSpinnerErrorBackground.setVisibility(View.GONE);
    }

    private void showFloorWarningMsg(String str) {
        mFloorSpinnerError.setVisibility(View.VISIBLE);
        mFloorSpinnerErrorBackground.setVisibility(View.GONE);
        mFloorSpinnerErrorTextView.setText(str);
        mFloorSpinnerErrorTextView.setTextColor(getResources().getColor(R.color.dodger_blue));
    }

    private void dismissSpinnersErrorView() {
        dismissFloorSpinnerError();
        dismissLiftSpinnerError();
    }

    /**
     * Each validator marks its field and error view, records the first failing view through
     * setFirstErrorView, and returns its result instead of stopping, so allFieldsAreValid can mark
     * every field in one pass.
     */
    protected boolean isValidStreetName() {
        boolean result = true;
        if (Utils.isEmpty(mStreet.getText().toString())) {
            ViewUtils.setErrorBackgroundOnEditText(mStreet);
            mStreetError.setVisibility(View.VISIBLE);
            setFirstErrorView(mStreetError);
            result = false;
        } else {
            ViewUtils.setSucessBackgroundOnEditText(mStreet);
            mStreetError.setVisibility(View.GONE);
        }
        return result;
    }

    protected boolean isValidCity() {
        boolean result = true;
        if (Utils.isEmpty(mCity.getText().toString())) {
            ViewUtils.setErrorBackgroundOnEditText(mCity);
            mCityError.setVisibility(View.VISIBLE);
            setFirstErrorView(mCityError);
            result = false;
        } else {
            ViewUtils.setSucessBackgroundOnEditText(mCity);
            mCityError.setVisibility(View.GONE);
        }
        return result;
    }

    protected boolean isValidNumber() {
        boolean result = true;
        if (Utils.isEmpty(mNumber.getText().toString())) {
            ViewUtils.setErrorBackgroundOnEditText(mNumber);
            mNumberError.setVisibility(View.VISIBLE);
            setFirstErrorView(mNumberError);
            result = false;
        } else {
            ViewUtils.setSucessBackgroundOnEditText(mNumber);
            mNumberError.setVisibility(View.GONE);
        }
        return result;
    }

    /**
     * The postcode is checked only in EDIT_ADDRESS. The pattern is the supported-country regex at
     * the position of the selected country, and when no regex is found the postcode passes.
     */
    protected boolean isValidPostcode() {
        boolean result = true;
        if (mAddressState == AddressEditState.EDIT_ADDRESS) {
            SupportCountryArray mSupportCountries = ModelFactory.getItem(DelhaizePreferences.getSupportedCountries(getActivity()), SupportCountryArray.class);
            int index = indexOfEntry((String) mCountryNameSpinner.getSelectedItem(), Utils.findCountriesArray(mSupportCountries));
            String postcodeRegexStr = AccountSpinnerHelper.getStringFromCountryName(getActivity(), index, Utils.findPostcodeRegexArray(mSupportCountries));
            if (postcodeRegexStr != null) {
                Pattern postcodeRegex = Pattern.compile(postcodeRegexStr);
                // matches requires the whole postcode to fit the pattern. With a pattern of four
                // digits, "1000" passes while "10000" and "1000 " fail.
                if (!postcodeRegex.matcher(getPostcode()).matches()) {
                    ViewUtils.setErrorBackgroundOnEditText(mEditPostcode);

                    mPostcodeError.setVisibility(View.VISIBLE);
                    setFirstErrorView(mPostcodeError);
                    result = false;
                } else {
                    ViewUtils.setSucessBackgroundOnEditText(mEditPostcode);
                    mPostcodeError.setVisibility(View.GONE);
                }
            }
        }
        return result;
    }

    private boolean isValidFirstName() {
        boolean result = true;
        if (ValidationHelper.isNameInvalid(getContext(), mFirstName.getText().toString())) {
            ViewUtils.setErrorBackgroundOnEditText(mFirstName);
            mFirstNameError.setVisibility(View.VISIBLE);
            setFirstErrorView(mFirstNameError);
            result = false;
        } else {
            ViewUtils.setSucessBackgroundOnEditText(mFirstName);
            mFirstNameError.setVisibility(View.GONE);
        }
        return result;
    }

    private boolean isValidLastName() {
        boolean result = true;
        if (ValidationHelper.isNameInvalid(getContext(), mLastName.getText().toString())) {
            ViewUtils.setErrorBackgroundOnEditText(mLastName);
            mLastNameError.setVisibility(View.VISIBLE);
            setFirstErrorView(mLastNameError);
            result = false;
        } else {
            ViewUtils.setSucessBackgroundOnEditText(mLastName);
            mLastNameError.setVisibility(View.GONE);
        }
        return result;
    }

    private boolean isValidCompanyName() {
        boolean result = true;
        if (Utils.isEmpty(mCompanyName.getText().toString())) {
            ViewUtils.setErrorBackgroundOnEditText(mCompanyName);
            mCompanyNameError.setVisibility(View.VISIBLE);
            setFirstErrorView(mCompanyNameError);
            result = false;
        } else {
            ViewUtils.setSucessBackgroundOnEditText(mCompanyName);
            mCompanyNameError.setVisibility(View.GONE);
        }
        return result;
    }

    private boolean isValidContactName() {
        boolean result = true;
        // Contact names fail when empty or when they contain any digit; "Ann 2" fails and "Ann
        // Lee" passes.
        if (Utils.isEmpty(mContactPerson.getText().toString()) || (mContactPerson.getText().toString().matches(".*\\d.*"))) {
            ViewUtils.setErrorBackgroundOnEditText(mContactPerson);
            mContactNameError.setVisibility(View.VISIBLE);
            setFirstErrorView(mContactNameError);
            result = false;
        } else {
            ViewUtils.setSucessBackgroundOnEditText(mContactPerson);
            mContactNameError.setVisibility(View.GONE);
        }
        return result;
    }

    private boolean isValidFloorSelection() {
        boolean result = true;
        // A floor spinner that has not been created yet counts the same as the placeholder
        // selection.
        if (mFloorSpinner == null || mFloorSpinner.getSelectedItemPosition() == 0) {
            showFloorSpinnerError();
            setFirstErrorView(mFloorSpinner);
            result = false;

        } else {
            dismissFloorSpinnerError();
        }
        return result;
    }

    protected boolean isValidFloorFreeInput() {
        boolean result = true;
        String floor = String.valueOf(mFloor.getText());
        if (!TextUtils.isEmpty(floor)) {
            // Free floor text may be empty. Otherwise it may be at most three characters, so "12"
            // passes and "1234" fails. This failure does not call setFirstErrorView.
            if (floor.length() > 3) {
                mFloorError.setVisibility(View.VISIBLE);
                ViewUtils.setErrorBackgroundOnEditText(mFloor);
                result = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(mFloor);
                mFloorError.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.dismissErrorBackgroundOnEditText(mFloor);
            mFloorError.setVisibility(View.GONE);
        }
        return result;
    }

    private boolean isValidLiftSelection() {
        boolean result = true;
        if (mLiftSpinner.getSelectedItemPosition() == 0) {
            showLiftSpinnerError();
            setFirstErrorView(mLiftSpinner);
            result = false;
        } else {
            dismissLiftSpinnerError();
        }
        return result;
    }

    protected boolean isValidRegion() {
        Region selectedRegion = regionCityController.getSelectedRegion();
        // Region and city are judged by the controller's current selection, and a null selection
        // shows its message through the controller.
        boolean result = selectedRegion != null;
        if (result) {
            regionCityController.clearRegionErrors();

        } else {
            regionCityController.showRegionError(getString(R.string.mobile___address___area___code___invalid));
        }
        return result;
    }

    protected boolean isValidRegionCity() {
        City selectedCity = regionCityController.getSelectedCity();
        boolean result = selectedCity != null;
        if (result) {
            regionCityController.clearCityError();
        } else {
            regionCityController.showCityError(getString(R.string.mobile___address___city___code___invalid));
        }
        return result;
    }

    private int indexOfEntry(String entry, String[] arr) {
        // Returns -1 when no entry equals the given text, which includes a null entry.
        int pos = -1;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(entry)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    //endregion
    public boolean allFieldsAreValid() {
        // Uses &= instead of && so every validator runs and every invalid field is marked at once.
        // City text is skipped when region and city spinners replace it. Floors are checked
        // through the spinners or through optional free-text rules. The visible name pair decides
        // which names are checked.
        boolean areFieldsValid = true;

        areFieldsValid &= isValidStreetName();
        areFieldsValid &= isValidNumber();

        if (!DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            areFieldsValid &= isValidCity();
        }

        if (DelhaizeModule.isAddressFormFloorMandatory(getContext())) {
            areFieldsValid &= isValidFloorSelection();
            areFieldsValid &= isValidLiftSelection();
        } else if (DelhaizeModule.enableFloorFreeInputValidation(getContext())) {
            areFieldsValid &= isValidFloorFreeInput();
        }

        if (mFirstNameLayout.getVisibility() == View.VISIBLE) {
            areFieldsValid &= isValidFirstName();
            areFieldsValid &= isValidLastName();
        } else {
            areFieldsValid &= isValidCompanyName();
            areFieldsValid &= isValidContactName();
        }

        return areFieldsValid;
    }

    /**
     * On focus loss with text, writes the trimmed value back and validates just that field. On
     * focus gain, or when the text is blank, it resets the field to the neutral look. Floor text
     * is only ever reset, and only when free-floor validation is enabled.
     */
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, final boolean hasFocus) {
            final String input = ((EditText) v).getText().toString().trim();
            // Whitespace-only input is cleared, so "   " becomes empty.
            if (input.length() == 0) {
                ((EditText) v).setText("");
            }

            if (!hasFocus && (input.length() > 0)) {
                int fieldID = v.getId();

                if (fieldID == R.id.address_edit_street) {
                    mStreet.setText(input);
                    isValidStreetName();
                } else if (fieldID == R.id.address_edit_number) {
                    mNumber.setText(input);
                    isValidNumber();
                } else if (fieldID == R.id.address_edit_city) {
                    mCity.setText(input);
                    isValidCity();
                } else if (fieldID == R.id.address_edit_text_postcode) {
                    mEditPostcode.setText(input);
                    isValidPostcode();
                }
            } else {
                int fieldID = v.getId();
                if (fieldID == R.id.address_edit_street) {
                    setDefaultEditText(mStreet, mStreetError);
                } else if (fieldID == R.id.address_edit_number) {
                    setDefaultEditText(mNumber, mNumberError);
                } else if (fieldID == R.id.address_edit_city) {
                    setDefaultEditText(mCity, mCityError);
                } else if (fieldID == R.id.address_edit_text_postcode) {
                    setDefaultEditText(mEditPostcode, mPostcodeError);
                } else if (fieldID == mFloor.getId() && DelhaizeModule.enableFloorFreeInputValidation(getContext())) {
                    setDefaultEditText(mFloor, mFloorError);
                }
            }
        }
    };

    /**
     * The neutral look: the form background, no compound icons, and the error view hidden.
     */
    private void setDefaultEditText(EditText editText, View errorTextView) {
        editText.setBackgroundResource(R.drawable.edit_text_form);
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        errorTextView.setVisibility(View.GONE);
    }

    /**
     * Builds the item to send, reusing mEditItem for an update or creating a new item. Later
     * setters win: the title code and the names are first copied from the user, then replaced by
     * the spinner code and the form's own name fields.
     */
    private AddressBookItem getAddressItem() {
        AddressBookItem address = mEditItem;
        // Read before the null checks, so the title spinner must have a selection.
        titleCode = AccountSpinnerHelper.getTitleCode(getActivity(), mTitleSpinner.getSelectedItem().toString());

        if (null == mEditItem) {
            address = new AddressBookItem();
        }
        if (mUser == null) {
            address = null;
        } else {
            address.setUserID(mUser.getUid());
            address.setTitle(mUser.getTitle().getName());
            address.setTitleCode(mUser.getTitleCode());
            address.setFirstName(mUser.getFirstName());
            address.setLastName(mUser.getLastName());
            address.setAddressNickName(mAddressName.getText().toString());

            // With region and city fields, the region and town come from the arguments, not from
            // the spinners. Both modes take the postcode from mPostcodeStr.
            if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
                Region region = getArguments().getParcelable(REGION_EXTRA);
                address.setRegion(region);
                address.setTown(getArguments().getString(TOWN_EXTRA));
                address.setPostalCode(mPostcodeStr);
            } else {
                address.setTown(mCity.getText().toString());
                address.setPostalCode(mPostcodeStr);
            }
            address.setHouseNumberName(mNumber.getText().toString());

            if (DelhaizeModule.showCountryDropDown(BaseDelhaizeApplication.getInstance())) {
                setCountryToAddress(address);
            } else {
                address.setCountry(new Country());
            }
            address.setTitleCode(titleCode);
            address.setLastName(mLastName.getText().toString());
            address.setDefaultShipping(mDefaultAddressCheck.isChecked());
            address.setStreetName(mStreet.getText().toString());
            address.setLift(isLiftSelected());
            address.setFloor(getFloorNumber());
            address.setDeliveryInstructions(mInstructions.getText().toString());
            if (DelhaizeModule.isAddressFormBoxEnabled(getActivity())) {
                address.setBox(mBoxNum.getText().toString());
            }

            // Company handling follows the user's customer type, not the radio button. The contact
            // person is stored as the first name.
            if (mUser != null && "Company".equals(mUser.getCustomerType())) {
                address.setCompanyName(mCompanyName.getText().toString());
                address.setAddressTypeCompany();
                address.setFirstName(mContactPerson.getText().toString());
            } else {
                address.setFirstName(mFirstName.getText().toString());
                address.setAddressTypeIndividual();
            }
        }

        return address;
    }

    /**
     * Picks the country in this order: the user's default-address country, then the
     * billing-address country if it has an ISO code, then the form. EDIT_ADDRESS uses the spinner
     * position; other states use the position of the displayed name in the supported list.
     */
    private void setCountryToAddress(AddressBookItem address) {
        DefaultAddress defaultAddress = mUser.getDefaultAddress();
        CustomerAddress customerAddress = mUser.getCustomerAddress();

        String countryName;
        Country country;

        // Trying to get Country name, Country ISO from User Default Address object
        if ((defaultAddress != null) && (defaultAddress.getCountry() != null)) {
            countryName = defaultAddress.getCountry().getName();
            country = defaultAddress.getCountry();
        } else if ((customerAddress != null) && (customerAddress.getCountry() != null) && (!TextUtils.isEmpty(customerAddress.getCountry().getIsocode()))) {
            // Trying to get Country name, Country ISO from User Customer Billing Address object
            countryName = customerAddress.getCountry().getName();
            country = customerAddress.getCountry();
        } else {
            SupportCountryArray mSupportCountries = ModelFactory.getItem(DelhaizePreferences.getSupportedCountries(getActivity()), SupportCountryArray.class);
            countryName = mCountry.getText().toString();
            int index;
            if (mAddressState == AddressEditState.EDIT_ADDRESS) {
                // The spinner position is used as an index into getCountries, so the spinner's
                // order must match that array.
                index = mCountryNameSpinner.getSelectedItemPosition();
            } else {
                index = indexOfEntry(mCountry.getText().toString(), Utils.findCountriesArray(mSupportCountries));
            }
            // -1 comes from indexOfEntry when nothing matches, or from a spinner with no
            // selection. In that case the first entry of the home-delivery country resources is
            // used.
            if (index == -1) {
                country = new Country(getResources().getStringArray(R.array.mobile___homedelivery_supported_countries_keys)[0],
                        getResources().getStringArray(R.array.mobile___homedelivery_supported_countries)[0]);
            } else {
                SupportCountry supportCountry = mSupportCountries.getCountries()[index];
                country = new Country(supportCountry.getIsocode(), supportCountry.getName());
            }
        }

        address.setCountryName(countryName);
        address.setCountry(country);
    }

    private void launchAddressBookActivity() {
        getActivity().finish();
    }

    /**
     * Joins the uids known before the save into one string and returns the first uid in the new
     * list that does not occur in it, or null. With A1 and B2 before and A1, B2, C3 after, it
     * returns C3. mAddressUids must already be loaded.
     */
    private String getNewAddedAddressUid(SaveAddressCompleteEvent event) {

        StringBuilder previousUids = new StringBuilder();

        for (AddressBookItem item : mAddressUids) {
            previousUids.append(item.getAddressUid());
        }

        for (AddressBookItem item : event.getAddressBookItems()) {
            if (!previousUids.toString().contains(item.getAddressUid())) {
                return item.getAddressUid();
            }
        }
        return null;
    }

    @Subscribe
    public void userDetailsComplete(GetUserDetailsCompleteEvent userDetailsComplete) {
        // mUser is assigned on the UI thread, where the form reads it.
        getActivity().runOnUiThread(() -> mUser = userDetailsComplete.getUser());
    }

    @Subscribe
    public void onGetAddressBookItemCompleteEvent(GetAddressBookItemCompleteEvent event) {
        // Fills the form with the loaded address. In EDIT_ADDRESS it also geocodes the formatted
        // address so the map moves there, and blocks camera lookups until that search result is
        // handled.
        if (event != null) {
            mEditItem = event.getAddressBookItem();
            updateUI(mEditItem);
            if (mAddressState == AddressEditState.EDIT_ADDRESS) {
                FetchAddressIntentService.startGeoFromSearch(getActivity(), mResultReceiver, mEditItem.getFormattedAddress());
                shouldUpdateCamera = false;
            }
        }
    }

    @Subscribe
    public void onSaveAddressBookItemCompleteEvent(SaveAddressCompleteEvent event) {
        if (!event.isError()) {
            // The condition comes down to a new address (empty mAddressId) whose default checkbox
            // is checked and enabled. That address is then made default by its new uid, and
            // onDefaultAddressChangeCompleteEvent continues from there. A forced default, which is
            // checked but disabled, takes the else branch.
            if (Utils.isEmpty(mAddressId) && (!Utils.isEmpty(mAddressId) || mDefaultAddressCheck.isChecked()) && mDefaultAddressCheck.isEnabled()) {
                mAddressModel.makeTheAddressDefault(getNewAddedAddressUid(event));
            } else {
                dismissLoadingDialogFragment();
                // A forced first default remembers the first home-delivery item in the returned
                // list and reloads the user, and onGetUserDetailsCompleteEvent then opens slot
                // booking. When no item allows home delivery, the screen stays open. A non-forced
                // save closes the screen.
                if (mAddingDefaultAddress) {
                    if (event.getAddressBookItems() != null && event.getAddressBookItems().length > 0) {
                        for (AddressBookItem addressBookItem : event.getAddressBookItems()) {
                            if (addressBookItem.isApplicableForHomeDelivery()) {
                                mDefaultAddressId = addressBookItem.getAddressUid();
                                UserModel userModel = ((UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class));
                                userModel.requestUserDetails();
                                return;
                            }
                        }
                    }
                } else {
                    launchAddressBookActivity();
                }
            }
        } else {
            displayErrorDialog(getString(R.string.mobile___hd___postcode___validation___error___title), getString(R.string.mobile___hd___unexpected_error));
        }
    }

    /**
     * Acts on a user-details event that carries a user, once a save has stored mDefaultAddressId. It opens slot booking for
     * mDefaultAddressId with request code REQUEST_CODE_LAUNCH_FROM_LOGIN_JOURNEY and closes this screen.
     */
    @Subscribe
    public void onGetUserDetailsCompleteEvent(GetUserDetailsCompleteEvent event) {
        // userDetailsComplete receives the same event and updates mUser on its own; this handler
        // acts only after a save has stored mDefaultAddressId.
        if (event.getUser() != null && mDefaultAddressId != null) {
            BookSlotActivity.startActivityForResult(getActivity(), mDefaultAddressId, null, null, null, BaseDelhaizeActivity.REQUEST_CODE_LAUNCH_FROM_LOGIN_JOURNEY);
            getActivity().finish();
        }
    }

    @Subscribe
    public void onUpdateAddressBookItemCompleteEvent(UpdateAddressCompleteEvent event) {
        // A successful update only forces a cart sync, and syncCartCompleteEvent then closes the
        // screen, so the cart reflects the updated address first.
        if (!event.isError()) {
            CartModel cartModel = ((CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class));
            cartModel.forceClientCartSync();
        } else {
            displayErrorDialog(getString(R.string.mobile___hd___postcode___validation___error___title), getString(R.string.mobile___hd___unexpected_error));
        }
    }

    @Subscribe
    public void onDefaultAddressChangeCompleteEvent(ChangeDefaultAddressCompleteEvent event) {
        // The dialog is dismissed before branching, on success and on error alike.
        dismissLoadingDialogFragment();

        if (!event.isError()) {
            // Editing an existing address keeps the screen open and locks the checkbox as default,
            // while a new address closes the screen. Both paths sync the cart.
            if (!Utils.isEmpty(mAddressId)) {
                mDefaultAddressCheck.setChecked(true);
                mDefaultAddressCheck.setEnabled(false);
            } else {
                launchAddressBookActivity();
            }
            CartModel cartModel = ((CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class));
            cartModel.forceClientCartSync();
        } else {
            displayErrorDialog(getString(R.string.mobile___hd___postcode___validation___error___title), getString(R.string.mobile___hd___unexpected_error));
        }
    }

    @Subscribe
    public void onGetAddressBookItemsCompleteEvent(GetAddressBookItemsCompleteEvent event) {
        if (event != null) {
            // Kept for getNewAddedAddressUid. A null event leaves the previous list unchanged.
            mAddressUids = event.getAddressBookItems();
        }
    }

    @Subscribe
    public void syncCartCompleteEvent(CartSyncRequestCompleteEvent event) {
        // Any non-null cart closes the screen. Before that, a forced-floor journey whose delivery
        // address now has a floor reopens slot booking with the current postcode.
        if (event.getCart() != null) {
            // Return to slot booking when the delivery address now has a floor
            if ((event.getCart().getDeliveryAddress() != null)
                    && !Utils.isEmpty(event.getCart().getDeliveryAddress().getFloor())
                    && returnToBookSlot) {
                BookSlotActivity.startActivityForResult(getActivity(), event.getCart().getDeliveryAddress().getAddressUid(),
                        mPostcodeStr, null, null, BaseDelhaizeActivity.REQUEST_CODE_LAUNCH_FROM_LOGIN_JOURNEY);
            }
            getActivity().finish();
        }
    }

    /**
     * MapView lifecycle is forwarded by hand: onCreate and onResume here, then onResume, onPause,
     * onDestroy and onLowMemory from the fragment callbacks. A MapsInitializer failure is only
     * printed, and getMapAsync later calls onMapReady.
     */
    private void setUpMapView(Bundle savedInstanceState, final View rootView) {
        // *** IMPORTANT ***
        // MapView requires that the Bundle you pass contain _ONLY_ MapView SDK
        // objects or sub-Bundles.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }

        mMapView = (MapView) rootView.findViewById(R.id.google_map_fragment);
        mMapView.onCreate(mapViewBundle);
        mMapView.onResume();
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMapView.getMapAsync(this);
    }

    private void userLocationSelected(CameraPosition cameraPosition) {
        // Reverse geocodes the camera target through FetchAddressIntentService. The answer arrives
        // in AddressResultReceiver, which hides the progress bar again.
        LatLng latLng = cameraPosition.target;
        Location targetLocation = new Location("");
        targetLocation.setLatitude(latLng.latitude);
        targetLocation.setLongitude(latLng.longitude);
        FetchAddressIntentService.startGeoFromLocation(getActivity(), mResultReceiver, targetLocation);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    //OnMapReadyCallback setter
    //Set initial camera position
    @Override
    public void onMapReady(GoogleMap map) {
        // Configures the map, places the camera and the location button, and starts the first
        // lookup for the current state. mGoogleMap must be set here before
        // handleAddressLookupSuccess animates the camera.
        mGoogleMap = map;

        //Ensure zoom is enabled and tilt and rotate gestures are disabled
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);

        //Hide keyboard and loose focus from edittextfield
        mGoogleMap.setOnMapClickListener(latLng -> hideKeyboardAndLooseAddressEditFocus());

        // Debounce: every camera change cancels the pending task. When lookups are allowed, a new
        // task fires 1000 ms later and reverse geocodes that position on the UI thread, provided
        // the fragment is still attached.
        mGoogleMap.setOnCameraChangeListener((cameraPosition -> {
            if (newCameraPositionTImer != null) {
                newCameraPositionTImer.cancel();
            }
            if (shouldUpdateCamera) {
                newCameraPositionTImer = new CameraPositionTimer(cameraPosition, timedCameraPosition -> {
                    // The timer thread can fire after the fragment is detached, so the lookup is
                    // skipped then.
                    if (isAdded()) {
                        getActivity().runOnUiThread(() -> userLocationSelected(timedCameraPosition));
                    }
                });

                if (cameraTimer == null) {
                    cameraTimer = new Timer();
                }
                cameraTimer.schedule(newCameraPositionTImer, 1000);
            }
        }));

        LatLng center = Utils.initialiseLatLng(getActivity());
        // Starts at the default centre from Utils.initialiseLatLng at DEFAULT_ZOOM_LEVEL, before
        // any address is known. shouldUpdateCamera is still false here, so this move starts no
        // lookup.
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(center, DEFAULT_ZOOM_LEVEL)));

        //Move the my location button (view id 2 next to view id 1) to the bottom of the map
        View mapViewContainer = ((View) mMapView.findViewById(Integer.parseInt("1")).getParent());
        View locationButton = mapViewContainer.findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // Re-anchors the location button to the bottom, with margins of 12 dp on the right and 100
        // dp at the bottom converted by Utils.dpToPixels.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlp.setMargins(0, 0, Utils.dpToPixels(getActivity(), 12), Utils.dpToPixels(getActivity(), 100));

        //Enable my location once the permission is granted
        requestLocationPermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                mGoogleMap.setMyLocationEnabled(true);
            }

            @Override
            public void onDenied() {
            }
        });

        //Populate text fields from search query
        if (mAddressState == AddressEditState.NEW_ADDRESS && isAdded()) {
            // NEW_ADDRESS searches for town, postcode and country code joined by spaces; town
            // "Gent", postcode "9000" and code "BE" give "Gent 9000 BE". Without a town the search
            // starts with the postcode. REGISTRATION instead lets camera moves fill the form right
            // away.
            String city = getArguments().getString(TOWN_EXTRA, "");
            StringBuilder sb;
            if (TextUtils.isEmpty(city)) {
                sb = new StringBuilder();
            } else {
                sb = new StringBuilder(city + ADDRESS_SPACE);
            }
            sb.append(mPostcodeStr).append(ADDRESS_SPACE).append(Utils.getCountryISO(getActivity()));

            FetchAddressIntentService.startGeoFromSearch(getActivity(), mResultReceiver, sb.toString());
        } else if (mAddressState == AddressEditState.REGISTRATION) {
            shouldUpdateCamera = true;
        }
    }

    //Handle address reverse geocoding result
    private void handleAddressLookupSuccess(int resultCode, Address address) {
        // SUCCESS_RESULT_SEARCH also moves the camera to the address at LOCATION_ZOOM_LEVEL and
        // turns off camera-driven lookups, so this animation does not start another reverse lookup.
        // SUCCESS_RESULT_LOCATION only fills the fields.
        if (resultCode == DeveloperConstants.SUCCESS_RESULT_LOCATION) {
            parseAddressToFields(address);
        } else if (resultCode == DeveloperConstants.SUCCESS_RESULT_SEARCH) {
            shouldUpdateCamera = false;
            LatLng addresLatLng = new LatLng(address.getLatitude(), address.getLongitude());
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(addresLatLng, LOCATION_ZOOM_LEVEL)));
            parseAddressToFields(address);
        }
        // The progress bar shown for the search or camera lookup is hidden for both result codes.
        mProgressBar.setVisibility(View.GONE);

        //Allow next movement from user after map has finished moving
        handler = new Handler(Looper.getMainLooper());
        Runnable r = () -> shouldUpdateCamera = true;
        handler.postDelayed(r, 2500);
    }

    /**
     * A failure re-enables camera lookups at once, and shows a toast only when there is a message.
     * The country and postcode checks in AddressResultReceiver pass their own text or null.
     */
    private void handleAddressLookupFailure(String errorMessage) {
        mProgressBar.setVisibility(View.GONE);
        shouldUpdateCamera = true;
        if (!Utils.isEmpty(errorMessage)) {
            Toast.makeText(baseDelhaizeActivity, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies geocoded parts into the form. City and postcode are written only when present, while
     * street and number are replaced, with empty text when missing. Spaces are removed from
     * postcodes, so "1000 AB" becomes "1000AB".
     */
    private void parseAddressToFields(Address address) {
        if (firstCameraUpdate) {
            //Ignore the first result on the map
            firstCameraUpdate = false;
        } else {
            String city = address.getLocality();
            if (!Utils.isEmpty(city)) {
                mCity.setText(city);
            }
            String postalCode = address.getPostalCode();
            if (!Utils.isEmpty(postalCode)) {
                postalCode = postalCode.replace(ADDRESS_SPACE, "");
                // REGISTRATION and EDIT_ADDRESS write the editable postcode; other states write
                // the displayed one.
                if (mAddressState == AddressEditState.REGISTRATION || mAddressState == AddressEditState.EDIT_ADDRESS) {
                    mEditPostcode.setText(postalCode);
                } else {
                    mPostcode.setText(postalCode);
                }
            }

            String street = address.getThoroughfare();
            mStreet.setText(TextUtils.isEmpty(street) ? "" : street);

            String houseNo = address.getSubThoroughfare();
            mNumber.setText(TextUtils.isEmpty(houseNo) ? "" : houseNo);
        }
    }

    /**
     * A view can be an error layout or an input like EditText or Spinner.
     * The first view with a problem is the one put in this variable.
     */
    protected void setFirstErrorView(View viewToMonitor) {
        // Only a null field is set, so the earliest failing validator wins. In allFieldsAreValid
        // that means the street is kept before the number.
        if (mFirstErrorView == null) {
            mFirstErrorView = viewToMonitor;
        }
    }


    //non-static nested class can potentially leak context
    class AddressResultReceiver extends ResultReceiver {

        //Handler for mainThread
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        //Callback for the fetch address request
        //get the results and fill as appropriate
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // All geocoding results come through here. A failure code, a detached fragment, a null
            // address, a foreign country, or (for NEW_ADDRESS and EDIT_ADDRESS) a postcode other
            // than the displayed one goes to handleAddressLookupFailure. Anything else goes to
            // handleAddressLookupSuccess with its result code.
            hideKeyboardAndLooseAddressEditFocus();

            // FAILURE_RESULT or a detached fragment is handled as a failed lookup
            if (resultCode != DeveloperConstants.FAILURE_RESULT && isAdded()) {
                // Display the address string
                // or an error message sent from the intent service.
                Address address = resultData.getParcelable("com.jalvirix.delhaize.common.location.model.RESULT_DATA_KEY");
                if (address == null) {
                    handleAddressLookupFailure(resultData.getString("com.jalvirix.delhaize.common.location.model.RESULT_DATA_KEY"));
                } else {
                    String countryCode = address.getCountryCode();
                    // The country code is compared case-insensitively with the app's country code,
                    // and an address without a country code passes.
                    if (!Utils.isEmpty(address.getCountryCode()) && !countryCode.toUpperCase().equals(Utils.getCountryISO(getActivity()).toUpperCase())) {
                        handleAddressLookupFailure(getString(R.string.address___map___error___invalid_country));
                    } else {
                        // In these states the geocoded postcode, with spaces removed, must equal
                        // the displayed postcode, so "1000" found while "1050" is shown fails. The
                        // message is left out when region and city fields are used.
                        if (mAddressState == AddressEditState.NEW_ADDRESS || mAddressState == AddressEditState.EDIT_ADDRESS) {
                            String postalCode = address.getPostalCode();
                            if ((mPostcode != null) && (postalCode != null)) {
                                postalCode = postalCode.replace(ADDRESS_SPACE, "");

                                if (!postalCode.equals(mPostcode.getText().toString())) {
                                    String message = !DelhaizeModule.hasAddressRegionAndCityFields(getContext()) ? getString(R.string.address___map___error___invalid_postcode) : null;
                                    handleAddressLookupFailure(message);
                                    return;
                                }
                            }
                        }
                        handleAddressLookupSuccess(resultCode, address);
                    }
                }
            } else {
                handleAddressLookupFailure(resultData.getString("com.jalvirix.delhaize.common.location.model.RESULT_DATA_KEY"));
            }
        }
    }

    /**
     * Animates to the map's current my-location fix at LOCATION_ZOOM_LEVEL, and does nothing when
     * there is no fix.
     */
    private void zoomToUserLocation(GoogleMap mMap) {
        if (mMap.getMyLocation() != null) {
            LatLng myLocation = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, LOCATION_ZOOM_LEVEL));
        }
    }

    /**
     * Clearing focus from the search field also hides its search button through that field's focus
     * listener.
     */
    private void hideKeyboardAndLooseAddressEditFocus() {
        ViewUtils.closeKeyboard(getActivity());
        mapLocationDescription.clearFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs its lifecycle forwarded when it is used directly in a layout.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        mMapView.onDestroy();
        // Removes the listener added in setSoftKeyboardListener from the same content view, and
        // stops the camera Timer so no delayed lookup runs after destruction.
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().findViewById(android.R.id.content)
                    .getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        if (cameraTimer != null) {
            cameraTimer.cancel();
            cameraTimer = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Parses the floor label as an integer, so labels must be numeric. Floors at or above
     * floor_without_nolift_delivery get the ground-floor warning, and other non-zero floors get
     * the extra-charge warning. With a threshold of 5, floor 6 gets the first warning, floor 2 the
     * second, and floor 0 none.
     */
    private void showLiftFeeWarningMessage(Object selectedItem) {
        int value = Integer.valueOf((String) selectedItem);
        if (value >= getResources().getInteger(R.integer.floor_without_nolift_delivery)) {
            showFloorWarningMsg(getString(R.string.mobile___hd___leave_ground_floor_warning));
        } else if (value != 0 ) {
            showFloorWarningMsg(getString(R.string.mobile___hd___extra_charge_warning));
        }
    }

    /**
     * Shows the region and town from the arguments as read-only; without REGION_EXTRA (registration)
     * no region name is shown.
     */
    private void initRegionCityController() {
        // Gathers the region and city views into RegionCityViews for the controller, which owns
        // their selection and error display from then on.
        RegionCityViews regionCityViews = new RegionCityViews.Builder()
                .setRegionsSpinner(regionsSpinner)
                .setRegionErrorLayout(regionErrorLayout)
                .setRegionErrorTextView(regionErrorTextView)
                .setRegionReadOnly(regionReadOnly)
                .setCitiesSpinner(citiesSpinner)
                .setCityErrorLayout(cityErrorLayout)
                .setCityErrorTextView(cityErrorTextView)
                .setCityReadOnly(cityReadOnly)
                .build();
        regionCityController = new RegionCityController(regionCityViews);

        Region region = getArguments().getParcelable(REGION_EXTRA);
        String regionName = region == null ? null : region.getName();
        String town = getArguments().getString(TOWN_EXTRA);
        regionCityController.setReadOnlyMode(regionName, town, true);
    }

    /**
     * With region and city fields, returns the first zip code of the selected city, so a city with
     * codes 1000 and 1020 gives 1000; that mode needs a selected city. Otherwise, or when the city
     * has no codes, EDIT_ADDRESS reads the editable field and other states read the displayed one.
     */
    private String getPostcode() {
        if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())) {
            String[] zipCodes = regionCityController.getSelectedCity().getZipCodes();
            if (zipCodes != null && zipCodes.length > 0) {
                return zipCodes[0];
            }
        }
        return mAddressState == AddressEditState.EDIT_ADDRESS ? mEditPostcode.getText().toString() : mPostcode.getText().toString();
    }

    private void setRegionAndCity(AddressBookItem addressItem) {
        if (addressItem != null) {
            // Only non-null names are passed on, so a missing region or town keeps what the
            // controller already shows.
            if ((addressItem.getRegion() != null) && (addressItem.getRegion().getName() != null)) {
                regionCityController.setRegionName(addressItem.getRegion().getName());
            }
            if (addressItem.getTown() != null) {
                regionCityController.setCityName(addressItem.getTown());
            }
        }
    }

    /**
     * The hosting activity must be a BaseDelhaizeActivity; it runs the permission request and
     * calls back with the result.
     */
    private void requestLocationPermission(PermissionCallback callback) {
        ((BaseDelhaizeActivity) getActivity()).requestLocationPermission(callback);
    }

}
