/*
 * Shows the client basket as a list with a BasketOrderDetailsView header, taking the cart from the
 * application's CartModel. onCreateView reads the sort code from the arguments, then
 * initialiseFragment builds the adapter and the header view and passes the cart to setCart.
 * setCart feeds the cart to both and decides whether checkout is enabled. onViewCreated then
 * attaches the header and the adapter to the list. The chosen sort code is stored here, handed to
 * the sort dialog each time it opens and applied to the adapter.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.adapters.FullBasketListAdapter;
import com.jalvirix.delhaize.common.fragments.dialogs.BasketFilterSortDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.ProductFilterSortDialogFragment;
import com.jalvirix.delhaize.common.headerlistview.HeaderListView;
import com.jalvirix.delhaize.common.listeners.BasketActionListener;
import com.jalvirix.delhaize.common.listeners.ChangeDateActionListener;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.ProductListRequestData;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Sort;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.views.BasketOrderDetailsView;
import com.jalvirix.delhaize.common.views.LoadingView;

public class BasketListFragment extends ProductListFragment {

    /**
     * Argument key for the initial sort code; onCreateView reads it unconditionally, so instances
     * must come from newInstance or getArguments() is null there.
     */
    public static final String SELECTED_SORT_CODE_EXTRA = "SELECTED_SORT_CODE_EXTRA";

    private HeaderListView mHeaderListView;

    private BasketFilterSortDialogFragment basketSortDialogFragment;

    private FullBasketListAdapter adapter;

    private BasketOrderDetailsView basketOrderDetailsView;
    private BasketOrderDetailsView.BasketOrderActionsListener basketOrderActionsListener;
    private ChangeDateActionListener changeDateActionListener;
    private Cart cart;

    /**
     * Replaced in onCreateView by the argument value, which may be null, and later by
     * setSelectedSort.
     */
    private String selectedSortCode = "";

    public static BasketListFragment newInstance(String selectedSortCode) {
        BasketListFragment fragment = new BasketListFragment();
        Bundle args = new Bundle();
        args.putString(SELECTED_SORT_CODE_EXTRA, selectedSortCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_basket_list, container, false);

		LoadingView loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        mHeaderListView = (HeaderListView) view.findViewById(android.R.id.list);

		// When a touch scroll begins and some view holds focus, focus is dropped and the soft
		// keyboard closed so typing does not continue over a moving list; other scroll states are
		// ignored.
		mHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_TOUCH_SCROLL:
						View currentFocus = getActivity().getCurrentFocus();
						if (currentFocus != null) {
							currentFocus.clearFocus();
							ViewUtils.closeKeyboard(getActivity());
						}
						
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

        Bundle bundle = getArguments();
        selectedSortCode = bundle.getString(SELECTED_SORT_CODE_EXTRA);
		setLoadingView(loadingView);
        setLoadingViewLayoutResource(R.id.loading_view);
        setContentViewLayoutResource(android.R.id.list);
        // State stays STATE_LOADING until setCart holds both an adapter and a cart and switches it
        // to STATE_SHOW_CONTENT.
        setState(STATE_LOADING);

        initialiseFragment();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            changeDateActionListener = (ChangeDateActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(getClass().getSimpleName() + " must implement ChangeDateActionListener");
        }
    }

    @Override
    public void onDetach() {
        changeDateActionListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The details view is subscribed to the bus only while the fragment is resumed; onPause
        // undoes it, so the two calls must stay paired.
        BusProvider.getInstance().register(basketOrderDetailsView);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(basketOrderDetailsView);
    }

    /**
     * Order matters: the details view must exist before setCart runs so the checkout button is
     * refreshed in the same pass. The host activity must also implement BasketActionListener or
     * the cast throws ClassCastException.
     */
    private void initialiseFragment() {

        CartModel cartModel = ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(CartModel.class);
        
        cart = cartModel.getClientCart();
        adapter = new FullBasketListAdapter(getActivity(), changeDateActionListener);

        // Setting the initial sort code on the adapter
        adapter.sortList(selectedSortCode);

        adapter.setBasketActionListener((BasketActionListener) getActivity());

        basketOrderDetailsView = new BasketOrderDetailsView(getActivity(), cart);
        // The listener is whatever setBasketOrderActionsListener stored before this point; setting
        // it afterwards does not reach this view.
        basketOrderDetailsView.setBasketOrderActionsListener(basketOrderActionsListener);

        setCart(cart);
    }

    @Override
    public void setChangeDateActionListener(ChangeDateActionListener changeDateActionListener) {
        this.changeDateActionListener = changeDateActionListener;
    }

    /**
     * Checkout is disabled if any entry is unavailable or partly in stock, or if the regular list
     * is present but empty; a null regular list leaves it enabled. Example: 3 regular and 1
     * backorder entry gives false; 2 regular and 0 backorder gives true.
     */
    private void refreshCheckoutButton(CartEntry[] regular, CartEntry[] backorder) {
        boolean enabled = true;

        if (backorder != null && backorder.length > 0) {
            enabled = false;
        }

        if (regular != null && regular.length == 0) {
            enabled = false;
        }

        basketOrderDetailsView.enableCheckoutButton(enabled);
    }

    public void setBasketOrderActionsListener(BasketOrderDetailsView.BasketOrderActionsListener basketOrderActionsListener) {
        this.basketOrderActionsListener = basketOrderActionsListener;
    }

    /**
     * A null cart is stored but changes nothing else. The content state is only shown once an
     * adapter exists, so calls after onDestroyView, when the adapter is null, only update the
     * header.
     */
    public void setCart(Cart cart) {
        this.cart = cart;
        if (basketOrderDetailsView != null && cart != null) {
            basketOrderDetailsView.setCart(cart);
            refreshCheckoutButton(cart.getEntries(), cart.getUnavailableAndPartiallyInStockEntries());
        }
        if (adapter != null && cart != null) {
            adapter.setCart(cart);
            setState(STATE_SHOW_CONTENT);
        }

    }

    public void showProductSortDialogFragment(boolean isFilterClicked, boolean showOnlySortFunctionality) {
        // Returns early so a second dialog is not stacked over one that is still attached.
        if (basketSortDialogFragment != null && basketSortDialogFragment.isAdded()) {
            return;
        }
        basketSortDialogFragment =
                BasketFilterSortDialogFragment.newInstance(isFilterClicked, showOnlySortFunctionality, selectedSortCode,
                        BaseDelhaizeActivity.REQUEST_CODE_BASKET_SORT);
        if (!basketSortDialogFragment.isAdded() && !basketSortDialogFragment.isVisible()) {
            basketSortDialogFragment.show(getFragmentManager(), ProductFilterSortDialogFragment.class.getSimpleName());
        }

    }

    public void emptyBasket() {
        if (adapter != null) {
            adapter.emptyBasket();
        }
    }

    public String getPromoCode() {
        return basketOrderDetailsView.getPromoCode();
    }

    public void clearPromoCode() {
        basketOrderDetailsView.clearPromoCode();
    }

    /**
     * The position argument is not used; the code is stored so the next sort dialog shows it.
     */
    public void setSelectedSort(Sort sort, int position) {
        selectedSortCode = sort.getCode();
        adapter.sortList(selectedSortCode);
    }

    @Override
    public void updateProductList(Context ctx, ProductListRequestData requestData) {
        CartModel cartModel = ((BaseDelhaizeApplication) ctx.getApplicationContext()).getModel(CartModel.class);
        cart = cartModel.getClientCart();
        setCart(cart);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The header is normally created in initialiseFragment; this rebuilds it, with the stored
        // listener, only if it is missing.
        if (basketOrderDetailsView == null) {
            basketOrderDetailsView = new BasketOrderDetailsView(getActivity(), cart);
            basketOrderDetailsView.setBasketOrderActionsListener(basketOrderActionsListener);
        }
        mHeaderListView.addHeaderView(basketOrderDetailsView);
        mHeaderListView.getListView().setDividerHeight(0);
        mHeaderListView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // Clearing the adapter makes setCart and emptyBasket skip the list until onCreateView
        // builds a new one.
        adapter = null;
        mHeaderListView.setAdapter(null);

        super.onDestroyView();
    }

    public BasketOrderDetailsView getBasketOrderDetailsView() {
        return basketOrderDetailsView;
    }

}
