/*
 * Builds the action-bar content and its search box, and turns taps, keyboard actions and
 * suggestion picks into calls on a CustomActionBarListener. The layout is inflated into rootView,
 * not into this LinearLayout, so callers take it from getActionBarView. On phones the search
 * button swaps the compact bar for the expanded search layout; on tablets it searches at once.
 * Every search path ends in onSearchPerformed, which reports a non-empty query and then resets the
 * box. setCustomActionBarListener should be called before the user touches the bar, since the
 * focus, barcode, expand and close handlers call the listener with no null check.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.SearchListAdapter;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.utils.Utils;

public class CustomActionBarView extends LinearLayout implements
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	/**
	 * Kept for inflating the layout and for looking up the input method service when the keyboard
	 * is shown.
	 */
	Context context;
	private LinearLayout searchBarLayout;
	private LinearLayout expandSearchBarLayout;
	private ImageView barcodeScanner;
	private ImageView searchButton;
	private TextView title;
	private ImageView expandedSearchButton;
	private ImageView searchViewCloseButton;
	private SearchAutoCompleteView searchAutocompleteTextView;

	/**
	 * Needed in onItemClick to map a dropdown position back to its Product; it stays null until
	 * setSuggestionAdapter gets a non-null adapter.
	 */
	private SearchListAdapter mSuggestionAdapter;

	private CustomActionBarListener listener;

	/**
	 * Holds the inflated bar; it has no parent until the caller attaches it.
	 */
	ViewGroup rootView;

	public CustomActionBarView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Used for setting listeners required to handle events in Action bar
	 * 
	 * @param listener
	 *            CustomActionBarView.CustomActionBarListener
	 */

	public void setCustomActionBarListener(CustomActionBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Used for setting listeners required to handle events for search view
	 * 
	 * @param listener
	 *            SearchAutoCompleteView.ISearchViewListener
	 */
	public void setISearchViewListener(SearchAutoCompleteView.ISearchViewListener listener) {
		// Passed straight to the search box, which keeps it.
		searchAutocompleteTextView.setISearchViewListener(listener);
	}

	/**
	 * Used for hiding action bar icons
	 */
	public void hideIcons() {
		// INVISIBLE rather than GONE, so the hidden icons still take their space and the title
		// does not shift.
		searchButton.setVisibility(View.INVISIBLE);
		barcodeScanner.setVisibility(View.INVISIBLE);
		searchAutocompleteTextView.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		rootView = (ViewGroup) View.inflate(context, R.layout.custom_actionbar,
				null);
		searchBarLayout = (LinearLayout) rootView
				.findViewById(R.id.actionbar_search_layout);
		expandSearchBarLayout = (LinearLayout) rootView
				.findViewById(R.id.expand_actionbar_search_layout);

		barcodeScanner = (ImageView) rootView
				.findViewById(R.id.actionbar_barcode_scan_button);
		searchButton = (ImageView) rootView
				.findViewById(R.id.actionbar_search_button);

		title = (TextView) rootView.findViewById(R.id.menu_title);

		searchAutocompleteTextView = (SearchAutoCompleteView) rootView
				.findViewById(R.id.actionbar_search_edittext);

		// With a threshold of 1, suggestions are requested after the first typed character.
		searchAutocompleteTextView.setThreshold(1);
		searchAutocompleteTextView.setOnEditorActionListener(this);
		searchAutocompleteTextView.setOnItemClickListener(this);
		// Tells the listener each time the search box gains or loses focus.
		searchAutocompleteTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus)
		    {
		        listener.onEditTextBoxFocusChange(hasFocus);
		    }
		});
		searchAutocompleteTextView
				.setDropDownBackgroundResource(R.drawable.suggestion_bg);
		searchAutocompleteTextView.setDropDownVerticalOffset(1);
		searchAutocompleteTextView.setDropDownHorizontalOffset(1);

		searchViewCloseButton = (ImageView) rootView
				.findViewById(R.id.actionbar_back_button);

		barcodeScanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The box is unfocused through the listener before the scanner is reported.
				if (searchAutocompleteTextView.isFocused())
					listener.cleanSearchBarFocus();
				listener.onBarcodeScannerClicked();
			}
		});

		/**
		 * If the device is not a tablet show the expanded search layout else
		 * perform search.
		 */
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The same button expands the search on phones but submits it on tablets, where no
				// expanded layout is used.
				if (!Utils.isTablet(getContext()))
					showExpandSearchLayout();
				else
					onSearchPerformed();
			}
		});

		/** If the device is not a tablet set close button */
		if (!Utils.isTablet(getContext())) {
			// Only phones get a close handler; on tablets hideSearchLayout does nothing anyway.
			searchViewCloseButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideSearchLayout();
				}
			});
		}
		
		expandedSearchButton = (ImageView) rootView
				.findViewById(R.id.actionbar_search_button_expanded);
		
		if (!Utils.isTablet(getContext()))
			expandedSearchButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					onSearchPerformed();
				}
			});
	}

	/**
	 * Expand search layout and show soft keyboard
	 */
	private void showExpandSearchLayout() {
		searchBarLayout.setVisibility(View.GONE);
		expandSearchBarLayout.setVisibility(View.VISIBLE);
		searchAutocompleteTextView.requestFocus();
		listener.onSearchButtonClicked();

		// The keyboard toggle runs 100 ms later on the calling thread's looper, after the expanded
		// layout is visible and the box has asked for focus.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow(
						searchAutocompleteTextView.getApplicationWindowToken(),
						InputMethodManager.SHOW_FORCED, 0);
			}
		}, 100);

	}

	private void hideSearchLayout() {
		// On tablets the search layout never expands, so there is nothing to collapse and the
		// listener is not told.
		if (!Utils.isTablet(getContext())) {
			searchBarLayout.setVisibility(View.VISIBLE);
			expandSearchBarLayout.setVisibility(View.GONE);
			listener.onSearchViewClosed();
		}
	}

	/**
	 * Called on search, either from clicking search button or hitting enter on
	 * the keyboard
	 */
	private void onSearchPerformed() {
		String query = searchAutocompleteTextView.getText().toString();
		// An empty box reports nothing, but the dropdown is still dismissed and the box reset.
		if (query != null && query.length() > 0 && listener != null)
			listener.onSearchPerform(query);
		searchAutocompleteTextView.dismissDropDown();
		reset();
	}

	public void setSuggestionAdapter(SearchListAdapter adapter) {
		mSuggestionAdapter = adapter;
		if (mSuggestionAdapter != null)
			searchAutocompleteTextView.setAdapter(adapter);
	}

	public ViewGroup getActionBarView() {
		return rootView;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the search action is consumed; returning false for other actions leaves them to the
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			onSearchPerformed();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mSuggestionAdapter != null) {
			Product product = (Product) mSuggestionAdapter.getItem(position);
			// The chosen product fills the box as "name, manufacturer", e.g. "Milk" and "Dairy"
			// give "Milk, Dairy", and that text is submitted as the query.
			searchAutocompleteTextView.setText(product.getName() + ", "
					+ product.getManufacturerName());
			onSearchPerformed();
		}
	}

	public interface CustomActionBarListener {
		public void onBarcodeScannerClicked();

		public void onSearchViewClosed();

		public void onSearchButtonClicked();

		public void onSearchPerform(String query);

		public void onEditTextBoxFocusChange(boolean b);

		public void cleanSearchBarFocus();
	}

	/**
	 * Clears the search text and focus and collapses the search layout
	 */
	public void reset() {
		// Runs after every search, so the box is empty and, on phones, collapsed again afterwards.
		searchAutocompleteTextView.setText(null);
		searchAutocompleteTextView.clearFocus(); 
		hideSearchLayout();
	}

	/**
	 * Checks if the view is expanded or not
	 * 
	 * @return true if view is expanded else false
	 */
	public boolean isExpanded() {
		// isShown also needs every ancestor to be visible, so a visible layout inside a hidden bar
		// reports false.
		return expandSearchBarLayout == null ? false : expandSearchBarLayout.isShown();
	}
}
