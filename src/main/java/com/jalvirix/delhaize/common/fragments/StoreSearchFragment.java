/*
 * Provides the store search panel: a postcode or term box, a collection-only checkbox, a filter
 * dialog button and, on phones, a map button, all of which feed one shared StoreListRequestQuery.
 * The hosting activity must hand over the query, a loading listener and an events callback before
 * the user can trigger a search. Every search path goes through setupRequest, which copies the
 * filter flags, checkbox state and trimmed text into the query, and then performRequest, which
 * shows a loading view and starts it. The filter flags array is resized whenever connectivity
 * changes, because the online option list has one leading entry that the offline list lacks.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.StoreListActivity;
import com.jalvirix.delhaize.common.fragments.dialogs.StoreFilterDialogFragment;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.StoreListRequestQuery;
import com.jalvirix.delhaize.common.network.otto.networkevent.ConnectivityChangeEvent;
import com.jalvirix.delhaize.common.store.StoreManager;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

public class StoreSearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled by setStringTerm from the search box just before each request; it is not the argument
     * passed to onSearchClicked.
     */
    private String stringTerm;
    private CheckBox collectionOnly;
    private StoreListRequestQuery storeListRequestQuery;
    private StoreListActivity.LoadingListener loadingListener;
    private StoreSearchEvents storeSearchEvents;
    private StoreManager storeManager;
    private AutoCompleteTextView autoCompleteTextView;
    /**
     * Filter flags, one per entry in filterNames; normalize keeps its length matched to the
     * current online or offline option count.
     */
    private boolean[] items;
    /**
     * Option labels shown by the filter dialog, chosen from the online or offline resource array
     * by prepareFilterByConnectionState.
     */
    private String[] filterNames;

    private ImageButton btnStoreSearch;

    private static final String TAG = StoreSearchFragment.class.getSimpleName();
    private int activityListType;
    /**
     * Connectivity seen at the last prepareFilterByConnectionState, compared in networkTypeChanged
     * so that work happens only on a real change.
     */
    private boolean connected;

    private TextView titleSection;

    private CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            collectionOnlyClicked(isChecked);
        }
    };

    private void onMapClicked() {
        if (storeSearchEvents != null)
            storeSearchEvents.displayStoreFinder();
    }

    public interface StoreSearchEvents {
        void displayStoreFinder();
    }

	/*
     * LIFECYCLE
	 */

    public void setType(int type) {
        // Reads collectionOnly, so this must be called after onCreateView has bound the views. The
        // checkbox shows only in store-finder lists and only when the module has pick-up stores;
        // on phones it stays INVISIBLE rather than GONE so it keeps its space.
        activityListType = type;
        if (DelhaizeModule.hasPickUpStore(getActivity())) {
            if (activityListType == StoreListActivity.LIST_TYPE_STORE_FINDER) {
                collectionOnly.setVisibility(View.VISIBLE);
            } else {
                collectionOnly.setVisibility(isTablet ? View.GONE : View.INVISIBLE);
            }
        } else {
            collectionOnly.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the filter flags saved in onSaveInstanceState, so selections survive
            // recreation; normalize later fixes the length if connectivity changed meanwhile.
            items = savedInstanceState.getBooleanArray("items");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ViewUtils.setKeyboardOverlayed(getActivity());
        storeManager = StoreManager.getInstance();

        View view = inflater.inflate(R.layout.fragment_store_search, container, false);

        if (isTablet) {
            titleSection = (TextView) view.findViewById(R.id.title_store_search);
        }

        btnStoreSearch = (ImageButton) view.findViewById(R.id.btn_store_search);
        btnStoreSearch.setOnClickListener(this);

        collectionOnly = (CheckBox) view.findViewById(R.id.fragment_store_checkbox_only_collection);
        collectionOnly.setOnCheckedChangeListener(mCheckChangeListener);

        autoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.enter_postcode_edittext);
        setTextAutoComplete();

        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke is passed to the StoreManager filter, which also keeps the
                // constraint that setTextAutoComplete restores later.
                storeManager.filterStore(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard search action goes through the button click so it follows
                    // exactly the same search path.
                    btnStoreSearch.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        if (!isTablet) {
            ImageButton btnSearchMap = (ImageButton) view.findViewById(R.id.btn_map_search);
            btnSearchMap.setOnClickListener(this);
        }

        Button storeFilterButton = (Button) view.findViewById(R.id.store_filter_button);
        storeFilterButton.setOnClickListener(this);

        // Loads filterNames now so the filter dialog has labels even before onResume runs.
        prepareFilterByConnectionState();

        ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(view);

        return view;
    }

    private void setTextAutoComplete() {
        // Shows the constraint last kept by StoreManager, or an empty box when there is none.
        if (storeManager.getConstraint() != null) {
            autoCompleteTextView.setText(storeManager.getConstraint());
        } else {
            autoCompleteTextView.setText("");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray("items", items);
    }

    public void resetItems() {
        // Dropping the flags makes normalize build a fresh all-false array sized for the current
        // connectivity.
        items = null;
        normalize();
    }

    private void prepareFilterByConnectionState() {
        connected = NetworkRequest.hasNetworkConnection(getActivity().getBaseContext());
        if (connected == false) {
            filterNames = getResources().getStringArray(R.array.mobile___product_filter_filtered_by_options_offline);
        } else {
            filterNames = getResources().getStringArray(R.array.mobile___product_filter_filtered_by_options_online);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes labels and resizes flags on every resume, since connectivity may have changed
        // while the fragment was paused.
        prepareFilterByConnectionState();
        setTitle();
        normalize();
    }

    private void setTitle() {
        if (isTablet) {
            String s = (activityListType == StoreListActivity.LIST_TYPE_STORE_FINDER)
                    ? getResources().getString(R.string.mobile___storefinder___link)
                    : getResources().getString(R.string.mobile___iphoneandroid___swipemenu___bookslot);
            titleSection.setText(s);
        }
    }

    /**
     * Called with the dialog's chosen flags; they replace the current ones and a new request
     * starts at once.
     */
    public void performFilter(boolean[] filterStates) {
        items = filterStates;
        setupRequest();
        performRequest();
    }

    private void normalize() {
        int offlineStatesNum = getResources().getInteger(R.integer.store_filter_offline_number);
        int onlineStatesNum = getResources().getInteger(R.integer.store_filter_online_number);
        // Going online, the offline flags are copied one slot to the right and the new first slot
        // is false; going offline, the first slot is dropped. For example, with 2 offline and 3
        // online options, [true,false] becomes [false,true,false], and back again.
        if (items != null) {
            if (NetworkRequest.hasNetworkConnection(getActivity().getBaseContext()) && items.length == offlineStatesNum) {
                boolean otherItems[] = new boolean[onlineStatesNum];
                otherItems[0] = false;
                System.arraycopy(items, 0, otherItems, 1, items.length);
                items = otherItems;
            } else if (!NetworkRequest.hasNetworkConnection(getActivity().getBaseContext()) && items.length == onlineStatesNum) {
                boolean otherItems[] = new boolean[offlineStatesNum];
                System.arraycopy(items, 1, otherItems, 0, items.length - 1);
                items = otherItems;
            }
        } else {
            Log.d(TAG, "ATTENTION: ITEMS ARRAY IS NULL");
            if (NetworkRequest.hasNetworkConnection(getActivity().getBaseContext())) {
                items = new boolean[onlineStatesNum];
            } else {
                items = new boolean[offlineStatesNum];
            }
            // Java already zero-fills a new boolean array, so this only restates the all-false
            // start.
            Arrays.fill(items, false);
        }
    }

	/*
     *	 EVENTS
	 */


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_store_search) {
            pullDownKeyb(v);
            AutoCompleteTextView autoComplete = (AutoCompleteTextView) getActivity().findViewById(R.id.enter_postcode_edittext);
            // The text read here is only logged; setupRequest reads the search box again.
            onSearchClicked(autoComplete.getText().toString());
        } else if (id == R.id.btn_map_search) {
            onMapClicked();
        } else if (id == R.id.store_filter_button) {
            onStoreFilterClicked();
        }
    }

    private void onStoreFilterClicked() {
        // The dialog receives the current labels and flags; its result returns through
        // performFilter.
        DialogFragment dialogFragment = StoreFilterDialogFragment.newInstance(filterNames, items);
        dialogFragment.show(getActivity().getSupportFragmentManager(), StoreFilterDialogFragment.STORE_FILTER_DIALOG_FRAGMENT_TAG);
    }

    public void onSearchClicked(String stringTerm) {
        Log.d(TAG, "Search string : " + stringTerm);

        // Clearing pagination makes a new search start from the first page rather than continuing
        // earlier results.
        storeListRequestQuery.setPagination(null);

        setupRequest();
        performRequest();
    }

    private void pullDownKeyb(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }

    /**
     * A checkbox toggle reruns the search with the new state; setupRequest reads the box itself,
     * so isChecked is not needed here.
     */
    public void collectionOnlyClicked(boolean isChecked) {
        setupRequest();
        performRequest();
    }

	/*
     * LOAD
	 */

    public void setOnLoadingListener(StoreListActivity.LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setFeaturesForQuery(StoreListRequestQuery storeListRequestQuery) {
        this.storeListRequestQuery = storeListRequestQuery;
        if (storeListRequestQuery != null) {
            // The listener is detached while syncing the checkbox to the query, so this
            // programmatic change does not fire collectionOnlyClicked and start a request.
            collectionOnly.setOnCheckedChangeListener(null);
            collectionOnly.setChecked(storeListRequestQuery.isOnlyCollection());
            collectionOnly.setOnCheckedChangeListener(mCheckChangeListener);
        }
    }

    private void setupRequest() {
        // Needs storeListRequestQuery from setFeaturesForQuery; without it this line throws.
        storeListRequestQuery.setItems(items);
        storeListRequestQuery.setOnlyCollection(collectionOnly.isChecked());
        setStringTerm();
        storeListRequestQuery.setSearch(stringTerm);
        Log.d(TAG, "stringTerm: " + stringTerm);
    }

    private void performRequest() {
        pullDownKeyboard();
        // Needs setOnLoadingListener to have been called first.
        loadingListener.addLoadingView();
        storeListRequestQuery.start();
    }

    private void pullDownKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the activity's content root token, so it works when no
        // particular view is at hand.
        imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getRootView().getApplicationWindowToken(), 0);
    }

    private void setStringTerm() {
        // Reads the text through the fragment placed in the search container, then trims
        // surrounding spaces before it becomes the search term.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.store_search_fragment_container);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) fragment.getView().findViewById(R.id.enter_postcode_edittext);
        stringTerm = autoComplete.getText().toString().trim();
    }

    public void setStoreSearchEvents(StoreSearchEvents storeSearchEvents) {
        this.storeSearchEvents = storeSearchEvents;
    }

    @Subscribe
    public void networkTypeChanged(ConnectivityChangeEvent event) {
        Log.d(TAG, "Network Type Changed");
        // Acts only when connectivity differs from the cached state. An open filter dialog is
        // dismissed because its labels and flags were sized for the old option list.
        if (connected != NetworkRequest.hasNetworkConnection(getActivity().getBaseContext())) {
            DialogFragment dialogFragment = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(StoreFilterDialogFragment.STORE_FILTER_DIALOG_FRAGMENT_TAG);
            if (dialogFragment != null) {
                if (dialogFragment.getDialog().isShowing()) {
                    dialogFragment.dismiss();
                }
            }
            prepareFilterByConnectionState();
            normalize();
        }
    }

    public void updateSearchView() {
        setTextAutoComplete();
    }

}
