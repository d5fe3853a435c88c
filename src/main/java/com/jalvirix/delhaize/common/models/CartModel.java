/*
 * Keeps the shopping basket as two carts: serverCart, the last cart accepted from the server or
 * the database, and clientCart, a copy that local edits change at once. Each edit marks the state
 * MODIFIED_ON_CLIENT, stamps a client modification time, recomputes totals and restarts a
 * two-second timer. When the timer expires it forces an UpdateCartTask that carries the client
 * cart and a timestamp shifted into the server's time base. Cart responses reach the subscriber
 * methods as bus events and go through updateBasket, which decides whether the server's or the
 * client's cart wins, saves the base times in SharedPreferences and copies serverCart back into
 * clientCart. Network work runs in nested task classes, each guarded by a CacheKey so that a
 * second call is ignored while the first is active, and failed cart fetches or syncs roll the sync
 * state back one step.
 */
package com.jalvirix.delhaize.common.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.event.AppEntersInForegroundEvent;
import com.jalvirix.delhaize.common.event.ShowLoyaltyWarningDialogEvent;
import com.jalvirix.delhaize.common.fragments.CommonNetworkErrorEventsListener;
import com.jalvirix.delhaize.common.hd.network.DeliverySlotsRequest;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.network.CartRequests;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.StoreRequests;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.api.model.cart.DeliveryAddress;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;
import com.jalvirix.delhaize.common.network.api.model.catalog.Price;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.user.Country;
import com.jalvirix.delhaize.common.network.api.model.user.Payment;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.AmendOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.ApplyPromoCodeCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.BookSlotCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncRequestCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncRequestIgnoredEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncStartingEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncStateChangedEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CheckoutOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.GetCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.PlaceOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.event.LoginPromptEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.orders.CancelOrderCompleteEvent;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;
import com.jalvirix.delhaize.common.tracking.QuickAddTrackingInfo;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.Logger;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides holding cart state, the model listens on the Otto bus for cart, order, slot and
 * foreground events, and for the shared network error events it must handle as a
 * CommonNetworkErrorEventsListener.
 */
@SuppressWarnings("unused")
public class CartModel extends Model implements CommonNetworkErrorEventsListener {

    private static final String TAG = CartModel.class.getSimpleName();

    /**
     * Preference keys for the persisted base times. The server key stores the raw server timestamp
     * and the client key stores the client clock value taken at the same sync, so the two can be
     * lined up again after a restart.
     */
    private static final String PREFERENCE_KEY_SERVER_CART_BASE_TIME = "cart_last_modified";
    private static final String PREFERENCE_KEY_CLIENT_CART_BASE_TIME = "client_cart_base_time";

    /**
     * Delay in milliseconds between the last local edit and the forced sync that launchDelayedSync
     * schedules. Each new edit restarts this delay.
     */
    private static final int TIMER_LAUNCH_SYNC = 2000;
    /**
     * Minimum gap in milliseconds that allowedToSync requires between two non-forced syncs. Forced
     * syncs ignore it.
     */
    private static final int CART_SYNC_DELAY = 20000;
    /**
     * Added to the server timestamp when it is held in memory as serverCartBaseTime, but not when
     * it is written to preferences. For example, 50,000 is held as 51,000 and stored as 50,000.
     */
    private static final int CART_SYNC_BUFFER = 1000;

    private static final String PREFERENCES_NAME = "cart_prefs";

    /**
     * How many digits should be shown using the package price format
     */
    private static final int COUNT_OF_FRACTION_DIGITS = 2;

    /**
     * Pending debounce timer, or null when none is scheduled. resetTimer cancels it and sets it
     * back to null, and rescheduleTimer replaces it.
     */
    private Timer timerSyncForAddedToBasket;
    private TimerTask timerTask;

    /**
     * These initialisers run after the Model constructor and before the body of the CartModel
     * constructor, so getContext is already usable. Each is -1 when nothing has been stored yet.
     */
    private long serverCartBaseTime = getServerCartLastModifiedTime();
    private long clientCartBaseTime = getClientCartLastModifiedTime();

    /**
     * Responses of applied promo codes, keyed by code. A later response for the same code replaces
     * the earlier one.
     */
    private final Map<String, ApplyPromoCodeCompleteEvent> appliedPromos;

    private Cart serverCart;
    private Cart clientCart;
    /**
     * Wall-clock time of the latest local edit or accepted sync, or -1 before either has happened.
     * calculateClientLastModifiedTimestamp uses it to work out the timestamp sent to the server.
     */
    private long clientCartLastModifiedTime = -1;

    /**
     * Time of the last sync that returned a non-zero server timestamp. Starting at 0 means the
     * 20-second gap check in allowedToSync passes on the first attempt.
     */
    private long lastSyncTime = 0;
    private int syncState;
    /**
     * Holds the state that setSyncState replaced, so rollbackCartState can undo exactly one
     * transition. A second rollback has no further effect.
     */
    private int previousSyncState;

    /**
     * Product and count waiting to be added. They are set by updateTempProduct and applied and
     * cleared by updateClientCartQuantitiesFromTempProduct.
     */
    private Product tempProduct;
    private int tempProductNum;
    private QuickAddTrackingInfo quickAddTrackingInfo;
    /**
     * Set to false when a slot booking starts and to the event's result after onBookSlotComplete
     * has applied the returned cart.
     */
    private boolean bookSlotSuccess;

    /**
     * Posts a SAME_AS_SERVER state event while it runs. previousSyncState takes the int default 0,
     * which is also SAME_AS_SERVER, so an early rollback keeps that state. Both carts start empty
     * until initialiseCartForStartUp replaces them with the stored cart.
     */
    public CartModel(Context context) {
        super(context);
        setSyncState(SyncState.SAME_AS_SERVER);
        appliedPromos = new HashMap<>();
        serverCart = new Cart(context);
        clientCart = new Cart(context);
    }

    /**
     * A TimerTask can be scheduled only once, so rescheduleTimer calls this for a fresh task on
     * every schedule. The task runs forceClientCartSync on the Timer's own background thread, not
     * on the main thread.
     */
    public void initTimerTask() {
        timerTask = new TimerTask() {

            @Override
            public void run() {
                forceClientCartSync();
            }
        };
    }

    public void initialiseCartForStartUp() {
        Log.d(TAG, "initialiseCartForStartUp");
        // InitialiseCartTask reads the database and may start a server update, which keeps that
        // work off the calling thread.
        new InitialiseCartTask().execute(this);
    }

    public void getUsersCart() {
        Log.d(TAG, "Get user cart");
        String cacheKey = CacheKey.GET_CART;
        // While GET_CART is marked active, repeated calls return at once instead of starting
        // another request. The key is marked before the task starts so that a call arriving in
        // between is also rejected.
        if (isRequestActive(cacheKey)) {
            return;
        }
        addActiveRequest(cacheKey);
        new GetCartTask(getContext().getApplicationContext(), this, cacheKey).executeTask((String) null, null);
    }

    /**
     * Starts the network update only when no other cart update and no store slot booking is
     * active. In that case the call returns without changing the state or posting any event. When
     * it does start, the state becomes SYNC_IN_PROGRESS, and updateBasket later checks that state
     * to decide whether to accept the returned cart.
     */
    public void updateServerCart(Cart cart, long lastModified, boolean forceUpdate, boolean updateOnDiskBeforeServerCall) {
        Log.d(TAG, "Updating user cart network request");

        // Forced and normal updates use separate keys, but isSyncRequestActive checks both, so at
        // most one of them runs at a time.
        String cacheKey = forceUpdate ? CacheKey.FORCE_UPDATE_CART : CacheKey.UPDATE_CART;
        if (!isSyncRequestActive() && !isRequestActive(CacheKey.BOOK_STORE_SLOT)) {
            addActiveRequest(cacheKey);

            // Update sync state
            setSyncState(SyncState.SYNC_IN_PROGRESS);
            new UpdateCartTask(getContext().getApplicationContext(), this, cacheKey, cart, lastModified, forceUpdate, updateOnDiskBeforeServerCall).executeTask((String) null, null);
        }
    }

    public boolean isSyncRequestActive() {
        return isRequestActive(CacheKey.UPDATE_CART) || isRequestActive(CacheKey.FORCE_UPDATE_CART);
    }

    public void applyPromotion(String promotionCode) {
        String cacheKey = CacheKey.APPLY_PROMOTION;
        if (!isRequestActive(cacheKey)) {
            addActiveRequest(cacheKey);

            // The result is delivered as an ApplyPromoCodeCompleteEvent, which onPromotionAplied
            // stores and then follows with a non-forced sync.
            new ApplyPromotionTask(getContext().getApplicationContext(), this, cacheKey, promotionCode).execute((String) null, null);
        }
    }

    public void placeOrder(String message, Payment paymentDetails) {
        if (!isRequestActive(CacheKey.PLACE_ORDER)) {
            addActiveRequest(CacheKey.PLACE_ORDER);

            new PlaceOrderTask(getContext().getApplicationContext(), this, CacheKey.PLACE_ORDER, message, paymentDetails).execute((String) null, null);
        }
    }

    public void authorize3DSPayment(String termUrl, String md, String paRes, boolean placeOrder) {
        if (!isRequestActive(CacheKey.AUTHORIZE_3DS)) {
            addActiveRequest(CacheKey.AUTHORIZE_3DS);

            // The task is built with CheckoutOrderCompleteEvent, so 3-D Secure results arrive on
            // the same event type as checkoutOrder results. No disk fallback exists for it.
            new Authorize3DSPaymentTask(getContext().getApplicationContext(), this, CacheKey.AUTHORIZE_3DS, termUrl, md, paRes, placeOrder)
                    .execute((String) null, null);
        }
    }

    public void checkoutOrder(boolean smsAlert, boolean sendInvoice) {
        if (!isRequestActive(CacheKey.CHECKOUT_ORDER)) {
            addActiveRequest(CacheKey.CHECKOUT_ORDER);

            new CheckoutOrderTask(getContext().getApplicationContext(), this, CacheKey.CHECKOUT_ORDER, smsAlert, sendInvoice)
                    .execute((String) null, null);
        }
    }

    public Cart getServerCart() {
        return serverCart;
    }

    public Cart getClientCart() {
        return clientCart;
    }

    /**
     * Returns the quantity of the first client cart entry whose product code matches, or 0 when
     * the cart is null or nothing matches. It reads clientCart, so unsynced edits are included.
     */
    public int getTotalProductsFromBasket(Product product) {
        int total = 0;
        Cart cart = getClientCart();
        if (cart != null) {
            for (CartEntry entry : cart.getEntries()) {
                if (entry.getProduct().getCode().equals(product.getCode())) {
                    total = entry.getQuantity();
                    break;
                }
            }
        }
        return total;
    }

    public long getCartLastModifiedTime() {
        return clientCartLastModifiedTime;
    }

    /**
     * Counts the entries plus each unavailable or partially stocked entry whose product code is
     * not already among the entries. For example, entries A and B with unavailable B and C give 3.
     * The entries array is used without a null check, so the cart must always hold a non-null
     * array.
     */
    public int getCartTotalUniqueItems(Cart cart) {
        int totalUniqueItems = 0;
        if (null != cart) {
            CartEntry[] entries = cart.getEntries();
            CartEntry[] unavailableEntries = cart.getUnavailableAndPartiallyInStockEntries();
            totalUniqueItems = entries.length;

            if (unavailableEntries != null) {
                for (CartEntry newEntry : unavailableEntries) {
                    boolean entryInBoth = false;

                    for (CartEntry existingEntry : entries) {
                        if (existingEntry.getProduct().getCode().equals(newEntry.getProduct().getCode())) {
                            entryInBoth = true;
                        }
                    }

                    if (!entryInBoth) {
                        totalUniqueItems++;
                    } else {
                        Log.d(TAG, "Didn't increment total number as " + newEntry.getProduct().getName() + " is in both.");
                    }
                }
            }
        }
        return totalUniqueItems;
    }

    public CartPrice getCartTotalPrice() {
        return clientCart != null ? clientCart.getTotalPrice() : null;
    }

    /**
     * Adds up quantities instead of counting entries. For example, 2 of A and 3 of B give 5. A
     * null cart or a null entries array gives 0.
     */
    public int getTotalItemsBasedOffQuantity(Cart cart) {
        int totalItems = 0;
        if (cart != null && cart.getEntries() != null) {
            for (CartEntry entry : cart.getEntries()) {
                totalItems += entry.getQuantity();
            }
        }


        return totalItems;
    }

    public void setBasketTotalPrice(boolean useTempCart) {
        setBasketTotalPrice(useTempCart, false);
    }

    /**
     * Works out the prices locally instead of trusting the cart's own totals. The subtotal is the
     * sum of unit price times quantity over non-null entries with a price, and the total is the
     * subtotal plus the delivery cost, which is only added when the cart has at least one entry.
     * For example, 2 × 1.25 plus 1 × 3.10 gives 5.60, and a 4.95 delivery cost makes 10.55. The
     * update event is posted even when the chosen cart is null.
     */
    public void setBasketTotalPrice(boolean useTempCart, boolean noTracking) {
        Cart cart;
        if (useTempCart) {
            cart = clientCart;
        } else {
            cart = serverCart;
        }

        if (cart != null) {
            float delivery = 0f;
            BigDecimal subTotalPrice = new BigDecimal(0);

            if (cart.getEntries() != null) {
                for (CartEntry entry : cart.getEntries()) {
                    if (entry != null) {
                        Price price = entry.getProduct().getPrice();

                        if (price != null) {
                            // BigDecimal keeps the running sum exact across many entries. The
                            // result is turned back into a float only when it is written into the
                            // CartPrice.
                            BigDecimal priceValue = new BigDecimal(price.getValue());
                            BigDecimal quantity = new BigDecimal(entry.getQuantity());

                            subTotalPrice = subTotalPrice.add(priceValue.multiply(quantity));
                        }
                    }
                }

                if (cart.getEntries().length > 0) {
                    CartPrice deliveryCost = cart.getDeliveryCost();
                    if (deliveryCost != null) {
                        delivery += deliveryCost.getValue();
                    }
                }
            }

            float newTotalPriceValue = subTotalPrice.add(new BigDecimal(delivery)).floatValue();

            // The existing CartPrice objects are changed in place and set again. The third one,
            // the subtotal including fees, shares the same object as the subtotal.
            CartPrice newTotalPrice = setTotalCartPrice(cart, cart.getTotalPrice(), newTotalPriceValue);
            CartPrice newSubTotalPrice = setTotalCartPrice(cart, cart.getSubTotal(), subTotalPrice.floatValue());

            cart.setTotalPrice(newTotalPrice);
            cart.setSubTotalPrice(newSubTotalPrice);

            // Sub total including extra fees gets the same value as the sub total
            cart.setSubTotalPriceInclFees(newSubTotalPrice);
        }

        // Update basket panel
        UpdateCartCompleteEvent updateCartCompleteEvent = new UpdateCartCompleteEvent(cart);
        // noTracking travels as the event's from-list flag, so listeners can tell list-driven
        // changes apart.
        updateCartCompleteEvent.setFromList(noTracking);
        BusProvider.getInstance().post(updateCartCompleteEvent);
    }

    /**
     * Writes newTotal into priceToUpdate and rebuilds its text with '.' as the decimal separator,
     * ',' as the grouping separator and exactly two decimals, so 1234.5 becomes "1,234.50"
     * whatever the device locale is. A missing price type or currency code is filled from the
     * defaults. If the price has no formatted text yet, the text is built from the default
     * currency symbol and "0.00". A null price is replaced by a new zero price built from the
     * defaults.
     */
    private CartPrice setTotalCartPrice(Cart cart, CartPrice priceToUpdate, float newTotal) {
        DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        decimalSymbols.setDecimalSeparator('.');
        decimalSymbols.setGroupingSeparator(',');

        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(decimalSymbols);
        format.setMaximumFractionDigits(COUNT_OF_FRACTION_DIGITS);
        format.setMinimumFractionDigits(COUNT_OF_FRACTION_DIGITS);

        Context context = getContext();

        String defaultPriceType = "BUY";
        String defaultValue = "0.00";
        String defaultCurrencyType = context.getString(R.string.default_iso_code);
        String defaultCurrency = context.getString(R.string.default_currency_symbol);

        if (priceToUpdate != null) {
            // Values required for formatting
            if (priceToUpdate.getPriceType() == null) {
                priceToUpdate.setPriceType(defaultPriceType);
            }

            if (priceToUpdate.getCurrencyIso() == null) {
                priceToUpdate.setCurrencyIso(defaultCurrencyType);
            }

            priceToUpdate.setValue(newTotal);

            String formattedValue;
            if (priceToUpdate.getFormattedValue() == null) {
                formattedValue = context.getString(R.string.price_format, defaultCurrency, defaultValue);
            } else {
                formattedValue = context.getString(R.string.price_format, format.format(newTotal), priceToUpdate.getCurrencySymbol());
            }

            priceToUpdate.setValue(newTotal);
            priceToUpdate.setFormattedValue(formattedValue);
        } else {
            String formattedValue = defaultCurrency + defaultValue;
            priceToUpdate = new CartPrice(defaultCurrencyType, Float.parseFloat(defaultValue), defaultPriceType, formattedValue, defaultCurrency, "0", "00", "");
        }

        return priceToUpdate;
    }

    /**
     * Restores the state from before the last setSyncState call without recording a new previous
     * state. Listeners are told through the same state event.
     */
    public void rollbackCartState() {
        syncState = previousSyncState;
        BusProvider.getInstance().post(new CartSyncStateChangedEvent(syncState));
    }

    @SuppressWarnings("SameParameterValue")
    private void setSyncState(int state) {
        previousSyncState = syncState;
        syncState = state;

        BusProvider.getInstance().post(new CartSyncStateChangedEvent(syncState));
    }

    // Removes entry from temporary (client) shopping cart.
    public void removeItemFromTempCart(CartEntry entry) {
        String productCode = entry.getProduct().getCode();

        removeItemFromTempCart(productCode);
    }

    /**
     * Rebuilds the entries into an array one element shorter, skipping null entries and any entry
     * whose code matches. For example, [A, B, C] without B gives [A, C]. The bounds check stops
     * the copy from overflowing when the code is absent, and that array is then thrown away. Only
     * a found code marks the cart modified, stamps the edit time and recomputes and posts totals.
     * No sync is scheduled here. updateClientCartQuantities does that after calling this method.
     */
    public void removeItemFromTempCart(String productCode) {
        Log.d(TAG, "removeItemFromCart(" + productCode + ")");

        //noinspection SynchronizeOnNonFinalField
        synchronized (clientCart)
        {
            CartEntry[] entries = clientCart.getEntries();
            int numEntries = entries.length;
            String removalCode = productCode;
            boolean productCodeFound = false;
            CartEntry[] newEntries;

            if (numEntries > 0) {
                newEntries = new CartEntry[numEntries - 1];
                int pos = 0;

                for (int i = 0; i < numEntries; i++) {
                    if (entries[i] != null) {
                        String code = entries[i].getProduct().getCode();
                        if (!code.equals(removalCode)) {
                            if (newEntries.length > 0 && pos < newEntries.length) {
                                newEntries[pos] = entries[i];
                                pos++;
                            }
                        } else {
                            productCodeFound = true;
                        }
                    }
                }
            } else {
                newEntries = new CartEntry[0];
            }

            if (productCodeFound) {
                Log.d(TAG, "Item removed from cart " + productCode);

                // Update cart
                setSyncState(SyncState.MODIFIED_ON_CLIENT);
                updateClientCartLastModifiedTime();
                clientCart.setEntries(newEntries);
                setBasketTotalPrice(true);
            } else {
                Log.d(TAG, "Item not found in cart so cannot remove " + productCode);
            }
        }
    }

    /**
     * Remove unavailable product from cart.
     *
     * @param entry
     */

    public void removeUnavailableItemFromTempCart(CartEntry entry) {
        String productCode = entry.getProduct().getCode();
        removeUnavailableItemFromTempCart(productCode);
    }

    /**
     * Remove unavailable product from cart.
     *
     * @param productCode
     */
    public void removeUnavailableItemFromTempCart(String productCode) {
        //noinspection SynchronizeOnNonFinalField
        synchronized (clientCart) {
            new RemoveUnavailableItemFromCartTask(getContext(), clientCart, this, productCode).execute();
        }
    }

    /**
     * Add unavailable item in cart without synching
     *
     * @param productCode
     */

    public void addPartiallyUnavailableItemInCart(String productCode) {
        //noinspection SynchronizeOnNonFinalField
        synchronized (clientCart) {
            new AddPartiallyUnavailableItemInCartTask(getContext(), clientCart, this, productCode).execute();
        }
    }

    /**
     * Remove all unavailable items
     */
    public void removeAllUnavailableItemsFromCart() {
        //noinspection SynchronizeOnNonFinalField
        synchronized (clientCart) {
            new RemoveAllUnavailableItemsTask(getContext(), this).execute();
        }
    }

    /**
     * Refresh temporary basket from server cart
     */
    public void resetTempCart() {
        // Throws away every unsynced client edit without touching the sync state or the
        // timestamps. The state may therefore still read MODIFIED_ON_CLIENT afterwards.
        clientCart = new Cart(serverCart);
    }

    /**
     * Updates the client (temp) cart with either a new product or the product with the specified quantity
     *
     * @param product
     * @param quantity
     */
    public void updateClientCartQuantities(Product product, int quantity) {
        updateClientCartQuantities(product, quantity, false);
    }

    /**
     * @param product
     * @param quantity
     * @param noTracking passed on as the "from list" flag of the posted update event
     */
    public void updateClientCartQuantities(Product product, int quantity, boolean noTracking) {
        String productCode = product.getCode();

        if (clientCart != null) {
            //noinspection SynchronizeOnNonFinalField
            synchronized (clientCart) {
                for (CartEntry tempEntry : clientCart.getEntries()) {
                    if (productCode.equals(tempEntry.getProduct().getCode())) {
                        // Add to temporary cart if the quantity is greater than 0. Otherwise remove item from cart
                        if (quantity > 0) {
                            tempEntry.setQuantity(quantity > BaseDelhaizeApplication.MAX_ITEMS_PRODUCT ? BaseDelhaizeApplication.MAX_ITEMS_PRODUCT : quantity);
                            setSyncState(SyncState.MODIFIED_ON_CLIENT);
                            updateClientCartLastModifiedTime();

                            //Update panel
                            setBasketTotalPrice(true, noTracking);
                        } else {
                            // removeItemFromTempCart replaces the entries array that the loop is
                            // iterating, which holds because the method returns right after.
                            // Taking the same lock again inside it is allowed, because Java
                            // monitors are re-entrant.
                            removeItemFromTempCart(tempEntry);
                        }

                        launchDelayedSync();

                        return;
                    }
                }
            }
        } else {
            clientCart = new Cart(getContext());
        }

        ProductDetails productDetails = new ProductDetails(product);

        // Add new product to cart with the specified quantity
        Price price = product.getPrice();
        CartPrice totalCartPrice;

        Context context = getContext();
        String defaultCurrency = context.getString(R.string.default_currency_symbol);

        // The entry price copies the product's price fields but always uses the app's default
        // currency symbol. A product without a price gets a zero euro price.
        if (price != null) {
            totalCartPrice = new CartPrice(price.getCurrencyIso(), price.getValue(),
                    price.getPriceType(), price.getFormattedValue(),
                    defaultCurrency, "0", "00", price.getApproximatePriceSymbol());
        } else {
            totalCartPrice = new CartPrice("EUR", 0, "BUY", "\u20ac0.00",
                    defaultCurrency, "0", "00", "");
        }

        // Entry numbers are given as the current entry count plus one. The server is expected to
        // renumber them when it returns its own cart.
        CartEntry newEntry = new CartEntry(clientCart.getEntries().length + 1, quantity, totalCartPrice, null, quantity, false, false, productDetails);
        //noinspection SynchronizeOnNonFinalField
        synchronized (clientCart) {
            // Add to temporary cart
            if (quantity > 0) {
                Log.d(TAG, "Adding new product to temp cart " + productCode + " and has quantity of " + quantity);

                if (product.isAvailableProduct()) {
                    clientCart.addCartEntry(newEntry);
                }

                // Update cart
                setSyncState(SyncState.MODIFIED_ON_CLIENT);
                updateClientCartLastModifiedTime();
                //Update panel
                setBasketTotalPrice(true, noTracking);

                launchDelayedSync();
            }
        }
    }

    /**
     * Works as a debounce: each call cancels any pending timer and starts a new two-second one.
     * For example, edits at 0 s and 1.5 s lead to a single forced sync at about 3.5 s. The
     * starting event lets the basket panel show a syncing message at once.
     */
    public void launchDelayedSync() {
        // Update panel with basket 'syncing' message
        BusProvider.getInstance().post(new CartSyncStartingEvent());
        if (timerSyncForAddedToBasket != null) {
            resetTimer();
        }

        rescheduleTimer();
    }

    /**
     * Both the timer and the task must be non-null, so callers check the timer first. Cancelling
     * the Timer also ends its background thread.
     */
    public void resetTimer() {
        timerSyncForAddedToBasket.cancel();
        timerTask.cancel();
        timerTask = null;
        timerSyncForAddedToBasket = null;
    }

    // Schedule a forced sync after 2 seconds
    private void rescheduleTimer() {
        // Every schedule creates a new Timer and therefore a new background thread. resetTimer is
        // what ends the previous one.
        timerSyncForAddedToBasket = new Timer();
        initTimerTask();
        timerSyncForAddedToBasket.schedule(timerTask, TIMER_LAUNCH_SYNC);
    }

    /**
     * Does nothing when there is no network connection. A login prompt for a logged-out user takes
     * priority over the loyalty warning, so at most one of the two events is posted.
     */
    public void handlePromptDialogs() {
        BaseDelhaizeApplication baseDelhaizeApplication = (BaseDelhaizeApplication) getContext().getApplicationContext();
        UserModel userModel = (UserModel) baseDelhaizeApplication.getModel(UserModel.class);

        if (NetworkRequest.hasNetworkConnection(getContext())) {
            if (!userModel.isLoggedIn() && baseDelhaizeApplication.canShowLoginPromptDialog()) {
                BusProvider.getInstance().post(new LoginPromptEvent());
            } else if (DelhaizeModule.showLoyaltyWarningDialog(getContext())) {
                BusProvider.getInstance().post(new ShowLoyaltyWarningDialogEvent());
            }
        }
    }

    /**
     * Sends the live client cart and its timestamp, shifted into the server's time base, to the
     * store booking request. While BOOK_STORE_SLOT is active, updateServerCart refuses to start
     * syncs. The result arrives as a BookSlotCompleteEvent, which onBookSlotComplete applies as a
     * forced update.
     */
    public void bookStoreSlot(String storeCode, String slot, String storeName) {
        if (!isRequestActive(CacheKey.BOOK_STORE_SLOT)) {
            addActiveRequest(CacheKey.BOOK_STORE_SLOT);
            bookSlotSuccess = false;

            long clientLastModified = calculateClientLastModifiedTimestamp();

            new BookStoreSlotTask(getContext().getApplicationContext(), this, CacheKey.BOOK_STORE_SLOT, storeCode, slot, clientCart,
                    clientLastModified, storeName).execute((String) null, null);
        }
    }

    /**
     * Works like bookStoreSlot with a postcode and address id, but its key is not among those that
     * updateServerCart checks, so cart syncs can still start while it runs.
     */
    public void bookAddressSlot(String postcode, String slot, String addressId) {
        if (!isRequestActive(CacheKey.BOOK_ADDRESS_SLOT)) {
            addActiveRequest(CacheKey.BOOK_ADDRESS_SLOT);
            bookSlotSuccess = false;

            long clientLastModified = calculateClientLastModifiedTimestamp();
            new BookAddressSlotTask(getContext().getApplicationContext(), this, CacheKey.BOOK_ADDRESS_SLOT, postcode, slot, clientCart,
                    addressId, clientLastModified).execute((String) null, null);
        }
    }

    /**
     * The debounce timer calls this. Forcing skips the time, state and change checks in
     * allowedToSync, but not the check for a sync that is already running.
     */
    public void forceClientCartSync() {
        Log.d(TAG, "forceClientCartSync()");
        syncCart(true);
    }

    public void syncCart() {
        syncCart(false);
    }

    /*
     * If the force sync is used then it will always sync the client cart with the server
     * else the sync will only occur up to time and pre-conditions allow
     */
    private boolean syncCart(boolean forceClientSync) {
        boolean success = true;
        if (!isSyncRequestActive() && (forceClientSync || allowedToSync())) {
            if (!forceClientSync) {
                Log.d(TAG, "Sync allowed: It has been long enough since the last sync and the syncState is MODIFIED_ON_CLIENT.");
            } else {
                //Sync with the server request whether the user has made changes or not
                Log.d(TAG, "Sync allowed: Forced sync.");
            }

            long clientLastModified = calculateClientLastModifiedTimestamp();
            updateServerCart(clientCart, clientLastModified, forceClientSync, true);
        } else {
            if (isSyncRequestActive()) {
                Log.d(TAG, "Sync prevented: there is a sync request already in progress.");
            }

            //Prevent anything listening from assuming that an update has started
            BusProvider.getInstance().post(new CartSyncRequestIgnoredEvent());
            success = false;
        }
        return success;
    }


    /**
     * Allows a non-forced sync only when the state is MODIFIED_ON_CLIENT, at least 20,000 ms have
     * passed since lastSyncTime and the client cart does not equal the server cart. For example, a
     * sync 12,000 ms ago leaves 8,000 ms to wait. When the carts are equal, the state is reset to
     * SAME_AS_SERVER as a side effect. A null server cart is always allowed.
     */
    public boolean allowedToSync() {
        boolean allowedToSync = true;

        // Check if sync is allowed
        long syncTime = System.currentTimeMillis() - lastSyncTime;
        if (syncTime < CART_SYNC_DELAY || syncState != SyncState.MODIFIED_ON_CLIENT) {
            if (syncState != SyncState.MODIFIED_ON_CLIENT) {
                Log.d(TAG, "Sync prevented: syncState is not MODIFIED_ON_CLIENT");
            } else {
                Log.d(TAG, "Sync prevented: not enough time since last sync - have to wait another " + (CART_SYNC_DELAY - syncTime) + "ms");
            }

            allowedToSync = false;
        } else {
            // Make sure there has been a change since the last sync
            if (serverCart != null) {
                boolean cartNotChanged = serverCart.equals(clientCart);
                if (cartNotChanged) {
                    Log.d(TAG, "Sync prevented: Cart has not changed since last sync so resetting sync state to SAME_AS_SERVER.");
                    setSyncState(SyncState.SAME_AS_SERVER);
                }

                allowedToSync = !cartNotChanged;
            } else if (serverCart == null && clientCart == null) {
                // Nothing to sync
            }
        }

        return allowedToSync;
    }

    /**
     * After a reset, when the base is -1 or 0, the first edit takes the server base as the client
     * base. Otherwise the base set at the last sync is kept, so the distance from it measures how
     * long ago the edit was made.
     */
    private void updateClientCartLastModifiedTime() {
        if (clientCartBaseTime <= 0) {
            clientCartBaseTime = serverCartBaseTime;
        }
        clientCartLastModifiedTime = System.currentTimeMillis();
    }

    /**
     * Updates the in-memory value and the stored one together. apply writes to disk
     * asynchronously.
     */
    private synchronized void updateClientCartBaseTime(long lastModified) {
        clientCartBaseTime = lastModified;

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(PREFERENCE_KEY_CLIENT_CART_BASE_TIME, lastModified);
        editor.apply();
    }

    /**
     * -1 is kept as a marker meaning no server time. Any other value gets CART_SYNC_BUFFER in
     * memory only, while the raw value is what gets stored. After a restart the field initialiser
     * therefore reads the unbuffered value.
     */
    private synchronized void updateServerCartLastModifiedTime(long lastModified) {
        if (lastModified == -1) {
            serverCartBaseTime = lastModified;
        } else {
            serverCartBaseTime = lastModified + CART_SYNC_BUFFER;
        }

        // Update preferences
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(PREFERENCE_KEY_SERVER_CART_BASE_TIME, lastModified);
        editor.apply();
    }

    public synchronized long getServerCartLastModifiedTime() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(PREFERENCE_KEY_SERVER_CART_BASE_TIME, -1);
    }

    public synchronized long getClientCartLastModifiedTime() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(PREFERENCE_KEY_CLIENT_CART_BASE_TIME, -1);
    }

    /**
     * Runs on the InitialiseCartTask thread. The database cart becomes the server cart, or an
     * empty cart if none is stored. Its totals are recomputed and posted, and the client cart
     * starts as a copy of it. The retrieved event is then posted again so that bus subscribers
     * receive the stored cart.
     */
    private void initialiseCarts() {
        DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(DatabaseModel.class);
        GetCartCompleteEvent cartRetrievedEvent = databaseModel.getCart();

        // Get cart from database
        if (cartRetrievedEvent != null) {
            serverCart = cartRetrievedEvent.getCart();
        }

        if (serverCart == null) {
            serverCart = new Cart(getContext());
        }
        setBasketTotalPrice(false);

        clientCart = new Cart(serverCart);
        initialiseStoreData(clientCart);

        if (cartRetrievedEvent != null) {
            BusProvider.getInstance().post(cartRetrievedEvent);
        }
    }

    /**
     * Only a CLICK_AND_COLLECT cart with a grocery slot copies the slot's collection point code
     * and name into StoreModel as the selected pick-up store. Other dispatch types are only
     * logged.
     */
    private void initialiseStoreData(Cart cart) {
        GrocerySlot slot = cart.getGrocerySlot();
        if (slot != null) {
            Log.d(TAG, "Initialise Store Data... grocery slot is ****NOT**** null");

            String storeCode = slot.getCollectionPointCode();
            String storeName = slot.getCollectionPointName();
            String slotTime = slot.getSlotTimeRangeFmt();
            Log.d(TAG, "Initialise Store Data... " + storeCode + " | " + storeName + " | " + slotTime);

            StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(StoreModel.class);

            if ("CLICK_AND_COLLECT".equals(cart.getDispatchType())) {
                storeModel.setSelectedPickUpStoreId(storeCode);
                storeModel.setSelectedPickUpStoreName(storeName);
            }
        } else {
            Log.d(TAG, "Initialise Store Data... grocery slot is null");
        }
    }

    /**
     * Clears every timestamp in memory and in preferences, replaces both carts with empty ones,
     * deletes the stored cart on a background thread and posts the empty client cart.
     * onOrderPlaced calls it once an order goes through.
     */
    public void resetCart() {
        clientCartLastModifiedTime = -1;
        lastSyncTime = 0;

        // Reset the stored client and server cart base times
        updateClientCartBaseTime(-1);
        updateServerCartLastModifiedTime(-1);

        // Clear temp product
        clearTempProduct();

        serverCart = new Cart(getContext());
        clientCart = new Cart(getContext());

        setSyncState(SyncState.SAME_AS_SERVER);

        //Reset database
        new DeleteCartTask().execute(getContext());

        // clear booked slot status
        bookSlotSuccess = false;

        BusProvider.getInstance().post(new UpdateCartCompleteEvent(clientCart));
    }

    public void amendOrder(Context context, String orderCode) {
        Log.d(TAG, "Starting amend order");

        if (!isRequestActive(CacheKey.AMEND_ORDER)) {
            addActiveRequest(CacheKey.AMEND_ORDER);
            // The state becomes SYNC_IN_PROGRESS so that updateBasket can judge the amended cart.
            // That cart arrives through onAmendOrderComplete as a non-forced update.
            setSyncState(SyncState.SYNC_IN_PROGRESS);
            new AmendOrderTask(getContext().getApplicationContext(), this, CacheKey.AMEND_ORDER, orderCode)
                    .executeTask((String) null, null);
        }
    }

    public void updateClientCartQuantitiesFromTempProduct() {
        updateClientCartQuantitiesFromTempProduct(false);
    }

    /**
     * Applies the pending product through updateClientCartQuantities, so the cap, removal and
     * delayed sync rules all hold, then tracks it and clears it. It does nothing when no product
     * is pending.
     */
    public void updateClientCartQuantitiesFromTempProduct(boolean noTracking) {
        if (tempProduct != null) {
            updateClientCartQuantities(tempProduct, tempProductNum, noTracking);
            trackAddToCart(tempProduct, noTracking);
            tempProduct = null;
            tempProductNum = 0;

        }
    }

    /**
     * Quick-add tracking takes priority. Otherwise the standard event is sent only when the server
     * cart is not empty, is not an amend order and tracking is allowed. Both report a quantity of
     * 1, whatever count was added.
     */
    private void trackAddToCart(Product product, boolean noTracking) {
        if (quickAddTrackingInfo != null) {
            TrackingHelper.trackAddingProductToBasketFromQuickAdd(getContext(),
                    1,
                    product,
                    quickAddTrackingInfo);
        } else if (!serverCart.isEmpty() && !serverCart.isAmendOrder() && !noTracking && product != null) {
            TrackingHelper.trackLinkAddToCart(getContext(), false, product, 1);
        }
    }

    /**
     * Leaves quickAddTrackingInfo unchanged. Only updateTempProduct replaces it.
     */
    public void clearTempProduct() {
        if (tempProduct != null) {
            tempProduct = null;
            tempProductNum = 0;
        }
    }

    /**
     * Stores the product without touching either cart. Nothing reaches the basket until
     * updateClientCartQuantitiesFromTempProduct runs.
     */
    public void updateTempProduct(Product product, int numProducts, QuickAddTrackingInfo quickAddTrackingInfo) {
        tempProduct = product;
        tempProductNum = numProducts;
        this.quickAddTrackingInfo = quickAddTrackingInfo;
    }

    /**
     * Every cart response goes through here, and a null cart is ignored. A forced response that
     * arrives after further local edits (the state is MODIFIED_ON_CLIENT again) is dropped and
     * another forced sync is scheduled. Otherwise the response is accepted or rejected, the
     * timestamps are saved, clientCart is rebuilt from serverCart, totals are posted, the delivery
     * address is cached when home delivery is offered, and an UpdateCartFromNetworkEvent is
     * posted.
     */
    private void updateBasket(boolean isForcedUpdate, Cart cart) {
        if (cart != null) {
            // Client cart changed during a forced update: schedule another sync
            if (isForcedUpdate && syncState == SyncState.MODIFIED_ON_CLIENT) {
                if (timerSyncForAddedToBasket != null) {
                    resetTimer();
                }
                rescheduleTimer();
            }
            // Server cart is still returned
            else {

                long serverTimeStamp = DateUtils.toDateMillis(getContext(), cart.getLastModifiedTimestamp());

                // Take server cart
                if ((serverTimeStamp >= clientCartLastModifiedTime && syncState == SyncState.SYNC_IN_PROGRESS) || isForcedUpdate) {
                    // Update server cart
                    Log.i(TAG, "Sync success: Taking the retrieved cart.");
                    serverCart = new Cart(cart);

                    // Update database
                    DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) getContext()).getModel(DatabaseModel.class);
                    databaseModel.updateCart(cart);

                    // Reset sync state
                    setSyncState(SyncState.SAME_AS_SERVER);

                }
                // Keep client cart
                else {
                    if (syncState != SyncState.SYNC_IN_PROGRESS) {
                        Log.e(TAG, "Sync fail: Keeping old cart because the syncState was not SYNC_IN_PROGRESS");
                    }

                    // Server cart is out of date
                    if (serverTimeStamp < clientCartLastModifiedTime) {
                        Log.e(TAG, "Sync fail: Keeping old cart because the server timestamp was not greater than or equal to the client last modified time.");
                    }

                    // Overwrite server cart with client cart
                    serverCart = new Cart(clientCart);

                    setSyncState(SyncState.MODIFIED_ON_CLIENT);
                }

                // A zero server stamp leaves lastSyncTime and the client edit time unchanged.
                // Otherwise both become now, so the client delta is reset to zero at this sync.
                if (serverTimeStamp != 0) {
                    lastSyncTime = System.currentTimeMillis();
                    clientCartLastModifiedTime = System.currentTimeMillis();
                    serverCartBaseTime = serverTimeStamp;
                }

                // This overwrites the raw stamp just set with the stamp plus CART_SYNC_BUFFER. For
                // example, 50,000 ends up as 51,000 in memory, and a zero stamp gives 1,000.
                updateServerCartLastModifiedTime(serverTimeStamp);
                updateClientCartBaseTime(clientCartLastModifiedTime);

                // Sync client cart with server cart
                clientCart = new Cart(serverCart);
                initialiseStoreData(serverCart);

                //Update panel
                setBasketTotalPrice(false);

                if (DelhaizeModule.hasHomeDelivery(getContext())) {
                    DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) getContext()).getModel(DatabaseModel.class);

                    if (null != cart.getDeliveryAddress()) {
                        DeliveryAddress deliveryAddress = cart.getDeliveryAddress();

                        Country country;
                        if (deliveryAddress.getCountry() != null) {
                            country = new Country(deliveryAddress.getCountry().getIsoCode(), deliveryAddress.getCountry().getName());
                        } else {
                            country = new Country();
                        }

                        // The cached address is built from the cart's delivery address, and one of
                        // its boolean flags is always passed as true.
                        AddressBookItem addressBookItem = new AddressBookItem(deliveryAddress.getAddressUid(), deliveryAddress.getUserID(),
                                deliveryAddress.getTitle(), deliveryAddress.getTitleCode(), deliveryAddress.getFirstName(),
                                deliveryAddress.getLastName(), deliveryAddress.getLine1(), deliveryAddress.getLine2(),
                                deliveryAddress.getTown(), deliveryAddress.getPostalCode(), country, deliveryAddress.getAddressNickName(),
                                deliveryAddress.getFormattedAddress(), deliveryAddress.getHouseNumberName(), deliveryAddress.getCountryName(),
                                deliveryAddress.isDefaultBilling(), deliveryAddress.isDefaultShipping(), deliveryAddress.getBox(),
                                deliveryAddress.isApplicableForHomeDelivery(), true, deliveryAddress.getCode(), deliveryAddress.getStreetName(),
                                deliveryAddress.isLift(), deliveryAddress.getFloor(), deliveryAddress.isSpecialAction(),
                                deliveryAddress.getDeliveryInstructions(), deliveryAddress.getMinimumOrderAmount(),
                                deliveryAddress.getCompanyName(), deliveryAddress.getAddressType(), null);

                        databaseModel.addAddressBookItems(new AddressBookItem[]{addressBookItem});
                    }
                }

                BusProvider.getInstance().post(new UpdateCartFromNetworkEvent(null, clientCart, isForcedUpdate));
            }
        }
    }

    /**
     * Moves the client edit time into the server's clock as server base plus the time since the
     * client base. For example, with a client base of 100,000, an edit at 103,500 and a server
     * base of 51,000, the result is 54,500. With no edit since the last sync, the delta is 0 and
     * the server base is returned.
     */
    private long calculateClientLastModifiedTimestamp() {
        long clientDelta = this.clientCartLastModifiedTime - this.clientCartBaseTime;
        long clientLastModified = this.serverCartBaseTime + clientDelta;

        return clientLastModified;
    }

    /**
     * The response is stored before the sync so that getApplyPromoCodeResponse can return it. The
     * sync is not forced, so it only goes ahead if allowedToSync permits.
     */
    @Subscribe
    public void onPromotionAplied(ApplyPromoCodeCompleteEvent applyPromoCodeCompleteEvent) {
        appliedPromos.put(applyPromoCodeCompleteEvent.getPromoCode(), applyPromoCodeCompleteEvent);
        syncCart();
    }

    /**
     * Returns null for a code that has no stored response.
     */
    public ApplyPromoCodeCompleteEvent getApplyPromoCodeResponse(String appliedPromoCode) {
        return appliedPromos.get(appliedPromoCode);
    }

    @Subscribe
    public void onCartSyncFinished(CartSyncRequestCompleteEvent requestCompleteEvent) {
        updateBasket(requestCompleteEvent.isForcedUpdate(), requestCompleteEvent.getCart());
    }

    @Subscribe
    public void cartRetrieved(GetCartCompleteEvent cartCompleteEvent) {
        updateBasket(false, cartCompleteEvent.getCart());
    }

    @Subscribe
    public void onOrderPlaced(PlaceOrderCompleteEvent orderCompleteEvent) {
        resetCart();
    }

    /**
     * A cancelled order forces a sync, so the server's cart replaces the local one whatever state
     * it is in.
     */
    @Subscribe
    public void onOrderCancelled(CancelOrderCompleteEvent orderCompleteEvent) {
        syncCart(true);
    }

    @Subscribe
    public void onAmendOrderComplete(AmendOrderCompleteEvent amendOrderEvent) {
        updateBasket(false, amendOrderEvent.getCart());
    }

    /**
     * Booking results are treated as forced updates, so the returned cart always replaces the
     * local one unless the client changed after the sync started. The success flag is recorded
     * only after the cart has been applied.
     */
    @Subscribe
    public void onBookSlotComplete(BookSlotCompleteEvent bookSlotCompleteEvent) {
        updateBasket(true, bookSlotCompleteEvent.getCart());
        bookSlotSuccess = bookSlotCompleteEvent.isBookSlotSuccess();
    }

    @Subscribe
    public void onAppEntersInForeground(AppEntersInForegroundEvent event) {
        Logger.LOGD(TAG, "Sync cart with AppEntersInForegroundEvent");

        // Syncs the CartModel instance held by the application's model registry, using the
        // non-forced rules.
        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);

        cartModel.syncCart();
    }

    /**
     * As an Otto producer, this gives every newly registered subscriber of
     * CartSyncStateChangedEvent the current state straight away.
     */
    @Produce
    public CartSyncStateChangedEvent getCartSyncStateEvent() {
        return new CartSyncStateChangedEvent(syncState);
    }

    @Override
    public void setApiModelData(String cacheKey, Object apiModel) {
        // Not used
    }

    @Override
    @Subscribe
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        // Only failures of cart fetches or sync updates undo the state, which returns
        // SYNC_IN_PROGRESS to what it was before. The three error handlers apply the same rule.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetCartCompleteEvent.class) || Utils.checkErrorEventClassesMatch(errorEvent, CartSyncRequestCompleteEvent.class)) {
            rollbackCartState();
        }
    }

    @Override
    @Subscribe
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetCartCompleteEvent.class) || Utils.checkErrorEventClassesMatch(errorEvent, CartSyncRequestCompleteEvent.class)) {
            rollbackCartState();
        }
    }

    @Override
    @Subscribe
    public void unknownError(UnknownErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetCartCompleteEvent.class) || Utils.checkErrorEventClassesMatch(errorEvent, CartSyncRequestCompleteEvent.class)) {
            rollbackCartState();
        }
    }

    /**
     * Each key marks one kind of request as active, so that a duplicate call is ignored while the
     * request runs. The key is also passed to the task and its request.
     */
    public static class CacheKey {
        public static final String GET_CART = "get_cart";
        public static final String REMOVE_FROM_CART = "remove_from_cart";
        public static final String UPDATE_QUANTITY = "update_quantity";
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String UPDATE_CART = "update_cart";
        public static final String FORCE_UPDATE_CART = "force_update_cart";
        public static final String APPLY_PROMOTION = "apply_promotion";
        public static final String PLACE_ORDER = "place_order";
        public static final String AUTHORIZE_3DS = "authorize_3ds";
        public static final String CHECKOUT_ORDER = "checkout_order";
        public static final String AMEND_ORDER = "amend_order";
        public static final String BOOK_STORE_SLOT = "book_store_slot";
        public static final String BOOK_ADDRESS_SLOT = "book_address_slot";
    }

    /**
     * A state moves to MODIFIED_ON_CLIENT on a local edit and to SYNC_IN_PROGRESS when an update
     * or amend starts. updateBasket then sets it to SAME_AS_SERVER or back to MODIFIED_ON_CLIENT.
     */
    public static class SyncState {

        public static final int SAME_AS_SERVER = 0;
        public static final int MODIFIED_ON_CLIENT = 1;
        public static final int SYNC_IN_PROGRESS = 2;
    }

    /**
     * Passes the 3-D Secure callback values to CartRequests. Returning null from
     * getApiModelFromDisk means no stored result can stand in for the network answer. The same
     * holds for the checkout, place, amend and booking tasks.
     */
    private static class Authorize3DSPaymentTask extends GetApiModelTaskOtto {

        private final String termUrl;
        private final String md;
        private final String paRes;
        private final boolean placeOrder;

        public Authorize3DSPaymentTask(Context context, Model model, String cacheKey, String termUrl, String md, String paRes, boolean placeOrder) {
            super(context, model, CheckoutOrderCompleteEvent.class, cacheKey);
            this.termUrl = termUrl;
            this.md = md;
            this.paRes = paRes;
            this.placeOrder = placeOrder;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            CartRequests cartRequests = new CartRequests(context);
            return cartRequests.authorize3DSPayment(context, termUrl, md, paRes, placeOrder);
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }
    }

    private static class CheckoutOrderTask extends GetApiModelTaskOtto {

        private final boolean smsAlert;
        private final boolean sendInvoice;

        public CheckoutOrderTask(Context context, Model model, String cacheKey, boolean smsAlert, boolean sendInvoice) {
            super(context, model, CheckoutOrderCompleteEvent.class, cacheKey);
            this.smsAlert = smsAlert;
            this.sendInvoice = sendInvoice;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            CartRequests cartRequests = new CartRequests(context);
            return cartRequests.checkoutOrder(context, smsAlert, sendInvoice);
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }
    }

    /**
     * Unlike the checkout tasks, this one passes the cache key and eTag to the request. Its
     * result, a PlaceOrderCompleteEvent, makes onOrderPlaced reset the whole cart.
     */
    private static class PlaceOrderTask extends GetApiModelTaskOtto {

        private final String message;
        private final Payment paymentDetails;

        public PlaceOrderTask(Context context, Model model, String cacheKey, String message, Payment paymentDetails) {
            super(context, model, PlaceOrderCompleteEvent.class, cacheKey);
            this.message = message;
            this.paymentDetails = paymentDetails;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            CartRequests cartRequests = new CartRequests(context);
            return cartRequests.placeOrder(context, cacheKey, message, eTag, paymentDetails);
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }
    }

    private static class AmendOrderTask extends GetApiModelTaskOtto {

        String orderCode;

        public AmendOrderTask(Context context, Model model, String cacheKey, String orderCode) {
            super(context, model, AmendOrderCompleteEvent.class, cacheKey);
            this.orderCode = orderCode;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            CartRequests cartRequests = new CartRequests(context);
            return cartRequests.amendOrder(context, orderCode, cacheKey, eTag);
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }
    }

    /**
     * Saves the cart to the database on the background thread before the base class performs the
     * request. The cart is the live client cart handed over by bookAddressSlot, not a copy.
     */
    private static class BookAddressSlotTask extends GetApiModelTaskOtto {

        private final String addressId;
        private final String postcode;
        private final String slot;
        private final Cart returnedCart;
        private final long modifiedAfter;
        private final CartModel cartModel;

        public BookAddressSlotTask(Context context, Model model, String cacheKey, String postcode,
                                   String slot, Cart cart, String addressId, long modifiedAfter) {
            super(context, model, BookSlotCompleteEvent.class, cacheKey);
            this.addressId = addressId;
            this.postcode = postcode;
            this.slot = slot;
            this.returnedCart = cart;
            this.modifiedAfter = modifiedAfter;
            this.cartModel = (CartModel) (model);
        }

        @Override
        protected Void doInBackground(String... params) {
            DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) cartModel.getContext().getApplicationContext()).
                    getModel(DatabaseModel.class);
            databaseModel.updateCart(returnedCart);
            return super.doInBackground(params);
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            DeliverySlotsRequest deliverySlotsRequest = new DeliverySlotsRequest();
            Object response = deliverySlotsRequest.bookAddressSlot(context, cacheKey, postcode, slot, returnedCart, addressId, modifiedAfter, eTag);

            return response;
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }
    }

    /**
     * Follows the same order as BookAddressSlotTask, saving the cart first and then booking, but
     * sends the store code and name to StoreRequests instead.
     */
    private static class BookStoreSlotTask extends GetApiModelTaskOtto {

        private final String storeCode;
        private final String storeName;
        private final String slot;
        private final Cart returnedCart;
        private final long modifiedAfter;
        private final CartModel cartModel;

        public BookStoreSlotTask(Context context, Model model, String cacheKey, String storeCode,
                                 String slot, Cart cart, long modifiedAfter, String storeName) {
            super(context, model, BookSlotCompleteEvent.class, cacheKey);
            this.storeCode = storeCode;
            this.storeName = storeName;
            this.slot = slot;
            this.returnedCart = cart;
            this.modifiedAfter = modifiedAfter;
            this.cartModel = (CartModel) (model);
        }

        @Override
        protected Void doInBackground(String... params) {
            DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) cartModel.getContext().getApplicationContext()).
                    getModel(DatabaseModel.class);
            databaseModel.updateCart(returnedCart);
            return super.doInBackground(params);
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            StoreRequests storeRequests = new StoreRequests(context);
            Object response = storeRequests.bookStoreSlot(context, cacheKey, storeCode, slot, returnedCart, modifiedAfter, eTag, storeName);

            return response;
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }
    }

    /**
     * When performDiskUpdate is set, the outgoing cart is saved before the request so that the
     * database holds the latest local edits. InitialiseCartTask clears the flag because that cart
     * was just read from the database.
     */
    static class UpdateCartTask extends GetApiModelTaskOtto {

        Cart cart;
        long lastModified;
        boolean forceUpdate;
        Context context;
        CartModel cartModel;
        boolean performDiskUpdate;

        public UpdateCartTask(Context context, CartModel model, String cacheKey, Cart cart, long lastModified, boolean forceUpdate, boolean updateOnDiskBeforeServerCall) {
            super(context, model, CartSyncRequestCompleteEvent.class, cacheKey);
            this.cart = cart;
            this.lastModified = lastModified;
            this.forceUpdate = forceUpdate;
            this.context = context;
            this.cartModel = model;
            this.performDiskUpdate = updateOnDiskBeforeServerCall;
        }

        @Override
        protected Void doInBackground(String... params) {
            if (performDiskUpdate) {
                DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).
                        getModel(DatabaseModel.class);
                databaseModel.updateCart(cart);
            }
            return super.doInBackground(params);
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            CartRequests cartRequests = new CartRequests(context);
            return cartRequests.updateCart(context, cacheKey, eTag, cart, lastModified, forceUpdate);
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }
    }

    /**
     * Unlike the other tasks, this one can fall back to the cart event stored in the database.
     */
    static class GetCartTask extends GetApiModelTaskOtto {

        public GetCartTask(Context context, Model model, String cacheKey) {
            super(context, model, GetCartCompleteEvent.class, cacheKey);

        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            CartRequests cartRequests = new CartRequests(context);
            return cartRequests.getCart(context, cacheKey, eTag);
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).
                    getModel(DatabaseModel.class);
            return databaseModel.getCart();
        }
    }

    static class ApplyPromotionTask extends GetApiModelTaskOtto {

        String promoCode;

        public ApplyPromotionTask(Context context, Model model, String cacheKey, String promoCode) {
            super(context, model, ApplyPromoCodeCompleteEvent.class, cacheKey);
            this.promoCode = promoCode;

        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            CartRequests cartRequests = new CartRequests(context);
            return cartRequests.applyPromoCode(context, cacheKey, eTag, promoCode);
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }
    }

    /**
     * After loading, a stored server base time above 0 makes it push a copy of the stored server
     * cart with that time, without forcing and without a disk write. This goes through
     * updateServerCart's guards like any other sync.
     */
    private static class InitialiseCartTask extends MultiThreadAsyncTask<CartModel, Void, Void> {

        @Override
        protected Void doInBackground(CartModel... params) {
            CartModel cartModel = params[0];
            cartModel.initialiseCarts();
            if (cartModel.serverCartBaseTime > 0) {
                cartModel.updateServerCart(new Cart(cartModel.serverCart), cartModel.serverCartBaseTime, false, false);
            }
            return null;
        }
    }

    /**
     * Keeps only the partially stocked entries, those with an available quantity above 0, and
     * drops the fully unavailable ones. For example, [A with 0, B with 3] becomes [B]. The
     * database call receives the original list, and the update event is posted twice, once through
     * setBasketTotalPrice and once directly.
     */
    private static class RemoveAllUnavailableItemsTask extends MultiThreadAsyncTask<Void, Void, Void> {

        CartModel model;
        Context context;

        public RemoveAllUnavailableItemsTask(Context context, CartModel model) {
            this.model = model;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "RemoveAllUnavailableItemsTask");
            CartEntry[] oldEntries = model.getClientCart().getUnavailableAndPartiallyInStockEntries();

            List<CartEntry> list = new ArrayList<>();

            for (CartEntry cartEntry : oldEntries) {
                if (cartEntry.getAvailableQuantity() > 0)
                    list.add(cartEntry);
            }

            model.setSyncState(SyncState.MODIFIED_ON_CLIENT);
            model.updateClientCartLastModifiedTime();
            model.clientCart.setUnavailableAndPartiallyInStockEntries(list.toArray(new CartEntry[list.size()]));
            model.setBasketTotalPrice(true);

            DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).
                    getModel(DatabaseModel.class);
            databaseModel.updateCartUnavailableEntries(oldEntries);

            BusProvider.getInstance().post(new UpdateCartCompleteEvent(model.clientCart));
            return null;
        }
    }

    /**
     * The cart passed to the constructor is replaced by the model's current client cart when the
     * task runs, and the lock is taken on that object. The removal uses the same shorter-array
     * copy as removeItemFromTempCart: [A, B, C] without B gives [A, C]. When the code is found,
     * the entry is also removed from the database.
     */
    private static class RemoveUnavailableItemFromCartTask extends MultiThreadAsyncTask<Void, Void, Void> {

        CartModel model;
        Context context;
        String productCode;
        Cart cart;

        public RemoveUnavailableItemFromCartTask(Context context, Cart cart, CartModel model, String productCode) {
            this.model = model;
            this.context = context;
            this.productCode = productCode;
            this.cart = cart;
        }

        @Override
        protected Void doInBackground(Void... params) {

            Log.d(TAG, "removeUnavailableItemFromCart(" + productCode + ")");

            cart = model.getClientCart();
            //noinspection SynchronizeOnNonFinalField
            synchronized (cart) {
                CartEntry[] entries = cart.getUnavailableAndPartiallyInStockEntries();
                String removalCode = productCode;
                boolean productCodeFound = false;

                if (entries != null && entries.length > 0) {
                    CartEntry[] newEntries = new CartEntry[entries.length - 1];
                    int pos = 0;
                    for (int i = 0; i < entries.length; i++) {
                        String code = entries[i].getProduct().getCode();

                        if (!removalCode.equals(code)) {
                            if (newEntries.length > 0 && pos < newEntries.length) {
                                newEntries[pos] = entries[i];
                                pos++;
                            }

                        } else {
                            productCodeFound = true;
                        }
                    }

                    if (productCodeFound) {
                        // Update cart
                        model.setSyncState(SyncState.MODIFIED_ON_CLIENT);
                        cart.setUnavailableAndPartiallyInStockEntries(newEntries);
                        model.updateClientCartLastModifiedTime();

                        model.setBasketTotalPrice(true);

                        DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).
                                getModel(DatabaseModel.class);
                        databaseModel.updateUnavailableAndPartiallyInStockCartEntries(cart.getUnavailableAndPartiallyInStockEntries());

                        Log.d(TAG, "Item removed " + productCode);
                        BusProvider.getInstance().post(new UpdateCartCompleteEvent(cart));
                    } else {
                        Log.d(TAG, "Unavailable item not found in cart so cannot remove " + productCode);
                    }
                }
            }

            return null;
        }
    }

    /**
     * Reads the unavailable entries from the cart captured at the call but writes to the model's
     * current clientCart. The matched entry's available quantity becomes the quantity of every
     * regular entry with the same code, and the entry leaves the unavailable list. For example, B
     * with 2 available and 5 in the basket ends at 2. Both lists are then saved and totals
     * recomputed.
     */
    private static class AddPartiallyUnavailableItemInCartTask extends MultiThreadAsyncTask<Void, Void, Void> {

        CartModel model;
        Context context;
        String productCode;
        Cart cart;

        public AddPartiallyUnavailableItemInCartTask(Context context, Cart cart, CartModel model, String productCode) {
            this.model = model;
            this.context = context;
            this.productCode = productCode;
            this.cart = cart;
        }

        @Override
        protected Void doInBackground(Void... params) {

            Log.d(TAG, "addPartiallyUnavailableItemInCart(" + productCode + ")");

            CartEntry[] entries = cart.getUnavailableAndPartiallyInStockEntries();
            String changeQuantityCode = productCode;
            int newQuantity = 0;
            boolean productCodeFound = false;

            if (entries != null && entries.length > 0) {
                CartEntry[] newPartiallyUnavailableEntries = new CartEntry[entries.length - 1];
                int pos = 0;
                for (int i = 0; i < entries.length; i++) {
                    String code = entries[i].getProduct().getCode();

                    if (!changeQuantityCode.equals(code)) {
                        if (newPartiallyUnavailableEntries.length > 0 && pos < newPartiallyUnavailableEntries.length) {
                            newPartiallyUnavailableEntries[pos] = entries[i];
                            pos++;
                        }

                    } else {
                        productCodeFound = true;
                        newQuantity = entries[i].getAvailableQuantity();
                    }
                }

                if (productCodeFound) {
                    CartEntry[] allEntries = model.clientCart.getEntries();
                    for (int i = 0; i < allEntries.length; i++) {
                        String code = allEntries[i].getProduct().getCode();

                        if (code.equals(productCode)) {
                            allEntries[i].setQuantity(newQuantity);
                        }
                    }

                    // Update cart
                    model.setSyncState(SyncState.MODIFIED_ON_CLIENT);
                    model.clientCart.setUnavailableAndPartiallyInStockEntries(newPartiallyUnavailableEntries);
                    model.updateClientCartLastModifiedTime();

                    DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).
                            getModel(DatabaseModel.class);
                    databaseModel.updateCartEntries(allEntries);
                    databaseModel.updateUnavailableAndPartiallyInStockCartEntries(model.clientCart.getUnavailableAndPartiallyInStockEntries());

                    Log.d(TAG, "Item removed from Unavailable And Partially In Stock Entries " + productCode);

                    model.setBasketTotalPrice(true);
                } else {
                    Log.d(TAG, "Partial item not found in cart so cannot do anything " + productCode);
                }
            }

            return null;
        }
    }

    /**
     * Only the database copy is deleted here. resetCart has already replaced the in-memory carts.
     */
    private static class DeleteCartTask extends MultiThreadAsyncTask<Context, Void, Void> {
        @Override
        protected Void doInBackground(Context... params) {
            DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) params[0].getApplicationContext()).
                    getModel(DatabaseModel.class);
            databaseModel.deleteCart();
            return null;
        }
    }
}
