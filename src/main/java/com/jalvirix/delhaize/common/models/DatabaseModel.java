/*
 * Acts as one entry point to the local cache database for products, categories, carts, stores,
 * user lists, reminders, orders, coupons, address book items and regions. The constructor creates
 * a single DelhaizeDatabase, builds one helper per data group on top of it and registers all of
 * them with the database together with the context. Almost every public method forwards to one
 * helper and passes the stored context where that helper needs it. A few clear methods combine
 * several helpers so that related tables are emptied together. All state is in final fields set
 * once in the constructor.
 */
package com.jalvirix.delhaize.common.models;

import android.content.Context;

import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.cache.db.RequestMeta;
import com.jalvirix.delhaize.common.cache.db.helper.CartEntriesHelper;
import com.jalvirix.delhaize.common.cache.db.helper.CartHelper;
import com.jalvirix.delhaize.common.cache.db.helper.CartUnavailableAndPartiallyInStockEntriesHelper;
import com.jalvirix.delhaize.common.cache.db.helper.CartUnavailableEntriesHelper;
import com.jalvirix.delhaize.common.cache.db.helper.CategoryDatabaseHelper;
import com.jalvirix.delhaize.common.cache.db.helper.DatabaseHelper;
import com.jalvirix.delhaize.common.cache.db.helper.MyListsDatabaseHelper;
import com.jalvirix.delhaize.common.cache.db.helper.MyListsEntriesHelper;
import com.jalvirix.delhaize.common.cache.db.helper.OrderDetailsHelper;
import com.jalvirix.delhaize.common.cache.db.helper.OrderEntriesHelper;
import com.jalvirix.delhaize.common.cache.db.helper.OrdersHelper;
import com.jalvirix.delhaize.common.cache.db.helper.ProductDetailsHelper;
import com.jalvirix.delhaize.common.cache.db.helper.ProductListHelper;
import com.jalvirix.delhaize.common.cache.db.helper.ProductsHelper;
import com.jalvirix.delhaize.common.cache.db.helper.RegionHelper;
import com.jalvirix.delhaize.common.cache.db.helper.RequestsDatabaseHelper;
import com.jalvirix.delhaize.common.cache.db.helper.StoreDetailsHelper;
import com.jalvirix.delhaize.common.cache.db.helper.StoreHelper;
import com.jalvirix.delhaize.common.cache.db.helper.UserRemindersDatabaseHelper;
import com.jalvirix.delhaize.common.hd.db.AddressBookItemHelper;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.ltc.db.CouponsHelper;
import com.jalvirix.delhaize.common.ltc.network.model.Coupon;
import com.jalvirix.delhaize.common.network.StoreListRequestQuery;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductCount;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductList;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.api.model.store.StoreAddress;
import com.jalvirix.delhaize.common.network.api.model.store.StoreDetails;
import com.jalvirix.delhaize.common.network.api.model.store.StoreList;
import com.jalvirix.delhaize.common.network.api.model.user.ListEntry;
import com.jalvirix.delhaize.common.network.api.model.user.Order;
import com.jalvirix.delhaize.common.network.api.model.user.OrderDetail;
import com.jalvirix.delhaize.common.network.api.model.user.Reminder;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;
import com.jalvirix.delhaize.common.network.otto.cart.GetCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetStoreDetailsCompleteEvent;

import java.util.List;

public class DatabaseModel {
	
	/**
	 * The one database instance that every helper below is built on.
	 */
	private final DelhaizeDatabase database;
	/**
	 * Stored so that forwarding methods can hand it to helpers; a few methods take their own
	 * context parameter instead.
	 */
	private final Context context;
	
	private final CategoryDatabaseHelper categoryDatabaseHelper;
	private final ProductsHelper productsHelper;
	private final ProductListHelper productListHelper;
	private final OrderDetailsHelper orderDetailsHelper;
	private final RequestsDatabaseHelper requestsDatabaseHelper;
	private final ProductDetailsHelper productDetailsHelper;
	private final CartHelper cartHelper;
	private final CartEntriesHelper cartEntriesHelper;
    private final CartUnavailableAndPartiallyInStockEntriesHelper cartUnavailableAndPartiallyInStockEntriesHelper;
    private final CartUnavailableEntriesHelper cartUnavailableEntriesHelper;
    private final StoreHelper storeHelper;
	private final StoreDetailsHelper storeDetailsHelper;
	private final MyListsDatabaseHelper listsHelper;
	private final MyListsEntriesHelper myListEntriesHelper;
	private final UserRemindersDatabaseHelper remindersHelper;
	private final OrdersHelper ordersHelper;
	private final OrderEntriesHelper orderEntriesHelper;
	private final CouponsHelper couponsHelper;
	private final AddressBookItemHelper addressBookItemHelper;
	private final RegionHelper regionHelper;

	/**
	 * Builds the database, then the twenty helpers, and registers them in a single setHelpers
	 * call.
	 */
	public DatabaseModel(Context context) {
		database = new DelhaizeDatabase();
		this.context = context;
		categoryDatabaseHelper = new CategoryDatabaseHelper(database);
		orderDetailsHelper = new OrderDetailsHelper(database);
		requestsDatabaseHelper = new RequestsDatabaseHelper(database);
		productListHelper = new ProductListHelper(database);
		productsHelper = new ProductsHelper(database);
		productDetailsHelper = new ProductDetailsHelper(database);
		cartHelper = new CartHelper(database);
		cartEntriesHelper = new CartEntriesHelper(database);
        cartUnavailableAndPartiallyInStockEntriesHelper = new CartUnavailableAndPartiallyInStockEntriesHelper(database);
        cartUnavailableEntriesHelper = new CartUnavailableEntriesHelper(database);
		// StoreHelper is the only helper that also receives the context when it is constructed.
		storeHelper = new StoreHelper(context, database);
		storeDetailsHelper = new StoreDetailsHelper(database);
		listsHelper = new MyListsDatabaseHelper(database);
		myListEntriesHelper = new MyListsEntriesHelper(database);
		remindersHelper = new UserRemindersDatabaseHelper(database);
		ordersHelper = new OrdersHelper(database);
		orderEntriesHelper = new OrderEntriesHelper(database);
		couponsHelper = new CouponsHelper(database);
		addressBookItemHelper = new AddressBookItemHelper(database);
		regionHelper = new RegionHelper(database);

		// The array holds all twenty helpers built above. A new helper has to be created above and
		// also added here to be handed to the database with the context.
		database.setHelpers(context, new DatabaseHelper[] {
						categoryDatabaseHelper,
						orderDetailsHelper,
						requestsDatabaseHelper,
						productListHelper,
						productsHelper,
						productDetailsHelper,
						cartHelper,
						cartEntriesHelper,
						cartUnavailableAndPartiallyInStockEntriesHelper,
                cartUnavailableEntriesHelper,
						storeHelper,
						storeDetailsHelper,
						listsHelper,
						myListEntriesHelper,
						remindersHelper,
						ordersHelper,
						orderEntriesHelper,
						couponsHelper,
						addressBookItemHelper,
						regionHelper});
	}
	
	/**
	 * Empties the product list, product and product detail tables. clearRequests takes no type, so
	 * it also drops every cached request record, not just product ones.
	 */
	public void clearProductData() {
		productListHelper.clearProductListTable();
		productsHelper.clearProducts();
		requestsDatabaseHelper.clearRequests();
		productDetailsHelper.clearProductDetails();
	}
	
	public void clearStoreData(){
		storeHelper.clearStoreTable();
	}
	
	public void clearStoreDetailsData(){
		storeDetailsHelper.clearStoreDetailsTable();
		// Drops the cached requests of type "get_store" along with the detail rows, so neither
		// stays behind without the other.
		deleteRequestsOfType("get_store");
	}

	/**
	 * Empties the store table first, then the store details and their "get_store" request records.
	 */
	public void clearAllStoreData(){
		clearStoreData();
		clearStoreDetailsData();
	}
	
	/**
	 * Clear a cached product list
	 * @param searchTerms the keys of the product lists to delete
	 * @return the number of rows deleted
	 */
	public int clearProductList(String... searchTerms){
		// Accepts any number of search terms and returns the helper's count of deleted rows.
		return productListHelper.clearProductList(searchTerms);
	}

	public ProductGroupCategory[] getCategories(String activeCategory) {
		return categoryDatabaseHelper.getCategories(activeCategory);
	}
	
	public String getFullCategoryNamePath(String activeCategory){
		return categoryDatabaseHelper.getFullCategoryNamePath(activeCategory);
	}
	
	public String getFullCategoryPath(String activeCategory){
		return categoryDatabaseHelper.getFullCategoryPath(activeCategory);
	}

	/**
	 * Forwards to getCategory, which returns one category for the given code.
	 */
	public ProductGroupCategory getDeeperCategory(String activeCategory) {
		return categoryDatabaseHelper.getCategory(activeCategory);
	}

	public void addCategories(ProductGroupCategory[] categories) {
		categoryDatabaseHelper.addCategories(categories);
	}

	/**
	 * Looks up a list by category and sort order. getProductList below also takes a search term
	 * and uses the helper's search method instead.
	 */
	public ProductList getSortedProductList(String categoryCode, String sort) {
		return productListHelper.getProductList(context, categoryCode, sort);
	}

	public ProductList getProductList(String categoryCode, String searchTerm, String sortByString) {
		return productListHelper.searchForProducts(context, categoryCode, searchTerm, sortByString);
	}

	/**
	 * The search term passed here is stored with the list; clearProductList later deletes lists by
	 * such keys.
	 */
	public void addProductList(ProductList productListFromRequestResult, String searchTerm) {
		productListHelper.addProductList(context, productListFromRequestResult, searchTerm);
	}

	public Product[] getProducts(String[] codes, String sortString) {
		return productsHelper.getProducts(context, codes, sortString);
	}

	/**
	 * Uses the context passed in, not the stored one; this overload also takes a sort string.
	 */
	public Product[] getProductsFromSearch(Context context, String searchTerm, String sort) {
		return productsHelper.getProductSearchCursor(context, searchTerm, sort);
	}

	/**
	 * Same search as above, but with no sort string.
	 */
	public Product[] getProductsFromSearch(Context context, String searchTerm) {
		return productsHelper.getProductSearchCursor(context, searchTerm);
	}

	public void addProducts(Product[] products) {
		productsHelper.addProducts(context, products);
	}

	/**
	 * Cached requests are keyed by URL together with store id, so the same URL can be cached once
	 * per store.
	 */
	public RequestMeta getRequest(String requestUrl, String storeId) {
		return requestsDatabaseHelper.getRequest(requestUrl, storeId);
	}

	public int deleteRequest(String requestUrl, String storeId) {
		return requestsDatabaseHelper.deleteRequest(requestUrl, storeId);
	}

	/**
	 * Matches the requestType given to addRequest, as clearStoreDetailsData does with "get_store".
	 */
	public int deleteRequestsOfType(String requestType) {
		return requestsDatabaseHelper.deleteRequestsOfType(requestType);
	}

	public void clearRequests() {
		requestsDatabaseHelper.clearRequests();
	}

	/**
	 * Empties the orders, order details and order entries tables together.
	 */
	public void clearAllOrderData() {
		ordersHelper.clearOrders();
		orderDetailsHelper.clearOrderDetails();
		orderEntriesHelper.clearAllEntries();
	}

	/**
	 * Stores a response body with its eTag, max age and locale; requestType is the value that
	 * deleteRequestsOfType later matches.
	 */
	public void addRequest(String url, String storeId, String eTag, long maxAge, String locale, String responseData, String requestType) {
		requestsDatabaseHelper.addRequest(url, storeId, eTag, maxAge, locale, responseData, requestType);
		
	}

	public void addProductDetails(ProductDetails productDetails) {
		productDetailsHelper.addDetails(context, productDetails);
	}

	/**
	 * Looks up details by product code; the overload below looks them up by a numeric barcode id.
	 */
	public ProductDetails getProductDetails(String productCode) {
		return productDetailsHelper.getProductDetails(context, productCode);
	}
	
	public Product getProduct(String productCode){
		return productsHelper.getProduct(context, productCode);
	}

	public ProductDetails getProductDetails(long barcodeId) {
		return productDetailsHelper.getProductDetails(context, barcodeId);
	}
	
	/**
	 * Removes the data from the DB about the cart: the cart header data, the entries, the unavailable and partially in stock entries and the unavailable entries.
	 */
	public void deleteCart() {
		// Cart data lives in four tables (header, available entries, unavailable and partially in
		// stock entries, unavailable entries), and all four are emptied here.
		cartHelper.clearCart();
		cartEntriesHelper.removeAllCartEntries();
		cartUnavailableAndPartiallyInStockEntriesHelper.removeAllCartEntries();
		cartUnavailableEntriesHelper.removeAllCartEntries();
	}

	/**
	 * Returns the helper's GetCartCompleteEvent rather than a bare Cart.
	 */
	public GetCartCompleteEvent getCart() {
		return cartHelper.getCart(context);
	}

	public void updateCart(Cart cart) {
		cartHelper.updateCart(context, cart);

	}

	/**
	 * Each of the three cart entry tables is written by its own helper, so a caller must pick the
	 * method that matches the entry group.
	 */
	public void updateCartEntries(CartEntry[] cartEntries) {
		cartEntriesHelper.updateCartEntries(context, cartEntries);
	}

	public void updateUnavailableAndPartiallyInStockCartEntries(CartEntry[] cartEntries) {
        cartUnavailableAndPartiallyInStockEntriesHelper.updateCartEntries(context, cartEntries);
    }

    public void updateCartUnavailableEntries(CartEntry[] cartEntries) {
        cartUnavailableEntriesHelper.updateCartEntries(context, cartEntries);
    }
	
	public void updateOrderEntries(CartEntry[] cartEntries, String orderNumber) {
		// Order entries reuse the CartEntry type and are stored under the given order number;
		// getOrderEntries reads them back with the same number.
		orderEntriesHelper.updateCartEntries(context, cartEntries, orderNumber);
	}

	/**
	 * Adds the unavailable entries stored in the database to a set of unavailable entries.
	 * @param unavailableEntry the unavailable entries
     * @param availableEntries the available entries
	 * @return the combined entries
	 */
	public CartEntry[] addUnavailableProductsFromDatabase (CartEntry[] unavailableEntry, CartEntry[] availableEntries) {
		// Merging is done by the unavailable entries helper, which also receives the available
		// entries.
		return cartUnavailableEntriesHelper.addUnavailableProductsFromDatabase(context, unavailableEntry, availableEntries);
	}
	        
	/**
	 * Will only return entries of the cart that are available.
	 */
	public CartEntry[] getCartEntries() {
		return cartEntriesHelper.getCartEntries(context);
	}

    public CartEntry[] getCartUnavailableAndPartiallyInStockEntries() {
        return cartUnavailableAndPartiallyInStockEntriesHelper.getCartEntries(context);
    }

	public CartEntry[] getCartUnavailableEntries() {
		return cartUnavailableEntriesHelper.getCartEntries(context);
	}

	public CartEntry[] getOrderEntries(String orderNumber) {
		return orderEntriesHelper.getOrderEntries(context, orderNumber);
	}

	public StoreList getStores(StoreListRequestQuery storeListRequestQuery) {
		// The query object is passed through unchanged to the store helper.
		return storeHelper.getStores(context, storeListRequestQuery);
	}

	public Store[] getStoresById(String[] storeIds) {
		return storeHelper.getStoresById(context, storeIds);
	}
	
	public StoreAddress[] getStoreAddresses(StoreListRequestQuery query) {
		return storeHelper.getStoreAddresses(context, query);
	}
		
	/**
	 * Varargs: one store or an array of stores can be passed.
	 */
	public void addStores(Store... stores) {
		storeHelper.addStores(context, stores);
	}

	public Object getStoresQuery(Object query, StoreListRequestQuery storeQuery) {
		return null;
	}
	
	public void removeAllStores() {
		storeHelper.removeAllStores();
	}

	/**
	 * @param storeCode
	 * 			the store code, not the store name
	 */
	public GetStoreDetailsCompleteEvent getStoreDetails(String storeCode) {
		return storeDetailsHelper.getStoreDetails(context, storeCode);
	}

	public void addStoreDetails(StoreDetails details) {
		storeDetailsHelper.addStoreDetails(context, details);
	}
	
	public void addMyList(UserList list) {
		// addMyLists below does the same for an array of lists.
		listsHelper.addMyList(context, list);
	}
	
	public void addMyLists(UserList[] lists) {
		listsHelper.addMyLists(context, lists);
	}
	
	public UserList[] getMyLists() {
		return listsHelper.getAllMyLists(context);
	}

    public UserList[] getOutOfSyncLists() {
        // Forwards to getOutOfSyncLists, a separate query from getUnSyncedLists below.
        return listsHelper.getOutOfSyncLists(context);
    }

	public UserList[] getBasicLists() {
		return listsHelper.getAllMyLists(context);
	}

	public UserList getList(String listName) {
		return listsHelper.getList(context, listName);
	}
	
	public UserList[] getListsForProduct(String productCode) {
		return listsHelper.getListsForProduct(context, productCode);
	}
	
	public void deleteList(String listName) {
		listsHelper.deleteList(listName);
	}
	
	/**
	 * Returns the helper's int result for renaming the list stored under previousName to newList.
	 */
	public int renameList(String previousName, UserList newList) {
		return listsHelper.renameList(context, previousName, newList);
	}
	
	public void updateMyList(UserList list) {
		listsHelper.updateMyList(context, list);
	}
	
	/**
	 * The numeric id returned here is the listId that the list entry methods below expect.
	 */
	public long getListId(String listName) {
		return listsHelper.getMyListId(listName);
	}
	
	public UserList[] getUnSyncedLists() {
		return listsHelper.getUnSyncedLists(context);
	}
	
	public void clearMyList(){
		listsHelper.clearMyLists();
	}
	
	public void markListForDeletion(UserList deletedList) {
		// Flags the list instead of deleting it; getMarkedToDelete reads the flagged lists back.
		listsHelper.markListForDeletetion(deletedList);
	}

	public UserList[] getMarkedToDelete() {
		return listsHelper.getMarkedToDelete(context);
	}

	/**
	 * Uses the context passed in, not the stored one.
	 */
	public void addMyListEntries(Context context, ListEntry[] entries, long listId) {
		myListEntriesHelper.addEntries(context, entries, listId);
	}
	
	public void addMyListEntry(ListEntry entry, long listId) {
		myListEntriesHelper.addEntry(entry, listId);
	}
	
	public int removeMyListEntry(String productCode, long listId) {
		// Returns the helper's count of removed entries for that product in that list.
		return myListEntriesHelper.removeEntryFromList(productCode, listId);
	}
	
	public void clearMyListEntries(long listId) {
		myListEntriesHelper.removeAllEntriesFromList(listId);
	}

	public void updateMyListEntry(ListEntry[] myListEntries, long listId) {
		// Takes an array of entries for one list, although the helper method is named in the
		// singular.
		myListEntriesHelper.updateEntry(context, myListEntries, listId);
	}

	public ListEntry[] getUnSyncedEntries() {
		return myListEntriesHelper.getUnSyncedEntries(context);
	}
	
	public void addUserReminder(Reminder reminder) {
		remindersHelper.insertUserReminder(reminder);
	}
	
	public Reminder getUserReminder(String name, String listName) {
		return remindersHelper.getReminder(name, listName);
	}
	
	public List<Reminder> getAllReminders() {
		return remindersHelper.getAllReminders();
	}
	
	public void removeReminder(Reminder oldReminder) {
		remindersHelper.removeReminder(oldReminder);
	}

	/**
	 * Overload that removes a whole list of reminders in one call.
	 */
	public void removeReminder(List<Reminder> remindersToRemove) {
		remindersHelper.removeReminder(remindersToRemove);
	}

	public void updateReminder(Reminder reminder) {
		remindersHelper.updateReminder(reminder);
	}

	/**
	 * The list is forwarded to the helper's list overload of updateReminder.
	 */
	public void updateReminders(List<Reminder> deepCopy) {
		remindersHelper.updateReminder(deepCopy);
	}

	/**
	 * Empties only the orders table; order details and order entries stay, unlike
	 * clearAllOrderData.
	 */
	public void clearReservationsTable() {
		ordersHelper.clearOrders();
	}

	/**
	 * The two addOrders overloads use different helper methods: a List goes to cacheOrder and an
	 * array goes to addOrders.
	 */
	public void addOrders(List<Order> orders) {
		ordersHelper.cacheOrder(orders);
	}
	public void addOrders(Order[] orders){
		ordersHelper.addOrders(orders);
	}

	public void addOrderDetail(OrderDetail orderDetail) {
		// Saves one order's detail record; getOrderDetails reads it back by order number.
		orderDetailsHelper.addOrderDetail(context, orderDetail);
	}

	/**
	 * Copies the helper's list into an array in the same order. For example, three orders give an
	 * array of length 3, and a null list gives an empty array instead of null.
	 */
	public Order[] getOrders() {
		List<Order> orders = ordersHelper.getOrders(null);
		Order[] orderArray;
		if (orders != null){
			orderArray = new Order[orders.size()];
			for (int i = 0 ; i < orders.size(); i++){
				orderArray[i] = orders.get(i);
			}
		}
		else{
			orderArray = new Order[0];
		}
		return orderArray;
	}

	public void cancelOrder(String orderNo) {
		// Cancelling is done by passing the order number to the helper's updateOrder.
		ordersHelper.updateOrder(orderNo);
	}

	public Order getOrderByNumber(String orderNo) {
		return  ordersHelper.getOrderByNumber(orderNo);
	}

	public OrderDetail getOrderDetails(String orderNo){
		return orderDetailsHelper.getOrderDetails(context, orderNo);
	}

	public Order[][] getCategorisedOrders(){
		// Returns the helper's two-dimensional array of orders grouped into categories.
		return ordersHelper.getCategorisedOrders();
	}

	public void clearAllReminders() {
		// Empties the reminders table.
		remindersHelper.clearReminders();
	}

	public int updateProductCount(ProductCount[] productCountList) {
		// Product counts are written into the category data, and the helper's int result is
		// returned.
		return categoryDatabaseHelper.updateCategory(productCountList);
	}

	/*
	 * LTC
	 */

	public void clearCoupons() {
		// Each coupon method throws IllegalStateException instead of forwarding when couponsHelper
		// is null.
		if (couponsHelper != null) {
			couponsHelper.clearCoupons();
		} else {
			throw new IllegalStateException("LTC module not loaded!");
		}
	}

	public void addCoupons(Coupon[] coupons) {
		if (couponsHelper != null) {
			couponsHelper.addCoupons(context, coupons);
		} else {
			throw new IllegalStateException("LTC module not loaded!");
		}
	}

	public void addCoupon(Coupon coupon) {
		if (couponsHelper != null) {
			couponsHelper.addCoupon(context, coupon);
		} else {
			throw new IllegalStateException("LTC module not loaded!");
		}
	}

	public Coupon[] getCoupons() {
		if (couponsHelper != null) {
			return couponsHelper.getCoupons(context);
		} else {
			throw new IllegalStateException("LTC module not loaded!");
		}
	}

	/**
	 * Forwards both filter values, the activation status and the reward type, to the helper's
	 * filtered query.
	 */
	public Coupon[] getCouponsWithFilter(int activatedStatus, String rewardType) {
		if (couponsHelper != null) {
			return couponsHelper.getFilteredCoupons(context, activatedStatus, rewardType);
		} else {
			throw new IllegalStateException("LTC module not loaded!");
		}
	}

	public Coupon getCoupon(String couponId) {
		// Returns the single coupon the helper finds for this id.
		if (couponsHelper != null) {
			return couponsHelper.getCoupon(context, couponId);
		} else {
			throw new IllegalStateException("LTC module not loaded!");
		}
	}

	public void removeCoupon(Coupon coupon) {
		if (couponsHelper != null) {
			couponsHelper.removeCoupon(coupon);
		} else {
			throw new IllegalStateException("LTC module not loaded!");
		}
	}

	/*
	 * Home delivery
	 */

	public void clearAddressBookItems() {
		// Each address book method throws IllegalStateException instead of forwarding when
		// addressBookItemHelper is null.
		if (addressBookItemHelper != null) {
			addressBookItemHelper.clearAddressBookItems();
		} else {
			throw new IllegalStateException("Home Delivery module not loaded!");
		}
	}

	public void addAddressBookItems(AddressBookItem[] addressBookItems) {
		if (addressBookItemHelper != null) {
			addressBookItemHelper.addAddressBookItems(context, addressBookItems);
		} else {
			throw new IllegalStateException("Home Delivery module not loaded!");
		}
	}

	public void addAddressBookItem(AddressBookItem addressBookItem) {
		if (addressBookItemHelper != null) {
			addressBookItemHelper.addAddressBookItem(context, addressBookItem);
		} else {
			throw new IllegalStateException("Home Delivery module not loaded!");
		}
	}

	public AddressBookItem[] getAddressBookItems() {
		if (addressBookItemHelper != null) {
			return addressBookItemHelper.getAddressBookItems(context);
		} else {
			throw new IllegalStateException("Home Delivery module not loaded!");
		}
	}

	public AddressBookItem getAddressBookItem(String addressBookItemId) {
		// Returns the single item the helper finds for this id.
		if (addressBookItemHelper != null) {
			return addressBookItemHelper.getAddressBookItem(context, addressBookItemId);
		} else {
			throw new IllegalStateException("Home Delivery module not loaded!");
		}
	}

	public void removeAddressBookItem(AddressBookItem addressBookItem) {
		if (addressBookItemHelper != null) {
			// Removal receives the item itself, not its id, and gets no context.
			addressBookItemHelper.removeAddressBookItem(addressBookItem);
		} else {
			throw new IllegalStateException("Home Delivery module not loaded!");
		}
	}
}
