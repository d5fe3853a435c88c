/*
 * Shows the user's saved delivery addresses in a grid and handles adding, editing, removing,
 * making an address the default and choosing one for slot booking. onCreate takes the shared
 * AddressBookModel from the application, and onStart asks it for the list each time the fragment
 * starts. Results arrive as Otto bus events in the @Subscribe methods, which either refill the
 * adapter or request the list again. Grid items report user actions through the
 * IAddressBookListListener callbacks. setState switches visibility between the loading view, the
 * grid and an error view that is only inflated on the first list-load error.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.activities.BookSlotActivity;
import com.jalvirix.delhaize.common.event.SwitchServiceToBookSlotEvent;
import com.jalvirix.delhaize.common.fragments.BaseFragment;
import com.jalvirix.delhaize.common.fragments.CommonNetworkErrorEventsListener;
import com.jalvirix.delhaize.common.fragments.dialogs.ConfirmationDialogFragment;
import com.jalvirix.delhaize.common.hd.activities.AddressEditActivity;
import com.jalvirix.delhaize.common.hd.activities.PostcodeDeliveryAddressActivity;
import com.jalvirix.delhaize.common.hd.adapters.AddressBookGridItemAdapter;
import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.hd.network.otto.ChangeDefaultAddressCompleteEvent;
import com.jalvirix.delhaize.common.hd.network.otto.GetAddressBookItemsCompleteEvent;
import com.jalvirix.delhaize.common.hd.network.otto.RemoveAddressCompleteEvent;
import com.jalvirix.delhaize.common.hd.network.otto.SaveAddressCompleteEvent;
import com.jalvirix.delhaize.common.hd.network.otto.UpdateAddressCompleteEvent;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.ErrorView;
import com.jalvirix.delhaize.common.views.LoadingView;
import com.squareup.otto.Subscribe;

public class AddressBookFragment extends BaseFragment implements View.OnClickListener,
        CommonNetworkErrorEventsListener, AddressBookGridItemAdapter.IAddressBookListListener {
    /**
     * Values accepted by setState; any other value falls into its default branch and changes
     * nothing.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_SHOW_CONTENT = 1;
    public static final int STATE_DISPLAY_ERROR = 2;

    private RelativeLayout mRootView;
    private LoadingView mLoadingView;
    private ErrorView errorView;

    /**
     * Set once in onCreate from the application; onStart skips the list request when it is null.
     */
    private AddressBookModel mAddressModel;
    private GridView mGridView;
    private AddressBookGridItemAdapter mAdapter;

    /**
     * Takes no arguments and returns a new instance on every call.
     */
    public static AddressBookFragment getInstance() {
        AddressBookFragment fragment = new AddressBookFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddressModel = BaseDelhaizeApplication.getInstance().getModel(AddressBookModel.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView runs before onStart, so mLoadingView is already set when setState uses it.
        // Because the request repeats on every start, returning from the add or edit activities
        // started here reloads the list.
        setState(STATE_LOADING);
        if (mAddressModel != null) {
            mAddressModel.performAddressBookItemsRetrieving();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the XML root are not applied; the cast
        // requires that root to be a RelativeLayout.
        mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_address_book, null);

        Button mSwitchDeliveryBtn = (Button) mRootView.findViewById(R.id.address_book_switch_to_collection_btn);
        // The listener is attached only when the button is shown, so onClick can fire only when
        // both home delivery and pickup are offered.
        if (DelhaizeModule.hasHomeDeliveryAndPickUp(getActivity())) {
            mSwitchDeliveryBtn.setOnClickListener(this);
            mSwitchDeliveryBtn.setVisibility(View.VISIBLE);
        } else {
            mSwitchDeliveryBtn.setVisibility(View.GONE);
        }

        mGridView = (GridView) mRootView.findViewById(R.id.address_grid_view);
        mLoadingView = (LoadingView) mRootView.findViewById(R.id.loading_view);

        mAdapter = new AddressBookGridItemAdapter(getActivity(), this);
        mGridView.setAdapter(mAdapter);

        setLoadingViewLayoutResource(R.id.loading_view);
        setErrorViewLayoutResource(R.id.error_view);

        BaseDelhaizeApplication application = (BaseDelhaizeApplication) getActivity().getApplication();
        application.getFontManager().setFont(mRootView);

        return mRootView;
    }

    @Subscribe
    @Override
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        // Reacts only when Utils.checkErrorEventClassesMatch pairs the error with the list-load
        // event, so network errors from remove, update or save requests leave the screen as it is
        // here.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetAddressBookItemsCompleteEvent.class)) {
            displayErrorFragment(R.string.mobile___no_connection);
        }
    }

    @Subscribe
    @Override
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        // A timeout shows the same no-connection message as a missing connection.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetAddressBookItemsCompleteEvent.class)) {
            displayErrorFragment(R.string.mobile___no_connection);
        }
    }

    @Subscribe
    @Override
    public void unknownError(UnknownErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetAddressBookItemsCompleteEvent.class)) {
            displayErrorFragment(R.string.mobile___android___connection___error);
        }
    }

    private void displayErrorFragment(int stringResId) {
        String message = getString(stringResId);
        displayErrorMessage(message);
    }

    /**
     * The error view is inflated into mRootView on the first call only; later calls just replace
     * its message. errorView stays null until then, which is why setState null-checks it. Retry
     * puts the screen back into loading and repeats the list request.
     */
    public void displayErrorMessage(String message) {
        if (errorView == null) {
            View.inflate(getActivity(), R.layout.view_error, mRootView);

            errorView = (ErrorView) mRootView.findViewById(R.id.error_view);
            errorView.setOnRetryClickListener(new ErrorView.OnRetryClickListener() {
                @Override
                public void onRetryClick() {
                    setState(STATE_LOADING);
                    mAddressModel.performAddressBookItemsRetrieving();
                }
            });
            setErrorView(errorView);
        }
        errorView.setMessage(message);
        setState(STATE_DISPLAY_ERROR);
    }

    @Override
    public void onNewAddressBtnClicked() {
        // Adding starts from postcode entry; the updated list comes back through the request made
        // in onStart when this fragment starts again.
        PostcodeDeliveryAddressActivity.startActivity(getActivity(), false);
    }

    @Override
    public void onRemoveAddress(final AddressBookItem item) {
        // The address UID is the last argument to the dialog; this method does not remove anything
        // itself, and removal results arrive later as RemoveAddressCompleteEvent.
        DialogFragment removeConfirmationDialogFragment = ConfirmationDialogFragment.newInstance(
                getString(R.string.mobile___hd___remove_address_confirmation___title),
                getString(R.string.mobile___hd___remove_address_confirmation___message),
                getString(R.string.mobile___ok___text),
                getString(R.string.mobile___text___button___cancel),
                item.getAddressUid());

        removeConfirmationDialogFragment.show(getFragmentManager(), TAG_REMOVE_CONFIRMATION_DIALOG_FRAGMENT);
    }

    @Override
    public void onChangeDefaultAddress(AddressBookItem item) {
        // This loading dialog is dismissed in onDefaultAddressChangedCompleteEvent when the change
        // completes, whether it succeeds or fails.
        displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
        mAddressModel.makeTheAddressDefault(item.getAddressUid());
    }

    @Override
    public void onEditAddressClicked(AddressBookItem item) {
        startAddressEditActivity(item);

        // When the hosting activity was opened with the "launch_from_checkout" extra set, it
        // finishes right after starting the editor, so the user does not come back to the address
        // book.
        if (getActivity().getIntent().getBooleanExtra("launch_from_checkout", false)) {
            getActivity().finish();
        }
    }

    @Override
    public void onDeliveryAddressClicked(AddressBookItem item) {
        trackChangingDeliveryAddress();

        // If the lift is mandatory and the address has no floor, the user is sent to the editor to
        // complete it instead of booking a slot.
        if (DelhaizeModule.isLiftMandatory(getActivity()) && Utils.isEmpty(item.getFloor())) {
            startAddressEditActivity(item);

        } else {
            // The result for this request code is delivered to the hosting activity, not to this
            // fragment.
            BookSlotActivity.startActivityForResult(getActivity(), item.getAddressUid(),
                    null, null, null, BaseDelhaizeActivity.REQUEST_CODE_LAUNCH_FROM_LOGIN_JOURNEY);
        }
    }

    @Override
    public void onSwitchToCollection(AddressBookItem item) {
        // Does the same three steps as onClick for the switch button: post the event, track the
        // change, finish the activity.
        BusProvider.getInstance().post(new SwitchServiceToBookSlotEvent("CLICK_AND_COLLECT"));
        TrackingHelper.trackChangeDeliveryOption(getActivity(), "address book", "my account", "my addresses");
        getActivity().finish();
    }

    @Subscribe
    public void onGetAddressBookItemsCompleteEvent(GetAddressBookItemsCompleteEvent event) {
        // The content state is set even for a null event; in that case the grid keeps whatever
        // items it already had.
        setState(STATE_SHOW_CONTENT);
        if (event != null) {
            mAdapter.updateAddressBook(event.getAddressBookItems());
        }
    }

    @Subscribe
    public void onRemoveAddressCompleteEvent(RemoveAddressCompleteEvent event) {
        // On error a dialog is shown and the visible state is left unchanged; on success the whole
        // list is fetched again rather than removing the item locally.
        if (event.isError()) {
            displayErrorDialog(getString(R.string.mobile___hd___postcode___validation___error___title),
                    getString(R.string.mobile___hd___unexpected_error));

        } else {
            setState(STATE_LOADING);
            mAddressModel.performAddressBookItemsRetrieving();
        }
    }

    @Subscribe
    public void onUpdateAddressCompleteEvent(UpdateAddressCompleteEvent event) {
        if (event.isError()) {
            displayErrorDialog(getString(R.string.mobile___hd___postcode___validation___error___title),
                    getString(R.string.mobile___hd___unexpected_error));

        } else {
            // On success the loading dialog is dismissed and the list is reloaded from the model.
            setState(STATE_LOADING);
            dismissLoadingDialogFragment();
            mAddressModel.performAddressBookItemsRetrieving();
        }
    }

    @Subscribe
    public void onDefaultAddressChangedCompleteEvent(ChangeDefaultAddressCompleteEvent event) {
        // The loading dialog is dismissed on both branches, matching the loading dialog shown in
        // onChangeDefaultAddress.
        if (event.isError()) {
            dismissLoadingDialogFragment();
            displayErrorDialog(getString(R.string.mobile___hd___postcode___validation___error___title),
                    getString(R.string.mobile___hd___unexpected_error));

        } else {
            setState(STATE_LOADING);
            dismissLoadingDialogFragment();
            mAddressModel.performAddressBookItemsRetrieving();

            // After a successful default change the cart model is told to sync with the server.
            CartModel cartModel = BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
            cartModel.forceClientCartSync();
        }
    }

    @Subscribe
    public void onSaveAddressCompleteEvent(SaveAddressCompleteEvent event) {
        // Dismissed before checking for an error, so it closes on both outcomes. On success the
        // adapter uses the items carried by the event, with no new request.
        dismissLoadingDialogFragment();
        if (event.isError()) {
            displayErrorDialog(getString(R.string.mobile___hd___postcode___validation___error___title),
                    getString(R.string.mobile___hd___unexpected_error));

        } else {
            mAdapter.updateAddressBook(event.getAddressBookItems());
        }
    }

    /**
     * Loading shows the spinner and keeps the grid visible. Content hides the spinner. Error hides
     * the spinner and the grid and shows the error view. For example,
     * setState(STATE_DISPLAY_ERROR) leaves only the error view visible. mLoadingView is not
     * null-checked, so this method must not run before onCreateView.
     */
    protected void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                mLoadingView.setVisibility(View.VISIBLE);
                if (mGridView != null) {
                    mGridView.setVisibility(View.VISIBLE);
                }
                if (errorView != null){
                    errorView.setVisibility(View.GONE);
                }
                break;
            case STATE_SHOW_CONTENT:
                mLoadingView.setVisibility(View.GONE);
                if (mGridView != null) {
                    mGridView.setVisibility(View.VISIBLE);
                }
                if (errorView != null){
                    errorView.setVisibility(View.GONE);
                }
                break;
            case STATE_DISPLAY_ERROR:
                mLoadingView.setVisibility(View.GONE);
                if (mGridView != null) {
                    mGridView.setVisibility(View.GONE);
                }
                if (errorView != null){
                    errorView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    private void trackChangingDeliveryAddress() {
        TrackingHelper.trackChangeDeliveryOption(getActivity(), "address book", "my account", "my addresses");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.address_book_switch_to_collection_btn) {
            BusProvider.getInstance().post(new SwitchServiceToBookSlotEvent("CLICK_AND_COLLECT"));
            TrackingHelper.trackChangeDeliveryOption(getActivity(), "address book", "my account", "my addresses");
            getActivity().finish();
        }
    }

    private void startAddressEditActivity(AddressBookItem item) {
        // When the module uses region and city fields, the overload that also takes region and
        // town is used; otherwise only postal code and country name are passed with the UID.
        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            AddressEditActivity.startActivity(getActivity(), item.getAddressUid(), item.getRegion(),
                    item.getTown(), item.getPostalCode(), item.getCountryName(), false, AddressEditFragment.AddressEditState.EDIT_ADDRESS);

        } else {
            AddressEditActivity.startActivity(getActivity(), item.getAddressUid(), item.getPostalCode(),
                    item.getCountryName(), false, AddressEditFragment.AddressEditState.EDIT_ADDRESS);
        }
    }

    /**
     * Tag under which the remove-confirmation dialog is added to the fragment manager.
     */
    private static final String TAG_REMOVE_CONFIRMATION_DIALOG_FRAGMENT = "TAG_REMOVE_CONFIRMATION_DIALOG_FRAGMENT";
}
