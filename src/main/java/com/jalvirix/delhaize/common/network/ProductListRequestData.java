package com.jalvirix.delhaize.common.network;

import android.content.Context;
import android.util.Log;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.catalog.Pagination;
import com.jalvirix.delhaize.common.network.otto.catalog.GetProductListCompleteEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Defines all the parameters required to make a product list request. Includes the ability to
 * construct the url to enable product listing requests.
 */
public class ProductListRequestData {
  /**
   * Sort identifiers
   */
  public static final String SORT_RELEVANCE = "relevance";
  public static final String SORT_BRAND = "brand";
  public static final String SORT_BEST_MATCH = "best_match";
  public static final String SORT_PROMOTION = "promotion";
  public static final String SORT_PROMOTION_TYPE = "promotion_type";
  public static final String SORT_DEPARTMENT = "department";
  public static final String SORT_PRODUCT = "product";
  public static final String SORT_PRICE_UOM = "price-uom";
  public static final String SORT_PRICE_PIECE = "price-piece";
  public static final String SORT_STOCK_AVAILABILITY = "stock_availability";

  public static final String SORT_INPUT_ARRAY_ORDER = "input_array_sort";
  /**
   * Applied only to category lists that are not searches and have no sort. A search with no sort
   * sends no sort parameter.
   */
  public static final String DEFAULT_SORT = SORT_PROMOTION;
  private static final String TAG = ProductListRequestData.class.getSimpleName();
  private static final String COLON = ":";
  /**
   * Matches the QUERY search type name followed by '='. It marks where a search term sits inside a
   * filter query.
   */
  private static final String SEARCH_QUERY = "searchQuery=";
  /**
   * The absolute request url.
   */
  private final String url;
  /**
   * The identifier of the category pertaining to the product listing.
   */
  private final String categoryCode;
  /**
   * The sort filter identifier.
   */
  private String sort;
  /**
   * The faceted search filter.
   */
  private final String filter;
  /**
   * The faceted search filter query list.
   */
  private final String filterQuery;
  /**
   * Store identifier.
   */
  private final String storeId;
  /**
   * The current pagination state of the list.
   */
  private final Pagination pagination;
  /**
   * A String passed by a user to filterBy products
   */
  private final String searchTerm;
  /**
   * Contains the request url key used in the request framework
   *
   * @see #createRequestKey(String)
   */
  private final String requestKey;
  /**
   * The search type
   */
  private final ProductCatalogRequests.ProductSearchType searchType;
  /**
   * When request is the same, but <code>currentPage</code> index is different, we are updating
   * previous list with the result for new one. Done for lazy loading
   *
   * @see #isUpdating
   */
  private boolean isUpdating;
  /**
   * Contains <code>true</code> if this request data is for search product request
   */
  private boolean isSearch;
  /**
   * Set only through setFilter. It is independent of the filter string that filtersApplied reads.
   */
  private boolean isFilter;
  private Class<?> requestCompleteEventClass;

  /**
   * This constructor should be used for initial request - getting first page of products
   *
   * @param categoryCode the identifier of the category pertaining to the product listing.
   * @param sort the identifier for the sort request
   * @param filter the string value of facet filter including name and value separated by colon
   * separator.
   * @param filterQuery desired filter values if they were initially set.
   * @param storeId Store identifier.
   * @param pagination the current state of list
   */
  public ProductListRequestData(Context context, String categoryCode, String sort, String filter,
      String filterQuery, String storeId, Pagination pagination) {
    // A null search term makes this a category request, so a null sort becomes DEFAULT_SORT.
    this(context, categoryCode, sort, filter, filterQuery, storeId, pagination, null, null);
  }

  /**
   * This constructor should be used for first request (without pagination field set) and for
   * updating list - lazy loading (getting second, third, etc page of products)
   *
   * @param context the application context to internally resolve resources.
   * @param categoryCode the identifier of the category pertaining to the product listing.
   * @param sort the identifier for the sort request
   * @param filter the string value of facet filter including name and value separated by colon
   * separator.
   * @param filterQuery desired filter values if they were initially set.
   * @param storeId Store identifier.
   * @param pagination the current state of list - should be <code>null</code> for first (initial)
   * request - build from new search
   * @param searchTerm A String passed by a user to filterBy products
   * @param searchType The search type
   */
  public ProductListRequestData(Context context, String categoryCode, String sort, String filter,
      String filterQuery, String storeId, Pagination pagination, String searchTerm,
      ProductCatalogRequests.ProductSearchType searchType) {
    this.categoryCode = categoryCode;
    this.sort = sort;
    this.filter = filter;
    // Encoded before the URL is built, because createRequestUrl appends filterQuery verbatim.
    this.filterQuery = urlEncodeFilterQueryString(filterQuery);
    this.storeId = storeId;
    this.pagination = pagination;
    this.searchTerm = searchTerm;
    this.searchType = searchType;
    // Search mode depends only on the search term being non-null. An empty term still counts as a
    // search.
    this.isSearch = searchTerm != null;
    if (sort == null && !isSearch) {
      this.sort = DEFAULT_SORT;
    }
    // Must run after sort, filter, pagination and isSearch are set, since it reads them.
    setRequestCompleteEventClass();
    // Built after the sort default is applied, so the URL carries sort=promotion when no sort was
    // given.
    url = createRequestUrl(context);
    // Built after the URL, which it may prefix. It uses the sort argument as passed, so a
    // defaulted sort leaves the sort part of the key empty.
    requestKey = createRequestKey(sort);

    Log.d(TAG, "########################################");
    Log.d(TAG, "categoryCode - " + categoryCode);
    Log.d(TAG, "sort - " + this.sort);
    Log.d(TAG, "filter - " + filter);
    Log.d(TAG, "filterQuery - " + filterQuery);
    Log.d(TAG, "storeId - " + storeId);
    Log.d(TAG, "searchTerm - " + searchTerm);
    Log.d(TAG, "searchType - " + searchType);
    Log.d(TAG, "this.url - " + url);
    Log.d(TAG, "requestKey - " + requestKey);
  }

  /**
   * Creates a copy of the given request data.
   *
   * @param copy the existing request data
   */
  public ProductListRequestData(ProductListRequestData copy) {
    // isFilter is not copied and starts as false in the copy.
    this.isSearch = copy.isSearch;
    this.isUpdating = copy.isUpdating;
    this.url = copy.url;
    this.categoryCode = copy.categoryCode;
    this.sort = copy.sort;
    this.filter = copy.filter;
    this.filterQuery = copy.filterQuery;
    this.storeId = copy.storeId;
    this.requestKey = copy.requestKey;
    this.requestCompleteEventClass = copy.requestCompleteEventClass;
    this.searchTerm = copy.searchTerm;
    this.pagination = copy.pagination;
    this.searchType = copy.searchType;
  }

  private String urlEncodeFilterQueryString(String filterQuery) {
    // A null filter query stays null.
    String urlEncodedFilterQuery = null;
    if (filterQuery != null) {
      StringBuilder filterQueryBuilder = new StringBuilder();
      try {
        // Decoding the filter first so that already encoded input is not encoded twice.
        String decodedFilterQuery = URLDecoder.decode(filterQuery, "UTF-8");
        // Decoding first keeps already encoded input from being encoded twice. As with any URL
        // decoding, a literal '+' becomes a space.
        filterQueryBuilder.append(decodedFilterQuery);

        // Encode the search term if it exists from the search query.
        int searchIndex = decodedFilterQuery.indexOf(SEARCH_QUERY);
        // Example: "searchQuery=red wine:promotion". The term "red wine" lies between the prefix
        // and the first colon and is encoded on its own.
        if (searchIndex > -1) {
          int encodeStartIndex = searchIndex + SEARCH_QUERY.length();
          // With no colon this is -1, the start index is never below it, and the term is left as
          // is.
          int encodeEndIndex = filterQueryBuilder.indexOf(COLON);
          if (encodeStartIndex < encodeEndIndex) {
            String searchTermToEncode =
                filterQueryBuilder.substring(encodeStartIndex, encodeEndIndex);
            filterQueryBuilder.replace(encodeStartIndex, encodeEndIndex,
                NetworkRequest.urlEncode(searchTermToEncode));
          }
        }

        // Get the first index of the colon
        int startIndex = filterQueryBuilder.indexOf(COLON);
        // A query without a colon has no part to split off and stays as decoded.
        if (startIndex > -1) {
          int endIndex = filterQueryBuilder.length();

          // Split off the substring
          String dataToEncode = filterQueryBuilder.substring(startIndex);

          // Remove the substring from the entire string and append encoded content.
          filterQueryBuilder.delete(startIndex, endIndex);
          filterQueryBuilder.append(NetworkRequest.urlEncode(dataToEncode));
        }
      } catch (UnsupportedEncodingException e) {
        // UTF-8 is always supported by Java. If this exception were thrown, the builder would be
        // empty and "" would be returned.
        e.printStackTrace();
      }
      // Result shape: the decoded prefix, the encoded search term, then everything from the first
      // colon onward (colon included) encoded as one piece.
      urlEncodedFilterQuery = filterQueryBuilder.toString();
    }

    return urlEncodedFilterQuery;
  }

  /**
   * Every branch picks GetProductListCompleteEvent. Only isUpdating varies, and it is true exactly
   * when pagination is set.
   */
  private void setRequestCompleteEventClass() {
    if (this.isSearch) {
      if (this.pagination == null) {
        this.requestCompleteEventClass = GetProductListCompleteEvent.class;
        isUpdating = false;
      } else {
        this.requestCompleteEventClass = GetProductListCompleteEvent.class;
        isUpdating = true;
      }
    } else {
      if (this.pagination == null) {
        isUpdating = false;
        if (filter != null) {
          this.requestCompleteEventClass = GetProductListCompleteEvent.class;
        } else {
          this.requestCompleteEventClass = GetProductListCompleteEvent.class;
        }
      } else {
        isUpdating = true;
        if (filter != null) {
          this.requestCompleteEventClass = GetProductListCompleteEvent.class;
        } else {
          this.requestCompleteEventClass = GetProductListCompleteEvent.class;
        }
      }
    }
  }

  /**
   * Creates the request key used for passing the request through the network framework.
   *
   * @param sort size/brand/relevance sort parameters
   * @return Request key given back on completion
   */
  private String createRequestKey(String sort) {

    // Examples: category "c1", store "s9", sort "brand", page 2 gives
    // "update_product_list_c1_s9_brand_currentpage_2". Search "milk" with sort "brand" and no page
    // gives "search_milkbrand".
    String sortBy;
    if (sort != null) {
      sortBy = sort;
    } else {
      sortBy = "";
    }

    String page;
    if (pagination != null) {
      page = "_currentpage_" + pagination.getCurrentPage();
    } else {
      page = "";
    }

    StringBuilder cacheKeyBuilder = new StringBuilder();
    // Filtered requests are prefixed with the full URL, so each filter combination gets its own
    // key.
    if (filter != null && filterQuery != null) {
      cacheKeyBuilder.append(url);
    }

    if (isSearch) {

      if (pagination == null) {
        cacheKeyBuilder.append("search_");
      } else {
        cacheKeyBuilder.append("update_search_");
      }

      cacheKeyBuilder.append(searchTerm);

      // In search keys the page comes before the sort. In category keys the order is reversed.
      cacheKeyBuilder
          .append(page)
          .append(sortBy);
    } else {

      if (pagination == null) {
        cacheKeyBuilder.append("get_product_list_");
      } else {
        cacheKeyBuilder.append("update_product_list_");
      }

      cacheKeyBuilder.append(categoryCode)
          .append('_')
          .append(getStoreId())
          .append('_')
          .append(sortBy)
          .append(page);
    }

    return cacheKeyBuilder.toString();
  }

  /**
   * Checks if this product list request data is compatible with the current parameters.
   *
   * @param searchTerm An entity that stores the string passed by the user
   * @param categoryCode category identifier
   * @param pagination the current pagination state
   * @return <code>true</code> if the existing request data pertains to the parameters chosen
   */
  public boolean isProductListFromRequest(String searchTerm, String categoryCode, Pagination pagination) {
    // 1. Check if the category codes are equal.
    // 2. Check if the pagination parameters are the same
    // 3. Check if the search terms are equal, as sent (searchUrlEncode turns ',' and '+' into
    //    spaces). A list without a search term, such as a barcode result, is not compared.
    return (this.categoryCode == null || this.categoryCode.equals(categoryCode))
        && (this.searchTerm == null || searchTerm == null || searchTerm.isEmpty()
            || this.searchTerm.replaceAll("[,+]", " ").trim().equalsIgnoreCase(searchTerm.trim()))
        && (this.pagination == null || this.pagination.equals(pagination));
  }

  /**
   * Constructs the initial request key for the screen, built from category, store and sort.
   *
   * @return the non overloaded request key for initial fetch - with first page/default filters
   * applied.
   */
  public String createInitialRequestUrl() {
    // Same shape as a first-page, unfiltered category key from createRequestKey, but using the
    // stored sort. With a defaulted sort this ends in "_promotion" while requestKey ends in "_".
    // Null fields appear as "null".
    return "get_product_list" +
        "_" + categoryCode +
        "_" + storeId +
        "_" + sort;
  }

  /**
   * Creates the request url for the product list request. This can be used to construct both initial
   * and specific page fetch request product to a Product List.
   *
   * @param context the application context to resolve context.
   * @return the requestUrl for the combination of search/filter currentPage.
   */
  private String createRequestUrl(Context context) {
    StringBuilder urlBuilder = new StringBuilder();

    urlBuilder.append(context.getString(R.string.end_point_product_search_query));

    // Without a filter, a category request asks by categoryIdentifier. With a filter, the encoded
    // filter query replaces it and the category code is not sent.
    if (filter == null) {
      if (!isSearch) {
        // This is the case when this it is existing category selected (not search)
        urlBuilder.append('?')
            .append("categoryIdentifier=")
            .append(categoryCode);
      }
    } else {
      urlBuilder.append('?').append(filterQuery);
    }

    // A filter query already carries the search term, so the term is added only when there is no
    // filter query.
    if (isSearch && filterQuery == null) {
      // Each parameter below starts with '?' if none is present yet, otherwise '&'.
      if (urlBuilder.indexOf("?") == -1) {
        urlBuilder.append('?');
      } else {
        urlBuilder.append('&');
      }

      // Product search query - append search type and term here
      urlBuilder
          .append(searchType.toString())
          .append('=')
          .append(NetworkRequest.searchUrlEncode(searchTerm));
    }

      if ( sort != null ) {
      if (urlBuilder.indexOf("?") == -1) {
        urlBuilder.append('?');
      } else {
        urlBuilder.append('&');
      }

      urlBuilder.append("sort=")
          .append(sort);
    }

    if (pagination != null) {
      if (urlBuilder.indexOf("?") == -1) {
        urlBuilder.append('?');
      } else {
        urlBuilder.append('&');
      }
      // Pagination holds the page already shown, and the request asks for the next one. Example:
      // currentPage 2 gives "?categoryIdentifier=c1&sort=promotion&currentPage=3".
      final int nextPage = pagination.getCurrentPage() + 1;
      urlBuilder.append("currentPage=")
          .append(nextPage);
    }
    return urlBuilder.toString();
  }

  /**
   * Gets if the search is enabled for these parameters.
   */
  public boolean isSearchRequest() {
    // Same rule as isSearch: true whenever a search term was given.
    return searchTerm != null;
  }

  /**
   * Gets if filters are applied.
   */
  public boolean filtersApplied() {
    return this.filter != null;
  }

  /**
   * Returns true when the list is updating the currently displayed list.
   */
  public boolean isUpdating() {
    return isUpdating;
  }

  /** Getters. */
  public String getUrl() {
    return url;
  }

  public String getCategoryCode() {
    return categoryCode;
  }

  public String getSort() {
    return sort;
  }

  public String getFilter() {
    return filter;
  }

  public String getFilterQuery() {
    return filterQuery;
  }

  public String getStoreId() {
    return storeId;
  }

  public Pagination getPagination() {
    return pagination;
  }

  public String getRequestKey() {
    return requestKey;
  }

  public Class<?> getRequestCompleteEventClass() {
    return requestCompleteEventClass;
  }

  public String getSearchTerm() {
    return searchTerm;
  }

  public ProductCatalogRequests.ProductSearchType getSearchType() {
    return searchType;
  }

  /**
   * Reflects only the flag set through setFilter, not whether a filter string is present.
   */
  public boolean isFilter() {
    return isFilter;
  }

  public void setFilter(boolean filter) {
    isFilter = filter;
  }
}
