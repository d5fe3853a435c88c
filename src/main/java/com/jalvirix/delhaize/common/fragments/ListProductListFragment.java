/*
 * Shows one saved shopping list as a product grid, with a header view for renaming, editing,
 * sorting, copying, deleting and adding to the cart. On each start it shows the loading view and
 * asks ListModel for the list. The reply comes back over the Otto bus as
 * GetSingleListCompleteEvent and goes to loadList on the handler, which shows content only once
 * the list is downloaded. Header callbacks and adapter checkbox callbacks both arrive here, and
 * this fragment passes selection state between them. Network errors for the list request show the
 * error view only while no list is loaded, and its retry button repeats requestData.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.ListDetailActivity;
import com.jalvirix.delhaize.common.activities.ListsActivity;
import com.jalvirix.delhaize.common.adapters.MyListProductListGridAdapter;
import com.jalvirix.delhaize.common.fragments.dialogs.CopyToListDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.listeners.PriceClickUnavailableButAvailableFromDateListener;
import com.jalvirix.delhaize.common.lists.CopyToEntry;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.ListModel;
import com.jalvirix.delhaize.common.network.api.model.user.ListEntry;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.lists.GetListFromNetworkCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.lists.GetSingleListCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.lists.ListRemovedEvent;
import com.jalvirix.delhaize.common.network.otto.lists.UpdatedListEvent;
import com.jalvirix.delhaize.common.network.otto.lists.UpdatedListsEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.tracking.TrackingProduct;
import com.jalvirix.delhaize.common.utils.Logger;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.ErrorView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ListProductListFragment extends BaseListFragment implements MyListProductListGridAdapter.CheckboxItemClickedListener,
        CommonNetworkErrorEventsListener, ListDetailHeaderView.ListDetailHeadersEvents {

    private static final String TAG = ListProductListFragment.class.getSimpleName();
    private MyListProductListGridAdapter.OnProductClickListener onProductClickListener;
    private PriceClickUnavailableButAvailableFromDateListener priceClickUnavailableButAvailableFromDateListener;
    private MyListProductListGridAdapter adapter;
    private ListModel listModel;
    /**
     * The last downloaded list passed to loadList. It stays null until then, and isUserListLoaded
     * uses that to decide whether network errors replace the screen with the error view.
     */
    private UserList mUserList;
    /**
     * Holds the "USER_LIST_ID_EXTRA" intent value. It is matched against UpdatedListEvent ids,
     * shown in the delete confirmation text and sent with ListRemovedEvent, and saveList
     * overwrites it when the list is renamed.
     */
    private String listName;
    private ListDetailHeaderView listDetailHeaderView;
    private View mSeparatorView;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment. The bus handlers use it to run list requests and view updates there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Positions passed to sortList. Any position other than 0 to 4, including SORT_DEPARTMENT,
     * falls to the default branch and sorts by department.
     */
    private static final int SORT_PROMOTION = 0;
    private static final int SORT_PRICE_PIECE = 1;
    private static final int SORT_PRICE_UNIT = 2;
    private static final int SORT_BRAND_NAME = 3;
    private static final int SORT_PRODUCT_NAME = 4;
    private static final int SORT_DEPARTMENT = 5;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_product_list, container, false);
        mSeparatorView = v.findViewById(R.id.separator_list);
        // If the extra is absent, listName is null and requestData only shows the loading view
        // without sending a request.
        listName = getActivity().getIntent().getStringExtra("USER_LIST_ID_EXTRA");
        listModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(ListModel.class);
        listDetailHeaderView = new ListDetailHeaderView(getActivity());
        listDetailHeaderView.setListDetailEvents(this);
        final ListView listView = (ListView) v.findViewById(android.R.id.list);
        listView.setItemsCanFocus(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        int totalColumns = getResources().getInteger(R.integer.product_grid_columns);
        // The listeners are captured here. onAttach runs before onCreateView, so they are already
        // set, but the price listener is null when the activity does not implement it.
        adapter = new MyListProductListGridAdapter(getActivity().getApplicationContext(), totalColumns, onProductClickListener,
                priceClickUnavailableButAvailableFromDateListener, this);
        // State is restored before the header is added and the adapter is set, so the first layout
        // already shows the saved selection and edit state.
        if (savedInstanceState != null) {
            adapter.onRestoreInstance(savedInstanceState);
            listDetailHeaderView.onRestoreInstance(savedInstanceState);
        }
        // The header is added before setAdapter, because ListView on older platform versions
        // rejects headers added after an adapter is set.
        listView.addHeaderView(listDetailHeaderView);
        listView.setAdapter(adapter);

        // Set font
        ((BaseDelhaizeApplication) getActivity().getApplication()).getFontManager().setFont(v);
        ((BaseDelhaizeApplication) getActivity().getApplication()).getFontManager().setFont(listDetailHeaderView);

        ErrorView errorView = (ErrorView) v.findViewById(R.id.error_view);
        errorView.setOnRetryClickListener(new ErrorView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                requestData();
            }
        });
        // These register the error, loading and content views with the base class, which switches
        // between them in displayLoadingView, displayContentView and displayErrorView.
        setErrorView(errorView);
        setLoadingViewLayoutResource(R.id.loading_view);
        setContentViewLayoutResource(android.R.id.list);

        // MyDelhaize -> My List
        TrackingHelper.trackMyListPage(BaseDelhaizeApplication.getInstance());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the header's edit actions back to their default state each time the fragment
        // returns to the foreground.
        listDetailHeaderView.resetEditActions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        adapter.onSaveInstance(outState);
        listDetailHeaderView.onSaveInstance(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement OnProductClickListener fails fast with a message
        // naming its class.
        try {
            onProductClickListener = (MyListProductListGridAdapter.OnProductClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement OnProductClickListener");
        }
        // This listener is optional and stays null when the activity does not implement it.
        if (activity instanceof PriceClickUnavailableButAvailableFromDateListener) {
            priceClickUnavailableButAvailableFromDateListener = (PriceClickUnavailableButAvailableFromDateListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Only this field is cleared; the adapter keeps the reference it was given in
        // onCreateView.
        onProductClickListener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requesting on every start refreshes the list whenever the fragment becomes visible
        // again.
        requestData();
    }

    /**
     * Shows the loading view, then starts the request; the result arrives later through
     * getSingleListComplete, or through an error event.
     */
    public void requestData() {
        displayLoadingView(getView());
        if (listName != null) {
            listModel.requestSingleListAndUpdate(listName);
        }
    }

    public UserList getUserList() {
        return mUserList;
    }

    /**
     * A list that is not yet downloaded is only logged, so the loading view stays up until a later
     * event brings the downloaded copy. The separator is shown only when entries are non-null and
     * non-empty, and the adapter gets the entries after the content view is shown.
     */
    private void loadList(UserList list) {
        if (list.isDownloaded()) {
            Logger.LOGD(TAG, "Loading list " + list.getName());
            mUserList = list;
            listDetailHeaderView.updateViews(list.getName());
            if (list.getEntries() != null && list.getEntries().length > 0) {
                mSeparatorView.setVisibility(View.VISIBLE);
            } else {
                mSeparatorView.setVisibility(View.GONE);
            }
            displayContentView(getView());
            adapter.setListEntries(list.getEntries());
        } else {
            Logger.LOGD(TAG, "Downloading list " + list.getName());
        }
    }

    private boolean isUserListLoaded() {
        return (mUserList != null);
    }

    /**
     * Adds the selected entries to the cart.
     */
    public void addAllItemsToCart() {
        // For each selected entry, its product and quantity are passed to the cart model and
        // recorded for tracking. With no selection, tracking still runs with an empty product
        // list.
        CartModel cartModel = ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(CartModel.class);

        // Update the quantities of the appropriate products
        ArrayList<ListEntry> selectedEntries = adapter.getSelectedListEntries();
        List<TrackingProduct> trackingProducts = new ArrayList<TrackingProduct>();
        for (ListEntry entry : selectedEntries) {
            cartModel.updateClientCartQuantities(entry.getProduct(), entry.getQuantity());
            trackingProducts.add(new TrackingProduct(entry.getProduct(), entry.getQuantity()));
        }
        /*
         * MyDelhaize -> My List -> Select all -> 'Add to basket'
         * MyDelhaize -> My List -> Select manual -> 'Add to basket'
         */
        TrackingHelper.trackAddingProductToBasketFromList(BaseDelhaizeApplication.getInstance(), trackingProducts);
    }

    public void markAllEntriesAsSelected() {
        adapter.markAllEntriesAsSelected();
    }

    public void markAllEntriesAsUnselected() {
        adapter.markAllEntriesAsUnselected();
    }

    public void setSortButtonEnabled() {
        listDetailHeaderView.setSortButtonEnabled();
    }

    /***
     * Display a confirmation pop-up when the user try to remove a list.
     *
     * @param userList The list to be removed
     */
    private void displayConfirmDialog(final UserList userList) {
        // The title, the confirmation text with listName inserted, and the value 2 are passed to
        // the dialog factory as they stand.
        DelhaizeBasicDialogFragment dialogFragment = DelhaizeBasicDialogFragment.getInstance(
                getString(R.string.mobile___account___wishlist___deletelist),
                getString(R.string.mobile___account___wishlist___deletionconfirmation, listName),
                2);
        dialogFragment.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming deletes the list through ListModel and then announces the removal on
                // the bus under listName.
                listModel.deleteList(userList);
                BusProvider.getInstance().post(new ListRemovedEvent(listName));
            }
        });
        dialogFragment.show(getFragmentManager(), DelhaizeBasicDialogFragment.class.getSimpleName());
    }

    public void copyToList() {
        ArrayList<ListEntry> selectedItems = adapter.getSelectedListEntries();
        // With nothing selected, no dialog is shown.
        if (selectedItems.size() > 0) {
            // Instantiates the dialog to select a list
            int numEntries = selectedItems.size();
            CopyToEntry[] entriesToCopy = new CopyToEntry[numEntries];
            for (int i = 0; i < numEntries; i++) {
                // Each CopyToEntry takes the product code and quantity, in the adapter's selection
                // order.
                CopyToEntry copyToEntry = new CopyToEntry(selectedItems.get(i).getProduct().getCode(), selectedItems.get(i).getQuantity());
                entriesToCopy[i] = copyToEntry;
            }
            DialogFragment dialogFragment = CopyToListDialogFragment.newInstance(entriesToCopy);
            dialogFragment.show(getFragmentManager(), CopyToListDialogFragment.class.getSimpleName());
        }
    }

    /***
     * Sort list during selecting sort type.
     *
     * @param pos number of selected sort type
     */
    public void sortList(int pos) {
        // sortedList is the same object as mUserList, so the entries are sorted in place and
        // loadList then redraws them. For example, pos 3 sorts by brand name, while pos 5 or 9
        // both reach the department comparator.
        if (mUserList != null) {
            // start sorting
            UserList sortedList = mUserList;
            if (sortedList != null) {
                switch (pos) {
                    case SORT_PROMOTION:
                        sortedList.sortEntries(ListEntry.PROMOTION_COMPARATOR);
                        break;
                    case SORT_PRICE_PIECE:
                        sortedList.sortEntries(ListEntry.PRICE_PIECE_COMPARATOR);
                        break;
                    case SORT_PRICE_UNIT:
                        sortedList.sortEntries(ListEntry.UNIT_PRICE_COMPARATOR);
                        break;
                    case SORT_BRAND_NAME:
                        sortedList.sortEntries(ListEntry.BRAND_NAME_COMPARATOR);
                        break;
                    case SORT_PRODUCT_NAME:
                        sortedList.sortEntries(ListEntry.PRODUCT_NAME_COMPARATOR);
                        break;
                    default:
                        if (sortedList != null) {
                            sortedList.sortEntries(ListEntry.DEPARTMENT_COMPARATOR);
                        }
                        break;
                }

                // load sorted list to view
                loadList(sortedList);
            }
        }
    }

    @Subscribe
    public void cartUpdated(UpdateCartCompleteEvent completeEvent) {
        // The adapter is refreshed on the UI thread so rows re-read cart state, whichever thread
        // posted the event.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Subscribe
    public void updateCartComplete(UpdateCartFromNetworkEvent completeEvent) {
        // The refresh happens only when the event carries a cart.
        if (completeEvent.getCart() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Subscribe
    public void updatedListEvent(UpdatedListEvent event) {
        // Only updates to the list being shown trigger a refetch, through requestSingleList rather
        // than the request used in requestData.
        if (event.getUpdatedListId().equals(listName)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listModel.requestSingleList(listName);
                }
            });
        }
    }

    @Subscribe
    public void updatedListsEvent(UpdatedListsEvent event) {
        // Any change to the set of lists refetches this list, whatever its id.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listModel.requestSingleList(listName);
            }
        });
    }

    @Subscribe
    public void getSingleListComplete(final GetSingleListCompleteEvent event) {
        // loadList touches views, so it runs through the handler instead of directly in the bus
        // callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadList(event.getUserList());
            }
        });
    }

    @Subscribe
    @Override
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        // Only errors from the list request are handled, and only while no list is loaded, so a
        // list already on screen stays visible when a refresh fails.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetListFromNetworkCompleteEvent.class)) {
            if (!isUserListLoaded()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayErrorView(getString(R.string.mobile___no_connection));
                    }
                });
            }
        }
    }

    @Subscribe
    @Override
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        // A timeout shows the same no-connection message as a missing connection.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetListFromNetworkCompleteEvent.class)) {
            if (!isUserListLoaded()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayErrorView(getString(R.string.mobile___no_connection));
                    }
                });
            }
        }
    }

    @Subscribe
    @Override
    public void unknownError(UnknownErrorEvent errorEvent) {
        // An unknown error for the list request shows a general connection-error message instead
        // of the no-connection one.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetListFromNetworkCompleteEvent.class)) {
            if (!isUserListLoaded()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayErrorView(getString(R.string.mobile___android___connection___error));
                    }
                });
            }
        }
    }

    @Override
    public void selectAllToggle(boolean isChecked) {
        // The header's select-all checkbox sets every entry in the adapter to selected or
        // unselected.
        if (isChecked) {
            markAllEntriesAsSelected();
        } else {
            markAllEntriesAsUnselected();
        }
    }

    @Override
    public void addSelectedItemsToBasket() {
        addAllItemsToCart();
    }

    @Override
    public void continueShopping() {
        // The host activity finishes with CONTINUE_SHOPPING as its result, for whichever activity
        // started it.
        getActivity().setResult(ListsActivity.CONTINUE_SHOPPING);
        getActivity().finish();
    }

    @Override
    public void onSort() {
        // The sort dialog opens only when the host is a ListDetailActivity; otherwise the sort
        // request is ignored.
        if (getActivity() instanceof ListDetailActivity) {
            ((ListDetailActivity)getActivity()).showProductSortDialogFragment(false, true);
        }
    }

    @Override
    public void onCopyTo() {
        copyToList();
    }

    @Override
    public void startEditMode() {
        adapter.startEditListEntries();
    }

    @Override
    public void cancelEditMode() {
        adapter.cancelEditListEntries();
    }

    @Override
    public void saveList(String listName) {
        // A name that differs from the list's name counts as a rename. For example, "Weekly" saved
        // as "Groceries" sets newListName and this.listName to "Groceries" and forces saveList
        // even if no entry changed. With an unchanged name, newListName stays null. The
        // non-short-circuit | always calls hasChangedEntries. The adapter's saved entries replace
        // the list entries before the check, and loadList redraws them either way.
        if (mUserList != null) {
            boolean userListModified = false;
            String newListName = null;
            if (!(listName.equals(mUserList.getName()))) {
                newListName = listName;
                this.listName = listName;
                userListModified = true;
            }
            ArrayList<ListEntry> savedEntries = adapter.getSavedListEntries();
            mUserList.setEntries(savedEntries.toArray(new ListEntry[savedEntries.size()]));
            if (userListModified | adapter.hasChangedEntries()) {
                listModel.saveList(mUserList, newListName);
            }
            loadList(mUserList);
        }
    }

    @Override
    public void removeListItems() {
        adapter.removeSelectedListEntries();
    }

    @Override
    public void removeList() {
        if (mUserList != null) {
            displayConfirmDialog(mUserList);
        }
    }

    /**
     * Adapter selection callbacks are relayed to the header. Selecting everything adds the
     * select-all tick, and the next three callbacks update the header as each entry changes.
     */
    @Override
    public void onSelectedAll() {
        listDetailHeaderView.insertSelectAllTick();
    }

    @Override
    public void onUnselectedAll() {
        // Clearing the whole selection passes false to the header's add-to-basket control.
        listDetailHeaderView.addSelectedToBasket(false);
    }

    @Override
    public void onSelectedEntry(ListEntry entry) {
        // Selecting any single entry passes true to the add-to-basket control.
        listDetailHeaderView.addSelectedToBasket(true);
    }

    @Override
    public void onUnselectedEntry(ListEntry entry) {
        // Unselecting any entry removes the select-all tick.
        listDetailHeaderView.removeSelectAllTick();
    }
}
