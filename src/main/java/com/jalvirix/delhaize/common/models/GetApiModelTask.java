package com.jalvirix.delhaize.common.models;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.cache.db.RequestMeta;
import com.jalvirix.delhaize.common.models.Model.IntentData;
import com.jalvirix.delhaize.common.models.Model.IntentMessage;
import com.jalvirix.delhaize.common.network.ErrorResponse;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;

import java.net.HttpURLConnection;

/**
 * Ths abstract class define and implements common logic to query
 * the cache/model/db/network to retrieve the corresponding api
 * model data and store it
 *
 */
public abstract class GetApiModelTask extends MultiThreadAsyncTask<String, Void, Void> {

	private static final String TAG = GetApiModelTask.class.getSimpleName();

	private Context context;
	private Model model;

	private String taskCompleteIntentAction;
	private String url;
	private String cacheKey;

	private boolean silentUpdate = false;

	/**
	 * Without a url the cache key alone identifies the stored request and is what reaches
	 * getApiModelRequest.
	 */
	public GetApiModelTask(Context context, Model model, String action, String cacheKey) {
		this.initialise(context, model, action, null, cacheKey, false);
	}

	public GetApiModelTask(Context context, Model model, String action, String cacheKey, boolean silentUpdate) {
		this.initialise(context, model, action, null, cacheKey, silentUpdate);
	}

	public GetApiModelTask(Context context, Model model, String action, String url, String cacheKey, boolean silentUpdate) {
		this.initialise(context, model, action, url, cacheKey, silentUpdate);
	}

	private void initialise(Context context, Model model, String action, String url, String cacheKey, boolean silentUpdate) {
		// Only the application context is kept, so a task still running in the background does not
		// hold on to the caller's Activity.
		this.context = context.getApplicationContext();
		this.model = model;
		this.taskCompleteIntentAction = action;
		this.url = url;
		this.cacheKey = cacheKey;
		this.silentUpdate = silentUpdate;
	}

	/**
	 * The url takes precedence over the cache key. The store id scopes the lookup, so each pickup
	 * store has its own stored request.
	 */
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
	protected Void doInBackground (String... data) {

		// The store id is read when the task runs, not when it is built. The application context
		// must be a BaseDelhaizeApplication or the cast fails.
		StoreModel storeModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(StoreModel.class);
		String storeId = storeModel.getSelectedPickUpStoreId();

		DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
		RequestMeta request = this.getRequest(this.url, this.cacheKey, storeId, databaseModel);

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
		// Offline, the stored request metadata is ignored and only the disk is tried.
		if(!NetworkRequest.hasNetworkConnection(this.context)) {
			Log.d(TAG, "no network, try see if its on the disk");
			requestResult = getApiModelFromDisk(this.context);
			Log.d(TAG, "is requestResult null: " + (requestResult == null));
		} else {
			if (request != null) {
				long maxAge = request.getMaxAge();
				String eTag = request.geteTag();

				long currentTime = System.currentTimeMillis();

				// maxAge is an absolute time in milliseconds. A maxAge of -1 never counts as
				// expired; any other value at or before now does.
				if (currentTime >= maxAge && maxAge > -1) {
					Log.d(TAG, "data has expired, get from network again");
					// The stored row is deleted before the fetch. The same object comes back, so
					// its stored eTag still makes the network call conditional.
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

		String errorRequestCompleteMessage = null;

		// if requestResult is null this normally has hit the disk, so lets send the unknown error
		// back.
		if(requestResult == null) {
			// The connection is checked again because it may have changed during the fetch. A null
			// result means -2 (no internet) when offline and -999 (unknown) otherwise.
			if (!NetworkRequest.hasNetworkConnection(this.context)) {
				requestResult = new ErrorResponse(NetworkRequest.Response.ERROR_CLIENT_NO_INTERNET, null, null, IntentMessage.NO_INTERNET);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				requestResult = new ErrorResponse(NetworkRequest.Response.ERROR_CLIENT_UNKNOWN_ERROR, null, null, IntentMessage.UNKNOWN_ERROR);
			}
		}

		if (requestResult instanceof ErrorResponse) {
			ErrorResponse errorResponse = (ErrorResponse) requestResult;
			// broadcast the error intent instead, and pass the original
			// completion action along as an extra
			errorRequestCompleteMessage = this.taskCompleteIntentAction;
			this.taskCompleteIntentAction = errorResponse.getErrorIntentMessage();
			Log.d(TAG, "Request failed - error is " + errorResponse.getCode());
			Log.d(TAG, "taskCompleteIntentAction: " + taskCompleteIntentAction);
			Log.d(TAG, "errorRequestCompleteMessage: " + errorRequestCompleteMessage);
		} else {
			// Only non-error results are handed to the model.
			model.setApiModelData(this.cacheKey, requestResult);
		}

		// The active-request key is cleared on every path, success or error, and before any
		// broadcast, so a receiver can start a new request with the same key.
		this.model.removeActiveRequest(this.cacheKey);

		// A silent update still updates the model; only the broadcast is skipped.
		if(!this.silentUpdate) {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context.getApplicationContext());
			Intent intent = new Intent(this.taskCompleteIntentAction);

			if(errorRequestCompleteMessage != null) {
				// this can be picked up by the receiver
				// to understand what the original request was
				intent.putExtra(IntentData.ERROR_ORIGINAL_REQUEST_COMPLETE_MESSAGE, errorRequestCompleteMessage);
			}

			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Returns false only for an ErrorResponse with code 304. Any other result, including null,
	 * returns true.
	 */
	private boolean hasContentBeenModified(Object requestResult) {
		boolean hasNotBeenModified;

		if (requestResult != null && requestResult instanceof ErrorResponse) {
			ErrorResponse errorResponse = (ErrorResponse) requestResult;
			if (errorResponse.getCode() == HttpURLConnection.HTTP_NOT_MODIFIED)
				// don't have any changes since eTag given. NOT MODIFIED
				hasNotBeenModified = false;
			else
				// are changes since eTag given. MODIFIED
				hasNotBeenModified = true;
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

	/**
	 * A null eTag makes an unconditional request. On a null or 304 result the disk copy is used,
	 * which may itself be null.
	 */
	private Object getApiModelFromNetwork(RequestMeta request, String eTag) {
		Object requestResult = this.getApiModelRequest(this.context, this.url, this.cacheKey, eTag);

		// with no result or a 304 (not modified) fall back to the data on disk
		if(  requestResult == null || !hasContentBeenModified(requestResult) ) {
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
	 * @param url can be null. should either be provided here or a cacheKey
	 * @param cacheKey can be null. should either be provided here or a cacheKey
	 * @param eTag
	 * @return the result of the request
	 */
	protected abstract Object getApiModelRequest(Context context, String url, String cacheKey, String eTag);
}
