/*
 * Runs the product catalog network calls through a CatalogResponseFactory and hands each response
 * to the inherited cache-metadata helpers. It then turns the HTTP code and body into a result for
 * the caller. The two product-list methods return a parsed ProductList or an ErrorResponse. The
 * category, product-count, home-image and details methods return a NetworkEvent instead. Search
 * results, product lists and product details are also written to the DatabaseModel. A later page
 * of an unfiltered product list is first appended to the stored list, so the database holds one
 * growing list.
 */
package com.jalvirix.delhaize.common.network;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.api.model.CatalogJsonObjectFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.catalog.HomeScreenImages;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductList;
import com.jalvirix.delhaize.common.network.factory.CatalogResponseFactory;
import com.jalvirix.delhaize.common.network.otto.ErrorEventFactory;
import com.jalvirix.delhaize.common.network.otto.catalog.CategoriesNotModifiedEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetCategoriesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetHomeScreenImagesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetProductDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.ProductCountUpdatedEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;
import com.jalvirix.delhaize.common.utils.Logger;

import java.net.HttpURLConnection;
import java.util.Arrays;

/**
 * Request group used to fetch requests and construct the data models. An extension of {@link
 * com.jalvirix.delhaize.common.network.RequestGroup}.
 */
public class ProductCatalogRequests extends RequestGroup {
  public static final String TYPE_GET_CATEGORIES = "get_categories";
  public static final String TYPE_GET_HOME_IMAGES = "get_home_images";
  /**
   * Type tag passed with the cache metadata of search requests.
   */
  public static final String TYPE_SEARCH = "type";
  public static final String TYPE_GET_PRODUCT_DETAILS = "get_product_details";
  public static final String TYPE_GET_PRODUCT_LIST = "get_product_list";
  private static final String TAG = ProductCatalogRequests.class.getSimpleName();
  private static final String PROMOTIONS = "promotions";
  /**
   * Every request method calls through this factory, so it must be set before any request runs;
   * the constructor does this through initialiseFactory.
   */
  private CatalogResponseFactory mFactory;

  public ProductCatalogRequests(Context context) {
    initialiseFactory(context);
  }

  /**
   * Replaces any existing factory with a new one on each call.
   */
  public void initialiseFactory(Context context) {
    mFactory = new CatalogResponseFactory();
  }

  /**
   * Fetches the URL already built into requestData. Cache metadata is recorded before the response
   * code is inspected, so it is passed for every outcome, with HTTP_OK given as the expected code.
   */
  public Object searchForProduct(Context context, String requestKey,
      ProductListRequestData requestData,
      String lastModifiedHeader) {

    final NetworkRequest.Response response =
        mFactory.searchForProduct(context, requestData.getUrl(), lastModifiedHeader);
    cacheSuccessfulRequestMeta(context, requestData.getUrl(), response, HttpURLConnection.HTTP_OK, true,
        TYPE_SEARCH);
    Object returnedResult;

    // A 200 with a null body has no break, so it falls through into default and becomes an
    // ErrorResponse.
    switch (response.getCode()) {
      case HttpURLConnection.HTTP_OK:
        if (response.getData() != null) {
          ProductList list =
              ModelFactory.getItem(new String(response.getData()),
                  ProductList.class);
          returnedResult = list;

          // Saving the request details to the DB
          DatabaseModel model = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext())
              .getModel(DatabaseModel.class);
          // Stores the search result under the search term on the calling thread, unlike
          // getProductList, which stores through AddListTask.
          model.addProductList(list, requestData.getSearchTerm());
          break;
        }

      default:
        returnedResult = new ErrorResponse(response);
        break;
    }
    return returnedResult;
  }

  /**
   * Gets the product list for the given parameters and returns its response
   *
   * @param context The context used to make the request
   * @param requestKey The request key to cache the items
   * @param lastModifiedHeader The last-modified header value
   * @param requestData The request data holding the parameters which construct this request
   * @return the product list, or an {@link ErrorResponse} on failure
   */
  public Object getProductList(Context context, String requestKey,
      String lastModifiedHeader, ProductListRequestData requestData) {

    // Unlike searchForProduct, cache metadata is recorded only after a 200 with a body that parses
    // to a non-null list.
    final NetworkRequest.Response response =
        mFactory.getProductList(context, requestData.getUrl(), lastModifiedHeader);
    Object returnedResult;

    switch (response.getCode()) {
      case HttpURLConnection.HTTP_OK:
        if (response.getData() != null) {
          ProductList list =
              ModelFactory.getItem(new String(response.getData()),
                  ProductList.class);
          returnedResult = list;

          // If parsing yields null, the method breaks with returnedResult still null and returns
          // null rather than an ErrorResponse.
          if (returnedResult != null) {
            // Only the promotions feed sorted by promotion, that is sort "promotion" with search
            // term "promotions", uses the forcing-refresh variant; every other list uses the plain
            // one.
            if (ProductListRequestData.SORT_PROMOTION.equals(requestData.getSort()) && PROMOTIONS.equals(
                requestData.getSearchTerm())) {
              cacheSuccessfulRequestMetaForcingRefresh(context, requestData.getUrl(), response,
                  HttpURLConnection.HTTP_OK, true, TYPE_GET_PRODUCT_LIST);
            } else {
              cacheSuccessfulRequestMeta(context, requestData.getUrl(), response,
                  HttpURLConnection.HTTP_OK, true, TYPE_GET_PRODUCT_LIST);
            }

            // Filtered results are returned as fetched; only unfiltered lists are merged with
            // earlier pages and persisted.
            if (requestData.getFilter() == null) {
              // Handling the lazy loading
              if (list.getPagination().getCurrentPage() > 0) {
                // A current page above 0 means this is a later page, for example page 1 after page
                // 0. The stored list for the same category and sort is read so the new page can be
                // appended to it.
                DatabaseModel model = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext())
                    .getModel(DatabaseModel.class);
                ProductList productList =
                    model.getSortedProductList(requestData.getCategoryCode(),
                        requestData.getSort());
                // Adding the new list data to the existing one
                returnedResult = addToProductList(productList, list);
              }
              // Adding the request details to the DB, because no filter was applied. This call
              // should come after the result has been successfully fetched, and after the stored
              // list was read back for the merge, so the merged list is what gets stored.
              new AddListTask().execute(context, returnedResult, requestData.getSearchTerm());
            }
          }
          break;
        }

      // Also reached by fall-through from a 200 whose body is null.
      default:
        returnedResult = new ErrorResponse(response);
        break;
    }
    return returnedResult;
  }

  /**
   * Appends the newly fetched page of products to the previously stored products, so that one
   * single list of products can be used further on. Nothing is merged when both lists are on the
   * same page.
   *
   * @param previousProductList previously stored list of products
   * @param newProductList newly fetched list of products
   * @return the new product list, holding the merged products when a merge took place
   */
  private ProductList addToProductList(ProductList previousProductList, ProductList newProductList) {
    // Starts at 0 when there is no stored list or no pagination. A new list that is also on page 0
    // is then returned unmerged.
    int previousPage = 0;
    if (previousProductList != null && previousProductList.getPagination() != null) {
      previousPage = previousProductList.getPagination().getCurrentPage();
    }
    // The merge needs both lists, pagination on the new list and differing page numbers. Otherwise
    // the new list is returned unchanged.
    if (newProductList != null
        && newProductList.getPagination() != null
        && previousProductList != null
        && (previousPage != newProductList.getPagination().getCurrentPage())) {
      Product[] previousList = previousProductList.getProducts();
      Product[] newList = newProductList.getProducts();
      // If either product array is null, nothing is merged and the new list keeps only its own
      // products.
      if (previousList != null && newList != null) {
        // copyOf keeps the old products at the front and pads the tail with nulls; arraycopy then
        // fills that tail with the new page. Example: 20 stored plus 10 new gives 30, with the new
        // ones at indexes 20 to 29. The result is set on the new list, which keeps the new page's
        // pagination.
        Product[] tempList = Arrays.copyOf(previousList, previousList.length + newList.length);
        System.arraycopy(newList, 0, tempList, previousList.length, newList.length);
        newProductList.setProductList(tempList);
      }
    }
    return newProductList;
  }

  /**
   * Cache metadata is keyed by requestKey here, not by a URL. The success event carries the same
   * key back so the caller can match it.
   */
  public Object getCategories(Context context, String requestKey, String lastModifiedHeader) {

    final NetworkRequest.Response response = mFactory.getCategories(context, lastModifiedHeader);
    cacheSuccessfulRequestMeta(context, requestKey, response, HttpURLConnection.HTTP_OK,
        TYPE_GET_CATEGORIES);
    NetworkEvent networkEvent;

    switch (response.getCode()) {
      case HttpURLConnection.HTTP_OK:
        if (response.getData() != null) {
          ProductGroupCategory[] returnedResult = CatalogJsonObjectFactory
              .getCategories(context, response.getData());

          if (returnedResult != null && returnedResult instanceof ProductGroupCategory[]) {
            networkEvent =
                new GetCategoriesCompleteEvent(response, returnedResult,
                    requestKey);
            break;
          }
        }
        // Reached when a 200 has no body or its body parses to null, so a 200 can still end as an
        // UnknownErrorEvent.
        networkEvent = new UnknownErrorEvent(response, GetCategoriesCompleteEvent.class);
        break;
      // Any other code, including 304, is mapped by ErrorEventFactory.
      default:
        networkEvent =
            ErrorEventFactory.getCommonErrorEvent(response, GetCategoriesCompleteEvent.class);
        break;
    }

    return networkEvent;
  }

  /**
   * Checks whether the categories should be updated
   *
   * @param context Context of the application
   * @param requestKey Key used for caching the request
   * @param lastModifiedHeader Last time the categories were updated
   * @param lastModifiedDate Last time the categories were updated
   * @return Return an event with the result of the request
   */
  public Object checkCategoriesUpdate(Context context, String requestKey,
      String lastModifiedHeader, String lastModifiedDate) {
    // Inserts the URL-encoded last-modified date into the endpoint template from resources, so the
    // server can answer 304 when nothing changed.
    String formattedUrl = String.format(context.getString(R.string.end_point_check_update_categories),
        NetworkRequest.urlEncode(lastModifiedDate));

    final NetworkRequest.Response response =
        mFactory.checkCategoriesUpdate(context, lastModifiedHeader, formattedUrl);
    cacheSuccessfulRequestMeta(context, requestKey, response, HttpURLConnection.HTTP_OK,
        TYPE_GET_CATEGORIES);
    NetworkEvent networkEvent;

    switch (response.getCode()) {
      case HttpURLConnection.HTTP_OK:
        Logger.LOGD(TAG, "There are new categories updated");
        if (response.getData() != null) {
          ProductGroupCategory[] returnedResult = CatalogJsonObjectFactory
              .getCategories(context, response.getData());

          if (returnedResult != null && returnedResult instanceof ProductGroupCategory[]) {
            networkEvent =
                new GetCategoriesCompleteEvent(response, returnedResult,
                    requestKey);
            break;
          }
        }
        networkEvent = new UnknownErrorEvent(response, GetCategoriesCompleteEvent.class);
        break;
      // This 304 branch gives a distinct not-modified event, whereas getCategories sends 304
      // through the generic error mapping.
      case HttpURLConnection.HTTP_NOT_MODIFIED:
        Logger.LOGD(TAG, "Categories have not been updated");
        networkEvent = new CategoriesNotModifiedEvent(response);
        break;
      default:
        Logger.LOGD(TAG, "There was an issue unexpected. Responde code: " + response.getCode());
        networkEvent =
            ErrorEventFactory.getCommonErrorEvent(response, GetCategoriesCompleteEvent.class);
        break;
    }

    return networkEvent;
  }

  /**
   * Records its cache metadata under the categories type tag. On a 200, the parsed counts are
   * applied through CatalogJsonObjectFactory rather than returned in the event.
   */
  public Object refreshProductCount(Context context, String requestKey, String lastModifiedHeader) {

    final NetworkRequest.Response response =
        mFactory.refreshProductCount(context, lastModifiedHeader);
    cacheSuccessfulRequestMeta(context, requestKey, response, HttpURLConnection.HTTP_OK,
        TYPE_GET_CATEGORIES);
    NetworkEvent networkEvent;

    switch (response.getCode()) {
      case HttpURLConnection.HTTP_OK:
        if (response.getData() != null) {
          int result = CatalogJsonObjectFactory.updateProductCount(context, response.getData());
          // Only a positive result counts as success; 0 or a negative value gives an
          // UnknownErrorEvent even on a 200.
          if (result > 0) {
            networkEvent = new ProductCountUpdatedEvent(response);
            break;
          }
        }
        networkEvent = new UnknownErrorEvent(response, ProductCountUpdatedEvent.class);
        break;
      default:
        networkEvent =
            ErrorEventFactory.getCommonErrorEvent(response, ProductCountUpdatedEvent.class);
        break;
    }

    return networkEvent;
  }

  /**
   * Parses the body as HomeScreenImages, but the success event carries only the image collection
   * taken from it.
   */
  public Object getHomeScreenImages(Context context, String requestKey,
      String lastModifiedHeader) {

    final NetworkRequest.Response response =
        mFactory.getHomeScreenImages(context, lastModifiedHeader);
    cacheSuccessfulRequestMeta(context, requestKey, response, HttpURLConnection.HTTP_OK,
        TYPE_GET_HOME_IMAGES);
    NetworkEvent networkEvent;

    switch (response.getCode()) {
      case HttpURLConnection.HTTP_OK:
        if (response.getData() != null) {
          Object returnedResult =
              ModelFactory.getItem(new String(response.getData()), HomeScreenImages.class);

          if (returnedResult != null && returnedResult instanceof HomeScreenImages) {

            HomeScreenImages returnedData = (HomeScreenImages) returnedResult;

            networkEvent =
                new GetHomeScreenImagesCompleteEvent(response, returnedData.getHomeImages());
            break;
          }
        }
        networkEvent = new UnknownErrorEvent(response, GetHomeScreenImagesCompleteEvent.class);
        break;
      default:
        networkEvent =
            ErrorEventFactory.getCommonErrorEvent(response, GetHomeScreenImagesCompleteEvent.class);
        break;
    }

    return networkEvent;
  }

  public Object getProductDetails(Context context, String productCode, String lastModifiedHeader,
      String requestKey) {
    // The product code fills the details endpoint template from resources; it is not encoded here.
    String formattedApiHandler =
        String.format(context.getString(R.string.end_point_product_details), productCode);


    final NetworkRequest.Response response =
        mFactory.getProductDetails(context, formattedApiHandler, lastModifiedHeader);
    cacheSuccessfulRequestMeta(context, requestKey, response, HttpURLConnection.HTTP_OK,
        TYPE_GET_PRODUCT_DETAILS);
    NetworkEvent networkEvent;

    switch (response.getCode()) {
      case HttpURLConnection.HTTP_OK:
        if (response.getData() != null) {
          Object returnedResult =
              ModelFactory.getItem(new String(response.getData()), ProductDetails.class);

          // instanceof is also false for a null parse result, which then falls to the
          // UnknownErrorEvent below.
          if (returnedResult instanceof ProductDetails) {
            networkEvent =
                new GetProductDetailsCompleteEvent(response, (ProductDetails) returnedResult,
                    requestKey);
            // Adding the details to the DB
            DatabaseModel model = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext())
                .getModel(DatabaseModel.class);
            // The details are read back from the event just built and saved on the calling thread
            // before the event is returned.
            model.addProductDetails(((GetProductDetailsCompleteEvent) networkEvent).getProductDetails());
            break;
          }
        }
        networkEvent = new UnknownErrorEvent(response, GetProductDetailsCompleteEvent.class);
        break;
      default:
        networkEvent =
            ErrorEventFactory.getCommonErrorEvent(response, GetProductDetailsCompleteEvent.class);
        break;
    }

    return networkEvent;
  }

  /**
   * Type of the search operation.
   */
  public enum ProductSearchType {
    QUERY("searchQuery"),
    CATEGORY_INDENTIFIER("categoryIdentifier"),
    EAN_NUMBER("eanNumber");

    private final String mValue;

    ProductSearchType(String value) {
      this.mValue = value;
    }

    /**
     * Returns the query-parameter name, not the constant name. ProductListRequestData writes it
     * before the search term, so EAN_NUMBER gives "eanNumber=" followed by the term.
     */
    @Override
    public String toString() {
      return mValue;
    }
  }

  /**
   * Async task used to add the request result to the DB
   */
  private static class AddListTask
      extends MultiThreadAsyncTask<Object, Void, Void> {

    /**
     * Reads its parameters by position in the order getProductList passes them: context, list,
     * search term. Another order would fail with a ClassCastException. The list may be the merged
     * list, so the stored copy grows with each page.
     */
    @Override
    protected Void doInBackground(Object... params) {

      Context context = (Context) params[0];
      ProductList productList = (ProductList) params[1];
      String searchTerm = (String) params[2];

      // Getting the database model
      DatabaseModel model = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext())
          .getModel(DatabaseModel.class);

      // Adding the details to the DB
      model.addProductList(productList, searchTerm);
      return null;
    }
  }
}
