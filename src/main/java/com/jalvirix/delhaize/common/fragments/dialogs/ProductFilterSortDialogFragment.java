/*
 * Shows a dialog without a title bar that switches between a list of filter facets and a list of
 * sort options, using two tab buttons, and reports the user's choices to the host activity through
 * two listener interfaces. The host supplies data through setFacets, setSorts or updateData.
 * initialiseContent then rebuilds the title, the clear-all link and the list adapter from the
 * isFilterClicked flag. Closing the dialog hands back the selected facet values grouped by facet
 * name, and every dismissal asks the host to re-enable its sort button.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.FacetGroupListAdapter;
import com.jalvirix.delhaize.common.adapters.SortsAdapter;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.ProductListRequestData;
import com.jalvirix.delhaize.common.network.api.model.catalog.Facet;
import com.jalvirix.delhaize.common.network.api.model.catalog.FacetValue;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductCategory;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductList;
import com.jalvirix.delhaize.common.network.api.model.catalog.Sort;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.ErrorView;
import com.jalvirix.delhaize.common.views.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProductFilterSortDialogFragment extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ErrorView.OnRetryClickListener {

	/**
	 * Codes for the fixed sorts built by setStaticSorts; SORT_DEPARTMENT is the fallback selection
	 * in sort-only mode when no code was given.
	 */
	public static final String SORT_PROMOTION = "0";
	public static final String SORT_PRICE_PIECE = "1";
	public static final String SORT_PRICE_UNIT = "2";
	public static final String SORT_BRAND_NAME = "3";
	public static final String SORT_PRODUCT_NAME = "4";
	public static final String SORT_DEPARTMENT = "5";

	/**
	 * Bundle keys shared by the newInstance arguments and onSaveInstanceState, so onCreate reads
	 * either source with the same key.
	 */
	static final String BUNDLE_REQUEST_CODE = "BUNDLE_REQUEST_CODE";
	static final String BUNDLE_SELECTED_SORT_CODE = "SELECTED_SORT_CODE";
	static final String BUNDLE_IS_FILTER_CLICKED = "isFilterClicked";
	static final String BUNDLE_SHOW_ONLY_SORT_FUNCTIONALITY = "SHOW_ONLY_SORT_FUNCTIONALITY";
	private Button filterButton;
	private Button sortButton;
	private TextView title;
	private TextView clearAllLink;

	private LoadingView loadingView;
	private ErrorView errorView;
	private LinearLayout containerLayout;

	private ListView listView;
	private Sort[] sorts;
	private Facet[] facets;
	private ProductCategory[] mCategories;
	private SortsAdapter sortAdapter;
	private FacetGroupListAdapter facetGroupListAdapter;

	private OnFilterSortActionsListener onFilterSortActionsListener;
	private ProductFilterDialogListener productFilterDialogListener;
	/**
	 * Holds a sort code, either one of the SORT_ constants or a code from the server, not a list
	 * position; manageOfflineSortScenario resets it to an empty string.
	 */
	private String selectedSortPosition = "";
	private int requestCode;
	private boolean isFilterClicked = false;
	private boolean isOnlySortFunctionality = false;
	private boolean isTablet;
	private FontManager fontManager;

	/**
	 * requestCode is passed back on every listener call this fragment makes, including
	 * clearAllFilters, closeDialog, enableSortButton and onSortSelected.
	 */
	public static ProductFilterSortDialogFragment newInstance(boolean isFilterClicked, boolean isOnlySortFunctionality, String sortCode, int requestCode) {
		ProductFilterSortDialogFragment frag = new ProductFilterSortDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean(BUNDLE_IS_FILTER_CLICKED, isFilterClicked);
		args.putBoolean(BUNDLE_SHOW_ONLY_SORT_FUNCTIONALITY, isOnlySortFunctionality);
		args.putString(BUNDLE_SELECTED_SORT_CODE, sortCode);
		args.putInt(BUNDLE_REQUEST_CODE, requestCode);
		frag.setArguments(args);
		return frag;
	}

	protected boolean isRetainInstance() {
		return true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A retained instance keeps fields such as sorts, facets and both adapters across
		// configuration changes, while its views are recreated.
		setRetainInstance(isRetainInstance());
		fontManager = ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager();
		isTablet = Utils.isTablet(getActivity());
		// requestCode always comes from the arguments and defaults to -1, while the three UI flags
		// prefer saved state, so a tab switch made before recreation is kept.
		requestCode = getArguments().getInt(BUNDLE_REQUEST_CODE, -1);
		if (savedInstanceState == null) {
			isFilterClicked = getArguments().getBoolean(BUNDLE_IS_FILTER_CLICKED);
			isOnlySortFunctionality = getArguments().getBoolean(BUNDLE_SHOW_ONLY_SORT_FUNCTIONALITY);
			selectedSortPosition = getArguments().getString(BUNDLE_SELECTED_SORT_CODE);
		} else {
			isFilterClicked = savedInstanceState.getBoolean(BUNDLE_IS_FILTER_CLICKED);
			isOnlySortFunctionality = savedInstanceState.getBoolean(BUNDLE_SHOW_ONLY_SORT_FUNCTIONALITY);
			selectedSortPosition = savedInstanceState.getString(BUNDLE_SELECTED_SORT_CODE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_product_filter_dialog, container, false);
		// initialiseView must run before initialiseContent, because the content steps write to the
		// title, buttons and list that it looks up.
		initialiseView(view);
		initialiseContent();
		fontManager.setFont(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The activity must implement both interfaces; a failed cast is rethrown with a
			// message naming the activity class.
			productFilterDialogListener = (ProductFilterDialogListener) activity;
			onFilterSortActionsListener = (OnFilterSortActionsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.getClass().getSimpleName() +
					" must implement OnFilterSortActionsListener and ProductFilterDialogListener");
		}
	}

	@Override
	public void onDetach() {
		// The retained fragment outlives its activity, so the references are dropped here, and
		// every call site checks them for null.
		productFilterDialogListener = null;
		onFilterSortActionsListener = null;
		super.onDetach();

	}

	/**
	 * Called when the view is created and on each real tab switch; the order of steps does not
	 * matter, because each one reads only isFilterClicked and the stored data.
	 */
	private void initialiseContent() {
		setTitle();
		setClearAllVisibility();
		setListViewContent();
	}

	private void setClearAllVisibility() {
		int visibility = isFilterClicked ? View.VISIBLE : View.GONE;
		clearAllLink.setVisibility(visibility);
	}

	public void setCategoryCode(ProductCategory[] categories) {
		mCategories = categories;
	}

	/**
	 * Fixed list used in sort-only mode or when offline; only the department entry passes true as
	 * its third argument.
	 */
	private void setStaticSorts() {
		sorts = new Sort[]{
				new Sort(SORT_PROMOTION, getString(R.string.mobile___sortbyonpromotion), false),
				new Sort(SORT_PRICE_PIECE, getString(R.string.mobile___sortby___pieceprice), false),
				new Sort(SORT_PRICE_UNIT, getString(R.string.mobile___sortby___uomprice), false),
				new Sort(SORT_BRAND_NAME, getString(R.string.mobile___sortby___brand), false),
				new Sort(SORT_PRODUCT_NAME, getString(R.string.mobile___sortby___product), false),
				new Sort(SORT_DEPARTMENT, getString(R.string.mobile___basket___page___sort___department), true)
		};
	}

	private void initialiseView(View view) {
		loadingView = (LoadingView) view.findViewById(R.id.loading_view);
		errorView = (ErrorView) view.findViewById(R.id.error_view);
		containerLayout = (LinearLayout) view.findViewById(R.id.container_for_required_size);
		setContainerSize();
		listView = (ListView) view.findViewById(R.id.product_facet_list);

		Button closeButton = (Button) view.findViewById(R.id.product_facet_close_btn);
		title = (TextView) view.findViewById(R.id.product_facet_section_title);
		clearAllLink = (TextView) view.findViewById(R.id.product_facet_clear_all);
		filterButton = (Button) view.findViewById(R.id.product_facet_filter_section_button);
		sortButton = (Button) view.findViewById(R.id.product_facet_sort_section_button);
		filterButton.setOnClickListener(this);
		sortButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		clearAllLink.setOnClickListener(this);
		errorView.setOnRetryClickListener(this);
	}

	/**
	 * Gives the content two thirds of the screen height, and on tablets two thirds of the width as
	 * well, so a 1200x1920 tablet yields 800x1280 px, while phones keep the full width.
	 */
	private void setContainerSize() {
		int width;
		int height;
		if (isTablet) {
			width = getResources().getDisplayMetrics().widthPixels * 2 / 3;
			height = getResources().getDisplayMetrics().heightPixels * 2 / 3;
		} else {
			width = ViewGroup.LayoutParams.MATCH_PARENT;
			height = getResources().getDisplayMetrics().heightPixels * 2 / 3;
		}
		containerLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}

	private void setListViewContent() {
		if (isFilterClicked) {
			setFacetContent();
		} else {
			setSortContent();
		}
	}

	/**
	 * Does nothing until facets have been supplied; the adapter is built once and then only
	 * receives new facets, and with no connection state 2 replaces the list with the error view.
	 */
	private void setFacetContent() {
		if (facets != null) {
			if (facetGroupListAdapter == null) {
				facetGroupListAdapter = new FacetGroupListAdapter(getActivity(), facets, requestCode);
			} else {
				facetGroupListAdapter.setFacets(facets);
			}
			if (productFilterDialogListener != null) {
				facetGroupListAdapter.setProductFilterDialogListener(productFilterDialogListener);
			}
			listView.setAdapter(facetGroupListAdapter);
			if (!NetworkRequest.hasNetworkConnection(getActivity())) {
				// error state
				setState(2);
			}
		}
	}

	private void setSortContent() {
		// In sort-only mode, or when the device is offline, the fixed sorts overwrite any server
		// sorts; the offline path also clears the selected code.
		if (isOnlySortFunctionality) {
			manageStaticSorts();
		} else {
			if (!NetworkRequest.hasNetworkConnection(getActivity()))
				manageOfflineSortScenario();
		}
		listView.setOnItemClickListener(this);
		// With no sorts yet and no fixed fallback, the list keeps whatever adapter it had.
		if (sorts != null) {
			if (sortAdapter == null) {
				sortAdapter = new SortsAdapter(getActivity(), Arrays.asList(sorts));
			} else {
				sortAdapter.setSorts(sorts);
			}
			sortAdapter.setSelectedCode(selectedSortPosition);
			listView.setAdapter(sortAdapter);
		}
	}

	public void manageStaticSorts() {
		setStaticSorts();
		// A sort-only dialog opened with an empty code starts with the department sort selected.
		if (selectedSortPosition.isEmpty())
			selectedSortPosition = SORT_DEPARTMENT;
	}

	private void manageOfflineSortScenario() {
		selectedSortPosition = "";
		setStaticSorts();
	}

	/**
	 * The selected state of both tab buttons mirrors isFilterClicked; in sort-only mode the filter
	 * tab is hidden, so the user cannot switch to facets.
	 */
	private void setTitle() {
		int titleResId = isFilterClicked ? R.string.mobile___bookslot___filter : R.string.mobile___basket___page___sort;
		title.setText(getResources().getString(titleResId));
		sortButton.setSelected(!isFilterClicked);
		filterButton.setSelected(isFilterClicked);
		if (isOnlySortFunctionality) {
			filterButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.product_facet_close_btn) {
			onCloseButtonClicked();
			// Tracking runs after the close callback, using the categories passed to
			// setCategoryCode and the current facets.
			TrackingHelper.trackFilterPage(((BaseDelhaizeApplication) getActivity().getApplicationContext()), mCategories,
					facets);

		} else if (v.getId() == R.id.product_facet_clear_all) {
			onClearAllLinkClicked();
		} else if (v.getId() == R.id.product_facet_filter_section_button) {
			onFilterClickButton();
		} else if (v.getId() == R.id.product_facet_sort_section_button) {
			onSortClickButton();
		}
	}

	private void onSortClickButton() {
		// Pressing the tab that is already active is ignored, so content is rebuilt only on an
		// actual switch; onFilterClickButton follows the same rule.
		if (isFilterClicked) {
			isFilterClicked = false;
			initialiseContent();
		}
	}

	private void onFilterClickButton() {
		if (!isFilterClicked) {
			isFilterClicked = true;
			initialiseContent();
		}
	}

	private void onClearAllLinkClicked() {
		if (productFilterDialogListener != null) {
			productFilterDialogListener.clearAllFilters(requestCode);
		}
	}

	private void onCloseButtonClicked() {
		// Dismisses first, then reports the selected facet values keyed by facet name, as built by
		// getFacetMap.
		dismiss();
		if (productFilterDialogListener != null) {
			productFilterDialogListener.closeDialog(requestCode, getFacetMap());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putBoolean(BUNDLE_IS_FILTER_CLICKED, isFilterClicked);
		state.putBoolean(BUNDLE_SHOW_ONLY_SORT_FUNCTIONALITY, isOnlySortFunctionality);
		state.putString(BUNDLE_SELECTED_SORT_CODE, selectedSortPosition);
	}

	@Override
	public void onDestroy() {
		productFilterDialogListener = null;
		onFilterSortActionsListener = null;
		super.onDestroy();
	}

	/**
	 * Only stores the data; the list shows it on the next initialiseContent, whereas updateData
	 * also refreshes adapters that already exist.
	 */
	public void setSorts(Sort[] productListSorts, String sortCode) {
		sorts = productListSorts;
		selectedSortPosition = sortCode;
	}

	public void setFacets(Facet[] facets) {
		this.facets = facets;
	}

	public void updateData(ProductList productList) {
		setFacets(productList.getFacets());
		setSorts(productList.getSorts(), productList.getSelectedSortCode());
		// An adapter exists only once its list has been shown. Its selected code changes only when
		// the server reports one, although selectedSortPosition is overwritten either way.
		if (sortAdapter != null) {
			if (productList.getSelectedSortCode() != null) {
				sortAdapter.setSelectedCode(productList.getSelectedSortCode());
			}
			sortAdapter.setSorts(sorts);
			sortAdapter.notifyDataSetChanged();
		}
		if (facetGroupListAdapter != null) {
			facetGroupListAdapter.setFacets(facets);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In sort-only mode the choice is highlighted locally and reported at once. Otherwise it
		// is reported only while online, and offline the dialog switches to the error state
		// instead; position indexes the same sorts array the adapter was built from.
		if (isOnlySortFunctionality) {
			sortAdapter.setSelectedCode(sorts[position].getCode());
			selectedSortPosition = sortAdapter.getSelectedCode();
			sortAdapter.notifyDataSetChanged();
			if (onFilterSortActionsListener != null) {
				onFilterSortActionsListener.onSortSelected(sorts[position], position, requestCode);
			}
		} else {
			if (NetworkRequest.hasNetworkConnection(getActivity())) {
				if (onFilterSortActionsListener != null) {
					onFilterSortActionsListener.onSortSelected(sorts[position], position, requestCode);
				}
			} else {
				// error state
				setState(2);
			}
		}
	}

	/**
	 * 0 = loading, 1 = complete, 2 = error.
	 */
	public void setState(int state) {
		// Each state is applied only after all three views exist, so calls made before
		// onCreateView change nothing.
		switch (state) {
			case 0:
				if (loadingView != null && listView != null && errorView != null) {
					loadingView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
				}
				break;

			case 1:
				if (loadingView != null && listView != null && errorView != null) {
					loadingView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					setClearAllVisibility();
				}
				break;

			case 2:
				if (loadingView != null && listView != null && errorView != null) {
					loadingView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					errorView.setMessage(getResources().getString(R.string.mobile___no_connection));
					listView.setVisibility(View.GONE);
					// In filter mode the clear-all link is hidden along with the list; state 1
					// brings it back through setClearAllVisibility.
					if (isFilterClicked) {
						clearAllLink.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
		}
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal, whether it comes from the close button or not.
		if (productFilterDialogListener != null) {
			productFilterDialogListener.enableSortButton(requestCode);
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onDestroyView() {
		// Clearing the dismiss message stops a retained dialog from being dismissed when its view
		// is torn down during a configuration change.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onRetryClick() {
		// Retry is forwarded as a clear-all-filters request, and only while a connection is
		// available.
		if (NetworkRequest.hasNetworkConnection(getActivity()) && productFilterDialogListener != null) {
			productFilterDialogListener.clearAllFilters(requestCode);
		}
	}

	/**
	 * Collects, for each facet, the names of its selected values, leaves out facets with none, and
	 * orders keys by facet name through TreeMap. For example, Brand with values a and b selected
	 * plus Price with nothing selected gives {Brand=[a, b]}.
	 */
	private Map<String, List<String>> getFacetMap() {
		Map<String, List<String>> facetMap = new TreeMap<>();
		if (facets != null) {
			for (Facet facet : facets) {
				List<String> values = new ArrayList<>();
				for (FacetValue value : facet.getValues()) {
					if (value.isSelected()) {
						values.add(value.getName());
					}
				}
				if(values.size() > 0) {
					facetMap.put(facet.getName(), values);
				}
			}
		}
		return facetMap;
	}

	public interface ProductFilterDialogListener {

		void clearAllFilters(int requestCode);

		void onFilterClick(FacetValue value, String facetListId, boolean isPrice, int requestCode);

		void closeDialog(int requestCode, Map<String, List<String>> map);

		void enableSortButton(int requestCode);
	}

	public interface OnFilterSortActionsListener {
		void onFilterSet(Context context, String inputString, String getCode, int requestCode);

		void clearFilters(Context context, ProductListRequestData productListRequestData, int requestCode);

		void onSortSelected(Sort sort, int position, int requestCode);
	}
}
