package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.event.BookSlotEvent;
import com.jalvirix.delhaize.common.event.EmptyBasketEvent;
import com.jalvirix.delhaize.common.event.SwitchServiceToBookSlotEvent;
import com.jalvirix.delhaize.common.fragments.dialogs.CopyToListDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.listeners.ChangeDateActionListener;
import com.jalvirix.delhaize.common.lists.CopyToEntry;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Sort;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.ApplyPromoCodeCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncRequestCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.GetCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.BasketOrderDetailsView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that contains everything related to the basket section.
 * This fragment makes heavy use of the two fragments:
 * {@link com.jalvirix.delhaize.common.fragments.BasketListFragment} and
 * {@link com.jalvirix.delhaize.common.fragments.BasketMessageFragment}.
 */
@SuppressWarnings("unused")
public class BasketFragment extends BaseFragment implements CommonNetworkErrorEventsListener {
	
	public interface BasketEventsListener {
        void listUpdated();
        void proceedToCheckout();
        void continueShopping();
        void changeStoreClicked();
        void changeSlotClicked(String slotCatalog, String slotCategory);
	}

    /**
     * Bundle key for the selected sort code across re-creation.
     */
    private final static String SELECTED_SORT_CODE_OUT = "SELECTED_SORT_CODE_OUT";

    /**
     * TAGS FOR DIALOG
     */
    private static final String TAG_DIALOG_EMPTY_BASKET_CONFIRMATION = DelhaizeBasicDialogFragment.class.getSimpleName();
		
	/**
	 * Holds the reference to the basket events listener instance.
	 */
	private BasketEventsListener basketEvents;
	
	/**
	 * Holds the selected sort code.
	 */
	private String selectedSortCode = "";
	
	/**
	 * Holds the {@link BasketMessageFragment} reference.
	 */
	private BasketMessageFragment basketMessageFragment;
	
	/**
	 * Holds reference to loading fragment.
	 */
	private LoadingFragment loadingFragment;
	
	/**
     * Holds the reference on date button instance.
     */
	private ChangeDateActionListener changeDateActionListener;
	
    /**
     * Holds reference of the empty Basket confirmation modal.
     */
    private DelhaizeBasicDialogFragment emptyBasketConfirmationDialog;
	
	/**
	 * Basket fragment constructor.
	 */
	public BasketFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.fragment_basket, container, false);

        // This puts the loading fragment in the list container. onViewCreated then replaces it
        // with the list fragment, because addFragmentToContainer removes whatever the container
        // holds.
        forceUpdateCart();

        // Restore state
        if (savedInstanceState != null) {
            selectedSortCode = savedInstanceState.getString(SELECTED_SORT_CODE_OUT);
        }
        return v;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save state
        outState.putString(SELECTED_SORT_CODE_OUT, selectedSortCode);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismiss the fragment progress dialog on pause to avoid leaked Window
        dismissLoadingDialogFragment();
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The list fragment is built on every view creation, so the sort code and the change-date
		// listener set before this point are the ones it receives.
		initialiseBasketListFragment();
	}

    /** Otto bus subscribers **/

    /**
     * Callback method for successful update cart from network
     * @param completeEvent containing the updated cart.
     */
    @Subscribe
    public void updateCartFromNetworkComplete(final UpdateCartFromNetworkEvent completeEvent) {
        // Otto delivers these events off the main thread, so all UI work is posted to it. The
        // basket listener is notified even when this fragment is no longer added.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (basketEvents != null) {
            		basketEvents.listUpdated();
            	}
                // The fragment transactions below need the fragment to be attached.
                if(isAdded()) {
                    updateListFragmentContents(completeEvent.getCart());
                    updateMessageFragmentContents();
                }
            }
        });
    }

    /**
     * Callback method for a successful cart update.
     * @param completeEvent containing the updated cart.
     */
    @Subscribe
    public void updateCartComplete(final UpdateCartCompleteEvent completeEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (basketEvents != null) {
            		basketEvents.listUpdated();
            	}
            	
                if(isAdded()) {
                    updateListFragmentContents(completeEvent.getCart());
                }
            }
        });
    }

    /**
     * Otto callback on promotion applied.
     * @param completeEvent
     */
    @Subscribe
    public void onPromotionAplied(final ApplyPromoCodeCompleteEvent completeEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialogFragment();
                BasketListFragment basketListFragment = findBaskeListFragment();
                if (basketListFragment != null) {
                    CartModel cartModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CartModel.class);
                    String promoCode = basketListFragment.getPromoCode();
                    ApplyPromoCodeCompleteEvent response;
                    // If the event does not belong to the current promo code, fall back to the
                    // response stored in the cart model.
                    if(promoCode != null && promoCode.equals(completeEvent.getPromoCode())) {
                        // The matching event is used only when it answers the code currently typed
                        // in the list fragment; any other event makes this look up the cart
                        // model's stored response for that code instead, so a late or foreign
                        // event cannot decide the outcome.
                        response = completeEvent;
                    } else {
                        response = cartModel.getApplyPromoCodeResponse(promoCode);
                    }

                    // A missing stored response counts as a failure. Only on success is the client
                    // cart re-synced.
                    if (response != null && response.isApplySuccess()) {
                        cartModel.forceClientCartSync();
                        addPromotion(promoCode);
                    } else {
                        addPromotionError(promoCode);
                    }
                    // The typed code is cleared whether the promotion succeeded or failed.
                    basketListFragment.clearPromoCode();
                }
            }
        });
    }
	
	/**
	 * This method is responsible for setting up the 
	 * basket list fragment and adding it to the activity.
	 */
	private void initialiseBasketListFragment() {
		BasketListFragment basketListFragment = BasketListFragment.newInstance(selectedSortCode);
		// A null listener leaves the list fragment without one, which is how the change-date
		// button is disabled.
		if(this.changeDateActionListener != null) {
			basketListFragment.setChangeDateActionListener(this.changeDateActionListener);
		}
		basketListFragment.setBasketOrderActionsListener(new BasketOrderDetailsView.BasketOrderActionsListener() {
			@Override
			public void onSortClicked() {
				BasketListFragment basketListFragment = findBaskeListFragment();
				if (basketListFragment != null) {
					basketListFragment.showProductSortDialogFragment(false, true);
				}
			}

			@Override
			public void onContinueShoppingPressed() {
				if(basketEvents != null) {
					basketEvents.continueShopping();
				}
			}

			@Override
			public void onCheckoutPressed() {
				if(basketEvents != null) {
					basketEvents.proceedToCheckout();
				}
			}

			@Override
			public void onChangeStoreClicked() {
				if(basketEvents != null) {
					basketEvents.changeStoreClicked();
				}
			}

            @Override
            public void onChangeSlotClicked(String storeCode, String storeName) {
                if(basketEvents != null) {
                    basketEvents.changeSlotClicked(storeCode, storeName);
                }
            }

			// The change is posted on the bus rather than done here. The loading dialog stays up
			// until a handler dismisses it, at the latest in onPause.
			@Override
			public void onSwitchToDeliveryClicked() {
				displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
				SwitchServiceToBookSlotEvent switchEvent = new SwitchServiceToBookSlotEvent("HOME_DELIVERY");
				BusProvider.getInstance().post(switchEvent);

                // Both switch directions send the same tracking labels.
                TrackingHelper.trackChangeDeliveryOption(getActivity(), "address book", 
                		"my account", "basket");
			}

			@Override
			public void onSwitchToCollectionClicked() {
				displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
				SwitchServiceToBookSlotEvent switchEvent = new SwitchServiceToBookSlotEvent("CLICK_AND_COLLECT");
				BusProvider.getInstance().post(switchEvent);

                TrackingHelper.trackChangeDeliveryOption(getActivity(), "address book",
                		"my account", "basket");
			}

			@Override
			public void onAddOrderToListClicked() {
				addOrderToList();
			}

            @Override
            public void applyPromotion(String promotionCode) {
                displayLoadingDialog(getString(R.string.mobile___applying_promo_code));

                CartModel cartModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CartModel.class);
                cartModel.applyPromotion(promotionCode);
            }

            @Override
            public void onEmptyBasket() {
                showEmptyBasketConfirmationDialog();
            }

            @Override
            public void onBookSlotClicked() {
                BusProvider.getInstance().post(new BookSlotEvent());
            }
		});
		
		addFragmentToContainer(R.id.basket_list_fragment_container, basketListFragment);
	}
	
    /**
     * Stores the selected sort and applies it to the basket list.
     * @param sort
     * @param position
     */
    public void setSelectedSort(Sort sort, int position) {
        // Save state
        selectedSortCode = sort.getCode();
        
        BasketListFragment basketListFragment = findBaskeListFragment();
        if (basketListFragment != null) {
            basketListFragment.setSelectedSort(sort, position);
        }
    }
    
    /**
     * Returns null while the container holds the loading or error fragment instead of the list.
     * Every caller must check for null.
     */
    private BasketListFragment findBaskeListFragment() {
        Fragment findFragmentById = getChildFragmentManager().findFragmentById(R.id.basket_list_fragment_container);
        BasketListFragment basketListFragment = findFragmentById != null && findFragmentById instanceof BasketListFragment ? (BasketListFragment) findFragmentById : null;
        return basketListFragment;
    }
    
    /**
     * Display an error dialog explaining consequences of emptying the basket.
     */
    private void showEmptyBasketConfirmationDialog() {
        this.emptyBasketConfirmationDialog = DelhaizeBasicDialogFragment.newInstance(getActivity()
						.getString(R.string.mobile___text___empty___confirmation___title),
						getActivity().getString(R.string.mobile___text___empty___confirmation___paragraph),
                        2,
						R.string.mobile___text___button___cancel,
						R.string.mobile___proceed);
        this.emptyBasketConfirmationDialog.setCancelable(false);
        
        // The negative button is the one that empties the basket. It clears the list fragment, if
        // shown, and then posts EmptyBasketEvent. The positive button only dismisses.
        View.OnClickListener negativeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyBasketConfirmationDialog.dismiss();
				
		        BasketListFragment basketListFragment = findBaskeListFragment();
		        if (basketListFragment != null) {
		            basketListFragment.emptyBasket();
		        }
		        
				BusProvider.getInstance().post(new EmptyBasketEvent());
			}
		};
        View.OnClickListener positiveClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyBasketConfirmationDialog.dismiss();
			}
		};
		this.emptyBasketConfirmationDialog.setPositiveButtonOnClickListener(positiveClickListener);
		this.emptyBasketConfirmationDialog.setNegativeButtonOnClickListener(negativeClickListener);
		// The dialog is shown on the activity's fragment manager, not this fragment's child
		// manager. Its tag is the dialog class name, so it shares that tag with any other dialog
		// of that class shown there.
		this.emptyBasketConfirmationDialog.show(getActivity().getSupportFragmentManager(), TAG_DIALOG_EMPTY_BASKET_CONFIRMATION);
    }

	
    /*
     * BasketMessageFragment and all the logic of its showing
     */
    private void initialiseBasketMessageFragment(){
    	this.basketMessageFragment = BasketMessageFragment.newInstance();
		addFragmentToContainer(R.id.basket_promo_fragment_container, basketMessageFragment);
    }
    
	public void setCart(Cart cart) {
        BasketListFragment basketListFragment = findBaskeListFragment();
        if (basketListFragment != null) {
            basketListFragment.setCart(cart);
        }
    }

    /**
     * <p>Shows the copy-to-list dialog with all entries of the client's cart.</p>
     */
	private void addOrderToList() {
		// An empty cart shows no dialog. Otherwise each cart entry becomes one copy entry at the
		// same index, with its product code and requested quantity.
		CartModel cartModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CartModel.class);
        CartEntry[] cartEntries = cartModel.getClientCart().getEntries();
        
        int numCartEntries = cartEntries.length;
        if (numCartEntries > 0) {
            CopyToEntry[] entriesToCopy = new CopyToEntry[numCartEntries];
            for (int i = 0; i < numCartEntries; i++) {
                CopyToEntry copyToEntry = new CopyToEntry(cartEntries[i].getProduct().getCode(), cartEntries[i].getQuantity());
                entriesToCopy[i] = copyToEntry;
            }
            DialogFragment dialogFragment = CopyToListDialogFragment.newInstance(entriesToCopy);
            dialogFragment.show(getFragmentManager(), CopyToListDialogFragment.class.getSimpleName());
        }
	}

    private void updateListFragmentContents(Cart cart) {
        BasketListFragment basketListFragment = findBaskeListFragment();
        if (basketListFragment != null) {
            basketListFragment.setCart(cart);
        }

        trackBasketPage(cart);
	}

	/**
	 * Collects the product codes of the cart for basket tracking.
	 * @param cart
	 */
	private void trackBasketPage(Cart cart) {
		// Get the product codes for tracking
		List<String> productCodes = new ArrayList<>();
		if (cart != null) {
			CartEntry[] entries = cart.getEntries();

			if (entries != null) {
				for (CartEntry cartEntry : entries) {
					productCodes.add(cartEntry.getProduct().getCode());
				}
			}
		}
	}

	/**
	 * The message fragment is created at most once. Later calls leave the existing one in place.
	 */
	private void updateMessageFragmentContents() {
        if(this.basketMessageFragment == null) {
        	initialiseBasketMessageFragment();
        }
	}

    /**
     * <p> This method looks for the partially unavailable products,
     * retrieves this information and displays it in the message fragment.</p>
     * @param cart - contains the cart entries.
     */
    private void addPartiallyUnavailableMessages(Cart cart) {
        CartEntry[] partiallyUnavailableEntries = cart.getUnavailableAndPartiallyInStockEntries();

        if (partiallyUnavailableEntries != null) {
            for (CartEntry cartEntry : partiallyUnavailableEntries) {
                if (cartEntry.getAvailableQuantity() > 0) { // not fully unavailable
                    String productName = cartEntry.getProduct().getName();
                    String quantity = String.valueOf(cartEntry.getQuantity());
                    basketMessageFragment.addPartiallyUnavailableProductMessage(getActivity().getApplicationContext(),
                            quantity, productName);
                }
            }
        }
    }

    /**
     * Adds a specified promotion.
     * @param promoCode containing the promotion.
     */
    private void addPromotion(String promoCode){
        if (this.basketMessageFragment == null) {
            initialiseBasketMessageFragment();
        }
    }
    
    private void addPromotionError(String promoCode) {
        if (this.basketMessageFragment == null) {
            initialiseBasketMessageFragment();
        }
    }

    /**
     * <p> Force get client's latest cart from networks layer.
     */
    public void forceUpdateCart(){
        addLoadingFragment(R.id.basket_list_fragment_container, null);
        CartModel cartModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CartModel.class);
        cartModel.syncCart();
    }
    
    /**
     * Display the {@link ErrorFragment} inside the {@link R.id.basket_list_fragment_container}
     * using the input string message id.
     * @param stringRes string message id.
     */
    private void displayErrorFragment(int stringRes) {
        ErrorFragment errorFragment = ErrorFragment.getInstance(stringRes);
        errorFragment.setOnRetryClickListener(new ErrorFragment.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                forceUpdateCart();
            }
        });
        addFragmentToContainer(R.id.basket_list_fragment_container, errorFragment);
    }

    /**
     * Adds a passed fragment to a specified container.
     *
     * This method is synchronized as it is used from the results of otto bus calls which do not
     * run on the main application thread.
     *
     * @param container holding the container view id : R.id.*
     * @param fragment to be added.
     */
     synchronized private void addFragmentToContainer(int container, Fragment fragment) {
    	removeFragmentFromContainer(container);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(container, fragment);
        // State loss is allowed so that an add arriving after onSaveInstanceState does not throw.
        // The executePendingTransactions call below makes the new child visible to
        // findFragmentById straight away.
        ft.commitAllowingStateLoss();
        // Immediately execute this transaction
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Removes a fragment from a specified container.
     *
     * This method is synchronized as it is used from the results of otto bus calls which do not
     * run on the main application thread.
     *
     * @param container holding the container view id : R.id.*
     */
    synchronized private void removeFragmentFromContainer(int container) {
        Fragment fragment = getChildFragmentManager().findFragmentById(container);
        if (fragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(fragment);
            // State loss is allowed here as well, as in addFragmentToContainer, so a removal after
            // the instance state has been saved does not throw.
            ft.commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Adds the loading fragment to the UI/
     * @param container to position the fragment.
     * @param loadingMessage to be displayed.
     *
     * This method is synchronized as it is used from the results of otto bus calls which do not
     * run on the main application thread.
     */
     synchronized private void addLoadingFragment(int container, String loadingMessage) {
    	removeFragmentFromContainer(container);
        // The loading fragment is created once and then reused, so loadingMessage only takes
        // effect on the first call.
        if (loadingFragment == null) {
            loadingFragment = LoadingFragment.getInstance(loadingMessage);
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(container, loadingFragment);
        ft.commit();
        getChildFragmentManager().executePendingTransactions();
    }
	
	

	// ======================
	// Listeners setters
	// ======================

	public void setBasketEventsListener(BasketEventsListener listener) {
		this.basketEvents = listener;
	}

    /**
     * This method is responsible for setting the changeDateActionListener
     * and thus enable/disable the changeDate button on basket.
     * @param changeDateActionListener should be null if ChangeDate needs to be disabled
     */
    public void setChangeDateActionListener(ChangeDateActionListener changeDateActionListener) {
        this.changeDateActionListener = changeDateActionListener;
    }

    /**
     * byte is enough because the counter never goes above MAX_RETRY.
     */
    private final byte MAX_RETRY = 1;
    private byte retryCounter = 0;

    /**
     * If 'No Internet Error' occurs. Display the error fragment on the screen.
     *
     * @param errorEvent that occurred.
     */
    @Subscribe
    @Override
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        // Cart fetch and promo-code failures go to the shared handler. A failed network cart
        // update instead replaces the list with an error screen offering retry. The other two
        // error handlers below follow the same split.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetCartCompleteEvent.class)
                || Utils.checkErrorEventClassesMatch(errorEvent, ApplyPromoCodeCompleteEvent.class)) {
            handleNoInternetError(errorEvent);
        }

        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateCartFromNetworkEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayErrorFragment(R.string.mobile___android___connection___error);
                }
            });
        }
    }

    /**
     * If 'Request Timeout Error' occurs. Display the error fragment on the screen.
     *
     * @param errorEvent that occurred.
     */
    @Subscribe
    @Override
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetCartCompleteEvent.class)
                || Utils.checkErrorEventClassesMatch(errorEvent, ApplyPromoCodeCompleteEvent.class)) {
            handleTimeoutError(errorEvent);
        }

        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateCartFromNetworkEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayErrorFragment(R.string.mobile___android___connection___error);
                }
            });
        }
    }

    /**
     * If 'Unknown Error' occurs. Display the error fragment on the screen.
     * 
     * @param errorEvent that occurred.
     */
    @Subscribe
    @Override
    public void unknownError(UnknownErrorEvent errorEvent) {
        // MAX_RETRY is 1 and the shown code never resets retryCounter. So only the first unknown
        // error of this fragment's life that is not from a promo code triggers a silent re-sync.
        // Every other one goes to the error handling below.
        if (retryCounter < MAX_RETRY
                && !Utils.checkErrorEventClassesMatch(errorEvent, ApplyPromoCodeCompleteEvent.class)) {
            retryUpdateCart();
        } else {
            if (Utils.checkErrorEventClassesMatch(errorEvent, GetCartCompleteEvent.class)
                    || Utils.checkErrorEventClassesMatch(errorEvent, ApplyPromoCodeCompleteEvent.class)) {
                handleUnknownError(errorEvent);
            }

            if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateCartFromNetworkEvent.class)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayErrorFragment(R.string.mobile___android___connection___error);
                    }
                });
            }

            // A failed cart sync also gets the error screen, but only for unknown errors, once the
            // single retry has been used up.
            if (Utils.checkErrorEventClassesMatch(errorEvent, CartSyncRequestCompleteEvent.class)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayErrorFragment(R.string.mobile___android___connection___error);
                    }
                });
            }
        }
    }

    /**
     * If 'Unauthorized Error' occurs. Display the error fragment on the screen.
     *
     * @param errorEvent that occurred.
     */
    @Subscribe
    public void unauthorizedError(UnauthorizedErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetCartCompleteEvent.class)
                || Utils.checkErrorEventClassesMatch(errorEvent, ApplyPromoCodeCompleteEvent.class)) {
            handleUnauthorizedError(errorEvent);
        }

        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateCartFromNetworkEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayErrorFragment(R.string.mobile___android___connection___error);
                }
            });
        }
    }

    /**
     * The counter is checked again here, so this does nothing once the single retry is used up.
     * With MAX_RETRY = 1 it goes from 0 to 1 and stops.
     */
    private void retryUpdateCart() {
        if(retryCounter < MAX_RETRY) {
            retryCounter++;
            CartModel cartModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CartModel.class);
            cartModel.forceClientCartSync();
        }
    }
}
