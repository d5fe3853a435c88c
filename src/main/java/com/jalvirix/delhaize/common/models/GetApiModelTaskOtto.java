package com.jalvirix.delhaize.common.models;

import android.content.Context;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.cache.db.RequestMeta;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;

import java.net.HttpURLConnection;

/**
 * Ths abstract class define and implements common logic to query
 * the cache/model/db/network to retrieve the corresponding api
 * model data and store it
 *
 */
public abstract class GetApiModelTaskOtto extends MultiThreadAsyncTask<String, Void, Void> {
	/**
	 * Not static, so setTag can give each subclass its own log tag.
	 */
	private String TAG = GetApiModelTaskOtto.class.getSimpleName();

	private Context context;
	private Model model;

	private Class<?> expectedCompletionEventClass;

	private String url;
	private String cacheKey;

	/**
	 * When set, the stored request and its eTag are ignored and the network is always queried. A
	 * null or 304 result still falls back to the disk.
	 */
	private boolean forceApiModelNetworkRequest = false;
	private boolean silentUpdate = false;

	public GetApiModelTaskOtto(Context context, Model model, Class<?> expectedCompletionEventClass, String cacheKey) {
		this.initialise(context, model, expectedCompletionEventClass, null, cacheKey, false, false);
	}

	public GetApiModelTaskOtto(Context context, Model model, Class<?> expectedCompletionEventClass, String url, String cacheKey, boolean silentUpdate) {
		this.initialise(context, model, expectedCompletionEventClass, url, cacheKey, silentUpdate, false);
	}

	public GetApiModelTaskOtto(Context context, Model model, Class<?> expectedCompletionEventClass, String url, String cacheKey, boolean silentUpdate, boolean forceApiModelNetworkRequest) {
		this.initialise(context, model, expectedCompletionEventClass, url, cacheKey, silentUpdate, forceApiModelNetworkRequest);
	}

	public GetApiModelTaskOtto(Context context, Model model, Class<?> expectedCompletionEventClass, String cacheKey, boolean silentUpdate) {
		this.initialise(context, model, expectedCompletionEventClass, null, cacheKey, silentUpdate, false);
	}

	protected void setTag(String tag) {
		this.TAG = tag;
	}

	private void initialise(Context context, Model model, Class<?> expectedCompletionEventClass, String url, String cacheKey, boolean silentUpdate, boolean forceApiModelNetworkRequest) {
		this.context = context.getApplicationContext();
		this.model = model;
		this.expectedCompletionEventClass = expectedCompletionEventClass;
		this.url = url;
		this.cacheKey = cacheKey;
		this.silentUpdate = silentUpdate;
		this.forceApiModelNetworkRequest = forceApiModelNetworkRequest;
	}

	protected RequestMeta getRequest(String url, String cacheKey, String storeId, DatabaseModel databaseModel) {
		RequestMeta request = null;
		// the url may be missing, in which case the cache key identifies the request
		if (url != null) {
			request = databaseModel.getRequest(url, storeId);
		} else {
			request = databaseModel.getRequest(cacheKey, storeId);
		}
		return request;
	}

	@Override
	protected Void doInBackground(String... data) {

		final StoreModel storeModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(StoreModel.class);
		final String storeId = storeModel.getSelectedPickUpStoreId();

		final DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
		final RequestMeta request = this.getRequest(this.url, this.cacheKey, storeId, databaseModel);

		getRequestData(request, storeId);

		return null;
	}

	private void removeExpiredRequest(String storeId) {
		DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);

		// the url may be missing, in which case the cache key identifies the request
		if (url != null) {
			databaseModel.deleteRequest(url, storeId);
		} else {
			databaseModel.deleteRequest(cacheKey, storeId);
		}
	}

	/**
	 * Simply checks on existing data and performs the logic to retrieve
	 * the up to date data from the local/remote resources
	 *
	 * @param request this is the existing db RequestMeta object that will allow the
	 *                implementers to update the object if they wish.
	 */
	protected void getRequestData(RequestMeta request, String storeId) {

		Object requestResult = null;
		if (NetworkRequest.hasNetworkConnection(this.context)) {
			if (this.forceApiModelNetworkRequest) {
				requestResult = getApiModelFromNetwork(null, null);
			} else {
				if (request != null) {
					final long maxAge = request.getMaxAge();
					final String eTag = request.geteTag();

					final long currentTime = System.currentTimeMillis();
					final long timeLeftToExpired = Math.abs(maxAge - currentTime);

					// A second rule: an expiry more than 12 hours (43,200,000 ms) away from now in
					// either direction forces a refetch. Example: maxAge 20 hours ahead gives
					// 72,000,000 ms, so the data is fetched again. maxAge -1 is always far more
					// than 12 hours from now, so it is refetched too.
					if ((currentTime >= maxAge && maxAge > -1) || timeLeftToExpired > 43200000) { // timeLeftToExpired over 12 hours
						Log.d(TAG, "data has expired, get from network again");
						// The stored row is deleted first. The returned object still carries the
						// old eTag for the conditional request.
						request = updateExpiredContent(this.context, request, this.cacheKey, storeId);
						requestResult = getApiModelFromNetwork(request, request.geteTag());
					} else {
						Log.d(TAG, "data is still fresh, get from disk");
						requestResult = getApiModelFromDisk(this.context);
					}
				} else {
					Log.d(TAG, "data is not on disk, get from network");
					requestResult = getApiModelFromNetwork(null, null);
				}
			}
		} else {
			Log.d(TAG, "no network, try see if its on the disk");
			requestResult = getApiModelFromDisk(this.context);
			Log.d(TAG, "is requestResult null: " + (requestResult == null));
		}

		// if requestResult is null this normally has hit the disk, so lets send the unknown error
		// back.
		if (requestResult == null) {
			// The connection is re-checked after the attempt. Both error events carry the expected
			// completion event class, so subscribers can tell which request failed.
			if (!NetworkRequest.hasNetworkConnection(this.context)) {
				requestResult = new NoInternetErrorEvent(new NetworkRequest.Response(NetworkRequest.Response.ERROR_CLIENT_NO_INTERNET), this.expectedCompletionEventClass);
			} else {
				requestResult = new UnknownErrorEvent(new NetworkRequest.Response(NetworkRequest.Response.ERROR_CLIENT_UNKNOWN_ERROR), this.expectedCompletionEventClass);
			}
		}

		if (!(requestResult instanceof NetworkErrorEvent)) {
		}

		// Cleared on success and error alike, before posting, so a subscriber can immediately
		// request the same key again.
		this.model.removeActiveRequest(this.cacheKey);

		if (!this.silentUpdate) {
			// requestResult is never null here because of the substitution above. Whatever it is,
			// a result or an error event, is posted as is, and subscribers choose by type.
			Log.d(TAG, "requestResult = " + requestResult.toString());
			BusProvider.getInstance().post(requestResult);
		}
	}

	/**
	 * Returns false only for a NetworkErrorEvent whose response code is 304. A missing response, a
	 * non-error result or null all return true.
	 */
	private boolean hasContentBeenModified(Object requestResult) {
		boolean hasNotBeenModified;

		if (requestResult != null && requestResult instanceof NetworkErrorEvent) {
			final NetworkErrorEvent errorEvent = (NetworkErrorEvent) requestResult;
			final NetworkRequest.Response response = errorEvent.getResponse();
			if (response != null && response.getCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
				// don't have any changes since eTag given. NOT MODIFIED
				hasNotBeenModified = false;
			} else {
				// are changes since eTag given. MODIFIED
				hasNotBeenModified = true;
			}
		} else {
			hasNotBeenModified = true;
		}

		return hasNotBeenModified;
	}

	protected RequestMeta updateExpiredContent(Context context, RequestMeta request, String cacheKey, String storeId) {
		// delete the expired request
		removeExpiredRequest(storeId);

		return request;
	}

	private Object getApiModelFromNetwork(RequestMeta request, String eTag) {
		Object requestResult = this.getApiModelRequest(this.context, this.url, this.cacheKey, eTag);

		// with no result or a 304 (not modified) fall back to the data on disk
		if (requestResult == null || !hasContentBeenModified(requestResult)) {
			requestResult = getApiModelFromDisk(this.context);

			requestResult = requestResult != null ? requestResult : null;
		}

		return requestResult;
	}

	/**
	 * Check if we have data stored on disk for this computed key, and build our new ApiModel
	 * data from the disk
	 *
	 * @param context
	 * @return the data from disk, or null if there is none
	 */
	protected abstract Object getApiModelFromDisk(Context context);

	/**
	 * Delegate the network request to an overriding class
	 *
	 * @param context
	 * @param url     can be null. should either be provided here or a cacheKey
	 * @param cacheKey can be null. should either be provided here or a cacheKey
	 * @param eTag
	 * @return the result of the request
	 */
	protected abstract Object getApiModelRequest(Context context, String url, String cacheKey, String eTag);

}
