/*
 * Shows a store's details in a fragment: opening hours, feature rows, service links and action
 * buttons. onAttach requires the host activity to implement StoreButtonsListener. onCreateView
 * fetches the font manager, user model and store model, looks up the views, wires the buttons and
 * hides them. onStart asks StoreModel for details of mStoreCode, so setStoreCode must be called
 * before the fragment starts. When the Otto completion event arrives, storeDetailsRetrieved keeps
 * the StoreDetails and fills the views on the UI thread; a null result or a matching
 * NetworkErrorEvent shows the error view instead. Favourite state lives in isFavourite, which
 * setFavouriteStatus sets and the favourite button toggles through StoreModel.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.StoreDetailActivity;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.store.GroceryOpeningList;
import com.jalvirix.delhaize.common.network.api.model.store.StoreDetails;
import com.jalvirix.delhaize.common.network.api.model.store.StoreService;
import com.jalvirix.delhaize.common.network.api.model.store.StoreServiceLink;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetStoreDetailsCompleteEvent;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.StoreServiceUtil;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewStoreUtils;
import com.jalvirix.delhaize.common.views.DrawableSizedTextView;
import com.jalvirix.delhaize.common.views.LoadingView;
import com.jalvirix.delhaize.common.views.OpeningHoursView;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

/**
 * The fragment that displays the opening times and details of a store.
 */
public class StoreOpeningTimesFragment extends BaseFragment {

    /**
     * Number of entries shown in the first opening-hours view; populateWeek splits the opening
     * list at this index.
     */
    public static final int TOTAL_DAYS_IN_WEEK = 7;

    private static final String TAG = StoreOpeningTimesFragment.class.getSimpleName();

    private LinearLayout mInfoContainer;

    private LinearLayout mStoreServicesContainer;

    private FontManager mFontManager;

    private TextView mCallInfo;

    private TextView mCollectionInfo;

    private TextView mParkingInfo;

    private TextView mOpeningSundayInfo;

    private OpeningHoursView mOpeningHoursView;

    private OpeningHoursView mOpeningHoursView2ndWeek;

    private Button mGetDirectionButton;

    private Button mBookSlotButton;

    private Button mFavouriteButton;

    /**
     * Receives one inflated row per store service when dynamic services are enabled, unlike
     * mStoreServicesContainer, which holds the clickable service links.
     */
    private LinearLayout servicesContainer;

    // Whether the given store is set as favourite or not
    private boolean isFavourite;

    private UserModel mUserModel;

    private StoreModel mStoreModel;

    private LoadingView loadingView;

    private TextView errorView;

    /**
     * Service code compared case-insensitively in showStoreServices to decide whether the Sunday
     * row is shown.
     */
    public static final String OPEN_ON_SUNDAY = "OPEN_ON_SUNDAY";

    private StoreButtonsListener mStoreButtonsListener;

    /**
     * Used for the details request, the favourite calls and the pickup callback; when it is null,
     * both favourite helpers skip the model.
     */
    private String mStoreCode;

    /**
     * Null until storeDetailsRetrieved runs, and set back to null if an event carries no details.
     */
    private StoreDetails storeDetails;

    private StoreDetailActivity.OpeningTimesClickListener openingTimesClickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here, with a message naming the
            // activity.
            mStoreButtonsListener = (StoreButtonsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement the listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container, so the fragment machinery adds it once it
        // is returned.
        LinearLayout mLinearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_store_opening_times, container, false);
        mFontManager = ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager();
        mUserModel = (UserModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(UserModel.class);

        mStoreModel = (StoreModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(StoreModel.class);
        initialiseView(mLinearLayout);
        // Runs after initialiseView so the font reaches every view present at creation; links
        // added later get setFont one by one in populateStoreFeatureLinks.
        mFontManager.setFont(mLinearLayout);

        return mLinearLayout;
    }

    /**
     * Sets up the views elements for the fragment
     *
     * @param mLinearLayout The container that holds all the element of the view
     */
    private void initialiseView(LinearLayout mLinearLayout) {
        mInfoContainer = (LinearLayout) mLinearLayout.findViewById(R.id.fragment_store_op_times);
        mStoreServicesContainer = (LinearLayout) mLinearLayout.findViewById(R.id.store_service_links_dynamic_container);
        errorView = (TextView) mLinearLayout.findViewById(R.id.error_message);
        loadingView = (LoadingView) mLinearLayout.findViewById(R.id.loading_view);
        // The error text starts hidden and only displayErrorView reveals it.
        errorView.setVisibility(View.GONE);
        mCallInfo = (TextView) mInfoContainer.findViewById(R.id.store_feature_call_value);

        //call Line
        if(!DelhaizeModule.showPhoneNumberLineInStoreDetails(getContext())){
            // populateStoreFeatures checks the same flag before setPhoneInfo, so with the flag off
            // this row stays hidden.
            mCallInfo.setVisibility(View.GONE);
        }

        mCollectionInfo = (TextView) mInfoContainer.findViewById(R.id.store_feature_collection_value);
        mParkingInfo = (TextView) mInfoContainer.findViewById(R.id.store_feature_parking_value);
        mOpeningSundayInfo = (TextView) mInfoContainer.findViewById(R.id.store_feature_opening_sunday_value);
        mOpeningHoursView = (OpeningHoursView) mInfoContainer.findViewById(R.id.store_map_opening_hour_view);
        mOpeningHoursView2ndWeek = (OpeningHoursView) mInfoContainer.findViewById(R.id.store_map_opening_hour_view_2nd_week);

        mBookSlotButton = (Button) mLinearLayout.findViewById(R.id.store_btn_book_slot);
        mFavouriteButton = (Button) mLinearLayout.findViewById(R.id.store_btn_favourite_button);
        mGetDirectionButton = (Button) mLinearLayout.findViewById(R.id.store_btn_get_direction);
        servicesContainer = (LinearLayout) mLinearLayout.findViewById(R.id.store_services_container);

        initialiseActionButtons();
        // All action buttons stay hidden until details arrive and showButtons decides which to
        // reveal.
        hideButtons();
    }

    private void initialiseActionButtons() {
        mBookSlotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStoreButtonsListener != null) {
                    mStoreButtonsListener.onPickupStoreSelected(mStoreCode, storeDetails.getDescription());
                }
            }
        });

        mGetDirectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates come from the loaded details, so clicks before they arrive do
                // nothing.
                if (mStoreButtonsListener != null && storeDetails != null) {
                    mStoreButtonsListener.onGetDirectionsSelected(storeDetails.getLatitude(), storeDetails.getLongitude());
                }
            }
        });

        mFavouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, so the redraw that follows shows the label for the
                // new state.
                changeFavouriteStatus();
                manageVisibilityFavouriteButton();
            }
        });
    }

    private void showDynamicallyAddedStoreServices(StoreService[] storeServices) {

        // Cleared first so that a repeated details event replaces the rows instead of appending
        // duplicates.
        servicesContainer.removeAllViews();

        if (storeServices != null) {
            for (int i = 0; i < storeServices.length; i++) {
                StoreService storeService = storeServices[i];

                DrawableSizedTextView textView = (DrawableSizedTextView) View.inflate(getContext(), R.layout.item_store_service, null);
                textView.setText(storeService.getName());

                // A null resource id means no icon is known for that code, and the row then has no
                // leading drawable.
                Integer resId = StoreServiceUtil.getServiceIcon(storeService.getCode());

                Drawable drawable = resId == null ? null :
                        ContextCompat.getDrawable(BaseDelhaizeApplication.getInstance(), resId);

                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                servicesContainer.addView(textView);
            }
        }
    }

    private void manageVisibilityFavouriteButton() {
        // Logged-out users never see the favourite button, whatever isFavourite holds.
        if (mUserModel.isLoggedIn()) {
            mFavouriteButton.setVisibility(View.VISIBLE);
            if (isFavourite) {
                showRemoveFavouriteButton();
            } else {
                showMakeFavouriteButton();
            }

        } else {
            mFavouriteButton.setVisibility(View.GONE);
        }
    }

    private void changeFavouriteStatus() {
        if (isFavourite) {
            removeFromFavourites(mStoreCode);
        } else {
            selectAsFavourite(mStoreCode);
        }
        // The flag flips after the model call, and it flips even when a null store code made the
        // model call a no-op.
        isFavourite = !isFavourite;
    }

    private void selectAsFavourite(String storeId) {
        if (storeId != null) {
            mStoreModel.addStoreToFavourites(storeId);
        }
    }

    private void removeFromFavourites(String storeId) {
        if (storeId != null) {
            mStoreModel.removeStoreFromFavourites(storeId);
        }
    }

    private void showRemoveFavouriteButton() {
        // The selected state drives the button's styling, while the text offers the opposite
        // action, here removal.
        mFavouriteButton.setSelected(true);
        mFavouriteButton.setText(R.string.mobile___account___profile___favouritepickupstore___remove);
    }

    private void showMakeFavouriteButton() {
        mFavouriteButton.setSelected(false);
        mFavouriteButton.setText(R.string.mobile___bookslot___storefavourite1);
    }

    /**
     * Updates the current store code
     *
     * @param mCode the code of the store
     */
    public void setStoreCode(String mCode) {
        // Must run before onStart, because requestStoreDetails reads this field there.
        mStoreCode = mCode;
    }

    /**
     * Retrieves the details of the selected store and updates the view
     * to reflect these details
     *
     * @param completeEvent Complete event received from the service.
     */
    @Subscribe
    public void storeDetailsRetrieved(final GetStoreDetailsCompleteEvent completeEvent) {
        // Otto delivers on the posting thread, so view changes are moved to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                storeDetails = completeEvent.getStoreDetails();
                if(storeDetails != null) {
                    Log.d(TAG, "storeDetailsRetrieved()");
                    // Order matters: storeDetails is assigned first because the button, feature
                    // and week helpers read it, and hideLoadingFragment runs last to reveal the
                    // filled container.
                    showButtons();
                    populateStoreFeatureLinks();
                    populateStoreFeatures();
                    populateWeek();
                    hideLoadingFragment();
                } else {
                    // A completion event without details is reported with the same connectivity
                    // message as a network error.
                    displayErrorView(R.string.mobile___android___checkconnection);
                }
            }
        });
    }

    private void hideButtons() {
        mBookSlotButton.setVisibility(View.GONE);
        mFavouriteButton.setVisibility(View.GONE);
        mGetDirectionButton.setVisibility(View.GONE);
    }

    private void showButtons() {
        manageBookSlotVisibility();
        manageVisibilityFavouriteButton();
        mGetDirectionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayErrorView(int errorMessageId) {
        errorView.setText(errorMessageId);
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        mInfoContainer.setVisibility(View.GONE);
        // Buttons are hidden too, so no action is offered while there are no details to act on.
        hideButtons();
    }

    private void manageBookSlotVisibility() {
        // With pickup stores enabled, the button is shown only when collection is allowed;
        // otherwise it keeps its current visibility, which is hidden after hideButtons. Without
        // pickup stores it is always hidden.
        if (DelhaizeModule.hasPickUpStore(getActivity())) {
            if (storeDetails != null && storeDetails.isAllowCollection()) {
                mBookSlotButton.setVisibility(View.VISIBLE);
            }
        } else {
            mBookSlotButton.setVisibility(View.GONE);
        }
    }

    /**
     * Retrieves the details of the store from the API
     *
     * @param storeCode the code of the store for which to retrieve details.
     */
    private void requestStoreDetails(String storeCode) {
        // Fetches StoreModel from the application again instead of using mStoreModel; the
        // completion arrives later through the subscribed event methods.
        StoreModel storeModel = (StoreModel)((BaseDelhaizeApplication)getSherlockActivity().getApplication()).getModel
                (StoreModel.class);
        storeModel.requestStoreDetails(storeCode);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The request is sent on each start, so returning to the fragment reloads the details.
        requestStoreDetails(mStoreCode);
    }

    /**
     * Displays the contact Phone number information
     *
     * @param completeEvent the details of the store
     */
    private void setPhoneInfo(StoreDetails completeEvent) {
        // The row is shown only when an address exists and its phone is non-empty; otherwise it is
        // hidden.
        if (completeEvent.getAddress() != null && !TextUtils.isEmpty(completeEvent.getAddress().getPhone())) {
            mCallInfo.setVisibility(View.VISIBLE);
            mCallInfo.setText(completeEvent.getAddress().getPhone());
        } else {
            mCallInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Displays the store feature information
     */
    private void populateStoreFeatures() {
        //call Line
        if(DelhaizeModule.showPhoneNumberLineInStoreDetails(getContext())){
            setPhoneInfo(storeDetails);
        }

        if (storeDetails.isAllowCollection()) {
            mCollectionInfo.setVisibility(View.VISIBLE);
            mCollectionInfo.setText(getString(R.string.mobile___sd___get___collectinstore));
        } else {
            // INVISIBLE keeps the row's space in the layout, unlike the GONE used for the other
            // rows.
            mCollectionInfo.setVisibility(View.INVISIBLE);
        }

        StoreService[] storeServices = storeDetails.getStoreServices();
        // The dynamic path returns early, so the parking and Sunday rows are left untouched in
        // that mode.
        if (DelhaizeModule.showDynamicallyAddedStoreServices(getContext())) {
            showDynamicallyAddedStoreServices(storeServices);
            return;
        }
        showStoreServices(storeServices);
    }

    private void showStoreServices(StoreService[] storeServices) {
        int parkingSpaces = storeDetails.getParkingSpaces();
        // For example, 25 spaces passes the string "25" into the localized format; zero or a
        // negative count hides the row.
        if (parkingSpaces > 0) {
            mParkingInfo.setVisibility(View.VISIBLE);
            String parkingSpace = String.format(getString(R.string.mobile___sd___parking___spaces), Integer.toString(parkingSpaces));

            mParkingInfo.setText(parkingSpace);
        } else {
            mParkingInfo.setVisibility(View.GONE);
        }

        // Hidden by default and shown only if some service code matches OPEN_ON_SUNDAY.
        mOpeningSundayInfo.setVisibility(View.GONE);

            if (storeServices != null && storeServices.length > 0) {
                for (StoreService serviceUrl : storeServices) {
                    String serviceUrlCode = serviceUrl.getCode();
                    if (serviceUrlCode.equalsIgnoreCase(OPEN_ON_SUNDAY)) {
                        mOpeningSundayInfo.setVisibility(View.VISIBLE);
                        mOpeningSundayInfo.setText(getString(R.string.mobile___sl___open___sunday));
                    }
                }
            }
    }
    /**
     * Displays the dynamically created links for a specific store
     */
    private void populateStoreFeatureLinks() {
        /**
         * Extract the links from the store details
         */
        int feature_context_index = 0;
        // If the link array is null, nothing is removed or added, so links from an earlier event
        // stay on screen.
        StoreServiceLink[] storeServiceLinks = storeDetails.getStoreServiceLinks();
        // One drawable instance is reused as the leading icon of every link view.
        Drawable activeIcon = getResources().getDrawable(R.drawable.logo_sm);

        if (storeServiceLinks != null) {
            boolean isRemoved = false;
            // Remove the previously added link views at the top of the container
            if (storeServiceLinks.length > 0) {
                // Removes leading TextView children until the first non-TextView child, which
                // marks where previously added links end. On an empty container, getChildAt
                // returns null, which fails instanceof and ends the loop. Removal happens only
                // when the new array is non-empty.
                while (!isRemoved) {
                    View childView = mStoreServicesContainer.getChildAt(0);
                    if (childView instanceof TextView) {
                        mStoreServicesContainer.removeViewAt(0);
                    } else {
                        isRemoved = true;
                    }
                }
            }
            for (final StoreServiceLink link : storeServiceLinks) {

                final TextView feature_context = (TextView) View.inflate(getActivity(), R.layout.store_details_service_link, null);
                feature_context.setCompoundDrawablesWithIntrinsicBounds(activeIcon, null, null, null);
                ViewStoreUtils.setServiceTextAndColour(feature_context, link);
                feature_context.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored until setOpeningTimesClickListener has supplied a
                        // listener.
                        if (openingTimesClickListener != null) {
                            openingTimesClickListener.onLinkClicked(link);
                        }
                    }
                });
                // Inserting at an increasing index keeps the links in array order at the top,
                // ahead of the container's other children.
                mStoreServicesContainer.addView(feature_context, feature_context_index);
                mFontManager.setFont(feature_context);
                feature_context_index++;
            }
        }
    }

    /**
     * Sets up the opening time views from the store details, splitting
     * them over a second week view when more than a week is available.
     */
    private void populateWeek() {

        // Used only when the layout has no opening-hours view; the views created here are not
        // added to any hierarchy, so their content is not displayed.
        if (mOpeningHoursView == null) {
            mOpeningHoursView = new OpeningHoursView(getActivity());
            mOpeningHoursView2ndWeek = new OpeningHoursView(getActivity());
        }
        if (storeDetails != null && storeDetails.getOpeningHours() != null && storeDetails.getOpeningHours()
                .getGroceryOpeningList() != null) {
            GroceryOpeningList[] groceryOpeningLists = storeDetails.getOpeningHours().getGroceryOpeningList();
            // With 5 entries, all go to the first view and the second is hidden. With 10 entries,
            // indices 0–6 go to the first view and 7–9 to the second. With 14 entries, the split
            // is 0–6 and 7–13.
            if (groceryOpeningLists.length < TOTAL_DAYS_IN_WEEK) {
                mOpeningHoursView.populateOpeningHours(groceryOpeningLists, false);
                mOpeningHoursView2ndWeek.setVisibility(View.GONE);
            } else {
                // copyOfRange excludes its end index, so exactly TOTAL_DAYS_IN_WEEK entries go to
                // the first view.
                mOpeningHoursView.populateOpeningHours(Arrays.copyOfRange(groceryOpeningLists, 0, TOTAL_DAYS_IN_WEEK), false);
                mOpeningHoursView2ndWeek.populateOpeningHours(Arrays.copyOfRange(groceryOpeningLists, TOTAL_DAYS_IN_WEEK, groceryOpeningLists.length), false);
                mOpeningHoursView2ndWeek.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideLoadingFragment() {
        loadingView.setVisibility(View.GONE);
        // Shows the filled container that displayErrorView would otherwise keep hidden.
        mInfoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the listener notified when a store service link is clicked.
     * @param openingTimesClickListener the listener to notify
     */
    public void setOpeningTimesClickListener(StoreDetailActivity.OpeningTimesClickListener openingTimesClickListener) {
        this.openingTimesClickListener = openingTimesClickListener;
    }

    /**
     * The error callback; shows the error view on the UI thread.
     *
     * @param event the received network error
     */
    @Subscribe
    public void handleStoreDetailsError(NetworkErrorEvent event) {

        /*
         * Ensure that the correct event has been received.
         */
        if (Utils.checkErrorEventClassesMatch(event, GetStoreDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayErrorView(R.string.mobile___android___checkconnection);
                }
            });
        }
    }

    /**
     * Updates the favourite status of the given store
     *
     * @param isFavourite whether the store is a favourite
     */
    public void setFavouriteStatus(Boolean isFavourite) {
        // Only stores the flag; the button reflects it the next time
        // manageVisibilityFavouriteButton runs, from showButtons or a click.
        this.isFavourite = isFavourite.booleanValue();
    }


    /**
     * Interface which needs to be implemented by all main fragments related to store where user can select a store.
     * Provides convenient way for communicating with holding activity.
     */
    public static interface StoreButtonsListener {
        /**
         * Called by the book-slot button with the current store code and the loaded store
         * description.
         */
        void onPickupStoreSelected(String storeId,String storeName);

        /**
         * Receives the latitude and longitude exactly as StoreDetails returns them, as strings.
         */
        void onGetDirectionsSelected(String lat, String lng);
    }
}
