/*
 * Displays stores as clustered markers on a map and fills one reusable info-window view with the
 * tapped store's data, with a reduced phone layout and a fuller tablet layout. On tablets, tapping
 * a marker requests the store's details from the store model. The reply arrives as a bus event and
 * fills opening hours, service links and services into the window that is currently open. Taps on
 * buttons inside the window go through touch listeners bound to the current marker and are
 * forwarded to the host activity through WindowPopupClickListener. The lifecycle order matters:
 * onAttach takes the host listener, onCreate reads the intent flag and models, and
 * onActivityCreated restores camera state, starts the async map setup and inflates the window. Bus
 * events are received only between onStart and onStop.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;
import com.jalvirix.delhaize.common.adapters.ServiceAdapter;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.listeners.OnInfoWindowElemTouchListener;
import com.jalvirix.delhaize.common.location.model.CustomClusterOptionsProvider;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.store.GroceryOpeningList;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.api.model.store.StoreAddress;
import com.jalvirix.delhaize.common.network.api.model.store.StoreContainer;
import com.jalvirix.delhaize.common.network.api.model.store.StoreDetails;
import com.jalvirix.delhaize.common.network.api.model.store.StoreService;
import com.jalvirix.delhaize.common.network.api.model.store.StoreServiceLink;
import com.jalvirix.delhaize.common.network.api.model.store.Stores;
import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.stores.ChangeFavouriteStateStoreEvent;
import com.jalvirix.delhaize.common.network.otto.stores.FavouriteStoresRetrievedEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetStoreDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetStoresCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.permission.PermissionCallback;
import com.jalvirix.delhaize.common.store.NotifyStoreListChangeEvent;
import com.jalvirix.delhaize.common.store.StoreManager;
import com.jalvirix.delhaize.common.tracking.ShopSearchInfo;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.StoreServiceUtil;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewStoreUtils;
import com.jalvirix.delhaize.common.views.DrawableSizedTextView;
import com.jalvirix.delhaize.common.views.MapWrapperLayout;
import com.jalvirix.delhaize.common.views.OpeningHoursView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extends the maps-extensions map fragment, which supplies getExtendedMapAsync, marker data,
 * clustering and getMinZoomLevelNotClustered used throughout.
 */
public class TransparentSupportMapFragment extends SupportMapFragment {

    private static final String TAG = TransparentSupportMapFragment.class.getSimpleName();

    /**
     * View id looked up inside the map's own view hierarchy in switchMapIconsPosition; when no
     * view has this id the lookup returns null and repositioning is skipped.
     */
    private static final int PLUS_MINUS_MAP_ICON_ID = 1;

    /**
     * Second built-in map control id that switchMapIconsPosition searches for and moves to the
     * bottom edge.
     */
    private static final int LOCATION_MAP_ICON_ID = 2;

    /**
     * Passed straight to setMargins, so it is a raw pixel value, not dp.
     */
    private static final int ICON_MAP_MARGIN = 5;

    /**
     * Added to OFFSET_INFOWINDOW_MARKER, giving 59 dp, which is converted to pixels for
     * mapWrapperLayout.init.
     */
    private static final int DEFAULT_HEIGHT_MARKER = 20;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onActivityCreated to restore the
     * camera and the open store window.
     */
    private static final String LATITUDE_TARGET_MAP = "LATITUDE_TARGET_MAP";

    private static final String LONGITUDE_TARGET_MAP = "LONGITUDE_TARGET_MAP";

    private static final String ZOOM_MAP = "ZOOM_MAP";

    private static final String STORECODE_MARKER_SHOWN = "STORECODE_MARKER_SHOWN";

    private static final int OFFSET_INFOWINDOW_MARKER = 39;

    /**
     * Scale used by cameraIsAlreadyHere to cut coordinates to two decimals before comparing them.
     */
    private static final int APPROXIMATE = 100;

    /**
     * Provider name that myLocationClick treats the same as having no usable provider.
     */
    private static final String PASSIVE = "passive";

    /**
     * Lower bound that getMinScaleZoom applies to the zoom used when centring a single store
     * marker.
     */
    private static final int MINIMUM_SCALE_MAP_TO_SHOW_POPUP = 11;

    private static final int SERVICE_GRID_COLUMNS_NUMBER = 2;

    /**
     * Null until the first favourites reply arrives; isStoreFavourite then reports every store as
     * not favourite. The array is replaced as a whole, never edited in place.
     */
    protected Store[] favourites;

    /**
     * Cleared and refilled from stores in loadStoreMarkers right before update() turns each entry
     * into a map marker.
     */
    private final List<StoreContainer> markers = new ArrayList<>();

    Location myLocation = null;

    /**
     * Null until the async map callback runs and set to null again in onDestroyView, so methods
     * reached outside the map callback check it first.
     */
    GoogleMap map;

    private View locationButton;

    private View plusMinusButton;

    /**
     * Last marker whose window contents were built; details replies, favourite changes and saved
     * state all target this marker.
     */
    private Marker openInfoWinMarker;

    /**
     * Most recent details reply; showStorePopup replays it, and updateOpenWindowDetailsStore
     * ignores it unless its coordinates match the open marker.
     */
    private StoreDetails storeDetails;

    /**
     * Starts from every store already retrieved by the store model and is replaced whenever a
     * NotifyStoreListChangeEvent arrives.
     */
    private Stores stores;

    /**
     * True when the launching intent asks for the pickup variant; then the favourite button
     * becomes a pickup button and favourites are not loaded.
     */
    private boolean isBookSlotMap = false;

    /**
     * Last-resort camera target used by moveCameraToDefaultPosition when there is neither a
     * searched position nor a recorded camera.
     */
    private LatLng latLngTag;

    /**
     * -1 means no camera position has been recorded; moveCameraToDefaultPosition uses the restored
     * camera only when this differs from -1.
     */
    float lastZoom = -1;

    LatLng lastlatLngPosition;

    /**
     * Code of a store to open once the default camera animation finishes; resetData clears it
     * after any popup is shown.
     */
    private String storeCode;

    /**
     * Device flags are read once in initialize and decide which popup views and listeners exist.
     */
    private boolean isTablet;

    private boolean isTenInches;

    private boolean isLandscape;

    /**
     * Kept as a field so openLocationSettings can dismiss the dialog after launching the settings
     * screen.
     */
    private DelhaizeBasicDialogFragment localDisabledDialog;

    LocationManager locationManager;

    Criteria criteria;

    /**
     * Host activity, cast in onAttach and released in onDetach; every goto method forwards to it.
     */
    private WindowPopupClickListener windowPopupClickListener;

    /**
     * Views inside infoWindow, looked up in setupWindowPopup. On phones only the three text lines,
     * the detail button and the favourite button are set, and the tablet-only fields stay null.
     */
    private TextView windowLine1;

    private TextView windowLine2;

    private TextView windowLine3;

    private TextView windowLineDistance;

    private TextView windowLineCall;

    private TextView windowLineOpenSunday;

    private TextView windowLineSpaces;

    private TextView windowLineCollectInStore;

    /**
     * Overwritten for each link in addServiceLinkViewsDinamically, so it only ever holds the last
     * link view added.
     */
    private TextView serviceLinkView;

    private Button detailButton;

    private Button bookSlotButton;

    private Button errorButtonView;

    private Button favouriteOrPickupButton;

    private Button getDirectionsButton;

    private OpeningHoursView openingHoursView;

    private OpeningHoursView openingHoursView2ndWeek;

    private ProgressBar loadingView;

    private LinearLayout serviceLinksHolder;

    private LinearLayout servicesContainer;

    private RecyclerView serviceList;

    private ImageView logoView;

    private LinearLayout retryContainer;

    private TextView errorMessageView;

    /**
     * Inflated once per fragment view and returned for every marker, so each store overwrites the
     * previous store's content.
     */
    private ViewGroup infoWindow;

    /**
     * Each listener needs setMarker before a tap, because it reports the marker it was last given
     * to onClickConfirmed.
     */
    private OnInfoWindowElemTouchListener infoButtonFavListener;

    private OnInfoWindowElemTouchListener infoButtonBookSlotListener;

    private OnInfoWindowElemTouchListener infoButtonDetailListener;

    private OnInfoWindowElemTouchListener infoButtonGetDirectionsListener;

    private OnInfoWindowElemTouchListener errorButtonListener;

    private OnInfoWindowElemTouchListener serviceLinkButtonListener;

    /**
     * Found in the activity's layout, not in this fragment's view, and only after the map is
     * ready.
     */
    private MapWrapperLayout mapWrapperLayout;

    private CustomClusterOptionsProvider custumClusterProvider;

    /**
     * Set from outside through setType; compared with the book-slot list type to hide the tablet
     * favourite button and to label tracking data.
     */
    private int activityListType;

    private StoreModel storeModel;

    private FontManager fontManager;

    private ArrayList<Store> favouritesTmpList;

    /**
     * Created with the fragment and attached to the tablet grid; in limited-services mode it
     * receives the services list.
     */
    private ServiceAdapter serviceAdapter = new ServiceAdapter();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here immediately, with the host's
            // name in the message.
            windowPopupClickListener = (WindowPopupClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement WindowPopupClickListener ");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent bundle = getActivity().getIntent();

        if (bundle != null) {
            // The extra defaults to false, so intents without it give the favourites variant.
            isBookSlotMap =
                    bundle.getBooleanExtra("com.jalvirix.delhaize.common.models.store.MESSAGE_IS_CLUSTERED_MAP", false);
        }

        initialize();
    }

    /**
     * Must run before onCreateView, which reads isTablet. It also builds the initial store set
     * from the model's already retrieved stores.
     */
    private void initialize() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        isTablet = getActivity().getResources().getBoolean(R.bool.is_tablet);
        isTenInches = getActivity().getResources().getBoolean(R.bool.is_tablet_10_inches);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        custumClusterProvider = new CustomClusterOptionsProvider(getActivity());
        storeModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(StoreModel.class);
        fontManager = ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager();

        stores = new Stores(storeModel.getAllRetrievedStores());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On phones a transparent FrameLayout is appended as the last child, so it is drawn above
        // the map view and covers all of it.
        View superView = super.onCreateView(inflater, container, savedInstanceState);

        if (!isTablet) {
            FrameLayout frameContainerView = new FrameLayout(getActivity());
            frameContainerView
                    .setBackgroundColor(getResources().getColor(android.R.color.transparent));
            ((ViewGroup) superView).addView(frameContainerView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return superView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs once the map view tree exists, so the built-in controls can be found by id.
        switchMapIconsPosition(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Zoom and target are always restored together; when the target was never saved, getDouble
        // yields 0.0, but the saved zoom is then -1, so moveCameraToDefaultPosition skips the
        // (0,0) target.
        if (savedInstanceState != null) {
            lastZoom = savedInstanceState.getFloat(ZOOM_MAP);
            double lat = savedInstanceState.getDouble(LATITUDE_TARGET_MAP);
            double lng = savedInstanceState.getDouble(LONGITUDE_TARGET_MAP);
            lastlatLngPosition = new LatLng(lat, lng);
            storeCode = savedInstanceState.getString(STORECODE_MARKER_SHOWN);
        }

        // latLngTag is set only once per instance; map and popup setup run for every new view.
        // setupWindowPopup needs getView(), which exists after onCreateView.
        if (latLngTag == null) {
            latLngTag = Utils.initialiseLatLng(getActivity());
        }
        // Map setup is async, while the popup is built right away; setupWindowPopup installs the
        // info-window adapter itself if the map is already known, or else through its own async
        // request.
        initialiseMapFragment();
        setupWindowPopup();
    }

    /**
     * Must run after map is set; getInfoContentsLayout calls mapWrapperLayout, so a window shown
     * before this would fail.
     */
    private void initMapWrapper() {
        mapWrapperLayout = (MapWrapperLayout) getActivity().findViewById(R.id.map_relative_layout);
        // 20 + 39 = 59 dp; at density 2.0 getPixelsFromDp gives 118 px, handed to the wrapper
        // together with the map.
        mapWrapperLayout.init(map, getPixelsFromDp(getActivity().getBaseContext(), DEFAULT_HEIGHT_MARKER + OFFSET_INFOWINDOW_MARKER));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop limits the @Subscribe handlers to the
        // visible period, when getActivity() is non-null.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-evaluated on every resume, so a login or logout made elsewhere updates the button and
        // reloads favourites.
        setupFavOrPickupButton();
    }

    /**
     * Moves the built-in map controls: the location control loses its top alignment and sits
     * bottom-right, and the zoom control sits bottom-left. Both casts require the controls to have
     * RelativeLayout parameters.
     */
    private void switchMapIconsPosition(View view) {
        plusMinusButton = view.findViewById(PLUS_MINUS_MAP_ICON_ID);
        locationButton = view.findViewById(LOCATION_MAP_ICON_ID);

        if (locationButton != null) {

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton
                    .getLayoutParams();

            // addRule with 0 removes the rule, so the top alignment is cleared before bottom
            // alignment is added; with both set, the view would stretch between the edges.
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            rlp.setMargins(0, 0, ICON_MAP_MARGIN, ICON_MAP_MARGIN);
        }

        if (plusMinusButton != null) {

            RelativeLayout.LayoutParams rlPlusMinus = (RelativeLayout.LayoutParams) plusMinusButton
                    .getLayoutParams();

            rlPlusMinus.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlPlusMinus.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            rlPlusMinus.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlPlusMinus.setMargins(0, ICON_MAP_MARGIN, ICON_MAP_MARGIN, 0);
        }
    }

    private void setupWindowPopup() {
        // The parent of the fragment's view is passed only to get proper layout parameters;
        // attachToRoot is false because the map draws this view as a window, and getView() must
        // already exist.
        infoWindow = (ViewGroup) getActivity().getLayoutInflater()
                .inflate(R.layout.store_map_info_contents_pop_up, (ViewGroup) getView().getParent(), false);

        windowLine1 = ((TextView) infoWindow.findViewById(R.id.store_map_info_pop_up_line_1));
        windowLine2 = ((TextView) infoWindow.findViewById(R.id.store_map_info_pop_up_line_2));
        windowLine3 = ((TextView) infoWindow.findViewById(R.id.store_map_info_pop_up_line_3));

        if (!isTablet) {
            detailButton = ((Button) infoWindow.findViewById(R.id.store_map_info_pop_up_detail_button));
        } else
        // info contents tablet
        {
            windowLineDistance = ((TextView) infoWindow.findViewById(R.id.store_map_info_pop_up_line_4));
            windowLineCall = ((TextView) infoWindow.findViewById(R.id.store_map_info_pop_up_call));
            // A module flag can hide the phone line; setPhoneInfo is also skipped for every store
            // under the same flag.
            if (!DelhaizeModule.showPhoneNumberLineInStoreDetails(getContext())) {
                windowLineCall.setVisibility(View.GONE);
            }

            windowLineOpenSunday = ((TextView) infoWindow.findViewById(R.id.store_map_info_pop_up_open_on_sunday));
            windowLineSpaces = ((TextView) infoWindow.findViewById(R.id.store_map_info_pop_up_spaces));

            windowLineCollectInStore = ((TextView) infoWindow.findViewById(R.id.store_map_info_pop_up_collect_in_store));

            bookSlotButton = ((Button) infoWindow.findViewById(R.id.store_map_info_pop_up_book_slot_button));

            // Without pickup stores the book-slot button starts hidden; showCollectionInStore may
            // still show it when a store allows collection.
            if (!DelhaizeModule.hasPickUpStore(getActivity())) {
                bookSlotButton.setVisibility(View.GONE);
            }

            getDirectionsButton = ((Button) infoWindow
                    .findViewById(R.id.store_map_info_pop_up_get_direction_button));

            openingHoursView = ((OpeningHoursView) infoWindow
                    .findViewById(R.id.store_map_opening_hour_view));
            openingHoursView2ndWeek = ((OpeningHoursView) infoWindow
                    .findViewById(R.id.store_map_opening_hour_view_2nd_week));

            loadingView = ((ProgressBar) infoWindow.findViewById(R.id.loading_view));
            errorButtonView = ((Button) infoWindow.findViewById(R.id.error_view));

            serviceLinksHolder = ((LinearLayout) infoWindow.findViewById(R.id.service_link_container));
            logoView = ((ImageView) infoWindow.findViewById(R.id.store_map_ingo_pop_up_logo_store));
            serviceList = (RecyclerView) infoWindow.findViewById(R.id.rv_services);
            // Two-column grid used when the limited-services mode hands the list to
            // serviceAdapter.
            serviceList.setLayoutManager(new GridLayoutManager(getContext(), SERVICE_GRID_COLUMNS_NUMBER));
            serviceList.setAdapter(serviceAdapter);
            servicesContainer = ((LinearLayout) infoWindow.findViewById(R.id.store_services_container));
            errorMessageView = ((TextView) infoWindow.findViewById(R.id.error_message_text_view_map));
            retryContainer = ((LinearLayout) infoWindow.findViewById(R.id.store_map_retry_container));
        }
        favouriteOrPickupButton = ((Button) infoWindow
                .findViewById(R.id.store_map_info_pop_up_favourite_button));
        // In the pickup variant the favourite button is relabelled and its tap goes to gotoPickup
        // instead of addToFav.
        if (isBookSlotMap) {
            favouriteOrPickupButton.setText(getActivity().getString(R.string.mobile___dashboard___search___result___pickup));
        }

        if (!isTablet) {
            initialisePhoneListeners();
        } else {
            initialiseTabletListeners();
        }

        infoButtonFavListener = new OnInfoWindowElemTouchListener(
                favouriteOrPickupButton) {
            // The variant is checked at tap time, using the marker set by the latest
            // getInfoContentsLayout call.
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                if (isBookSlotMap) {
                    gotoPickup(marker);
                } else {
                    addToFav(marker);
                }
            }
        };
        favouriteOrPickupButton.setOnTouchListener(infoButtonFavListener);
        // When the map is not known yet, the adapter is installed in the async callback; otherwise
        // it is installed immediately below.
        if (map == null) {
            getExtendedMapAsync((GoogleMap googleMap) -> {
                map = googleMap;
                initInfoWindowAdapter(map);
            });
        }
        if (map != null) {
            initInfoWindowAdapter(map);
        }
    }

    private void initInfoWindowAdapter(GoogleMap map) {
        // Returning null from getInfoWindow makes the map draw its default frame around the view
        // returned by getInfoContents.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return getInfoContentsLayout(marker);
            }
        });
    }

    /**
     * Tablet buttons: the error button retries the details request for the same marker, and the
     * other two forward directions and pickup to the host.
     */
    private void initialiseTabletListeners() {
        errorButtonListener = new OnInfoWindowElemTouchListener(errorButtonView) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                callRequestDetail(marker);
            }
        };
        errorButtonView.setOnTouchListener(errorButtonListener);

        infoButtonGetDirectionsListener = new OnInfoWindowElemTouchListener(getDirectionsButton) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                gotoDirections(marker);
            }
        };
        getDirectionsButton.setOnTouchListener(infoButtonGetDirectionsListener);
        infoButtonBookSlotListener = new OnInfoWindowElemTouchListener(bookSlotButton) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                gotoPickup(marker);
            }
        };
        bookSlotButton.setOnTouchListener(infoButtonBookSlotListener);
    }

    private void initialisePhoneListeners() {
        infoButtonDetailListener = new OnInfoWindowElemTouchListener(
                detailButton) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                gotoDetail(marker);
            }
        };
        detailButton.setOnTouchListener(infoButtonDetailListener);
    }

    /**
     * Called by the map each time a window is shown, including the showInfoWindow calls used to
     * redraw after data changes. It binds the marker to the listeners, fills the shared view,
     * registers it with the wrapper for touch routing and applies fonts. A null marker returns the
     * view unchanged.
     */
    public View getInfoContentsLayout(final Marker marker) {

        if (marker != null) {
            openInfoWinMarker = marker;

            // Listeners of the other device type were never created, so only this device's set is
            // updated.
            if (!isTablet) {
                infoButtonDetailListener.setMarker(marker);
            } else {
                infoButtonBookSlotListener.setMarker(marker);
                infoButtonGetDirectionsListener.setMarker(marker);
                errorButtonListener.setMarker(marker);
            }

            infoButtonFavListener.setMarker(marker);

            if (marker.getData() != null) {

                Store store = ((Store) marker.getData());

                if (store != null) {

                    // Favourite styling applies only outside the pickup variant, where the button
                    // keeps its pickup label.
                    if (!isBookSlotMap) {
                        if (isStoreFavourite(store.getCode())) {
                            removeFromFavouriteLayout();
                        } else {
                            makeFavouriteLayout();
                        }
                    }

                    setBasicInfoStore(store);

                    if (isTablet) {
                        setLogoView(store);
                        setDistanceText(store.getDistance());
                        if (DelhaizeModule.showPhoneNumberLineInStoreDetails(getContext())) {
                            setPhoneInfo(store);
                        }
                    }
                    // bookSlotButton is non-null only on tablets, so this branch never touches the
                    // tablet-only views on a phone.
                    if (bookSlotButton != null) {
                        showCollectionInStore(store.isAllowCollection());
                    }
                }

            }

            // Runs even when the marker has no store data, so the tablet book-slot list type
            // always hides the button here.
            manageFavButtonVisibility();


            // Lets the wrapper route touches on the drawn window back to the real buttons of
            // infoWindow.
            mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
            fontManager.setFont(infoWindow);
        }
        return infoWindow;
    }

    private void setPhoneInfo(Store store) {
        final StoreAddress storeAddress = store.getAddress();
        final String storePhone = storeAddress.getPhone();

        // Empty or null phone hides the line, so no stale number from a previous store stays
        // visible.
        if (!TextUtils.isEmpty(storePhone)) {
            windowLineCall.setVisibility(View.VISIBLE);
            windowLineCall.setText(storePhone);
        } else {
            windowLineCall.setVisibility(View.GONE);
        }
    }

    private void setBasicInfoStore(Store store) {
        final StoreAddress storeAddress = store.getAddress();
        String addressLine3;

        if (storeAddress != null) {

            final String regionName;
            final Region region = storeAddress.getRegion();
            if (region != null && region.getName() != null) {
                regionName = region.getName();
            } else {
                regionName = "";
            }

            if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())) {
                addressLine3 = regionName;
            } else {
                addressLine3 = storeAddress.getPostalCode();
            }

            // A null town becomes "" so the concatenation below never shows the word null.
            final String town = storeAddress.getTown() != null ? storeAddress.getTown() : "";
            String address = storeAddress.getLine1() + " "
                    + (storeAddress.getLine2() != null ? storeAddress.getLine2() : "");

            // Set line1
            windowLine1.setText(store.getDescription());

            // Set line2
            windowLine2.setText(address);

            // Set line3
            if (TextUtils.isEmpty(addressLine3)) {
                addressLine3 = "";
            } else {
                addressLine3 += " ";
            }
            addressLine3 += town;
            windowLine3.setText(addressLine3);
        }
    }

    private void setLogoView(Store store) {

        final String groceryStoreType = store.getGroceryStoreType();

        if (groceryStoreType != null) {
            // -1 means no icon is known for this store type; the logo view is then left as it is.
            int resource = ViewStoreUtils.findResourceIcon(groceryStoreType);
            if (resource != -1) {
                Drawable linkIcon = getResources().getDrawable(resource);
                logoView.setImageDrawable(linkIcon);
            }

        }
    }

    /**
     * Only hides the button; visibility is restored elsewhere, by initFavButton on phones and by
     * setOpeningHoursContentView on tablets.
     */
    private void manageFavButtonVisibility() {
        // LIST_TYPE_BOOK_SLOT is the one tracked as collection point; there the tablet popup shows
        // no favourite button.
        if (isTablet && activityListType == StoreListActivity.LIST_TYPE_BOOK_SLOT) {
            favouriteOrPickupButton.setVisibility(View.GONE);
        }
    }

    /**
     * Not-yet-favourite look: the button is unselected and uses the selector background and the
     * add label.
     */
    private void makeFavouriteLayout() {
        favouriteOrPickupButton.setSelected(false);
        favouriteOrPickupButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.favorite_button_bg_selector));
        favouriteOrPickupButton.setTextColor(ContextCompat.getColor(getContext(), R.color.favorite_normal_text_color));
        favouriteOrPickupButton.setText(R.string.mobile___bookslot___storefavourite1);
    }

    /**
     * Already-favourite look: the button is selected, with a solid background colour and the
     * remove label, so a tap removes the store.
     */
    private void removeFromFavouriteLayout() {
        favouriteOrPickupButton.setSelected(true);
        favouriteOrPickupButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.favorite_selected_button_bg_color));
        favouriteOrPickupButton.setTextColor(ContextCompat.getColor(getContext(), R.color.favorite_selected_text_color));
        favouriteOrPickupButton.setText(R.string.mobile___account___profile___favouritepickupstore___remove);
    }

    /**
     * Shows the collection line, then fills services in either the dynamic or the fixed style, as
     * chosen by a module flag.
     */
    private void populateStoreFeatures(StoreDetails storeDetails) {
        final StoreService[] services = storeDetails.getStoreServices();

        showCollectionInStore(storeDetails.isAllowCollection());

        if (DelhaizeModule.showDynamicallyAddedStoreServices(getContext())) {
            showDynamicallyAddedStoreServices(services);
        } else {
            showStoreServices(services);
        }
    }

    /**
     * Touches tablet-only views; both callers reach it only on tablets, through the bookSlotButton
     * null check and the isTablet check in updateOpenWindowDetailsStore.
     */
    private void showCollectionInStore(boolean isAllowCollection) {
        if (isAllowCollection) {
            windowLineCollectInStore.setVisibility(View.VISIBLE);
            bookSlotButton.setVisibility(View.VISIBLE);
            windowLineCollectInStore.setText(getString(R.string.mobile___sd___get___collectinstore));
        } else {
            bookSlotButton.setVisibility(View.GONE);
            windowLineCollectInStore.setVisibility(View.GONE);
        }
    }

    /**
     * Null services become an empty array, so both paths show no services instead of failing.
     */
    private void showDynamicallyAddedStoreServices(StoreService[] services) {
        if (services == null) {
            services = new StoreService[0];
        }
        // The limited mode hands the whole list to the grid adapter. Otherwise the container is
        // rebuilt with one inflated row per service, so rows from the previous store are removed
        // first.
        if (DelhaizeModule.showLimitedNumberOfStoreServices(BaseDelhaizeApplication.getInstance())) {
            serviceAdapter.setServiceList(Arrays.asList(services));
        } else {
            servicesContainer.removeAllViews();

            for (StoreService item : services) {
                final DrawableSizedTextView serviceView
                        = (DrawableSizedTextView) View.inflate(getContext(), R.layout.item_store_service, null);
                // A null icon resource leaves the row without a start drawable but still shows its
                // name.
                final Integer iconRes = StoreServiceUtil.getServiceIcon(item.getCode());
                serviceView.setCompoundDrawablesWithIntrinsicBounds(
                        iconRes == null
                                ? null
                                : ContextCompat.getDrawable(BaseDelhaizeApplication.getInstance(), iconRes), null, null, null);
                serviceView.setText(item.getName());
                servicesContainer.addView(serviceView);
            }
        }
    }

    /**
     * Reads parking spaces from the storeDetails field, not from the services argument; both call
     * paths set that field, through setStoreDetails or showStorePopup, to the same details first.
     */
    private void showStoreServices(StoreService[] services) {

        int parkingSpaces = storeDetails.getParkingSpaces();
        if (parkingSpaces > 0) {
            windowLineSpaces.setVisibility(View.VISIBLE);
            // For example, 120 spaces puts "120" into the localized format string; 0 or fewer
            // hides the line.
            String spaces = String.format(getString(R.string.mobile___sd___parking___spaces), Integer.toString(parkingSpaces));
            windowLineSpaces.setText(spaces);
        } else {
            windowLineSpaces.setVisibility(View.GONE);
        }
        // Hidden first and shown again only if some service code equals OPEN_ON_SUNDAY, ignoring
        // case, so a previous store's flag never carries over.
        windowLineOpenSunday.setVisibility(View.GONE);

        if (services != null && services.length > 0) {
            for (StoreService service : services) {

                if (service.getCode().equalsIgnoreCase("OPEN_ON_SUNDAY")) {
                    windowLineOpenSunday.setVisibility(View.VISIBLE);
                    windowLineOpenSunday.setText(getString(R.string.mobile___sl___open___sunday));
                }

            }
        }
    }

    private void setDistanceText(String distance) {
        StringBuilder sb = new StringBuilder();
        // INVISIBLE keeps the line's space in the layout. "0", "0.0", null and "" all count as no
        // distance, while "2.5" shows as "2.5" plus a space and the localized unit.
        if (TextUtils.isEmpty(distance) || distance.equals("0.0") || distance.equals("0")) {
            windowLineDistance.setVisibility(View.INVISIBLE);
        } else {
            windowLineDistance.setVisibility(View.VISIBLE);
            sb.append(distance);
            sb.append(' ');
            sb.append(getResources().getString(R.string.mobile___sl___km));
            windowLineDistance.setText(sb.toString());
        }
    }

    private void setupFavOrPickupButton() {

        // The pickup variant skips favourites entirely; its button keeps the pickup label and
        // stays visible.
        if (!isBookSlotMap) {
            initFavButton();
        }

    }

    /**
     * Logged-out users get no favourite button, which is removed from the layout on tablets and
     * only made invisible on phones. Logged-in users trigger a favourites load: through user
     * details first when no user is held, since userDetailsComplete then asks for favourites, and
     * directly otherwise.
     */
    public void initFavButton() {

        if (isFavButtonToHide()) {
            if (isTablet) {
                favouriteOrPickupButton.setVisibility(View.GONE);
            } else {
                favouriteOrPickupButton.setVisibility(View.INVISIBLE);
            }

        } else {
            if (!isTablet) {
                favouriteOrPickupButton.setVisibility(View.VISIBLE);
            }

            UserModel userModel = ((BaseDelhaizeApplication) getActivity().getApplication())
                    .getModel(UserModel.class);
            User user = userModel.getRetrievedUser();
            if (user == null) {
                userModel.requestUserDetails();
            } else {
                storeModel.getFavouriteStores();
            }
        }

    }

    private boolean isFavButtonToHide() {
        UserModel userModel = ((BaseDelhaizeApplication) getActivity().getApplication())
                .getModel(UserModel.class);

        // True only for a logged-out user outside the pickup variant.
        return !userModel.isLoggedIn() && !isBookSlotMap;
    }

    /**
     * Once the map is ready: markers and clustering are set up, camera changes are recorded for
     * saving, location is enabled when permission is granted, the camera moves to its start
     * position and the touch wrapper is initialised. Before this callback no marker exists, so
     * getInfoContentsLayout cannot yet be reached.
     */
    private void initialiseMapFragment() {
        getExtendedMapAsync((GoogleMap googleMap) -> {
            map = googleMap;
            if (map != null) {
                loadStoreMarkers();
                map.getUiSettings().setMyLocationButtonEnabled(true);

                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // Recorded on every camera move, so onSaveInstanceState always saves the
                        // latest view and moveCameraToDefaultPosition can restore it.
                        lastZoom = cameraPosition.zoom;
                        lastlatLngPosition = cameraPosition.target;
                    }

                });

                requestLocationPermission(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The my-location layer and its button handler exist only after permission
                        // is granted; a denial leaves the map without them.
                        map.setMyLocationEnabled(true);
                        map.setOnMyLocationButtonClickListener(
                                () -> myLocationClick());

                    }

                    @Override
                    public void onDenied() {

                    }
                });


                moveCameraToDefaultPosition();

                initMapWrapper();
            } else if (map == null) {
                Log.e(TAG, "error: map is null");
            }
        });
    }

    /**
     * Returning false lets the map run its default my-location action. When there is no enabled
     * best provider, or only the passive one, the dialog is shown and true is returned, which
     * stops that default action.
     */
    final boolean myLocationClick() {

        boolean gpsEnabled = true;
        String provider = locationManager.getBestProvider(criteria, true);
        Log.d(TAG, String.valueOf(provider));
        if (provider != null && !provider.equals(PASSIVE)) {
            gpsEnabled = false;
        } else {
            enableLocationDialog();
        }

        return gpsEnabled;
    }

    /**
     * Turns on clustering with the custom cluster look, adding markers as they come into view,
     * then rebuilds all markers from stores. It is called again after each store list change,
     * which resets these settings.
     */
    private void loadStoreMarkers() {
        if (map != null) {
            map.setClustering(new ClusteringSettings().clusterOptionsProvider(
                    custumClusterProvider).addMarkersDynamically(true));

            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {

                    if (!marker.isCluster()) {
                        manageMarker(marker);
                    } else {
                        manageCluster(marker);
                    }
                    // Returning true consumes the click, so the map does not run its own centring
                    // and window display; manageMarker and manageCluster do that instead.
                    return true;
                }

            });

            markers.clear();
            markers.addAll(stores.getStoreContainers());

            update();
        }
    }

    /**
     * Records the marker, asks for details on tablets, then either zooms in to the marker when the
     * current zoom is too low, or only shifts the camera so the window fits above it.
     */
    private void manageMarker(Marker marker) {
        markerFound = marker;
        callRequestDetail(marker);

        if (isNotTheRightScale(marker)) {
            moveMarkerToTheCenter(marker);
        } else {
            moveInfoWindowToTheCenter(marker);
        }
    }

    /**
     * Zooms so that every marker in the tapped cluster fits on screen with the padding dimension;
     * a cluster without a marker list does nothing.
     */
    private void manageCluster(Marker marker) {
        List<Marker> markers = marker.getMarkers();
        LatLngBounds.Builder builder = LatLngBounds.builder();
        if (markers != null) {
            for (Marker m : markers) {
                builder.include(m.getPosition());
            }

            final LatLngBounds bounds = builder.build();

            if (map == null) {
                getExtendedMapAsync((GoogleMap googleMap) -> {
                    map = googleMap;
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                            getResources().getDimensionPixelSize(R.dimen.padding_on_map)));
                });
            } else {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                        getResources().getDimensionPixelSize(R.dimen.padding_on_map)));
            }
        }
    }

    /**
     * True when the current zoom is below the zoom returned by getMinScaleZoom; false whenever the
     * map is null.
     */
    private boolean isNotTheRightScale(Marker marker) {
        boolean out = false;
        if (map != null) {
            CameraPosition camPosition = map.getCameraPosition();
            float minZoomNotClustered = getMinScaleZoom(marker);
            if (camPosition.zoom < minZoomNotClustered) {
                out = true;
            } else {
                out = false;
            }
        }
        return out;
    }

    /**
     * Converts the marker to screen pixels, moves that point up by a share of the map height and
     * centres the camera there, so the marker ends up lower on screen. For example, a 1200 px
     * portrait phone map moves up 1200/4 = 300 px, and in landscape 1200/2 + 40 = 640 px.
     */
    private void moveInfoWindowToTheCenter(final Marker marker) {

        if (marker != null) {

            final int mapContainerHeight = mapWrapperLayout.getHeight();
            final Projection projection = map.getProjection();

            final LatLng markerLatLng = new LatLng(marker.getPosition().latitude,
                    marker.getPosition().longitude);

            final Point markerScreenPosition = projection.toScreenLocation(markerLatLng);
            final Point centerPoint;

            int newScreePositionY = markerScreenPosition.y;

            if (isTenInches) {
                //Gestione 10 pollici: tento di centrare la finestra tra marker e top della mappa
                if (isLandscape) {
                    newScreePositionY -= (mapContainerHeight / 3);
                } else {
                    newScreePositionY -= (mapContainerHeight / 10);
                }
            } else {
                if (isLandscape) {
                    newScreePositionY -= (mapContainerHeight / 2 + 40);
                } else {
                    newScreePositionY -= (mapContainerHeight / 4);
                }
            }
            centerPoint = new Point(markerScreenPosition.x, newScreePositionY);

            final LatLng aboveMarkerLatLng = projection.fromScreenLocation(centerPoint);

            CameraPosition camPosition = map.getCameraPosition();

            // When the camera is already within rounding of the target, the popup opens
            // immediately. Otherwise it opens only once the animation finishes; a cancelled
            // animation opens no popup.
            if (!cameraIsAlreadyHere(aboveMarkerLatLng, camPosition)) {

                CameraUpdate center = CameraUpdateFactory.newLatLng(aboveMarkerLatLng);

                map.animateCamera(center, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        showStorePopup(marker);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            } else {

                showStorePopup(marker);
            }
        }
    }

    /**
     * Both coordinates are floored to two decimals before comparing. For example, 50.8467 and
     * 50.8412 both become 50.84 and match, while 50.8499 and 50.8501 become 50.84 and 50.85 and do
     * not. Negatives floor downward: -4.351 becomes -4.36.
     */
    private boolean cameraIsAlreadyHere(LatLng aboveMarkerLatLng,
                                        CameraPosition camPosition) {
        return Math.floor(camPosition.target.latitude * APPROXIMATE) / APPROXIMATE == Math.floor(aboveMarkerLatLng.latitude * APPROXIMATE) / APPROXIMATE
                && Math.floor(camPosition.target.longitude * APPROXIMATE) / APPROXIMATE == Math.floor(aboveMarkerLatLng.longitude * APPROXIMATE) / APPROXIMATE;
    }

    /**
     * The code is used by moveCameraToDefaultPosition when the map becomes ready, then cleared
     * after a popup is shown.
     */
    public void setStoreToShow(String storeCode) {
        this.storeCode = storeCode;
    }

    /**
     * showInfoWindow rebuilds the contents through the adapter. Cached details are then replayed,
     * and updateOpenWindowDetailsStore ignores them unless they match this marker. Finally the
     * pending store code is cleared.
     */
    private void showStorePopup(Marker marker) {
        marker.showInfoWindow();
        if (storeDetails != null) {
            updateOpenWindowDetailsStore(storeDetails);
        }
        resetData();
    }

    private void resetData() {
        storeCode = null;
    }

    /**
     * Gives every marker holding store data the icon for its store type; types that map to -1 keep
     * the default marker icon.
     */
    private void updateIconMarkers() {
        List<Marker> listMarkers = map.getMarkers();
        for (Marker marker : listMarkers) {
            if (marker.getData() != null) {
                Store store = (Store) marker.getData();
                String groceryStoreType = store.getGroceryStoreType();
                if (groceryStoreType != null) {
                    int resource = ViewStoreUtils.findResourceIcon(groceryStoreType);
                    if (resource != -1)
                        marker.setIcon(BitmapDescriptorFactory.fromResource(resource));
                }
            }
        }
    }

    /**
     * Tablet only. It sends the details request, and if a window is already open, clears the old
     * hours and shows the spinner until the details event or the error event arrives.
     */
    private void callRequestDetail(Marker marker) {

        if (isTablet && marker.getData() != null) {
            Store store = ((Store) marker.getData());

            Log.d(TAG, "requestStoreDetails under process");
            requestStoreDetails(store.getCode());

            if (openInfoWinMarker != null && openInfoWinMarker.isInfoWindowShown()) {
                resetOpeningHoursContent();
                setLoadingView();
            }
        }
    }

    /**
     * The second-week view is hidden as well as reset; manageOpeningHoursViews shows it again only
     * for lists long enough.
     */
    private void resetOpeningHoursContent() {
        openingHoursView.reset();
        openingHoursView2ndWeek.setVisibility(View.GONE);
        openingHoursView2ndWeek.reset();
    }

    private void moveMapCamera() {
        if (map != null) {
            moveCameraToDefaultPosition();
        }
    }

    /**
     * Target priority: the last searched position from StoreManager at the default clustered zoom,
     * then the restored or recorded camera when lastZoom is not -1, then latLngTag at the default
     * zoom. With a pending store code, showStoreOnMap runs after the animation; a cancelled
     * animation skips it.
     */
    private void moveCameraToDefaultPosition() {

        CameraPosition cameraPosition;
        float zoom = getResources().getInteger(R.integer.zoom_clustered);

        final LatLng lastStoreSearchedPosition = StoreManager.getInstance().getLastPosition();
        if (lastStoreSearchedPosition != null) {
            cameraPosition = new CameraPosition.Builder().zoom(zoom).target(lastStoreSearchedPosition).build();
        } else if (lastlatLngPosition != null && lastZoom != -1) {
            cameraPosition = new CameraPosition.Builder().zoom(lastZoom).target(lastlatLngPosition).build();
        } else {
            cameraPosition = new CameraPosition.Builder().zoom(zoom).target(latLngTag).build();
        }

        if (storeCode == null) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            showStoreOnMap(storeCode);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

        }
    }

    /**
     * Adds one marker per container that has a position, a store and an address, with the store
     * attached as marker data. Icons are assigned afterwards by updateIconMarkers.
     */
    private void update() {
        // One options object is reused; position, title, snippet and data are all reassigned on
        // each pass, so nothing carries over between stores.
        MarkerOptions options = new MarkerOptions();

        for (StoreContainer m : markers) {
            if (m == null || m.getPosition() == null || m.getStore() == null || m.getStore().getAddress() == null) {
                continue;
            }
            options.position(m.getPosition());
            if (m.getStore().getDescription() == null) {
                options.title("");
            } else {
                options.title(m.getStore().getDescription());
            }
            StringBuilder snippet = new StringBuilder();
            if (m.getStore().getAddress().getLine1() != null) {
                snippet.append(m.getStore().getAddress().getLine1());
                snippet.append("  ");
            }
            if (m.getStore().getAddress().getLine2() != null) {
                snippet.append(m.getStore().getAddress().getLine2());
                snippet.append(", ");
            }
            if (m.getStore().getAddress().getPostalCode() != null) {
                snippet.append(m.getStore().getAddress().getPostalCode());
                snippet.append("  ");
            }
            if (m.getStore().getAddress().getTown() != null) {
                snippet.append(m.getStore().getAddress().getTown());
                snippet.append("  ");
            }
            if (snippet.length() != 0) {
                snippet.setLength(snippet.length() - 2);
            }
            options.snippet(snippet.toString());
            options.data(m.getStore());
            map.addMarker(options);
        }
        updateIconMarkers();
    }

    // region Location

    private void enableLocationDialog() {

        // Dialog asking to enable location services; its positive button opens the system location
        // settings.
        localDisabledDialog = DelhaizeBasicDialogFragment.newInstance(
                getString(R.string.mobile___location_service_disabled),
                getString(R.string.mobile___please_turn_on_location_service),
                1,
                R.string.location_service_enable, -1);

        localDisabledDialog.setPositiveButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openLocationSettings();
            }
        });

        localDisabledDialog.show(getFragmentManager(),
                DelhaizeBasicDialogFragment.class.getSimpleName());

    }

    private void openLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        localDisabledDialog.dismiss();
    }

    // endregion

    private static int getPixelsFromDp(Context context, float dp) {
        // Rounds to the nearest pixel for positive values: 59 dp at density 2.0 gives 118.5, which
        // truncates to 118.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Adds or removes the store according to the current favourites array. The array itself
     * changes only when ChangeFavouriteStateStoreEvent arrives, which then redraws the open
     * window.
     */
    protected void addToFav(final Marker marker) {

        Log.d(TAG, "addToFav");

        if (marker.getData() != null) {

            Store store = ((Store) marker.getData());

            if (store != null) {

                final String storeCode = store.getCode();

                StoreModel storeModel = ((BaseDelhaizeApplication) getActivity().getApplication())
                        .getModel(StoreModel.class);

                if (isStoreFavourite(store.getCode())) {
                    storeModel.removeStoreFromFavourites(storeCode);
                } else {
                    storeModel.addStoreToFavourites(storeCode);
                }

            }

        }

        // Re-checks login and visibility and reloads favourites from the model after the change
        // has been requested.
        setupFavOrPickupButton();
    }

    /**
     * Forwards the store code to the host; markers without store data are ignored.
     */
    protected void gotoDetail(Marker marker) {

        if (marker != null && marker.getData() != null) {

            Store store = ((Store) marker.getData());

            windowPopupClickListener.onDetailStoreSelected(store.getCode());
        }
    }

    /**
     * Forwards code and description to the host, so it can start the pickup flow for that store.
     */
    protected void gotoPickup(Marker marker) {

        if (marker != null && marker.getData() != null) {

            Store store = ((Store) marker.getData());
            windowPopupClickListener.onPickupStoreSelected(store.getCode(), store.getDescription());

        }

    }

    /**
     * Forwards only the marker position; no store data is needed.
     */
    protected void gotoDirections(Marker marker) {

        if (marker != null && marker.getPosition() != null) {
            windowPopupClickListener.onGetDirections(marker.getPosition());
        }
    }

    protected void gotoLinks(StoreServiceLink link) {

        windowPopupClickListener.onStoreServiceLinkClicked(link);
    }

    private void requestStoreDetails(String storeCode) {

        storeModel.requestStoreDetails(storeCode);

    }

    /**
     * Restyles the button for the open marker's store, then calls showInfoWindow so the map
     * redraws the window with the new state.
     */
    protected void updateOpenWindowFavouriteButton() {

        if (openInfoWinMarker != null) {
            if (openInfoWinMarker.getData() != null) {
                Store store = ((Store) openInfoWinMarker.getData());

                if (isStoreFavourite(store.getCode())) {
                    removeFromFavouriteLayout();
                } else {
                    makeFavouriteLayout();
                }

                openInfoWinMarker.showInfoWindow();
            }
        }
    }

    /**
     * Caches the reply for later replays by showStorePopup, then applies it to the open window at
     * once.
     */
    private void setStoreDetails(StoreDetails storeDetails) {
        this.storeDetails = storeDetails;
        updateOpenWindowDetailsStore(storeDetails);
    }

    /**
     * Tablet only. Details are applied only while the open marker's window is shown and its
     * position equals the coordinates parsed from the details, so a late reply for another store
     * is dropped. Null details or missing coordinates show the error view; with no open marker,
     * the error view is set without a redraw.
     */
    protected void updateOpenWindowDetailsStore(
            StoreDetails storeDetails) {

        if (isTablet) {
            if (openInfoWinMarker != null) {

                if (infoWindow != null) {
                    if (storeDetails != null && !TextUtils.isEmpty(storeDetails.getLatitude())
                            && !TextUtils.isEmpty(storeDetails.getLongitude())) {
                        LatLng detailsResponseMarkerPosition = new LatLng(
                                Double.valueOf(storeDetails.getLatitude()),
                                Double.valueOf(storeDetails.getLongitude()));

                        // LatLng equality is exact: a marker at (50.85, 4.35) matches details
                        // "50.85"/"4.35" only if both parse to the same doubles.
                        if (openInfoWinMarker.isInfoWindowShown()
                                && openInfoWinMarker.getPosition().equals(
                                detailsResponseMarkerPosition)) {

                            // Visibilities are switched first, then content is filled, then the
                            // window is shown again.
                            setOpeningHoursContentView();
                            manageOpeningHoursViews(storeDetails);
                            populateStoreFeatureLinks(storeDetails);
                            populateStoreFeatures(storeDetails);
                            openInfoWinMarker.showInfoWindow();
                        }
                    } else {
                        Log.d(TAG, "storeDetails is null");
                        setErrorView();
                        openInfoWinMarker.showInfoWindow();
                    }
                }

            } else {
                setErrorView();

                Log.d(TAG, "details not related to the right infoWindow - ignore this info");
            }
        }
    }

    /**
     * Removes link views left from an earlier store, then inserts the new ones starting at index
     * 0, each with the small logo as its icon.
     */
    private void populateStoreFeatureLinks(StoreDetails storeDetails) {

        final StoreServiceLink[] serviceLinks = storeDetails.getStoreServiceLinks();
        final Drawable linkIcon = getResources().getDrawable(R.drawable.logo_sm);
        int childPos = 0;

        if (serviceLinks != null) {

            ViewStoreUtils.removeLinkServicesIfPresent(serviceLinks, serviceLinksHolder);

            addServiceLinkViewsDinamically(serviceLinks, linkIcon, childPos);

        }
    }

    /**
     * Each link gets a freshly inflated text view, sized in pixels from a dimension, and a touch
     * listener bound to the open marker. Views are inserted at positions 0, 1, 2 and so on, so
     * they come before the holder's other children in array order.
     */
    private int addServiceLinkViewsDinamically(final StoreServiceLink[] serviceLinks, Drawable linkIcon, int childPos) {

        for (final StoreServiceLink link : serviceLinks) {

            serviceLinkView =
                    (TextView) View.inflate(getActivity(), R.layout.store_details_service_link, null);
            serviceLinkView
                    .setCompoundDrawablesWithIntrinsicBounds(linkIcon,
                            null, null, null);
            ViewStoreUtils.setServiceTextAndColour(serviceLinkView, link);

            serviceLinkView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getResources().getDimension(
                            R.dimen.store_map_info__window_text_size_button));

            serviceLinkButtonListener = new OnInfoWindowElemTouchListener(
                    serviceLinkView) {
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    gotoLinks(link);
                }
            };
            serviceLinkView.setOnTouchListener(serviceLinkButtonListener);

            serviceLinkButtonListener.setMarker(openInfoWinMarker);
            serviceLinksHolder.addView(serviceLinkView, childPos++);

        }

        return childPos;
    }

    /**
     * A list shorter than TOTAL_DAYS_IN_WEEK fills one table and hides the second. Otherwise the
     * first TOTAL_DAYS_IN_WEEK entries go to the first table with a first-week title, and the rest
     * go to the second. With exactly TOTAL_DAYS_IN_WEEK entries, the second table gets an empty
     * range but is still shown.
     */
    private void manageOpeningHoursViews(StoreDetails storeDetails) {

        if (openingHoursView == null) {
            openingHoursView = new OpeningHoursView(getActivity());
            openingHoursView2ndWeek = new OpeningHoursView(getActivity());
        }

        if (storeDetails != null && storeDetails.getOpeningHours() != null && storeDetails.getOpeningHours().getGroceryOpeningList() != null) {
            final GroceryOpeningList[] groceryList = storeDetails.getOpeningHours().getGroceryOpeningList();

            if (groceryList.length < OpeningHoursView.TOTAL_DAYS_IN_WEEK) {

                openingHoursView.populateOpeningHours(groceryList, true);
                openingHoursView2ndWeek.setVisibility(View.GONE);
            } else {

                openingHoursView.populateOpeningHoursAndTitle(Arrays.copyOfRange(groceryList, 0, OpeningHoursView.TOTAL_DAYS_IN_WEEK), true, R.string.mobile___storefinder___table___opening___title___first___week);
                openingHoursView2ndWeek.populateOpeningHoursAndTitle(Arrays.copyOfRange(groceryList, OpeningHoursView.TOTAL_DAYS_IN_WEEK, groceryList.length), true, R.string.mobile___storefinder___table___opening___title___second___week);
                openingHoursView2ndWeek.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Linear scan with case-sensitive code equality; null entries are skipped and a null array
     * means no favourites.
     */
    protected boolean isStoreFavourite(String code) {

        if (favourites != null) {
            for (final Store store : favourites) {

                if (store != null && store.getCode().equals(code)) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Last marker chosen by a tap or by showStoreOnMap; showStoreOnMap resets it to null before
     * searching.
     */
    private Marker markerFound = null;

    /**
     * Finds the first marker whose store code matches, ignoring case, requests its details and
     * centres it; markers without data are skipped, and no match does nothing.
     */
    public void showStoreOnMap(String storeCode) {

        if (map != null) {
            List<Marker> tMarkers = map.getMarkers();
            markerFound = null;
            for (Marker marker : tMarkers) {

                if (marker.getData() == null) {
                    continue;
                }

                Store s = (Store) marker.getData();
                if (s.getCode().equalsIgnoreCase(storeCode)) {
                    markerFound = marker;
                    break;
                }
            }
            if (markerFound != null) {
                callRequestDetail(markerFound);
                moveMarkerToTheCenter(markerFound);
            }
        }
    }

    /**
     * If the camera is not already there, it zooms to the marker at the non-clustered zoom and
     * shifts for the window once the zoom finishes; otherwise it shifts at once. setVisible(true)
     * runs right after the animation starts.
     */
    private void moveMarkerToTheCenter(Marker markerFound) {
        if (markerFound != null) {
            CameraPosition camPosition = map.getCameraPosition();
            float minZoomNotClustered = getMinScaleZoom(markerFound);
            if (!cameraIsAlreadyHere(markerFound.getPosition(), camPosition)) {

                map.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(markerFound.getPosition(), minZoomNotClustered),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                moveInfoWindowToTheCenter(markerFound);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                markerFound.setVisible(true);
            } else {
                moveInfoWindowToTheCenter(markerFound);
            }
        }
    }

    /**
     * Lowest zoom at which the library shows this marker outside a cluster, raised to at least 11.
     * For example, 8.0 becomes 11, while 14.0 stays 14.
     */
    private float getMinScaleZoom(Marker markerFound) {
        float minZoomNotClustered = map.getMinZoomLevelNotClustered(markerFound);
        if (minZoomNotClustered < MINIMUM_SCALE_MAP_TO_SHOW_POPUP) {
            minZoomNotClustered = MINIMUM_SCALE_MAP_TO_SHOW_POPUP;
        }
        return minZoomNotClustered;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The zoom is always saved and the coordinates only when known, which keeps the -1 zoom
        // sentinel paired with a missing target on restore.
        outState.putFloat(ZOOM_MAP, lastZoom);
        if (lastlatLngPosition != null) {
            outState.putDouble(LATITUDE_TARGET_MAP,
                    lastlatLngPosition.latitude);
            outState.putDouble(LONGITUDE_TARGET_MAP,
                    lastlatLngPosition.longitude);
        }
        if ((openInfoWinMarker != null) && (openInfoWinMarker.isInfoWindowShown())) {
            // A saved code becomes storeCode on restore, so moveCameraToDefaultPosition reopens
            // that store once the map is ready.
            outState.putString(STORECODE_MARKER_SHOWN, ((Store) openInfoWinMarker.getData()).getCode());
        }
    }

    /**
     * Uses tablet-only views; every caller checks isTablet first. It hides hours, spinner and
     * action buttons and shows the retry area with a connection message.
     */
    public void setErrorView() {
        retryContainer.setVisibility(View.VISIBLE);
        errorMessageView.setText(R.string.mobile___android___checkconnection);
        openingHoursView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        bookSlotButton.setVisibility(View.GONE);
        openingHoursView2ndWeek.setVisibility(View.GONE);
        favouriteOrPickupButton.setVisibility(View.GONE);
        getDirectionsButton.setVisibility(View.GONE);
        serviceList.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner in place of the hours and the retry area while a details request is
     * pending.
     */
    public void setLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        openingHoursView.setVisibility(View.GONE);
        retryContainer.setVisibility(View.GONE);
    }

    /**
     * Makes the content views visible before they are filled; empty lists leave these views
     * visible but empty.
     */
    public void setOpeningHoursContentView() {
        openingHoursView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        retryContainer.setVisibility(View.GONE);

        openingHoursView2ndWeek.setVisibility(View.VISIBLE);

        favouriteOrPickupButton.setVisibility(View.VISIBLE);
        getDirectionsButton.setVisibility(View.VISIBLE);
        serviceList.setVisibility(View.VISIBLE);
    }

    /**
     * Reached after initFavButton had to request user details; only now can favourites be
     * requested for that user.
     */
    @Subscribe
    public void userDetailsComplete(final GetUserDetailsCompleteEvent userDetailsComplete) {

        StoreModel storeModel = ((BaseDelhaizeApplication) getActivity().getApplication())
                .getModel(StoreModel.class);
        storeModel.getFavouriteStores();
    }

    @Subscribe
    public void onFavouriteStoresRetrieved(final FavouriteStoresRetrievedEvent event) {
        // The handler touches views and shared fields, so the work is posted to the UI thread. A
        // window that is open is then redrawn with the right favourite state.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                favourites = event.getFavouriteStores();

                if (openInfoWinMarker != null) {
                    updateOpenWindowFavouriteButton();
                }
            }
        });
    }

    @Subscribe
    public void handleStoreDetailsError(final NetworkErrorEvent errorEvent) {
        // A failed store list request is only logged. A failed details request switches an open
        // tablet window to the error view and redraws it, where its retry button resends the
        // request.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetStoresCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "handleStoreDetailsError - NetworkErrorEvent");
                }
            });
        } else if (Utils.checkErrorEventClassesMatch(errorEvent, GetStoreDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "handleStoreDetailsError - NetworkErrorEvent");

                    if (openInfoWinMarker != null &&
                            openInfoWinMarker.isInfoWindowShown() &&
                            isTablet) {

                        setErrorView();
                        openInfoWinMarker.showInfoWindow();
                    }
                }
            });
        }
    }

    @Subscribe
    public void storeDetailsRetrieved(final GetStoreDetailsCompleteEvent completeEvent) {

        // Tracking uses the warehouse code only when details exist; the UI update below still runs
        // with null details, which shows the error view.
        if (completeEvent.getStoreDetails() != null) {
            TrackingHelper.trackStoreDetailsOpen(
                    BaseDelhaizeApplication.getInstance(),
                    completeEvent.getStoreDetails().getWarehouseCode());
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,
                        "storeDetailsRetrieved - GetStoreDetailsCompleteEvent"
                                + completeEvent.getStoreDetails());
                setStoreDetails(completeEvent.getStoreDetails());
            }
        });

    }

    @Subscribe
    public void onChangedFavouriteStore(final ChangeFavouriteStateStoreEvent changeFavouriteStoreEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Works on a list copy; a null array starts empty.
                favouritesTmpList = favourites != null
                        ? new ArrayList<>(Arrays.asList(favourites)) : new ArrayList<>();

                if (!changeFavouriteStoreEvent.isAddAction()) {

                    // Iterates over an array snapshot, so removing from the list inside the loop
                    // does not break the iteration; every entry with a matching code is removed,
                    // ignoring case.
                    for (Store tFavourite : favouritesTmpList.toArray(new Store[0])) {
                        if (tFavourite.getCode().equalsIgnoreCase(changeFavouriteStoreEvent.getCode())) {
                            favouritesTmpList.remove(tFavourite);
                        }
                    }

                } else {
                    Store storeToAdd = changeFavouriteStoreEvent.getStore();
                    if (storeToAdd != null) {
                        favouritesTmpList.add(storeToAdd);
                    }

                }

                // Rebuilds the array from the list, then restyles and redraws the open window.
                favourites = new Store[favouritesTmpList.size()];
                favouritesTmpList.toArray(favourites);
                updateOpenWindowFavouriteButton();
            }
        });
    }

    private void clearStoreMarkers() {
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Builds the tracking data from the result count, search terms and a label based on the list
     * type, and sends it only when the event asks for it. The map is then cleared and every marker
     * rebuilt from the new store list.
     */
    @Subscribe
    public void notifyStoreListChangeEvent(final NotifyStoreListChangeEvent event) {

        final ShopSearchInfo info = new ShopSearchInfo(
                event.getStoreList().getStoreList().size(),
                event.getSearchTerms(),
                activityListType == StoreListActivity.LIST_TYPE_BOOK_SLOT
                        ? "collection point" : "store locator");

        if (event.isShouldBeTracked()) {
            TrackingHelper.trackShopSearchResult(
                    BaseDelhaizeApplication.getInstance(),
                    info);
        }

        stores = new Stores(event.getStoreList().getStoreList());
        clearStoreMarkers();
        loadStoreMarkers();


    }

    @Override
    public void onDetach() {
        // Released so the fragment holds no reference to a detached activity; goto methods must
        // not run after this.
        windowPopupClickListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners and the map are dropped with the view; the next view gets them again in
        // onActivityCreated, where map being null makes setupWindowPopup request the map.
        infoButtonFavListener = null;
        infoButtonDetailListener = null;
        infoButtonGetDirectionsListener = null;
        infoButtonBookSlotListener = null;
        errorButtonListener = null;
        map = null;
    }

    /**
     * Must be implemented by the host activity; onAttach enforces it. Each method receives one
     * action from the store window.
     */
    public interface WindowPopupClickListener {
        void onDetailStoreSelected(String storeCode);

        void onPickupStoreSelected(String storeCode, String description);

        void onGetDirections(LatLng position);

        void onStoreServiceLinkClicked(StoreServiceLink link);
    }

    /**
     * Should be called before windows open or searches are tracked, since both read this value.
     */
    public void setType(int activityListType) {
        this.activityListType = activityListType;

    }

    /**
     * The cast requires the host to extend the base activity class that provides
     * requestLocationPermission.
     */
    private void requestLocationPermission(PermissionCallback callback) {
        ((BaseDelhaizeActivity) getActivity()).requestLocationPermission(callback);
    }

}
