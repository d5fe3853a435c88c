/*
 * Starts background tasks for categories, product lists, searches, product details and home-screen
 * images, and reacts to their results and to session events arriving on the Otto bus. Each public
 * request method builds a key that usually includes the selected pick-up store, registers it as
 * active and starts a task. The task posts a completion or error event, which the subscriber
 * methods here turn into cached state: a category map, the top-level category array, home-screen
 * image data and an in-memory product list. Category results also rebuild the shopping branch of
 * the shared navigation tree, which shows an error row that retries when loading fails. Helper
 * methods filter images and thumbnails by screen density, orientation and device type.
 */
package com.jalvirix.delhaize.common.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.cache.db.RequestMeta;
import com.jalvirix.delhaize.common.event.AppEntersInForegroundEvent;
import com.jalvirix.delhaize.common.hd.network.otto.ChangeDefaultAddressCompleteEvent;
import com.jalvirix.delhaize.common.navtree.AppMenu;
import com.jalvirix.delhaize.common.navtree.CellType;
import com.jalvirix.delhaize.common.navtree.NData;
import com.jalvirix.delhaize.common.navtree.NImageData;
import com.jalvirix.delhaize.common.navtree.TreeMenuManager;
import com.jalvirix.delhaize.common.navtree.otto.events.ProductCategorySelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.SelectedMenuItemEvent;
import com.jalvirix.delhaize.common.navtree.viewholders.ProductCategoryViewHolder;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.ProductCatalogRequests;
import com.jalvirix.delhaize.common.network.ProductListRequestData;
import com.jalvirix.delhaize.common.network.api.model.CatalogJsonObjectFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.catalog.CategoryThumbs;
import com.jalvirix.delhaize.common.network.api.model.catalog.HomeScreenImageData;
import com.jalvirix.delhaize.common.network.api.model.catalog.Pagination;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductList;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.BookSlotCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.CategoriesNotModifiedEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetCachedProductListRetrievedEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetCategoriesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetHomeScreenImagesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetProductDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetProductListCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.ProductCountUpdatedEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.SavedCategoriesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.lists.GetProductFromDBEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.LogoutCompleteEvent;
import com.jalvirix.delhaize.common.sharedprefs.CatalogPreferences;
import com.jalvirix.delhaize.common.sharedprefs.PrevViewedProductsPreferences;
import com.jalvirix.delhaize.common.tasks.SaveCategoriesFromResourcesTask;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.DeviceUtils;
import com.jalvirix.delhaize.common.utils.Logger;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;

import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;
import eu.jalvirix.androidlab.ui.treenav.tree.TreeNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CatalogModel extends Model {

	private final static String TAG = CatalogModel.class.getSimpleName();

	/**
	 * Home-screen entries whose image URL contains this literal text are rejected by
	 * isHomeImageDataRelevant.
	 */
	private static final String URL = "URL";

	/**
	 * Resolution values compared with HomeScreenImageData.getResolution(). filterHomeScreenImages
	 * picks one of them and falls back to the other.
	 */
	private static final String IMAGE_RES_LOW = "low";

	private static final String IMAGE_RES_HIGH = "high";

	/**
	 * Orientation values compared with HomeScreenImageData.getOrientation(). A phone always
	 * expects LANDSCAPE.
	 */
	private static final String LANDSCAPE = "landscape";

	private static final String PORTRAIT = "portrait";

	/**
	 * Device-type values compared with HomeScreenImageData.getDeviceType(), chosen through
	 * Utils.isTablet.
	 */
	private static final String PHONE = "phone";
	
	private static final String TABLET = "tablet";

	/**
	 * Category arrays keyed by the request key they were loaded with, for example
	 * "get_categories_" plus the store id for the top level. Filled by setCategoryData and read by
	 * getRetrievedCategories.
	 */
	private final HashMap<String, ProductGroupCategory[]> categories = new HashMap<String, ProductGroupCategory[]>();

	/**
	 * Latest images from GetHomeScreenImagesCompleteEvent. Null until one arrives and again after
	 * clearHomeScreenImagesData.
	 */
	private HomeScreenImageData[] homeScreenImagesData;

	/**
	 * Top-level categories last passed to populateCategoriesTree, searched by name in
	 * getRetrievedSubCategories. This may be an empty array.
	 */
	private ProductGroupCategory[] allCategories;

	/**
	 * Product list accumulated across pages by GetCachedProductListTask, which reads and replaces
	 * it from its background step.
	 */
	private ProductList memoryProductList;

	/**
	 * Request key strings. Values ending in an underscore are prefixes meant to take more text.
	 * GET_CATEGORIES and GET_PRODUCT_DETAILS get a code and the store id appended in this class,
	 * while GET_HOME_SCREEN_IMAGES, REFRESH_PRODUCT_COUNT and CHECK_CATEGORIES_UPDATE are used as
	 * they stand.
	 */
	public static class RequestKey {

		public static final String GET_CATEGORIES = "get_categories";

		public static final String GET_PRODUCT_DETAILS = "get_product_details";

		public static final String GET_HOME_SCREEN_IMAGES = "get_home_screen_images";

		public static final String GET_PRODUCT_LIST = "get_product_list_";

		public static final String UPDATE_PRODUCT_LIST = "update_product_list_";

		public static final String UPDATE_SEARCH = "update_search_";

		public static final String SEARCH = "search_";

		public static final String REFRESH_PRODUCT_COUNT = "refresh_product_count";

		public static final String CHECK_CATEGORIES_UPDATE = "check_updated_categories";
	}

	public CatalogModel(Context context) {
		super(context);
	}

	/**
	 * Reads the pick-up store from StoreModel on every call. Because the store id is part of most
	 * keys built here, results for different stores get different keys.
	 */
	public String getStoreId() {
		StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication) getContext()).getModel(StoreModel.class);
		return storeModel.getSelectedPickUpStoreId();
	}

	/**
	 * Passes a null category code, which gives the key "get_categories_" plus the store id.
	 */
	public void getTopLevelCategories() {
		getCategories(null);
	}

	/**
	 * Builds the key from the optional code and the store: code "X" with store "5" gives
	 * "get_categories_X_5". The key is registered with addActiveRequest before the task starts, so
	 * a second call made while isRequestActive still reports it starts nothing.
	 */
	private void getCategories(String categoryCode) {
		String requestKey;
		if (categoryCode == null) {
			requestKey = RequestKey.GET_CATEGORIES + "_" + getStoreId();
		} else {
			requestKey = RequestKey.GET_CATEGORIES + "_" + categoryCode + "_" + getStoreId();
		}
		if (!isRequestActive(requestKey)) {
			addActiveRequest(requestKey);
			new GetCategoriesTask(getContext(), this, requestKey).executeTask(null, null);
		}
	}

	/**
	 * The key has the form "get_product_details_" plus the code, an underscore and the store id.
	 * The product goes into the viewed-products history only when a new fetch actually starts, so
	 * a repeat call while that key is active neither records nor fetches.
	 */
	public void getProductDetails(String productCode) {
		String cacheKey = RequestKey.GET_PRODUCT_DETAILS + "_" + productCode + "_" + getStoreId();

		if (!isRequestActive(cacheKey)) {
			addActiveRequest(cacheKey);
			insertProductInHistory(getContext().getApplicationContext(), productCode);
			new GetProductDetailsTask(getContext().getApplicationContext(), this, cacheKey, productCode).executeTask(null, null);

		}
	}

	/**
	 * Reads a product from the local database with no network request, then posts
	 * GetProductFromDBEvent with the result.
	 */
	public void getProductFromDB(String productCode) {
		GetProductFromDBTask getProductFromDBTask = new GetProductFromDBTask(getContext().getApplicationContext(), productCode);
		getProductFromDBTask.executeTask();
	}

	/**
	 * Keeps the application context handed over by getProductFromDB and looks the code up on a
	 * worker thread.
	 */
	private static class GetProductFromDBTask extends MultiThreadAsyncTask<Void, Void, Product> {

		Context context;
		String productCode;

		public GetProductFromDBTask(Context context, String productCode) {
			this.context = context;
			this.productCode = productCode;
		}

		@Override
		protected Product doInBackground(Void... params) {
			Product product;
			DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext())
					.getModel(DatabaseModel.class);

			// Stored product lists are checked first. Only when they yield nothing does the task
			// fall back to the stored product details for the same code.
			Product[] products = databaseModel.getProducts(new String[] { productCode }, null);

			if (products != null && products.length > 0) {
				product = products[0];
			} else {
				product = databaseModel.getProductDetails(productCode);
			}

			return product;
		}

		@Override
		protected void onPostExecute(Product product) {
			// Posted even when both lookups found nothing, so subscribers can receive a null
			// product.
			BusProvider.getInstance().post(new GetProductFromDBEvent(product));
		}
	}

	private void insertProductInHistory(Context context, String productCode) {
		PrevViewedProductsPreferences.addProduct(context, productCode);
	}

	/**
	 * This key carries no store id, so it is the same for every store.
	 */
	public void getHomeScreenImages() {
		if (!isRequestActive(RequestKey.GET_HOME_SCREEN_IMAGES)) {
			addActiveRequest(RequestKey.GET_HOME_SCREEN_IMAGES);
			new GetHomeScreenImagesTask(getContext().getApplicationContext(), this, RequestKey.GET_HOME_SCREEN_IMAGES).executeTask(null, null);
		}
	}

	/**
	 * Fetches home-screen images through ProductCatalogRequests. Its disk method supplies nothing.
	 */
	private static class GetHomeScreenImagesTask extends GetApiModelTaskOtto {

		public GetHomeScreenImagesTask(Context context, Model model, String cacheKey) {
			super(context, model, GetHomeScreenImagesCompleteEvent.class, cacheKey);
		}

		@Override
		protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
			ProductCatalogRequests productCatalogRequests = new ProductCatalogRequests(context);
			Object homeScreenImages = productCatalogRequests.getHomeScreenImages(context, eTag, cacheKey);

			// A successful result is rebuilt as a new completion event from the returned response
			// and images. Any other result, such as an error event, is returned unchanged.
			if (homeScreenImages instanceof GetHomeScreenImagesCompleteEvent) {
				GetHomeScreenImagesCompleteEvent returnedEvent = (GetHomeScreenImagesCompleteEvent) homeScreenImages;
				homeScreenImages = new GetHomeScreenImagesCompleteEvent(returnedEvent.getResponse(), returnedEvent.getImages());
			}

			return homeScreenImages;
		}

		@Override
		protected Object getApiModelFromDisk(Context context) {
			return null;
		}
	}

	/**
	 * Runs GetCachedProductListTask with the application object. The task posts
	 * GetCachedProductListRetrievedEvent only when it found a list.
	 */
	public void getCachedProductList(ProductListRequestData requestData) {
		new GetCachedProductListTask((BaseDelhaizeApplication) getContext().getApplicationContext(), requestData).execute();
	}

	/**
	 * Loads a product list without making a request. When offline and unfiltered it reads the
	 * local product tables; otherwise it reads the stored response for the request's URL. The
	 * result is then merged into the in-memory list.
	 */
	public static class GetCachedProductListTask extends MultiThreadAsyncTask<Object, Void, ProductList> {
		private final BaseDelhaizeApplication app;
		private final ProductListRequestData requestData;

		public GetCachedProductListTask(BaseDelhaizeApplication app, ProductListRequestData requestData) {
			this.app = app;
			this.requestData = requestData;
		}

		@Override
		protected ProductList doInBackground(Object... params) {
			ProductList list = null;
			// A null request yields null, and then no event is posted.
			if (requestData != null) {
				DatabaseModel databaseModel = (DatabaseModel) app.getModel(DatabaseModel.class);
				boolean hasConnection = NetworkRequest.hasNetworkConnection(app);
				// Offline with no filter, a search term selects a term search over local products.
				// Without a term, the category's products are read in the requested sort order.
				if (!hasConnection && requestData.getFilter() == null) {
					if (requestData.getSearchTerm() != null) {
						list = databaseModel.getProductList(requestData.getCategoryCode(), requestData.getSearchTerm(), requestData.getSort());
					} else {
						list = databaseModel.getSortedProductList(requestData.getCategoryCode(), requestData.getSort());
					}
				} else {
					// Online or filtered requests reuse the stored raw response for this URL and
					// store, parsed into a ProductList.
					RequestMeta meta = databaseModel.getRequest(requestData.getUrl(), requestData.getStoreId());
					ProductList productList;
					if (meta == null) {
						// poll the stored request up to 10 times before giving up
						int count = 0;
						// Counting the first read, this makes at most 11 reads, done back to back.
						// The loop returns as soon as a record appears.
						while (count < 10) {
							count++;
							meta = databaseModel.getRequest(requestData.getUrl(), requestData.getStoreId());
							if (meta != null) {
								productList = ModelFactory.getItem(new String(meta.getData()), ProductList.class);
								return getPaginatedProductList(productList);
							} else {
								Log.d(TAG, "trying again for retrieving metadata");
							}
						}

						// After the last failed read the task returns null, so onPostExecute only
						// logs.
						Log.e(TAG, "return null");
						return list;
					} else {
						productList = ModelFactory.getItem(new String(meta.getData()), ProductList.class);
						list = getPaginatedProductList(productList);
					}
				}
			}
			return list;
		}

		/**
		 * Page 0, or a list without pagination, replaces the in-memory list, and a later page is
		 * appended to it. For example, 20 products held plus a 20-product page at currentPage 1
		 * give a 40-product list, which also becomes the in-memory list.
		 */
		private ProductList getPaginatedProductList(ProductList newList) {
			CatalogModel catalogModel = (CatalogModel) app.getModel(CatalogModel.class);
			if (newList != null && newList.getPagination() != null && newList.getPagination().getCurrentPage() > 0) {
				// append the new page to the products already held in memory
				ProductList oldList = catalogModel.getMemoryProductList();
				Product[] oldProducts = oldList.getProducts();
				Product[] newProducts = newList.getProducts();

				// Copies the old products into a larger array and fills the tail with the new
				// page, so old products stay first.
				Product[] tempProducts = Arrays.copyOf(oldProducts, oldProducts.length + newProducts.length);
				System.arraycopy(newProducts, 0, tempProducts, oldProducts.length, newProducts.length);
				newList.setProductList(tempProducts);
			}

			// Stored whether or not a merge took place, so the next page builds on this result.
			catalogModel.setMemoryProductList(newList);

			return newList;
		}

		@Override
		protected void onPostExecute(ProductList result) {
			if (result != null) {
				BusProvider.getInstance().post(new GetCachedProductListRetrievedEvent(result));
			} else {
				Log.d(TAG, "ProductList is null");
			}
		}
	}

	/**
	 * The shorter overloads pass nulls for the parts not given and leave the search term null, so
	 * they load a category rather than run a search.
	 */
	public ProductListRequestData getProductList(String categoryCode) {
		return getProductList(categoryCode, null);
	}

	public ProductListRequestData getProductList(String categoryCode, Pagination pagination) {
		return getProductList(categoryCode, null, null, null, pagination);
	}

	public ProductListRequestData getProductList(String categoryCode, String sortQuery, String filter, String filterQuery,
			Pagination pagination) {
		return getProductList(categoryCode, null, null, sortQuery, filter, filterQuery, pagination);
	}

	/**
	 * Re-issues a request from an earlier ProductListRequestData, copying every parameter
	 * including its pagination.
	 */
	public ProductListRequestData getProductList(ProductListRequestData originalListRequestData) {
		return getProductList(originalListRequestData.getCategoryCode(), originalListRequestData.getSearchTerm(),
				originalListRequestData.getSearchType(), originalListRequestData.getSort(),
				originalListRequestData.getFilter(), originalListRequestData.getFilterQuery(),
				originalListRequestData.getPagination());
	}

	/**
	 * A non-null search term selects the search constructor of ProductListRequestData, which also
	 * carries the search type. The request data is returned even when no task starts, so the
	 * caller always gets the key and URL built for these parameters.
	 */
	public ProductListRequestData getProductList(String categoryCode, String searchTerm,
			ProductCatalogRequests.ProductSearchType searchType, String sortQuery, String filter, String filterQuery,
			Pagination pagination) {
		ProductListRequestData requestData;

		if (searchTerm != null) {
			requestData = new ProductListRequestData(getContext(), categoryCode, sortQuery, filter, filterQuery, getStoreId(),
					pagination, searchTerm, searchType);
		} else {
			requestData = new ProductListRequestData(getContext(), categoryCode, sortQuery, filter, filterQuery, getStoreId(),
					pagination);
		}

		// Searches made through this method also run as GetProductListTask. Only searchForProduct
		// uses SearchForProductTask.
		if (!isRequestActive(requestData.getRequestKey())) {
			addActiveRequest(requestData.getRequestKey());
			new GetProductListTask(getContext(), this, requestData).execute();
		}

		return requestData;
	}

	/**
	 * Name searches use ProductSearchType.QUERY. Barcode searches use EAN_NUMBER with no sort or
	 * filter.
	 */
	public ProductListRequestData searchForProductViaName(String searchTerm, String sort, String filter, String filterQuery) {
		return searchForProduct(searchTerm, ProductCatalogRequests.ProductSearchType.QUERY, sort, filter, filterQuery);
	}

	public ProductListRequestData searchForProductViaName(String searchTerm, Pagination pagination, String sort, String filter, String filterQuery) {
		return searchForProduct(searchTerm, ProductCatalogRequests.ProductSearchType.QUERY, pagination, sort, filter, filterQuery);
	}

	public ProductListRequestData searchForProductViaEanNumber(String searchTerm) {
		return searchForProduct(searchTerm, ProductCatalogRequests.ProductSearchType.EAN_NUMBER, null, null, null);
	}

	private ProductListRequestData searchForProduct(String searchTerm, ProductCatalogRequests.ProductSearchType searchType,
			String sort, String filter, String filterQuery) {
		return searchForProduct(searchTerm, searchType, null, sort, filter, filterQuery);
	}

	/**
	 * Builds the request with a null category code and starts SearchForProductTask under the
	 * request's own key.
	 */
	private ProductListRequestData searchForProduct(String searchTerm, ProductCatalogRequests.ProductSearchType searchType,
			Pagination pagination, String sort, String filter, String filterQuery) {

		ProductListRequestData requestData = new ProductListRequestData(getContext(), null, sort, filter, filterQuery, getStoreId(),
				pagination, searchTerm, searchType);

		if (!isRequestActive(requestData.getRequestKey())) {
			addActiveRequest(requestData.getRequestKey());
			new SearchForProductTask(getContext(), this, requestData).executeTask(null, null);
		}

		return requestData;
	}

	/**
	 * Filters an in-memory list case-insensitively with the default locale, and a blank or
	 * whitespace-only term yields an empty list. Only QUERY searches add products: a product
	 * matches when its name, manufacturer, manufacturer name or summary contains the term, so
	 * "milk" matches a product named "Whole Milk". Products without a name are skipped, and for
	 * any other search type the result stays empty.
	 */
	public ArrayList<Product> searchProducts(ArrayList<Product> allProducts, String searchTerm,
			ProductCatalogRequests.ProductSearchType searchType) {
		String s = searchTerm.toLowerCase(Locale.getDefault()).trim();
		ArrayList<Product> results = new ArrayList<Product>();

		if (s.length() > 0) {
			int totalProducts = allProducts.size();
			for (int i = 0; i < totalProducts; i++) {
				Product product = allProducts.get(i);
				String name = getSearchSafeData(product.getName());
				if (name != null) {
					boolean addItem = false;
					if (searchType.equals(ProductCatalogRequests.ProductSearchType.QUERY)) {
						String manufactuer = getSearchSafeData(product.getManufacturer());
						String manufactuerName = getSearchSafeData(product.getManufacturerName());
						String summary = getSearchSafeData(product.getSummary());
						if (name.contains(s)) {
							addItem = true;
						} else if (manufactuer != null && manufactuer.contains(s)) {
							addItem = true;
						} else if (manufactuerName != null && manufactuerName.contains(s)) {
							addItem = true;
						} else if (summary != null && summary.contains(s)) {
							addItem = true;
						}
					}

					if (addItem) {
						results.add(product);
					}
				}
			}
		}

		return results;
	}

	/**
	 * Lower-cases with the default locale and keeps null as null, so callers can skip absent
	 * fields.
	 */
	private String getSearchSafeData(String data) {
		String safeData;
		if (data != null) {
			safeData = data.toLowerCase(Locale.getDefault());
		} else {
			safeData = null;
		}
		return safeData;
	}

	/**
	 * Looks up categoryCode plus "_" plus the store id. Top-level categories are stored under
	 * "get_categories_" plus the store id, so passing RequestKey.GET_CATEGORIES finds them; a key
	 * never stored gives null.
	 */
	public ProductGroupCategory[] getRetrievedCategories(String categoryCode) {
		return categories.get(categoryCode + "_" + getStoreId());
	}

	/**
	 * Searches only the top-level array, compares getName() exactly and returns the first match's
	 * subcategories. Returns null when the tree was never populated or no name matches.
	 */
	public ProductGroupCategory[] getRetrievedSubCategories(String categoryName) {
		ProductGroupCategory[] subCategories;
		if (allCategories == null) {
			return null;
		}
		int totalCategories = allCategories.length;
		for (int i = 0; i < totalCategories; i++) {
			if (allCategories[i].getName().equals(categoryName)) {
				subCategories = allCategories[i].getSubCategories();
				return subCategories;
			}
		}
		return null;
	}

	public ProductList getMemoryProductList() {
		return memoryProductList;
	}

	public void setMemoryProductList(ProductList productList) {
		memoryProductList = productList;
	}

	/**
	 * Loads a category or search product list through ProductCatalogRequests and wraps each
	 * outcome as an event for the request's completion class.
	 */
	private static class GetProductListTask extends GetApiModelTaskOtto {

		ProductListRequestData requestData;

		public GetProductListTask(Context context, Model model, ProductListRequestData requestData) {
			super(context, model, requestData.getRequestCompleteEventClass(), requestData.getUrl(), requestData.getRequestKey(), false);
			this.requestData = requestData;
		}

		/**
		 * The network response goes through the same wrapping, so anything other than a
		 * ProductList becomes an UnknownErrorEvent.
		 */
		@Override
		protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
			ProductCatalogRequests productCatalogRequests = new ProductCatalogRequests(context);
			Object response = productCatalogRequests.getProductList(context, cacheKey, eTag, requestData);
			return returnProductListReponseEvent(response);
		}

		@Override
		protected Object getApiModelFromDisk(Context context) {
			BaseDelhaizeApplication app = (BaseDelhaizeApplication) context.getApplicationContext();
			DatabaseModel dbModel = (DatabaseModel) app.getModel(DatabaseModel.class);
			boolean hasConnection = NetworkRequest.hasNetworkConnection(context);
			Object apiModel;
			// Offline and unfiltered, it reads the category's sorted products from local tables.
			// Otherwise it parses the stored response for this URL and store, and when none is
			// stored it returns an UnknownErrorEvent for the request's class.
			if (!hasConnection && requestData.getFilter() == null) {
				ProductList productList = dbModel.getSortedProductList(requestData.getCategoryCode(), requestData.getSort());
				apiModel = returnProductListReponseEvent(productList);

			} else {
				RequestMeta meta = dbModel.getRequest(requestData.getUrl(), requestData.getStoreId());
				if (meta != null) {
					ProductList productList = ModelFactory.getItem(new String(meta.getData()), ProductList.class);
					apiModel = returnProductListReponseEvent(productList);
				} else {
					apiModel = new UnknownErrorEvent(null, requestData.getRequestCompleteEventClass());
				}
			}
			return apiModel;
		}

		/**
		 * Turns a ProductList into GetProductListCompleteEvent, carrying the request's updating,
		 * search and filter flags, when Utils.checkOtherEventClassesMatch accepts the completion
		 * class. Null input, another type or a mismatched class (which is logged) all end in
		 * UnknownErrorEvent, so this method never returns null.
		 */
		private Object returnProductListReponseEvent(Object response) {
			ProductList productList;
			Object retEvent = null;
			Class<?> clazz = requestData.getRequestCompleteEventClass();
			if (response != null) {
				if (response instanceof ProductList) {

					boolean isUpdating = requestData.isUpdating();
					boolean isSearch = requestData.isSearchRequest();
					boolean filtersApplied = requestData.filtersApplied();

					productList = (ProductList) response;
					if (Utils.checkOtherEventClassesMatch(GetProductListCompleteEvent.class, clazz)) {
						retEvent = new GetProductListCompleteEvent(productList, isUpdating, isSearch, filtersApplied);
					} else {
						if (clazz == null) {
							Log.e(TAG, "Invalid product list return event class specified. Class is null");
						} else {
							Log.e(TAG, "Invalid product list return event class specified. Class is " + clazz.getCanonicalName());
						}
					}
				}
			}

			if (retEvent == null) {
				retEvent = new UnknownErrorEvent(null, requestData.getRequestCompleteEventClass());
			}

			return retEvent;
		}

		/**
		 * After the base handling, the database's stored products for this category are cleared. A
		 * fresh RequestMeta built from the request's initial URL is returned in place of the base
		 * result.
		 */
		@Override
		protected RequestMeta updateExpiredContent(Context context, RequestMeta request, String cacheKey, String storeId) {
			super.updateExpiredContent(context, request, cacheKey, storeId);
			BaseDelhaizeApplication app = (BaseDelhaizeApplication) context.getApplicationContext();
			DatabaseModel dbModel = (DatabaseModel) app.getModel(DatabaseModel.class);
			dbModel.clearProductList(requestData.getCategoryCode());
			return new RequestMeta(requestData.createInitialRequestUrl());
		}
	}

	/**
	 * Searches products online through ProductCatalogRequests, or else from the local database or
	 * the stored response.
	 */
	private static class SearchForProductTask extends GetApiModelTaskOtto {

		ProductListRequestData requestData;

		public SearchForProductTask(Context context, Model model, ProductListRequestData requestData) {
			super(context, model, requestData.getRequestCompleteEventClass(), requestData.getUrl(), requestData.getRequestKey(), false);
			this.requestData = requestData;
		}

		@Override
		protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
			Object apiModel;
			// Without a connection this returns null instead of trying the request.
			if (NetworkRequest.hasNetworkConnection(context)) {
				ProductCatalogRequests productCatalogRequests = new ProductCatalogRequests(context);
				Object response = productCatalogRequests.searchForProduct(context, cacheKey, requestData, eTag);
				apiModel = returnProductSearchReponseEvent(response);
			} else {
				apiModel = null;
			}

			return apiModel;
		}

		@Override
		protected Object getApiModelFromDisk(Context context) {
			ProductList response = offlineSearch(context);
			return returnProductSearchReponseEvent(response);
		}

		/**
		 * Offline, unfiltered searches run against local products, except that the term
		 * "promotions" goes to the local search only with the sort "promotion". For example,
		 * "promotions" sorted by "price" falls through to the stored response. A null sort is
		 * treated as the empty string so equals can be called on it, and when no response is
		 * stored the result is null.
		 */
		private ProductList offlineSearch(Context context) {

			BaseDelhaizeApplication app = (BaseDelhaizeApplication) context.getApplicationContext();
			DatabaseModel dbModel = (DatabaseModel) app.getModel(DatabaseModel.class);
			boolean hasConnection = NetworkRequest.hasNetworkConnection(context);
			ProductList productList;
			String sort = requestData.getSort();
			if (sort == null) {
				sort = "";
			}

			if (!hasConnection && requestData.getFilter() == null
					&& (!requestData.getSearchTerm().equals("promotions") || sort.equals("promotion"))) {
				productList = dbModel.getProductList(requestData.getCategoryCode(), requestData.getSearchTerm(), sort);
			} else {
				RequestMeta meta = dbModel.getRequest(requestData.getUrl(), requestData.getStoreId());
				if (meta != null) {
					productList = ModelFactory.getItem(new String(meta.getData()), ProductList.class);
				} else {
					productList = null;
				}
			}
			return productList;
		}

		/**
		 * Wraps results the same way as the product-list task, but failures return null rather
		 * than an error event. So the caller sees null for offline network calls, empty lookups
		 * and class mismatches.
		 */
		private Object returnProductSearchReponseEvent(Object response) {
			Object retEvent = null;
			Class<?> clazz = requestData.getRequestCompleteEventClass();
			if (response != null) {
				if (response instanceof ProductList) {

					ProductList productList = (ProductList) response;
					boolean isUpdating = requestData.isUpdating();
					boolean isSearch = requestData.isSearchRequest();
					boolean filtersApplied = requestData.filtersApplied();

					if (Utils.checkOtherEventClassesMatch(GetProductListCompleteEvent.class, clazz)) {
						retEvent = new GetProductListCompleteEvent(productList, isUpdating, isSearch, filtersApplied);
					} else {
						if (clazz == null) {
							Log.e(TAG, "Invalid product list return event class specified. Class is null");
						} else {
							Log.e(TAG, "Invalid product list return event class specified. Class is " + clazz.getCanonicalName());
						}
					}
				}
			}

			return retEvent;
		}
	}

	/**
	 * Started by the login, logout, address and slot subscribers below. Its fixed key lets
	 * overlapping triggers share one active task.
	 */
	public void refreshProductCountForCategories() {
		String requestKey = RequestKey.REFRESH_PRODUCT_COUNT;
		if (!isRequestActive(requestKey)) {
			addActiveRequest(requestKey);
			new RefreshProductCountTask(getContext(), this, requestKey).executeTask();
		}
	}

	/**
	 * Asks the server to refresh category product counts. Its completion,
	 * ProductCountUpdatedEvent, is answered by getCategoriesComplete(ProductCountUpdatedEvent),
	 * which reloads categories from the database.
	 */
	private static class RefreshProductCountTask extends GetApiModelTaskOtto {

		public RefreshProductCountTask(Context context, Model model, String cacheKey) {
			super(context, model, ProductCountUpdatedEvent.class, null, cacheKey, false, true);
		}

		@Override
		protected Void doInBackground(String... args) {
			return super.doInBackground(args);
		}

		@Override
		protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
			ProductCatalogRequests productCatalogRequests = new ProductCatalogRequests(context);
			return productCatalogRequests.refreshProductCount(context, cacheKey, eTag);
		}

		@Override
		protected Object getApiModelFromDisk(Context context) {
			return "no data";
		}

	}

	/**
	 * Uses a fixed key. Called on foreground entry, after seeded categories are saved, and from
	 * loadCategories(true).
	 */
	public void checkCategoriesUpdate() {
		String requestKey = RequestKey.CHECK_CATEGORIES_UPDATE;
		if (!isRequestActive(requestKey)) {
			addActiveRequest(requestKey);
			new CheckCategoriesUpdateTask(getContext(), this, requestKey).executeTask();
		}
	}

	private static class CheckCategoriesUpdateTask extends GetApiModelTaskOtto {
		public CheckCategoriesUpdateTask(Context context, Model model, String cacheKey) {
			super(context, model, GetCategoriesCompleteEvent.class, cacheKey);
		}

		@Override
		protected Void doInBackground(String... args) {
			return super.doInBackground(args);
		}

		/**
		 * Sends the date that updateLastCategoryUpdateDate saved from an earlier response's Date
		 * header. The disk method supplies nothing.
		 */
		@Override
		protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
			String lastUpdateDate = CatalogPreferences.getLastUpdateDate(context);
			ProductCatalogRequests productCatalogRequests = new ProductCatalogRequests(context);
			return productCatalogRequests.checkCategoriesUpdate(context, cacheKey, eTag, lastUpdateDate);
		}

		@Override
		protected Object getApiModelFromDisk(Context context) {
			return null;
		}
	}

	/**
	 * Fetches the category tree. It keeps the cache key so the disk result can carry it in
	 * GetCategoriesCompleteEvent, where getCategoriesComplete uses it as the map key.
	 */
	private static class GetCategoriesTask extends GetApiModelTaskOtto {

		String parentCategoryCode;

		String cacheKey;

		public GetCategoriesTask(Context context, Model model, String cacheKey) {
			super(context, model, GetCategoriesCompleteEvent.class, cacheKey);
			this.cacheKey = cacheKey;
		}

		@Override
		protected Void doInBackground(String... args) {
			// Records the first execution argument as the parent code for the disk lookup.
			// getCategories passes null as that argument.
			parentCategoryCode = args[0];
			return super.doInBackground(args);
		}

		@Override
		protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
			ProductCatalogRequests productCatalogRequests = new ProductCatalogRequests(context);
			return productCatalogRequests.getCategories(context, cacheKey, eTag);
		}

		/**
		 * Returns the database categories under the recorded parent. If there are none, it returns
		 * an UnknownErrorEvent for GetCategoriesCompleteEvent, which the error subscribers turn
		 * into the retry row.
		 */
		@Override
		protected Object getApiModelFromDisk(Context context) {
			ProductGroupCategory[] result;
			result = ((DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class))
					.getCategories(parentCategoryCode);
			if (result != null && result instanceof ProductGroupCategory[]) {
				return new GetCategoriesCompleteEvent(null, result, cacheKey);
			}
			return new UnknownErrorEvent(null, GetCategoriesCompleteEvent.class);
		}
	}

	/**
	 * The response date is saved first, then the tree is rebuilt, then the array is cached under
	 * the event's request key. LoadCategoriesTask posts the same event with a null response, and
	 * in that case no date is saved.
	 */
	@Subscribe
	public void getCategoriesComplete(GetCategoriesCompleteEvent event) {
		updateLastCategoryUpdateDate(event.getResponse());

		populateCategoriesTree(event.getCategories());

		setCategoryData(event.getRequestKey(), event.getCategories());
	}

	@SuppressLint("SimpleDateFormat")
	private void updateLastCategoryUpdateDate(NetworkRequest.Response response) {

		if (response != null && response.getHeaders() != null) {
			List<String> date = response.getHeaders().get("Date");
			if (date != null && date.size() > 0) {
				Date responseDate = DateUtils.fromFormattedString(date.get(0), "EEE, dd MMM yyyy HH:mm:ss 'GMT'");
				if (responseDate != null) {
					String lastUpdateDate = DateUtils.fromDate(responseDate, "dd/MM/yyyy HH:mm:ss");
					if (lastUpdateDate != null) {
						Logger.LOGD(TAG, "Save last update date: " + lastUpdateDate);
						// date from Header
						CatalogPreferences.saveLastUpdateDate(getContext(), lastUpdateDate);
					} else {
						Logger.LOGW(TAG, "There was a problem formatting the date instance.");
					}
				} else {
					Logger.LOGW(TAG, "There was a problem parsing the string date instance.");
				}
			}
		}
	}

	/**
	 * A not-modified answer still advances the saved date, so the next update check sends this
	 * response's time.
	 */
	@Subscribe
	public void categoriesNotModified(CategoriesNotModifiedEvent event) {
		updateLastCategoryUpdateDate(event.getResponse());

	}

	/**
	 * Replaces the shopping branch of the shared tree; an empty array is handed to
	 * showErrorOnCatalogLoadingIfRequired instead. Each category with a non-zero count becomes a
	 * node with icons from getIconSelectorImages. A category without subcategories becomes a leaf
	 * whose command posts the selection events with its code as the product path, and one with
	 * subcategories gets nested children from getChildren followed by an "all products" node.
	 */
	public void populateCategoriesTree(ProductGroupCategory[] categories) {
		// Stored before the empty check, so an empty result also empties the name lookup in
		// getRetrievedSubCategories.
		allCategories = categories;
		if (categories.length == 0) {
			showErrorOnCatalogLoadingIfRequired();
		} else {
			TreeMenuManager treeMenuMngr = TreeMenuManager.getSharedInstance(getContext());
			CommandTreeNode<NData> itemMenuShopping = treeMenuMngr.getReference(AppMenu.MainMenu.SHOPPING);
			// Old nodes are removed before rebuilding, so repeated results replace the menu rather
			// than adding to it.
			itemMenuShopping.removeChildren();

			List<CommandTreeNode<NData>> mainCategories = new ArrayList<CommandTreeNode<NData>>(categories.length);
			for (final ProductGroupCategory category : categories) {
				if (category.getCount() == 0) {
					continue;
				}

				ProductCategoryViewHolder.ProductCategoryEntry cellTextData = new ProductCategoryViewHolder.ProductCategoryEntry(
						category.getLocalizedNames(), category.getCount());
				NImageData[] imagesData = getIconSelectorImages(category.getCategoryThumbs());
				final NData nodeCategoryData = new NData(cellTextData, imagesData);
				final CommandTreeNode<NData> nodeCategory = new CommandTreeNode<NData>(nodeCategoryData);
				nodeCategory.setType(CellType.PRODUCT_CATEGORY_VIEW.getValue());
				ProductGroupCategory[] subCategories = category.getSubCategories();
				// A null or empty subcategory array counts as a leaf.
				final boolean isLeaf = (subCategories != null && subCategories.length > 0) ? false : true;

				if (isLeaf) {
					final String categoryCode = category.getCategoryCode();
					final String subCategoryName = category.getCategoryLocalizedName(getContext());
					final String topCategory = category.getName();
					// The leaf command marks its node selected and posts SelectedMenuItemEvent for
					// the menu. It then posts ProductCategorySelectedEvent with the category code,
					// localized name and plain name as top category.
					nodeCategory.setCommand(new CommandTreeNode.Command() {
						@Override
						public void executeCommand() {
							nodeCategoryData.setSelected(true);
							BusProvider.getInstance().post(new SelectedMenuItemEvent(nodeCategoryData));
							ProductCategorySelectedEvent categorySelectedEvent = new ProductCategorySelectedEvent();

							categorySelectedEvent.setCategoryName(category.getCategoryLocalizedName(getContext()));
							categorySelectedEvent.setFromBarCodeScanner(false);
							categorySelectedEvent.setCategoryCode(categoryCode);
							categorySelectedEvent.setSearchActivity(false);
							categorySelectedEvent.setSubCategory(subCategoryName);
							categorySelectedEvent.setTopCategory(topCategory);
							categorySelectedEvent.setProductPath(categoryCode);

							BusProvider.getInstance().post(categorySelectedEvent);
						}
					});
				} else {
					// The top category's code starts the path passed down, so a top category "A"
					// holding a leaf "B" gives the product path "A/B".
					List<CommandTreeNode<NData>> children = getChildren(category, category.getCategoryCode());
					nodeCategory.addAllChildren(children);
					final NData allCategoryProductsData = new NData(R.string.mobile___mobile___menu___all__products);
					final CommandTreeNode<NData> allCategoryProducts = new CommandTreeNode<NData>(allCategoryProductsData);
					// Added after the children, this node appears last. It selects the whole
					// category, using getCode() for both the code and the product path.
					allCategoryProducts.setType(CellType.PRODUCT_CATEGORY_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {

						@Override
						public void executeCommand() {
							allCategoryProductsData.setSelected(true);
							BusProvider.getInstance().post(new SelectedMenuItemEvent(allCategoryProductsData));
							ProductCategorySelectedEvent categorySelectedEvent = new ProductCategorySelectedEvent();

							categorySelectedEvent.setCategoryName(category.getCategoryLocalizedName(getContext()));
							categorySelectedEvent.setFromBarCodeScanner(false);
							categorySelectedEvent.setCategoryCode(category.getCode());

							categorySelectedEvent.setSearchActivity(false);
							categorySelectedEvent.setSubCategory(category.getCategoryLocalizedName(getContext()));
							categorySelectedEvent.setTopCategory(category.getName());
							categorySelectedEvent.setProductPath(category.getCode());

							BusProvider.getInstance().post(categorySelectedEvent);
						}
					});

					nodeCategory.addChild(allCategoryProducts);
				}

				mainCategories.add(nodeCategory);
			}

			itemMenuShopping.addAllChildren(mainCategories);
			// The tree manager is told about the last node added. Nothing is signalled when every
			// category had a zero count.
			if (mainCategories.size() > 0) {
				treeMenuMngr.checkForUpdate(mainCategories.get(mainCategories.size() - 1));
			}

		}
	}

	/**
	 * Shows an error row that retries on tap. It returns early when the tree manager, the shopping
	 * node or its child list is missing, or when the branch holds more than one child. With zero
	 * or one child, such as the loading row from retryProductsCatalogDownload, the branch is
	 * replaced.
	 */
	private void showErrorOnCatalogLoadingIfRequired() {
		TreeMenuManager treeMenuMngr = TreeMenuManager.getSharedInstance(getContext());
		if (treeMenuMngr == null) {
			return;
		}

		CommandTreeNode<NData> itemMenuShopping = treeMenuMngr.getReference(AppMenu.MainMenu.SHOPPING);
		if (itemMenuShopping == null) {
			return;
		}

		List<TreeNode<NData>> childrenItemMenuShopping = itemMenuShopping.getChildren();
		if (childrenItemMenuShopping == null || childrenItemMenuShopping.size() > 1) {
			// the categories have already been retrieved, keep them
			return;
		}

		itemMenuShopping.removeChildren();
		NData errorLoadingData = new NData(R.string.mobile___no___internet___content___unavailable, R.drawable.ic_error);
		CommandTreeNode<NData> errorLoading = new CommandTreeNode<NData>(errorLoadingData);
		errorLoading.setType(CellType.ERROR_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
			@Override
			public void executeCommand() {
				retryProductsCatalogDownload();
			}
		});

		itemMenuShopping.addChild(errorLoading);
		treeMenuMngr.checkForUpdate(errorLoading);
	}

	/**
	 * Replaces the branch with a loading row and requests the top-level categories again. Success
	 * rebuilds the branch through getCategoriesComplete, and a categories error brings the error
	 * row back.
	 */
	protected void retryProductsCatalogDownload() {
		// prepare the UI
		TreeMenuManager treeMenuMngr = TreeMenuManager.getSharedInstance(getContext());
		CommandTreeNode<NData> itemMenuShopping = treeMenuMngr.getReference(AppMenu.MainMenu.SHOPPING);
		itemMenuShopping.removeChildren();

		NData loadingCatalogData = new NData(R.string.mobile___text___loadingmessage);
		CommandTreeNode<NData> loadingCatalog = new CommandTreeNode<NData>(loadingCatalogData);
		loadingCatalog.setType(CellType.LOADING_VIEW.getValue());

		itemMenuShopping.addChild(loadingCatalog);
		treeMenuMngr.checkForUpdate(loadingCatalog);

		getTopLevelCategories();
	}

	/**
	 * Recursively builds nodes for a category's subcategories, skipping those with a zero count.
	 * path is the chain of codes from the root joined with "/": a leaf's product path is path plus
	 * "/" plus its code, and a nested category recurses with path extended by its code.
	 * Subcategory nodes carry no icons.
	 */
	private List<CommandTreeNode<NData>> getChildren(ProductGroupCategory category, final String path) {
		List<CommandTreeNode<NData>> children = new ArrayList<CommandTreeNode<NData>>();
		final String currentPath = path;

		ProductGroupCategory[] subCategoryArray = category.getSubCategories();
		for (final ProductGroupCategory subCategory : subCategoryArray) {
			// skip subcategories without products
			if (subCategory.getCount() == 0) {
				continue;
			}
			ProductCategoryViewHolder.ProductCategoryEntry cellTextData = new ProductCategoryViewHolder.ProductCategoryEntry(
					subCategory.getLocalizedNames(), subCategory.getCount());
			final NData nodeSubCategoryData = new NData(cellTextData);
			final CommandTreeNode<NData> nodeSubCategory = new CommandTreeNode<NData>(nodeSubCategoryData);
			nodeSubCategory.setType(CellType.PRODUCT_CATEGORY_VIEW.getValue());
			ProductGroupCategory[] nestedSubCategories = subCategory.getSubCategories();
			final boolean isLeaf = (nestedSubCategories != null && nestedSubCategories.length > 0) ? false : true;

			if (isLeaf) {
				final String categoryCode = subCategory.getCategoryCode();
				final String subCategoryName = subCategory.getCategoryLocalizedName(getContext());
				final String topCategory = subCategory.getName();
				nodeSubCategory.setCommand(new CommandTreeNode.Command() {
					@Override
					public void executeCommand() {
						nodeSubCategoryData.setSelected(true);
						BusProvider.getInstance().post(new SelectedMenuItemEvent(nodeSubCategoryData));
						ProductCategorySelectedEvent categorySelectedEvent = new ProductCategorySelectedEvent();
						categorySelectedEvent.setCategoryName(subCategory.getCategoryLocalizedName(getContext()));
						categorySelectedEvent.setFromBarCodeScanner(false);
						categorySelectedEvent.setCategoryCode(categoryCode);
						categorySelectedEvent.setSearchActivity(false);
						categorySelectedEvent.setSubCategory(subCategoryName);
						categorySelectedEvent.setTopCategory(topCategory);
						categorySelectedEvent.setProductPath(currentPath + "/" + categoryCode);

						BusProvider.getInstance().post(categorySelectedEvent);
					}
				});
			} else {
				List<CommandTreeNode<NData>> grandChildren = getChildren(subCategory, path + "/" + subCategory.getCategoryCode());
				nodeSubCategory.addAllChildren(grandChildren);
				final NData allCategoryProductsData = new NData(R.string.mobile___mobile___menu___all__products);
				final CommandTreeNode<NData> allCategoryProducts = new CommandTreeNode<NData>(allCategoryProductsData);
				// As at the top level, this node follows the nested children and selects the whole
				// subcategory by getCode().
				allCategoryProducts.setType(CellType.PRODUCT_CATEGORY_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {

					@Override
					public void executeCommand() {
						allCategoryProductsData.setSelected(true);
						BusProvider.getInstance().post(new SelectedMenuItemEvent(allCategoryProductsData));
						ProductCategorySelectedEvent categorySelectedEvent = new ProductCategorySelectedEvent();
						categorySelectedEvent.setCategoryName(subCategory.getCategoryLocalizedName(getContext()));

						categorySelectedEvent.setFromBarCodeScanner(false);
						categorySelectedEvent.setCategoryCode(subCategory.getCode());

						categorySelectedEvent.setSearchActivity(false);
						categorySelectedEvent.setSubCategory(subCategory.getCategoryLocalizedName(getContext()));
						categorySelectedEvent.setTopCategory(subCategory.getName());
						categorySelectedEvent.setProductPath(currentPath + "/" + subCategory.getCode());

						BusProvider.getInstance().post(categorySelectedEvent);

					}
				});
				nodeSubCategory.addChild(allCategoryProducts);
			}

			children.add(nodeSubCategory);
		}
		return children;
	}

	private NImageData[] getIconSelectorImages(CategoryThumbs[] categoryThumbsList) {
		NImageData[] imagesData = new NImageData[0];
		if (categoryThumbsList != null && categoryThumbsList.length > 0) {
			List<NImageData> imagesDataList = new ArrayList<NImageData>();
			boolean desireHighQuality;
			int densityDpi = DeviceUtils.getDeviceDensityDpi(getContext());
			// Densities above medium (160 dpi) count as high quality, so 240 dpi is high while 160
			// and 120 dpi are not.
			if (densityDpi > DisplayMetrics.DENSITY_MEDIUM && densityDpi > DisplayMetrics.DENSITY_LOW) {
				desireHighQuality = true;
			} else {
				desireHighQuality = false;
			}
			String imgHost = "http://" + getContext().getString(R.string.image_end_point_host);

			// preferred quality first, any other known format as fallback
			for (CategoryThumbs categoryThumbs : categoryThumbsList) {
				String format = categoryThumbs.getFormat();
				if (desireHighQuality && format.equals("app-selected-high")) {
					imagesDataList.add(new NImageData(NImageData.IMAGE_TYPE_SELECTED, Uri.parse(imgHost + categoryThumbs.getUrl())));
				} else if (desireHighQuality && format.equals("app-not-selected-high")) {
					imagesDataList.add(new NImageData(NImageData.IMAGE_TYPE_UNSELECTED, Uri.parse(imgHost + categoryThumbs.getUrl())));
				} else if (!desireHighQuality && format.equals("app-selected-low")) {
					imagesDataList.add(new NImageData(NImageData.IMAGE_TYPE_SELECTED, Uri.parse(imgHost + categoryThumbs.getUrl())));
				} else if (!desireHighQuality && format.equals("app-not-selected-low")) {
					imagesDataList.add(new NImageData(NImageData.IMAGE_TYPE_UNSELECTED, Uri.parse(imgHost + categoryThumbs.getUrl())));
				} else if (format.equals("app-selected-high")) {
					imagesDataList.add(new NImageData(NImageData.IMAGE_TYPE_SELECTED, Uri.parse(imgHost + categoryThumbs.getUrl())));
				} else if (format.equals("app-not-selected-high")) {
					imagesDataList.add(new NImageData(NImageData.IMAGE_TYPE_UNSELECTED, Uri.parse(imgHost + categoryThumbs.getUrl())));
				} else if (format.equals("app-selected-low")) {
					imagesDataList.add(new NImageData(NImageData.IMAGE_TYPE_SELECTED, Uri.parse(imgHost + categoryThumbs.getUrl())));
				} else if (format.equals("app-not-selected-low")) {
					imagesDataList.add(new NImageData(NImageData.IMAGE_TYPE_UNSELECTED, Uri.parse(imgHost + categoryThumbs.getUrl())));
				}
			}
			imagesData = imagesDataList.toArray(new NImageData[imagesDataList.size()]);
		}
		return imagesData;
	}

	public HomeScreenImageData[] getRetrievedHomeScreenImagesData() {
		return homeScreenImagesData;
	}

	/**
	 * Chooses "low" for exactly low or medium density and "high" for any other density, such as
	 * 213 or 320 dpi. If no entry matches, it tries the other resolution once, so a high-density
	 * device that only has low images still gets them. Null input gives an empty array.
	 */
	public HomeScreenImageData[] filterHomeScreenImages(HomeScreenImageData[] homeScreenImagesData) {
		List<HomeScreenImageData> temp = new ArrayList<HomeScreenImageData>();

		if (homeScreenImagesData == null) {
			homeScreenImagesData = new HomeScreenImageData[] {};
		}

		int densityDpi = DeviceUtils.getDeviceDensityDpi(getContext());
		String desiredImageRes;
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
		case DisplayMetrics.DENSITY_MEDIUM:
			desiredImageRes = IMAGE_RES_LOW;
			break;
		default:
			desiredImageRes = IMAGE_RES_HIGH;
			break;
		}
		temp = filterImages(homeScreenImagesData, densityDpi, desiredImageRes);

		if (temp.size() == 0) {
			if (desiredImageRes.equals(IMAGE_RES_LOW)) {
				desiredImageRes = IMAGE_RES_HIGH;
			} else {
				desiredImageRes = IMAGE_RES_LOW;
			}
			temp = filterImages(homeScreenImagesData, densityDpi, desiredImageRes);
		}

		// Copies the matches into an array of exactly that size, in input order.
		HomeScreenImageData[] imagesToReturn = new HomeScreenImageData[temp.size()];

		for (int i = 0; i < temp.size(); i++) {
			imagesToReturn[i] = temp.get(i);
		}

		return imagesToReturn;
	}

	private List<HomeScreenImageData> filterImages(HomeScreenImageData[] homeScreenImagesData, int densityDpi, String desiredImageRes) {
		List<HomeScreenImageData> temp = new ArrayList<HomeScreenImageData>();

		for (int i = 0; i < homeScreenImagesData.length; i++) {
			HomeScreenImageData entry = homeScreenImagesData[i];
			if (isHomeImageDataRelevant(entry, densityDpi, desiredImageRes)) {
				temp.add(entry);
			}
		}
		return temp;
	}

	/**
	 * An entry qualifies only when all four fields are non-empty, device type, orientation and
	 * resolution all match, and its URL lacks the text in URL. Tablets expect portrait unless
	 * currently in landscape, so a tablet held upright needs "portrait" and "tablet".
	 */
	private boolean isHomeImageDataRelevant(HomeScreenImageData entry, int densityDpi, String desiredImageRes) {
		// first match orientation and device type - we want to show the correct assets to the user
		String expectedDeviceType;
		if (Utils.isTablet(getContext()))
			expectedDeviceType = TABLET;
		else
			expectedDeviceType = PHONE;
		String expectedOrientation;
		if (Utils.isTablet(getContext()) && getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
			expectedOrientation = PORTRAIT;
		else
			expectedOrientation = LANDSCAPE;

		String orientation = entry.getOrientation();
		String deviceType = entry.getDeviceType();
		String resolution = entry.getResolution();
		String imageUrl = entry.getImageUrl();

		return !TextUtils.isEmpty(orientation) && !TextUtils.isEmpty(deviceType) && !TextUtils.isEmpty(resolution)
				&& !TextUtils.isEmpty(imageUrl) && orientation.equals(expectedOrientation) && deviceType.equals(expectedDeviceType)
				&& resolution.equals(desiredImageRes) && !imageUrl.contains(URL);

	}

	public void clearHomeScreenImagesData() {
		homeScreenImagesData = null;
	}

	/**
	 * Delegates to DatabaseModel on the calling thread, reaching it through the given context's
	 * application object rather than this model's context.
	 */
	public String getFullCategoryPath(Context context, String categoryCode) {
		BaseDelhaizeApplication app = (BaseDelhaizeApplication) context.getApplicationContext();
		DatabaseModel dbModel = (DatabaseModel) app.getModel(DatabaseModel.class);
		return dbModel.getFullCategoryPath(categoryCode);
	}

	/**
	 * Fetches one product's details. Its disk fallback always builds a completion event holding
	 * whatever details the database returns, which may be null.
	 */
	private static class GetProductDetailsTask extends GetApiModelTaskOtto {

		String productCode;
		String cacheKey;

		public GetProductDetailsTask(Context context, Model model, String cacheKey, String productCode) {
			super(context, model, GetProductDetailsCompleteEvent.class, cacheKey);
			this.productCode = productCode;
			this.cacheKey = cacheKey;
		}

		@Override
		protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
			ProductCatalogRequests productCatalogRequests = new ProductCatalogRequests(context);
			return productCatalogRequests.getProductDetails(context, productCode, eTag, cacheKey);
		}

		@Override
		protected Object getApiModelFromDisk(Context context) {
			BaseDelhaizeApplication app = (BaseDelhaizeApplication) context.getApplicationContext();
			DatabaseModel dbModel = (DatabaseModel) app.getModel(DatabaseModel.class);
			ProductDetails details = dbModel.getProductDetails(productCode);
			GetProductDetailsCompleteEvent completeEvent = new GetProductDetailsCompleteEvent(null, details, cacheKey);
			return completeEvent;
		}
	}

	/**
	 * Keeps thumbs whose format ends in "high" on devices above medium density, and those ending
	 * in "low" otherwise. Entries keep input order, and the result can be empty because there is
	 * no fallback to the other quality.
	 */
	public static CategoryThumbs[] filterCategoryThumbs(Context context, CategoryThumbs[] categoryThumbs) {

		List<CategoryThumbs> filterThumbs = new ArrayList<CategoryThumbs>();
		boolean desireHighQuality;
		int densityDpi = DeviceUtils.getDeviceDensityDpi(context);
		if (densityDpi > DisplayMetrics.DENSITY_MEDIUM && densityDpi > DisplayMetrics.DENSITY_LOW) {
			desireHighQuality = true;
		} else {
			desireHighQuality = false;
		}

		for (CategoryThumbs thumb : categoryThumbs) {
			if ((desireHighQuality && thumb.getFormat().endsWith("high")) || (!desireHighQuality && thumb.getFormat().endsWith("low"))) {
				filterThumbs.add(thumb);
			}
		}

		return filterThumbs.toArray(new CategoryThumbs[filterThumbs.size()]);
	}

	/**
	 * Reloads top-level categories from the database under the store's key. When asked, it also
	 * separately checks the server for newer categories.
	 */
	public void loadCategories(boolean checkCategoriesUpdate) {
		String requestKey = RequestKey.GET_CATEGORIES + "_" + getStoreId();
		new LoadCategoriesTask().execute(requestKey);

		if (checkCategoriesUpdate) {
			checkCategoriesUpdate();
		}
	}

	/**
	 * Reads top-level categories on a worker thread. It posts GetCategoriesCompleteEvent with the
	 * request key, or an UnknownErrorEvent for that class when the database returns none.
	 */
	private static class LoadCategoriesTask extends MultiThreadAsyncTask<Object, Void, ProductGroupCategory[]> {

		private String requestKey;

		@Override
		protected ProductGroupCategory[] doInBackground(Object... params) {
			// The key is captured in the background step and read again when the result is posted.
			requestKey = (String) params[0];
			BaseDelhaizeApplication app = BaseDelhaizeApplication.getInstance();
			DatabaseModel dbModel = (DatabaseModel) app.getModel(DatabaseModel.class);

			ProductGroupCategory[] categories = dbModel.getCategories(null);

			if (categories == null || !(categories instanceof ProductGroupCategory[])) {
				categories = null;
			}
			return categories;
		}

		@Override
		protected void onPostExecute(ProductGroupCategory[] categories) {
			if (categories != null) {
				BusProvider.getInstance().post(new GetCategoriesCompleteEvent(null, categories, requestKey));
			} else {
				BusProvider.getInstance().post(new UnknownErrorEvent(null, GetCategoriesCompleteEvent.class));
			}
		}

	}

	/**
	 * A finished count refresh reloads the stored categories, and their completion event rebuilds
	 * the tree with the new counts. Passing false starts no further update check.
	 */
	@Subscribe
	public void getCategoriesComplete(ProductCountUpdatedEvent event) {
		// refresh categories stored in the categories tree
		loadCategories(false);
	}

	/**
	 * Login and logout both refresh product counts, as do a changed default address (only when the
	 * module shows the limited assortment icon) and a slot booking that changed the address.
	 */
	@Subscribe
	public void loginComplete(LoginCompleteEvent event) {
		refreshProductCountForCategories();
	}
	
	@Subscribe
	public void logoutComplete(LogoutCompleteEvent event) {
		refreshProductCountForCategories();
	}

	@Subscribe
	public void onDefaultAddressChanged(ChangeDefaultAddressCompleteEvent event) {
		if (DelhaizeModule.showLimitedAssortmentIcon(getContext())){
			refreshProductCountForCategories();
		}
	}

	@Subscribe
	public void bookSlotComplete(BookSlotCompleteEvent event) {
		if (event.isAddressChanged()) {
			refreshProductCountForCategories();
		}
	}

	/**
	 * Keeps the raw images; filterHomeScreenImages later selects the ones for this device.
	 */
	@Subscribe
	public void getHomeScreenImagesComplete(GetHomeScreenImagesCompleteEvent completeEvent) {
		homeScreenImagesData = completeEvent.getImages();
	}

	/**
	 * Each network error subscriber checks whether the error belongs to a categories request
	 * before showing the retry row.
	 */
	@Subscribe
	public void unknownError(UnknownErrorEvent event) {
		checkIfEventMatchErrorRetrievingCatalog(event);
	}

	@Subscribe
	public void noInternetError(NoInternetErrorEvent event) {
		checkIfEventMatchErrorRetrievingCatalog(event);
	}

	@Subscribe
	public void requestTimeoutError(RequestTimeoutErrorEvent event) {
		checkIfEventMatchErrorRetrievingCatalog(event);
	}

	@Subscribe
	public void unauthorizedError(UnauthorizedErrorEvent event) {
		checkIfEventMatchErrorRetrievingCatalog(event);
	}

	/**
	 * Categories saved from the bundled seed resource fill the tree and the top-level cache entry,
	 * and then a server update check starts.
	 */
	@Subscribe
	public void savedCategoriesComplete(SavedCategoriesCompleteEvent event) {
		populateCategoriesTree(event.getCategories());
		setCategoryData(RequestKey.GET_CATEGORIES + "_" + getStoreId(), event.getCategories());
		checkCategoriesUpdate();
	}

	/**
	 * Only errors that Utils.checkErrorEventClassesMatch ties to GetCategoriesCompleteEvent affect
	 * the shopping menu. Errors from other requests are ignored here.
	 */
	private void checkIfEventMatchErrorRetrievingCatalog(NetworkErrorEvent errorEvent) {
		if (Utils.checkErrorEventClassesMatch(errorEvent, GetCategoriesCompleteEvent.class)) {
			showErrorOnCatalogLoadingIfRequired();
		}
	}

	@Override
	public void setApiModelData(String key, Object apiModel) {

	}

	private void setCategoryData(String key, ProductGroupCategory[] productGroupCategory) {
		categories.put(key, productGroupCategory);
	}

	/**
	 * Clears the stored request records on a worker thread. Product data is cleared separately by
	 * clearAllProductData.
	 */
	public void clearDataAfterSlotChange() {
		new ClearDataAfterSlotChangeTask().execute(getContext());
	}

	private static class ClearDataAfterSlotChangeTask extends MultiThreadAsyncTask<Object, Void, Void> {

		Context context;

		@Override
		protected Void doInBackground(Object... params) {
			// The context arrives as the first execution argument.
			context = (Context) params[0];
			DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext())
					.getModel(DatabaseModel.class);
			databaseModel.clearRequests();

			return null;
		}
	}

	/**
	 * Clears product data from the database on a worker thread, passing the context as the first
	 * argument.
	 */
	public void clearAllProductData() {
		new ClearAllProductDataTask().executeTask(getContext());
	}

	private static class ClearAllProductDataTask extends MultiThreadAsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			Context context = (Context) params[0];
			DatabaseModel dbModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
			dbModel.clearProductData();
			return null;
		}
	}

	/**
	 * Each return to the foreground asks the server whether categories changed.
	 */
	@Subscribe
	public void appEntersInForeground(AppEntersInForegroundEvent event) {
		checkCategoriesUpdate();

	}
	
	/**
	 * Starts SaveCategoriesFromResourcesTask with this model and the given context.
	 */
	public void saveCategoriesFromResources(Context context) {
		new SaveCategoriesFromResourcesTask(this).execute(context);
		
	}

	/**
	 * Reads and parses the bundled seed categories resource but writes nothing itself. Returns
	 * null when parsing does not yield a category array.
	 */
	public ProductGroupCategory[] saveCategoriesToDisk() {
		final InputStream inputStream = getContext().getResources().openRawResource(R.raw.seed_categories);
		if (inputStream != null) {
			final Object result = CatalogJsonObjectFactory.getCategories(getContext(), inputStream);
			if (result != null && result instanceof ProductGroupCategory[]) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.LOGE(TAG, e.getLocalizedMessage());
				}
				return (ProductGroupCategory[]) result;
			}
		}
		return null;
	}

	/**
	 * Reads categories under the given parent straight from the database on the calling thread.
	 */
	public ProductGroupCategory[] getCategoriesSync(Context context, String parentCategoryCode) {
		return ((DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class))
				.getCategories(parentCategoryCode);
	}

}
