/*
 * Holds the app's store state in memory: the loaded store list, the favourite stores, the chosen
 * pick-up store and the last known device location. It fills that state through background tasks
 * that read from the network, the local database, shared preferences or a bundled JSON resource.
 * Most results come back as Otto events, and the @Subscribe handlers near the end of the class
 * copy them into currentStoreList or the selected store name; some tasks write the fields
 * directly. Request keys checked with isRequestActive and set with addActiveRequest stop a second
 * identical request from starting while the first is still marked active. Distances are written
 * into Store objects from currentLocation, so lists are sorted by distance only once a location
 * has arrived, and by name before that. getStoreByCode, lookupStoreName and updateStoreListData
 * read currentStoreList and expect it to have been loaded first.
 */
package com.jalvirix.delhaize.common.models;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.location.model.MyLocation;
import com.jalvirix.delhaize.common.network.StoreListRequestQuery;
import com.jalvirix.delhaize.common.network.StoreRequests;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.store.Pagination;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.api.model.store.StoreList;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.location.CurrentLocationCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.stores.ChangeFavouriteStateStoreEvent;
import com.jalvirix.delhaize.common.network.otto.stores.FavouriteStoresRetrievedEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetSlotsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetStoreDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetStoresCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.stores.StoreDatabaseLookupCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.stores.UpdateStoresCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.sharedprefs.FavouriteStorePreferences;
import com.jalvirix.delhaize.common.sharedprefs.StorePreferences;
import com.jalvirix.delhaize.common.store.StoreManager;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;
import com.jalvirix.delhaize.common.utils.DeviceUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoreModel extends Model {

	/**
	 * Log tag shared by the model and its nested tasks.
	 */
	private static final String TAG = StoreModel.class.getSimpleName();

	// Store id used when no pick-up store has been chosen.
	public static final String DEFAULT_STORE_ID = "darkstore";

	/**
	 * Context given to the constructor, used for preferences, resources, connectivity checks and
	 * the tasks that take a context directly.
	 */
	private Context context;

	/**
	 * In-memory favourites in display order. Entries may be null when a saved code had no matching
	 * database row (see LookupFavouriteStoresTask). clearFavouriteStores swaps in a new list,
	 * while setFavouriteStores clears and refills this one in place.
	 */
	private List<Store> favouriteStores = new ArrayList<>();
	/**
	 * Last store list set by onStoresRetrieved, the disk tasks or the resource import, with later
	 * pages appended by updateStoreListData. It is null until one of those runs and again after
	 * clearModelData.
	 */
	private StoreList currentStoreList;

	/**
	 * Cached copies of the selected pick-up store. When a value is empty, the getters reload it
	 * from StorePreferences.
	 */
	private String selectedPickUpStoreId;
	private String selectedPickUpStoreName;

	/**
	 * Returned by getStoreListWithLocation and nulled by clearModelData.
	 */
	private Store[] storeWithDistance;

	/**
	 * Created on the first getCurrentLocation call and reused after that.
	 */
	private MyLocation myLocation;
	/**
	 * Last location delivered to the getCurrentLocation callback. Every distance calculation needs
	 * it to be non-null.
	 */
	private Location currentLocation;

	/**
	 * Read once from a resource flag. ChangeFavouriteStateStoreEvents are posted only when it is
	 * true.
	 */
	private boolean isTablet;

	/**
	 * Keys for the active-request bookkeeping in Model. Favourite keys get the store code appended
	 * with no separator, and detail keys get "_" plus the id, so each store has its own key. The
	 * list and slot keys are shared, so only one such request runs at a time whatever the query.
	 */
	public static class RequestKey {
		public static final String ADD_TO_FAVOURITES = "add_to_favourites";
		public static final String REMOVE_FROM_FAVOURITES = "remove_from_favourites";
		public static final String GET_STORE_DETAILS = "get_store_details";
		public static final String GET_STORES_LIST = "get_stores_list";
		public static final String UPDATE_STORES_LIST = "update_stores_list";
		public static final String GET_STORE_SLOTS = "get_store_slots";
		// STORE FILTERS QUERIES
		public static final String FILTER_SEARCH_STORES = "filter_search_stores";
		public static final String FILTER_SEARCH_STORES_OPEN_NOW = "open_now";
		public static final String FILTER_SEARCH_STORES_OPEN_SUNDAY = "open_sunday";
		public static final String FILTER_SEARCH_STORES_AD_DELHAIZE = "ad_delhaize";
		public static final String FILTER_SEARCH_STORES_CITY_DELHAIZE = "city_delhaize";
		public static final String FILTER_SEARCH_STORES_PROXY_DELHAIZE = "proxy_delhaize";
		public static final String FILTER_SEARCH_STORES_DELHAIZE_SUPERMARKET = "delhaize_supermarket";
		public static final String FILTER_SEARCH_STORES_SHOP_GO = "shop_go";
		public static final String FILTER_SEARCH_STORES_TOM_CO = "tom_co";

	}

	/**
	 * Action names and intent extra keys used with these messages.
	 */
	public static class IntentMessage {
		/* Location */
        public static final String GET_CURRENTLOCATION_COMPLETE = "com.jalvirix.delhaize.common.models.store.MESSAGE_GET_CURRENTLOCATION_COMPLETE";
		public static final String IS_BOOK_SLOT = "com.jalvirix.delhaize.common.models.store.MESSAGE_IS_CLUSTERED_MAP";
		/* Connectivity */
		public static final String CONNECTIVITY_CHANGE_COMPLETE = "com.jalvirix.delhaize.common.models.store.MESSAGE_CONNECTIVITY_CHANGE_COMPLETE";

        public static final String INTENT_EXTRA_KEY_STORE_CODE = "com.jalvirix.delhaize.common.models.store.store_code";
		public static final String INTENT_EXTRA_KEY_STORE_DISTANCE = "com.jalvirix.delhaize.common.models.store.store_distance";
		public static final String INTENT_EXTRA_KEY_STORE_IS_FAVOURITE = "com.jalvirix.delhaize.common.models.store.isfavourite";
		public static final String INTENT_EXTRA_KEY_STORE_CONTEXT_ENTRY_FAVORITE = "com.jalvirix.delhaize.common.models.store.store_entry_favorite";
	}

	public StoreModel(Context context) {
		super(context);

		// Kept in a field of its own for preference and resource access.
		this.context = context;

		isTablet = context.getResources().getBoolean(R.bool.is_tablet);
	}

	/**
	 * Starts a full store download only on Wi-Fi and returns whether it did. The query passes
	 * 10000 as the first Pagination value, together with a forced network request and a database
	 * refresh. The false silentUpdate is passed on as the tasks' map-reset flag. Off Wi-Fi nothing
	 * starts and false is returned.
	 */
	public boolean fetchAllStores() {
		boolean needsFetching = true;

		if (DeviceUtils.isConnectedToWifi(context)) {

			Log.d(TAG, "On wifi - fetch all the stores.");

			final int totalStores = 10000;
			Pagination storePagination = new Pagination(totalStores, 0, null, 1, 0, 0, 0);
			StoreListRequestQuery storeQuery = new StoreListRequestQuery(this, false, null, null, storePagination);
			boolean silentUpdate = false;
			boolean forceNetworkRequest = true;
			boolean refreshDatabase = true;
			getStoreList(storeQuery, silentUpdate, forceNetworkRequest, refreshDatabase);

		} else {

			Log.d(TAG, "Not on wifi - don't do anything.");
			needsFetching = false;

		}

		return needsFetching;
	}

	/**
	 * Imports the bundled store JSON only when no version has ever been saved. The saved value is
	 * not compared with the current version, so once the import has stored a version this method
	 * does nothing until that preference is cleared. The task saves the current version it is
	 * given after the import.
	 */
	public void initialisePreloadedJsonData(Context context) {
		String currentAppVersion = Utils.getApplicationVersion(context);
		String savedVersion = StorePreferences.getLocalStoreJsonVersion(context);
		if(savedVersion == null) {
			UpdateStoresFromResourcesTask task = new UpdateStoresFromResourcesTask();
			task.execute(this, currentAppVersion);
		}
	}

	/**
	 * 
	 * Gets the user's current location through MyLocation and posts a CurrentLocationCompleteEvent
	 * once it has been received. When populateAllDistances is set, the distances of the current
	 * store list and the favourite stores are recalculated first.
	 * 
	 */

	public void getCurrentLocation(final boolean populateAllDistances) {
		// MyLocation is created lazily and reused. The callback stores the fix before anything
		// else, so populateDistances (when requested) and the posted CurrentLocationCompleteEvent
		// both see the new location. Listeners therefore receive distances already written into
		// currentStoreList and favouriteStores.
		if (myLocation == null)
			myLocation = new MyLocation();

		myLocation.getLocation(context, new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				Log.d(TAG, "gotLocation");

				currentLocation = location;

				if (populateAllDistances) {
					populateDistances();
				}

				BusProvider.getInstance().post(new CurrentLocationCompleteEvent(currentLocation));
			}
		});

	}

	/**
	 * Last fix from getCurrentLocation, or null if none has arrived yet.
	 */
	public Location getRetrievedLocation() {
		return currentLocation;
	}

	/**
	 * Drops only the in-memory list and distance array; favourites and the selected store stay. It
	 * is called from ClearAllStoreDataTask inside doInBackground.
	 */
	private void clearModelData() {
		currentStoreList = null;
		storeWithDistance = null;
	}

	/**
	 * Removes the first in-memory favourite with this code and, on tablets, posts the change. The
	 * background task starts whether or not the code was found in memory, unless a removal for the
	 * same code is still marked active.
	 */
	public void removeStoreFromFavourites(String storeCode) {
		Log.d(TAG, "removeStoreFromFavourites()");

		// Null entries are skipped. The loop stops at the first match, so any later duplicate
		// stays in the list.
		for (int i = 0; i < favouriteStores.size(); i++) {
			if (favouriteStores.get(i) != null) {
				String code = favouriteStores.get(i).getCode();
				if (code.equals(storeCode)) {
					favouriteStores.remove(i);
					sendChangeFavouriteEvent(storeCode, false, null);
					break;
				}
			}
		}

		String requestKey = RequestKey.REMOVE_FROM_FAVOURITES + storeCode;

		if (!isRequestActive(requestKey)) {
			addActiveRequest(requestKey);

			// The task removes the code from preferences and, depending on what that call returns,
			// also sends the removal to the server.
			RemoveFromFavouritesTask task = new RemoveFromFavouritesTask(getContext().getApplicationContext(), this, requestKey, storeCode);
			task.execute(new String[] {});

		}
	}

	/**
	 * Does nothing if the code is already a favourite. Otherwise the Store is added in memory only
	 * if it is found in currentStoreList, but the task that records it in preferences and sends
	 * the request starts either way, unless one for the same code is still active.
	 */
	public void addStoreToFavourites(String storeCode) {
		Log.d(TAG, "addStoreToFavourites()");

		if (!isFavouriteStore(storeCode)) {

			// Needs currentStoreList to be set, and returns null when the code is not in that
			// list.
			Store newStore = getStoreByCode(storeCode);

			if (newStore != null) {
				favouriteStores.add(newStore);
				sendChangeFavouriteEvent(storeCode, true, newStore);
			}

			String requestKey = RequestKey.ADD_TO_FAVOURITES + storeCode;

			if (!isRequestActive(requestKey)) {
				addActiveRequest(requestKey);

				AddToFavouritesTask task = new AddToFavouritesTask(getContext().getApplicationContext(), this, requestKey, storeCode);
				task.execute(new String[] {});

			}
		}

	}

	/**
	 * Linear scan comparing codes, ignoring null slots. An empty favourites list gives false.
	 */
	public boolean isFavouriteStore(String storeCode) {
		for (int i = 0; i < favouriteStores.size(); i++) {
			if (favouriteStores.get(i) != null) {
				String code = favouriteStores.get(i).getCode();
				if (code.equals(storeCode)) {
					return true;
				}
			}
		}

		return false;
	}

	private void sendChangeFavouriteEvent(String storeCode, boolean isFavourite, Store store) {
		if (isTablet) {
			BusProvider.getInstance().post(new ChangeFavouriteStateStoreEvent(storeCode, isFavourite, store));
		}
	}

    /**
     * Returns the first store in currentStoreList whose code equals the argument, or null.
     * currentStoreList must not be null.
     */
    private Store getStoreByCode(String code) {
		Store store = null;

		List<Store> stores = currentStoreList.getStoreList();
		for (Store innerStore : stores) {
			if (innerStore.getCode().equals(code)) {
				store = innerStore;
				break;
			}
		}
		return store;
	}

	/**
	 * True when a non-empty id is held in memory or saved in preferences. After
	 * resetToDefaultStore this is true, with DEFAULT_STORE_ID as the id.
	 */
	public boolean isStoreChosen() {
		return !TextUtils.isEmpty(getSelectedPickUpStoreId());
	}

	/**
	 * Reads the client cart from CartModel. A slot counts as booked only when the cart, its
	 * grocery slot and that slot's collection point name are all non-null.
	 */
	public boolean isSlotBooked() {
		CartModel cartModel = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);
		Cart cart = cartModel.getClientCart();

		if (cart == null)
			return false;

		if (cart.getGrocerySlot() == null)
			return false;

		if (cart.getGrocerySlot().getCollectionPointName() == null)
			return false;

		return true;
	}

	/**
	 * Left empty; results for this model arrive through the Otto events and the tasks instead.
	 */
	@Override
	public void setApiModelData(String requestKey, Object object) {

	}

	/*
	 * Note: passing a reference to storelist, not creating a copy.
	 */

	public synchronized StoreList filterCollectionOnlyStores(boolean isCollection, StoreList storeList) {
		// With isCollection false the list is returned unchanged. Otherwise its store list is
		// replaced by a new list holding only stores whose isAllowCollection is true, in their
		// original order, so every holder of this StoreList sees the filtered result.
		if (isCollection) {
			ArrayList<Store> tempStoreList = new ArrayList<>();
			List<Store> stores = storeList.getStoreList();
			for (Store store : stores) {
				if (store.isAllowCollection()) {
					tempStoreList.add(store);
				}
			}

			storeList.setStoreList(tempStoreList);
		}

		return storeList;
	}

	public boolean isCurrentLocationNull() {
		return currentLocation == null;
	}

	/**
	 * 
	 * Calculates the distance between the user's current location and a store's location. The user's
	 * location is taken from the variable Location currentLocation, the store's from the iterated
	 * element inside the current store list and the favourite stores.
	 * 
	 * @return false if the current location is not known yet
	 * 
	 */

	public boolean populateDistances() {
		// Each store with both coordinates gets a distance string in kilometres. The coordinates
		// are parsed as doubles, distanceTo gives metres, and the metres are divided by 1000 and
		// rounded to two places by Utils.round. For example, 1230 m becomes 1.23 and is stored as
		// "1.23". Stores missing a coordinate keep their old distance.
		boolean success = true;

		// Without a location nothing is written and false is returned, which sortStores treats as
		// the cue to sort by name.
		if (currentLocation != null) {
			// Populate distances in store list
			if (currentStoreList != null) {
				if (currentStoreList.getStoreList() != null) {
					List<Store> stores = currentStoreList.getStoreList();
					for (Store store : stores) {
						if (store.getLatitude() != null && store.getLongitude() != null) {
							LatLng myStoreLatLng = new LatLng(Double.parseDouble(store.getLatitude()), Double.parseDouble(store.getLongitude()));
							// The provider name and the accuracy of 100 are only labels on this
							// Location; distanceTo uses just the coordinates.
							Location storeLocation = new Location("Store Location");
							storeLocation.setAccuracy(100);
							storeLocation.setLatitude(myStoreLatLng.latitude);
							storeLocation.setLongitude(myStoreLatLng.longitude);
							float distanceInMeters = currentLocation.distanceTo(storeLocation);
							BigDecimal distanceInKm = Utils.round(((distanceInMeters) / 1000), 2);
							store.setDistance(Float.toString(distanceInKm.floatValue()));
						}
					}
					// The list was changed in place, so setting it back keeps the same reference.
					currentStoreList.setStoreList(stores);
				}
			}

			// Populate distances in favourite store list
			if (favouriteStores != null) {
				for (Store store : favouriteStores) {
					if (store != null && store.getLatitude() != null && store.getLongitude() != null) {
						LatLng myStoreLatLng = new LatLng(Double.parseDouble(store.getLatitude()), Double.parseDouble(store.getLongitude()));
						Location storeLocation = new Location("Store Location");
						storeLocation.setAccuracy(100);
						storeLocation.setLatitude(myStoreLatLng.latitude);
						storeLocation.setLongitude(myStoreLatLng.longitude);
						float distanceInMeters = currentLocation.distanceTo(storeLocation);
						BigDecimal distanceInKm = Utils.round(((distanceInMeters) / 1000), 2);
						store.setDistance(Float.toString(distanceInKm.floatValue()));
					}
				}
			}
		} else {
			success = false;
		}

		return success;
	}

	/**
	 * Same calculation as populateDistances() over a caller-supplied list, logging null entries.
	 * It returns false only when no location is known; a null list counts as success with nothing
	 * done.
	 */
	public boolean populateDistances(List<Store> storeList) {
		boolean success = true;

		if (currentLocation != null) {
			if (storeList != null) {
				for (Store store : storeList) {
					if (store != null) {
						if ((store.getLatitude() != null) && (store.getLongitude() != null)) {
							LatLng myStoreLatLng = new LatLng(Double.parseDouble(store.getLatitude()), Double.parseDouble(store.getLongitude()));
							Location storeLocation = new Location("Store Location");
							storeLocation.setAccuracy(100);
							storeLocation.setLatitude(myStoreLatLng.latitude);
							storeLocation.setLongitude(myStoreLatLng.longitude);
							float distanceInMeters = currentLocation.distanceTo(storeLocation);
							BigDecimal distanceInKm = Utils.round(((distanceInMeters) / 1000), 2);
							store.setDistance(Float.toString(distanceInKm.floatValue()));
						}
					} else {
						Log.e(TAG, "null store found");
					}
				}
			}
		} else {
			success = false;
		}

		return success;
	}

	/**
	 * Drops stores that cannot be shown: a description that is null, empty, "$name" or "-", or a
	 * missing latitude or longitude. Null array entries are not counted as bad. For example, with
	 * five stores where index 1 has description "-" and index 3 has no latitude, removalList is
	 * [1, 3] and a three-element array is returned. When nothing is dropped, the same array
	 * instance comes back.
	 */
	public Store[] sanityChecker(Store[] stores) {
		Log.d(TAG, "sanityChecker");
		int i = 0;
		int numBadStores = 0;
		
		
		//find iffy stores from array list and put them in removalList
		List<Integer> removalList = new ArrayList<Integer>();
		// i tracks the array index stored in removalList, so it is advanced on every path,
		// including the null skip.
		for(Store store : stores) {
			if (store == null ) {
				i++;
				continue;
			}
			String badDescription = "$name";
			if((store.getDescription() == null) || (store.getDescription().isEmpty()) || (store.getDescription().equals(badDescription))||
					(store.getDescription().equals("-")) || (store.getLatitude() == null || store.getLongitude() == null) ) {
				numBadStores++;
				removalList.add(i);
			}
			i++;
		}
		
		Store[] filteredStoreList;
		//if we have duds, remove them from the list and return a new array.
		if(numBadStores > 0 ) {
			// The new array is sized by the number of bad stores and filled in original order,
			// with x as the next free slot.
			filteredStoreList = new Store[stores.length - numBadStores];
			i = 0;
			int x = 0;
			for(Store store : stores) {
				if(removalList.contains(i)) {
					Log.d(TAG, "store " + store.getDescription() + " will be removed");
				}else{
					filteredStoreList[x] = store;
					x++;
				}
				i++;
			}
		}
		else {
			Log.d(TAG, "all stores are already fine" );
			return stores;
		}

		return filteredStoreList;
	}

	/**
	 * A null input becomes a new empty list. Distances are computed first. If that succeeds, the
	 * list is sorted in place by Store.StoreDistanceComparator; otherwise it is sorted by
	 * Store.StoreNameComparator. The returned list is the argument itself unless the argument was
	 * null.
	 */
	public List<Store> sortStores(List<Store> stores) {
		if (stores == null) {
			stores = new ArrayList<>();
		}

		if (!stores.isEmpty()) {
			if (populateDistances(stores)) {
				Log.d(TAG, "sorting stores by Distance");
				Collections.sort(stores, Store.StoreDistanceComparator);
			} else {
				Log.d(TAG, "sorting stores by name (description)");
				Collections.sort(stores, Store.StoreNameComparator);
			}
		}
		return stores;

	}

	/**
	 * Sorts in place by name; null and empty lists are returned as they are.
	 */
	public List<Store> sortStoresByName(List<Store> stores) {
		if (stores != null && stores.size() != 0) {
			Log.d(TAG, "sorting stores by name (description)");
			Collections.sort(stores, Store.StoreNameComparator);
		}
		return stores;
	}

	/**
	 * Writes the fields directly because the setters ignore empty values and the name must be
	 * emptied. The empty name makes getSelectedPickUpStoreName reload from preferences, which
	 * pointCheckoutToDefaultStore has just reset.
	 */
	void resetToDefaultStore() {
	    selectedPickUpStoreId = DEFAULT_STORE_ID;
	    selectedPickUpStoreName = "";
	    pointCheckoutToDefaultStore();
    }

    private void pointCheckoutToDefaultStore() {
	    StorePreferences.resetSelectedStoreId(context);
	    StorePreferences.resetSelectedStoreName(context);
    }

	/**
	 * Assigns a new list, so a list obtained earlier from getRetrievedFavouriteStoresAsList keeps
	 * its old contents. The task then clears the favourites saved in preferences.
	 */
	public void clearFavouriteStores() {
		this.favouriteStores = new ArrayList<>();

		ClearFavouriteStoresTask task = new ClearFavouriteStoresTask(context);
		task.execute();
	}

	/**
	 * Falls back to StorePreferences when the cached id is null or empty, and caches what it
	 * reads.
	 */
	public String getSelectedPickUpStoreId() {
		if(TextUtils.isEmpty(selectedPickUpStoreId)) {
            selectedPickUpStoreId = StorePreferences.getSelectedStoreId(context);
        }
		return selectedPickUpStoreId;
	}

	/**
	 * Null or empty ids are ignored, keeping the previous id both in memory and in preferences.
	 */
	public void setSelectedPickUpStoreId(String selectedPickUpStoreId) {
        if (!TextUtils.isEmpty(selectedPickUpStoreId)) {
            this.selectedPickUpStoreId = selectedPickUpStoreId;
            StorePreferences.setSelectedStoreId(context, this.selectedPickUpStoreId);
        }
	}

	/**
	 * Same lazy reload from preferences as the id getter.
	 */
	public String getSelectedPickUpStoreName() {
		if(TextUtils.isEmpty(selectedPickUpStoreName)) {
            selectedPickUpStoreName = StorePreferences.getSelectedStoreName(context);
        }
		return selectedPickUpStoreName;
	}

	/**
	 * Null or empty names are ignored.
	 */
	public void setSelectedPickUpStoreName(String selectedPickUpStoreName) {
		if(!TextUtils.isEmpty(selectedPickUpStoreName)) {
			this.selectedPickUpStoreName = selectedPickUpStoreName;
			StorePreferences.setSelectedStoreName(context, this.selectedPickUpStoreName);
		}
	}


    /**
     * Returns the live list inside currentStoreList, or null when no list is loaded.
     */
    public List<Store> getAllRetrievedStores() {
		return currentStoreList != null ? currentStoreList.getStoreList() : null;
	}

	/*
	 * Looks up the favourite stores on disk; the result is posted as a FavouriteStoresRetrievedEvent.
	 */

	public void getFavouriteStores() {
		// When codes are found, the task also replaces the contents of favouriteStores through
		// setFavouriteStores.
		LookupFavouriteStoresTask task = new LookupFavouriteStoresTask(context, this);
		task.execute();
	}

	/**
	 * Copies the current favourites into a new array, which may hold null entries.
	 */
	public Store[] getRetrievedFavouriteStores() {
		Store[] returnStores = new Store[favouriteStores.size()];
		favouriteStores.toArray(returnStores);
		if (favouriteStores != null) {
			Log.d(TAG, "getRetrievedFavouriteStores() : " + returnStores.length);
		} else {
			Log.d(TAG, "getRetrievedFavouriteStores() : null");
		}

		return returnStores;
	}

	/**
	 * Returns the live list, so changes made through it change the model's favourites.
	 */
	public List<Store> getRetrievedFavouriteStoresAsList() {
		if (favouriteStores != null) {
			Log.d(TAG, "getRetrievedFavouriteStores() : " + favouriteStores.size());
		} else {
			Log.d(TAG, "getRetrievedFavouriteStores() : null");
		}

		return favouriteStores;
	}

	/**
	 * Merges the given server codes with the offline changes in the background, then reloads
	 * favouriteStores from the database.
	 */
	public void syncFavouriteStores(String[] storeCodes) {
		Log.d(TAG, "syncFavouriteStores()");

		SyncFavouriteStoresTask task = new SyncFavouriteStoresTask(context, this, storeCodes);
		task.execute();
	}

	/**
	 * getAllStoresFromDisk Loads the stores matching the query from disk, sorts them and posts them
	 * as a GetStoresCompleteEvent.
	 */

	public void getAllStoresFromDisk(StoreListRequestQuery storeQuery) {
		// Requests a location with a distance refresh at the same time. The disk task sorts by
		// distance only if a location is already known when it runs, and by name otherwise.
		Log.d(TAG, "getAllStoresFromDisk");
		getCurrentLocation(true);
		GetStoresFromDiskTask task = new GetStoresFromDiskTask(storeQuery);
		task.execute(this);

	}

	/**
	 * Null or empty ids are ignored. The key includes the id, so details for different stores can
	 * load at once, while a repeat for the same store is skipped.
	 */
	public void requestStoreDetails(String storeId) {

		if (!TextUtils.isEmpty(storeId)) {

			String requestKey = RequestKey.GET_STORE_DETAILS + "_" + storeId;

			if (!isRequestActive(requestKey)) {
				addActiveRequest(requestKey);

				GetStoreDetailsTask task = new GetStoreDetailsTask(getContext().getApplicationContext(), storeId, this, requestKey);
				task.execute(new String[] { null, null });

			}
		}
	}

	/**
	 * getStoreList Gets a list of stores.
	 * 
	 * @param storeQuery
	 *            the StoreListRequestQuery
	 */

	public void getStoreListFromNetwork(StoreListRequestQuery storeQuery, boolean silentUpdate, boolean forceNetworkRequest,
			boolean refreshDatabase) {
		// Same as getStoreList, but with forceApiModelNetworkRequest set to true.
		getStoreList(storeQuery, silentUpdate, forceNetworkRequest, refreshDatabase, true);
	}

	public void getStoreList(StoreListRequestQuery storeQuery, boolean silentUpdate, boolean forceNetworkRequest, boolean refreshDatabase) {
		// Defaults forceApiModelNetworkRequest to false.
		getStoreList(storeQuery, silentUpdate, forceNetworkRequest, refreshDatabase, false);
	}

	public void getStoreList(StoreListRequestQuery storeQuery, boolean silentUpdate, boolean forceNetworkRequest, boolean refreshDatabase,
			boolean forceApiModelNetworkRequest) {
		// A query whose pagination reports a current page other than 0 is treated as a further
		// page and goes to UpdateStoresTask. No pagination, or page 0, loads the first page
		// through GetStoresTask. Each branch uses a single shared key, so a second request of the
		// same kind is dropped while one is active.
		if (storeQuery.getPagination() != null && storeQuery.getPagination().getCurrentPage() != 0) {
			// A page other than the first one is requested.
			String requestKey = RequestKey.UPDATE_STORES_LIST;
			if (!isRequestActive(requestKey)) {
				addActiveRequest(requestKey);
				// The location is refreshed only for unfiltered browsing; search queries skip it.
				if (TextUtils.isEmpty(storeQuery.getSearch())) {
					getCurrentLocation(true);
				}
				UpdateStoresTask task = new UpdateStoresTask(getContext().getApplicationContext(), this, requestKey, storeQuery, silentUpdate,
						forceNetworkRequest, forceApiModelNetworkRequest);
				task.execute(new String[] { null, null });
			}

		} else {
			// First page load
			String requestKey = RequestKey.GET_STORES_LIST;
			if (!isRequestActive(requestKey)) {
				addActiveRequest(requestKey);
				if (TextUtils.isEmpty(storeQuery.getSearch())) {
					getCurrentLocation(true);
					// Store details are cleared from the database before the task starts, and only
					// for a first-page, non-search load with refreshDatabase set.
					if (refreshDatabase) {
						DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
						databaseModel.clearStoreDetailsData();
					}
				}

				GetStoresTask task = new GetStoresTask(getContext().getApplicationContext(), this, requestKey, storeQuery, silentUpdate,
						forceNetworkRequest, refreshDatabase, forceApiModelNetworkRequest);
				task.execute(new String[] { null, null });
			}
		}
	}

	public Store[] getStoreListWithLocation() {
		return storeWithDistance;
	}

	/**
	 * Loads the matching stores from the database. The result is posted as a
	 * StoreDatabaseLookupCompleteEvent, which storeRetrieved handles.
	 */
	public void lookupStoreById(String storeId) {
		GetStoresFromDiskTaskById task = new GetStoresFromDiskTaskById(this, new String[] { storeId });
		task.execute();
	}

	public void clearAllStoreData() {
	    ClearAllStoreDataTask task = new ClearAllStoreDataTask();
		// Parameter order matters: the task reads the context from params[0] and the model from
		// params[1].
		task.executeTask(getContext(), this);
	}

	/**
	 * Clears the store tables through DatabaseModel, then the model's list and distance array,
	 * both inside doInBackground.
	 */
	private static class ClearAllStoreDataTask extends MultiThreadAsyncTask<Object, Void, Void> {
		Context context;
		StoreModel model;

		@Override
		protected Void doInBackground(Object... params) {
			context = (Context) params[0];
			model = (StoreModel) params[1];

			DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
			databaseModel.clearStoreData();

			model.clearModelData();

			return null;
		}
	}

	/**
	 * Appends the stores of a further page to the loaded list. currentStoreList and its pagination
	 * must be non-null. The page is skipped when its number is one less than the loaded page's:
	 * with page 2 loaded, an incoming page 1 is ignored but page 3 is appended.
	 */
	private void updateStoreListData(StoreList storeList) {
		Log.d(TAG, "updateStoreListData()");

		List<Store> oldStoreList = currentStoreList.getStoreList();
		int currentPage = currentStoreList.getPagination().getCurrentPage();

		if (storeList.getPagination() != null && (currentPage - 1) != storeList.getPagination().getCurrentPage()) {

			List<Store> newStoreList = storeList.getStoreList();
			// The old list object is extended and moved into the incoming StoreList, which then
			// becomes currentStoreList, so its pagination describes the latest page.
			oldStoreList.addAll(newStoreList);

			storeList.setStoreList(oldStoreList);

			currentStoreList = storeList;
		}

	}

	/**
	 * Clears and refills the existing list in place, keeping any null entries from the array.
	 */
	public void setFavouriteStores(Store[] stores) {
		if (stores != null) {
			Log.d(TAG, "setFavouriteStores " + stores.length);
		}

		if (favouriteStores != null) {
			favouriteStores.clear();
		}

		for (Store s : stores) {
			favouriteStores.add(s);
		}
	}

	/**
	 * One key covers all stores, so a request for a second store is dropped while the first is
	 * active.
	 */
	public void getStoreSlots(String storeName) {
		String requestKey = RequestKey.GET_STORE_SLOTS;

		if (!isRequestActive(requestKey)) {
			addActiveRequest(requestKey);
			GetStoreSlotsTask task = new GetStoreSlotsTask(getContext().getApplicationContext(), this, storeName, requestKey);
			task.execute(new String[] { null, null });
		}
	}

	/**
	 * Returns the description of the first store in currentStoreList with this code, or null.
	 * currentStoreList must be loaded.
	 */
	public String lookupStoreName(String storeCode) {

		List<Store> storeList = currentStoreList.getStoreList();

		for (Store store : storeList) {
			if (store.getCode().equals(storeCode)) {
				return store.getDescription();
			}
		}
		return null;
	}

	/*
	 * -------------------------------------------------------- Event handlers
	 */

	@Subscribe
	public void getUserDetailsComplete(GetUserDetailsCompleteEvent event) {

		// Runs in this order: favourites are synced in the background, the server's collection
		// point becomes the selected id if it is non-empty, and the store with the held id is
		// looked up so storeRetrieved can fill in its name.
		syncFavouriteStores(event.getUser().getFavoriteStores());
		setSelectedPickUpStoreId(event.getUser().getSelectedCollectionPoint());
		lookupStoreById(selectedPickUpStoreId);

	}

	/**
	 * Sets the selected store name from the looked-up store whose code matches the selected id;
	 * other stores in the event are ignored.
	 */
	@Subscribe
	public void storeRetrieved(StoreDatabaseLookupCompleteEvent event) {
		Store[] stores = event.getStores();
		if (stores != null && stores.length > 0) {
			for (int i = 0; i < stores.length; i++) {
				Store store = stores[i];
				if (store.getCode().equals(getSelectedPickUpStoreId())) {
					setSelectedPickUpStoreName(stores[i].getDescription());					
				}
			}
		}
	}

	/**
	 * Replaces the loaded list with the event's list, including results posted by the disk tasks.
	 */
	@Subscribe
	public void onStoresRetrieved(GetStoresCompleteEvent event) {
		currentStoreList = event.getStoreList();
	}

	/**
	 * Further pages are merged into the loaded list rather than replacing it.
	 */
	@Subscribe
	public void onUpdateStoresRetrieved(UpdateStoresCompleteEvent event) {
		updateStoreListData(event.getStoreList());
	}

	/**
	 * Adds a favourite. The preference write happens first in doInBackground, then the base task
	 * runs. The network variant calls the API; the disk variant records the code as added offline
	 * and returns null. No event class is passed.
	 */
	static class AddToFavouritesTask extends GetApiModelTaskOtto {

		public AddToFavouritesTask(Context context, Model model, String cacheKey, String storeCode) {
			super(context, model, null, cacheKey);
			this.context = context;
			this.storeCode = storeCode;
		}

		String storeCode;
		Context context;

		@Override
		protected Void doInBackground(String... params) {
			// Written locally before the base task runs, so the local list is updated whatever
			// happens to the request.
			FavouriteStorePreferences.addStore(context, storeCode);
			return super.doInBackground(params);
		}

		@Override
		protected Object getApiModelRequest(Context context, String requestUrl, String requestKey, String eTag) {
			StoreRequests storeRequests = new StoreRequests(context);
			return storeRequests.addToFavourites(context, storeCode);
		}

		@Override
		protected Object getApiModelFromDisk(Context context) {
			FavouriteStorePreferences.addStoreOffline(context, storeCode);
			return null;
		}

	}

	/**
	 * RemoveFromFavouritesTask Class The AsyncTask Class removing a store from the favourite stores,
	 * locally and over the network.
	 */

	static class RemoveFromFavouritesTask extends GetApiModelTaskOtto {

		/**
		 * The boolean returned by FavouriteStorePreferences.removeStore decides whether the server
		 * request is made. When it is false, getApiModelRequest returns null without a call.
		 */
		boolean makeNetworkCall;
		String storeCode;
		Context context;

		public RemoveFromFavouritesTask(Context context, Model model, String cacheKey, String storeCode) {
			super(context, model, null, cacheKey);
			this.context = context;
			this.storeCode = storeCode;

		}

		@Override
		protected Void doInBackground(String... params) {
			makeNetworkCall = FavouriteStorePreferences.removeStore(context, storeCode);
			return super.doInBackground(params);
		}

		@Override
		protected Object getApiModelRequest(Context context, String requestUrl, String requestKey, String eTag) {
			Object object = null;
			if (makeNetworkCall) {
				StoreRequests storeRequests = new StoreRequests(context);
				object = storeRequests.removeFromFavourites(context, storeCode);
			}
			return object;
		}

		@Override
		protected Object getApiModelFromDisk(Context context) {
			FavouriteStorePreferences.removeStoreOffline(context, storeCode);
			return null;
		}
	}

	/**
	 * 
	 * UpdateStoresTask Class The AsyncTask Class loading a further page of the store list.
	 * 
	 */

	private static class UpdateStoresTask extends GetApiModelTaskOtto {

		/**
		 * Built with UpdateStoresCompleteEvent as its event class and the query's URL;
		 * silentUpdate from getStoreList arrives as disableMapReset. Network results are sorted
		 * only when there is no search text. Disk results are always sorted and wrapped in a
		 * GetStoresCompleteEvent.
		 */
		StoreListRequestQuery storeQuery;
		StoreModel model;
		boolean allowNetworkRequest;

		public UpdateStoresTask(Context context, Model model, String requestKey, StoreListRequestQuery storeQuery, boolean disableMapReset,
				boolean allowNetworkRequest, boolean forceApiModelNetworkRequest) {
			super(context, model, UpdateStoresCompleteEvent.class, storeQuery.getUrl(), requestKey, disableMapReset, forceApiModelNetworkRequest);
			this.model = (StoreModel) model;
			this.storeQuery = storeQuery;
			this.allowNetworkRequest = allowNetworkRequest;
		}

		@Override
		protected Object getApiModelRequest(Context context, String requestUrl, String requestKey, String eTag) {
			Log.d(TAG, "UpdateStoresTask");
			Object result = null;
			// The network is used when the query asks for it or the caller forced it; otherwise
			// null is returned.
			if (storeQuery.shouldSearchOnNetwork() || allowNetworkRequest) {
				StoreRequests storeRequests = new StoreRequests(context);
				result = storeRequests.getStores(context, requestUrl, eTag, storeQuery, false);

				if ((result instanceof GetStoresCompleteEvent) && TextUtils.isEmpty(storeQuery.getSearch())) {
					GetStoresCompleteEvent storeResult = (GetStoresCompleteEvent) result;
					List<Store> sortedStores = model.sortStores(storeResult.getStoreList().getStoreList());
					storeResult.getStoreList().setStoreList(sortedStores);
				}
			}

			return result;
		}

		@Override
		protected Object getApiModelFromDisk(Context context) {
			DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
			Object result = databaseModel.getStores(storeQuery);
			// Only a StoreList result is sorted and wrapped; anything else is returned unchanged.
			if (result instanceof StoreList) {
				StoreList storeList = (StoreList) result;
				List<Store> sortedStores = model.sortStores(storeList.getStoreList());
				storeList.setStoreList(sortedStores);
				result = new GetStoresCompleteEvent(null, storeList);
			}
			return result;
		}
	}

	/**
	 * 
	 * GetStoresTask Class The AsyncTask Class loading the first page of the store list.
	 * 
	 */

	private static class GetStoresTask extends GetApiModelTaskOtto {

		/**
		 * Loads the first page. Network results update the saved map camera position and, when
		 * there is no search text, are sorted by distance or name. The disk path always sorts.
		 * storeManager holds the StoreManager singleton.
		 */
		StoreListRequestQuery storeQuery;
		StoreModel model;
		boolean allowNetworkRequest;
		boolean refreshDatabase;
		StoreManager storeManager;

		public GetStoresTask(Context context, Model model, String requestKey, StoreListRequestQuery storeQuery, boolean disableMapReset,
				boolean allowNetworkRequest, boolean refreshDatabase, boolean forceApiModelNetworkRequest) {
			super(context, model, GetStoresCompleteEvent.class, storeQuery.getUrl(), requestKey, disableMapReset, forceApiModelNetworkRequest);
			this.model = (StoreModel) model;
			this.storeQuery = storeQuery;
			this.allowNetworkRequest = allowNetworkRequest;
			this.refreshDatabase = refreshDatabase;
			this.storeManager = StoreManager.getInstance();
		}

		@Override
		protected Object getApiModelRequest(Context context, String requestUrl, String requestKey, String eTag) {
			Log.d(TAG, "GetStoresTask");
			Object result = null;
			// When neither the query nor the caller allows the network, null is returned here.
			if (storeQuery.shouldSearchOnNetwork() || allowNetworkRequest) {
				Log.d(TAG, "getting stores from network");
				StoreRequests storeRequests = new StoreRequests(context);
				result = storeRequests.getStores(context, requestUrl, eTag, storeQuery, refreshDatabase);
				if (result instanceof GetStoresCompleteEvent) {
					GetStoresCompleteEvent storeResult = (GetStoresCompleteEvent) result;
					updateCameraPositionSearchedArea(storeResult);

					if(TextUtils.isEmpty(storeQuery.getSearch())) {
						List<Store> sortedStores = model.sortStores(storeResult.getStoreList().getStoreList());
						storeResult.getStoreList().setStoreList(sortedStores);
					}
				}
			} else {
				Log.d(TAG, "getting stores from disk");
			}

			return result;
		}

		/**
		 * With search text, the camera target becomes the first result's coordinates, parsed from
		 * strings. Without search text, it is reset to null.
		 */
		private void updateCameraPositionSearchedArea(GetStoresCompleteEvent completeEvent) {
			// Updating (if needed) Google Map camera coordinates when user search for a location address.
			if ( !TextUtils.isEmpty(storeQuery.getSearch()) ) {
				List<Store> srcStoreList = completeEvent.getStoreList().getStoreList();
				if ( srcStoreList != null && !srcStoreList.isEmpty() ) {
					Store tmpStore = srcStoreList.get(0);
					if ( tmpStore != null ) {
						this.storeManager.setLastPosition( new LatLng( Double.valueOf(tmpStore.getLatitude()), Double.valueOf( tmpStore.getLongitude() ) ) );
					}
				}
			}
			// Reset to 'default' camera position
			else {
				setDefaultCameraPosition(this.storeManager);
			}
		}

		/**
		 * Returns null when the database gives no list.
		 */
		@Override
		protected Object getApiModelFromDisk(Context context) {
			DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
			StoreList storeList = databaseModel.getStores(storeQuery);
			GetStoresCompleteEvent getStoresCompleteEvent = null;
			if (storeList != null) {
				List<Store> sortedStores = model.sortStores(storeList.getStoreList());
				storeList.setStoreList(sortedStores);
				getStoresCompleteEvent = new GetStoresCompleteEvent(null, storeList);
			}

			return getStoresCompleteEvent;
		}

		/**
		 * Clears the saved camera target by setting the last position to null.
		 */
		private void setDefaultCameraPosition(StoreManager storeManager){
			// Reset to 'default' camera position
			storeManager.setLastPosition( null );
		}
	}

	/**
	 * 
	 * GetStoresFromDiskTask Class The AsyncTask Class to retrieve the stores matching a query from
	 * disk, sort them and post them.
	 * 
	 */

	private static class GetStoresFromDiskTask extends MultiThreadAsyncTask<Object, Void, Void> {

		/**
		 * Reads the stores matching the query from the database, sorts them and posts a
		 * GetStoresCompleteEvent from doInBackground. The model is passed to execute as params[0].
		 */
		StoreListRequestQuery storeQuery;
		StoreModel model;

		public GetStoresFromDiskTask(StoreListRequestQuery storeQuery) {
			this.storeQuery = storeQuery;
		}

		@Override
		protected Void doInBackground(Object... params) {
			model = (StoreModel) params[0];

			DatabaseModel databaseModel = ((BaseDelhaizeApplication) model.getContext().getApplicationContext()).getModel(DatabaseModel.class);

			StoreList result = databaseModel.getStores(storeQuery);

			// Need to apply sorting, as well as reset the current store list.
			List<Store> unsortedList = result.getStoreList();
			// sortStores sorts in place, so unsortedList refers to the same, now sorted, list
			// unless the database list was null.
			List<Store> sortedList = model.sortStores(unsortedList);
			result.setStoreList(sortedList);

			// When a list is already loaded, only its stores are replaced and its pagination is
			// kept. Otherwise a new StoreList is built with a Pagination derived from the result
			// size; for example, 12 stores give Pagination(12, 0, null, 1, 12, 0, 11).
			if (model.currentStoreList != null) {
				model.currentStoreList.setStoreList(result.getStoreList());
			} else {
				Pagination pagination = new Pagination(unsortedList.size(), 0, null, 1, unsortedList.size(), 0, unsortedList.size() - 1);
				model.currentStoreList = new StoreList(unsortedList, pagination);
			}

			BusProvider.getInstance().post(new GetStoresCompleteEvent(null, result));
			return null;
		}
	}

	/**
	 * 
	 * GetStoreDetailsTask Class The AsyncTask Class to obtain the selected store information.
	 * 
	 */
	private static class GetStoreDetailsTask extends GetApiModelTaskOtto {

		/**
		 * Fetches one store's details. The event class is GetStoreDetailsCompleteEvent, and the
		 * request key includes the store id.
		 */
		String storeCode;

		public GetStoreDetailsTask(Context context, String storeCode, Model model, String requestKey) {
			super(context, model, GetStoreDetailsCompleteEvent.class, requestKey);
			this.storeCode = storeCode;
		}

		@Override
		protected Object getApiModelRequest(Context context, String requestUrl, String requestKey, String eTag) {
			Log.d(TAG, "GetStoreDetailsTask StoreModel Request is going to be retrieved from network");
			StoreRequests storeRequests = new StoreRequests(context);
			return storeRequests.getStoreDetails(context, storeCode, requestKey, eTag);
		}

		@Override
		protected Object getApiModelFromDisk(Context context) {
			Log.d(TAG, "GetStoreDetailsTask StoreModel Request is going to be retrieved from database");
			DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
			return databaseModel.getStoreDetails(storeCode);
		}
	}

	/**
	 * 
	 * GetStoresFromDiskTaskById Class The AsyncTask Class to retrieve stores by their codes from
	 * disk.
	 * 
	 */

	private static class GetStoresFromDiskTaskById extends MultiThreadAsyncTask<Object, Void, Store[]> {

		/**
		 * Looks the codes up in the database in doInBackground and posts the result from
		 * onPostExecute, where storeRetrieved picks it up.
		 */
		StoreModel storeModel;
		String[] storeCodes;

		public GetStoresFromDiskTaskById(StoreModel storeModel, String[] storeCodes) {
			this.storeCodes = storeCodes;
			this.storeModel = storeModel;
		}

		@Override
		protected Store[] doInBackground(Object... params) {

			DatabaseModel databaseModel = ((BaseDelhaizeApplication) storeModel.getContext().getApplicationContext()).getModel(DatabaseModel.class);

			Store[] result = databaseModel.getStoresById(storeCodes);
			return result;
		}

		@Override
		protected void onPostExecute(Store[] result) {
			BusProvider.getInstance().post(new StoreDatabaseLookupCompleteEvent(result));
		}
	}

	/**
	 * 
	 * LookupFavouriteStoresTask Class The AsyncTask Class to retrieve the favourite stores from
	 * disk.
	 * 
	 */

	private static class LookupFavouriteStoresTask extends MultiThreadAsyncTask<Void, Void, Void> {

		/**
		 * Reads the saved favourite codes as a JSON array of strings and loads the matching
		 * stores. When no codes can be read, an empty FavouriteStoresRetrievedEvent is posted from
		 * doInBackground and the model's favourites are left as they were.
		 */
		Context context;
		StoreModel storeModel;
		String[] storeCodes;
		Store[] favouriteResult;

		public LookupFavouriteStoresTask(Context context, StoreModel storeModel) {
			this.context = context;
			this.storeModel = storeModel;

		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "LookupFavouriteStoresTask");
			// Possible favourite store codes returned from disk.
			String storeCodesJson = FavouriteStorePreferences.getFavouriteStores(context);

			if (storeCodesJson != null) {
				Object object = ModelFactory.getItem(storeCodesJson, String[].class);

				if (object != null) {
					storeCodes = (String[]) object;
				}
			}

			if (storeCodes == null) {
				BusProvider.getInstance().post(new FavouriteStoresRetrievedEvent(new Store[0]));
			} else {
				DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
				Store[] retrievedStores = databaseModel.getStoresById(storeCodes);

				Log.d(TAG, "LookupFavouriteStoresTask, retrievedStores length = " + retrievedStores.length);

				// Rebuilds the result in saved code order, one slot per code; a code with no
				// database match leaves its slot null. For codes [A, B, C] and rows [C, A], the
				// result is [A, null, C].
				Store[] storesWithoutDuplicates = new Store[storeCodes.length];

				for (int i = 0; i < storeCodes.length; i++) {
					String originalStoreCode = storeCodes[i];
					for (int j = 0; j < retrievedStores.length; j++) {
						String retrievedStoreCode = retrievedStores[j].getCode();
						if (originalStoreCode.equals(retrievedStoreCode)) {
							storesWithoutDuplicates[i] = retrievedStores[j];
							break;
						}
					}
				}

				// The result is applied to the model and posted on the main thread.
				favouriteResult = storesWithoutDuplicates;

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// setFavouriteStores runs before the event is posted, so subscribers read the new
			// favourites.
			if (favouriteResult != null) {
				storeModel.setFavouriteStores(favouriteResult);
				// Creates a new event and posts them through the application Bus
				BusProvider.getInstance().post(new FavouriteStoresRetrievedEvent(favouriteResult));
			}
		}
	}

	/**
	 * Fetches pick-up slots for a store by name. There is no disk fallback: getApiModelFromDisk
	 * returns null.
	 */
	private static class GetStoreSlotsTask extends GetApiModelTaskOtto {

		private final String storeName;

		public GetStoreSlotsTask(Context context, Model model, String storeName, String requestKey) {
			super(context, model, GetSlotsCompleteEvent.class, requestKey);
			this.storeName = storeName;
		}

		@Override
		protected Object getApiModelRequest(Context context, String requestUrl, String requestKey, String eTag) {
			StoreRequests storeRequests = new StoreRequests(context);
			return storeRequests.getStoreSlots(context, requestKey, eTag, storeName);
		}

		@Override
		protected Object getApiModelFromDisk(Context context) {
			return null;
		}
	}

	/**
	 * 
	 * ClearFavouriteStoresTask Class The AsyncTask Class to clear the list of favourite stores on
	 * disk.
	 * 
	 */

	private static class ClearFavouriteStoresTask extends MultiThreadAsyncTask<Void, Void, Void> {

		/**
		 * Clears the favourites saved in preferences; clearFavouriteStores replaces the in-memory
		 * list.
		 */
		Context context;

		public ClearFavouriteStoresTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "LookupFavouriteStoresTask");

			FavouriteStorePreferences.clearFavouriteStores(context);

			return null;
		}
	}

	/**
	 * 
	 * SyncFavouriteStoresTask Class The AsyncTask Class to synchronise the favourite stores between
	 * the disk(shared preferences) and over the network.
	 * 
	 */

	private static class SyncFavouriteStoresTask extends MultiThreadAsyncTask<Void, Void, Void> {

		/**
		 * Starts from the codes sent by the server, applies offline additions and then offline
		 * removals, and sends each change to the API. It then saves the merged list, clears the
		 * offline records and reloads favourites from the database. Example: server [A, B], added
		 * offline [C, A] and removed offline [B] give [A, C], with an add request for C and a
		 * remove request for B.
		 */
		Context context;
		String[] storeCodes;
		StoreModel model;

		public SyncFavouriteStoresTask(Context context, StoreModel model, String[] storeCodes) {
			this.context = context;
			this.storeCodes = storeCodes;
			this.model = model;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "SyncFavouriteStoresTask doInBackground()");

			List<String> syncedStores = new ArrayList<>();

			// Start from the store codes received with the user details.
			if (storeCodes != null) {
				Collections.addAll(syncedStores, storeCodes);
			}

			// Actual network calls to synchronise the differene in stores.
			syncedStores = syncAddedStores(syncedStores);
			syncedStores = syncRemovedStores(syncedStores);

			// Store the merged list of stores locally.

            String[] temp = new String[syncedStores.size()];
            syncedStores.toArray(temp);
			// Offline changes are cleared only after both sync passes; the merged codes are then
			// saved as a JSON string array.
			FavouriteStorePreferences.clearOfflineChanges(context);
			FavouriteStorePreferences.setFavouriteStores(context,
					com.jalvirix.delhaize.common.network.api.model.JsonFactory.toJson(temp));

			return null;
		}

		/**
		 * Only codes present in the merged list are removed and sent to the API. Other codes in
		 * the offline removal record are dropped when the offline changes are cleared.
		 */
		private List<String> syncRemovedStores(List<String> stores) {
			// Retrieve the removed offline stores
			String storeCodesJson = FavouriteStorePreferences.getFavouriteStoresRemovedOffline(context);
			String[] removalCodes;

			if (storeCodesJson != null) {
				Object obj = ModelFactory.getItem(storeCodesJson, String[].class);

				removalCodes = (String[]) obj;
			} else {
				removalCodes = new String[0];
			}
			Log.d(TAG, "SyncFavouriteStoresTask syncRemovedStores() " + removalCodes.length + " stores to remove.");
			// Try to remove the stores online
			for (int i = 0; i < removalCodes.length; i++) {
				String storeCode = removalCodes[i];
				if (stores.contains(storeCode)) {
					stores.remove(storeCode);

					// Then point it to the API service
					StoreRequests storeRequests = new StoreRequests(context);

					storeRequests.removeFromFavourites(context, storeCode);
				}
			}

			return stores;
		}

		/**
		 * Codes already in the list are skipped without a request. Each new code is appended and
		 * sent to the API.
		 */
		private List<String> syncAddedStores(List<String> stores) {
			// Retrieve the offline added stores
			String storeCodesJson = FavouriteStorePreferences.getFavouriteStoresAddedOffline(context);
			String[] additionCodes;

			if (storeCodesJson != null) {
				Object obj = ModelFactory.getItem(storeCodesJson, String[].class);

				additionCodes = (String[]) obj;
			} else {
				additionCodes = new String[0];
			}

			Log.d(TAG, "SyncFavouriteStoresTask syncAddedStores() " + additionCodes.length + " stores to add.");
			// Try to add the stores online
			for (int i = 0; i < additionCodes.length; i++) {
				String storeCode = additionCodes[i];
				if (stores.contains(storeCode))
					continue;

				stores.add(storeCode);

				// Then point it to the API service
				StoreRequests storeRequests = new StoreRequests(context);

				storeRequests.addToFavourites(context, storeCode);
			}

			return stores;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The lookup starts after the preferences write, so it reads the merged list.
			super.onPostExecute(result);

			LookupFavouriteStoresTask task = new LookupFavouriteStoresTask(context, model);
			task.execute();
		}
	}

	/**
	 * Imports the bundled store JSON. All stores are removed from the database, the raw resource
	 * is parsed as a stream, and stores are inserted in batches of 50. doInBackground expects the
	 * model and the app version string as params. The version is saved after the import, and
	 * onPostExecute sets currentStoreList to all parsed stores.
	 */
	private static class UpdateStoresFromResourcesTask extends MultiThreadAsyncTask<Object, Void, List<Store>> {
		StoreModel model;
		List<Store> allStores = new ArrayList<>();


		@Override
		protected List<Store> doInBackground(Object... params) {
			model = (StoreModel) params[0];
			String currentAppVersion = (String)params[1];

			Log.d(TAG,"Local JSON is out of date, updating...");

			// Parse and read exceptions are caught inside, so the version is saved even if only
			// part of the file was imported.
			addStoresToDisk();

			StorePreferences.setLocalStoreJsonVersion(model.getContext(), currentAppVersion);

			return allStores;
		}

		@Override
		protected void onPostExecute(List<Store> result) {
			Log.d(TAG,"Data loaded into database and set in memory");
			model.currentStoreList = new StoreList(result);
		}

		private void addStoresToDisk() {
			Context context = model.getContext();
			// Removing all stores first means the database ends up holding only stores from this
			// resource.
			DatabaseModel dbModel = (DatabaseModel)BaseDelhaizeApplication.getInstance().getModel(DatabaseModel.class);
			dbModel.removeAllStores();
			InputStream jsonStream = context.getResources().openRawResource(R.raw.all_stores);
			if (jsonStream == null) return;

			final JsonFactory jsonFactory = new JsonFactory();
			final ObjectMapper mapper = new ObjectMapper(jsonFactory);

			// Unknown JSON properties are ignored instead of failing the read.
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			JsonParser jsonParser = null;
			try {
				jsonParser = jsonFactory.createParser(jsonStream);

				// Advances token by token until the current name is "stores". The following
				// nextValue moves onto that field's value, and each later nextValue that yields
				// START_OBJECT is one store.
				jsonParser.nextToken();
				while (!"stores".equals(jsonParser.getCurrentName())) {
					jsonParser.nextToken();
				}

				jsonParser.nextValue();

				int counter = 0;
				List<Store> stores = new ArrayList<>(50);
				while (jsonParser.nextValue() == JsonToken.START_OBJECT) {
					Store store = mapper.readValue(jsonParser, Store.class);
					stores.add(store);
					allStores.add(store);
					// counter is the number of stores already in the batch before this one, so the
					// 50th store triggers a write. For example, 120 stores give batches of 50, 50
					// and a final 20.
					if (counter == 49) {
						Store[] storesDb = stores.toArray(new Store[stores.size()]);
						dbModel.addStores(storesDb);
						stores.clear();
						counter = 0;
					} else {
						counter++;
					}
				}

				// Writes the partial last batch. counter is zero only when the store count is an
				// exact multiple of 50, and those stores were all written already.
				if (counter > 0) {
					Store[] stores_db = stores.toArray(new Store[stores.size()]);
					dbModel.addStores(stores_db);
				}

			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The parser and the stream are closed separately, and each close failure is only
				// printed.
				if (jsonParser != null) {
					try {
						jsonParser.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					jsonStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
