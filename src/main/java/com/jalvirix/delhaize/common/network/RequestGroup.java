/*
 * Records cache metadata for successful network responses and reads common details out of
 * responses for the request classes that extend it. The cacheSuccessfulRequestMeta overloads all
 * lead into the eight-argument version. That version checks the status code and gathers the entity
 * tag, an absolute expiry time, the app language and the selected pickup store id. It then hands
 * them to CacheResponseTask, so DatabaseModel.addRequest runs off the calling thread. The other
 * helpers read the ETag, the Cache-Control expiry, a reasonCode header, or the body as text or as
 * JSON from a NetworkRequest.Response.
 */
package com.jalvirix.delhaize.common.network;

import android.content.Context;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestGroup {

    /**
     * Upper bound that getCacheControl applies to the server's max-age before turning it into an
     * expiry time.
     */
    public static final long MAX_AGE_LIMIT = 43200000L; // 12 hours in millis

    protected void cacheSuccessfulRequestMeta(Context context, String key, NetworkRequest.Response response, int successResponseCode, String title) {
        // Shorthand that stores no body and does not force a refresh.
        cacheSuccessfulRequestMeta(context, key, response, successResponseCode, false, title);
    }


    /**
     * This is used when we need to cache the data in the database
     */
    protected void cacheSuccessfulRequestMeta(Context context, String key, NetworkRequest.Response response, int successResponseCode, boolean cacheData, String title) {
        cacheSuccessfulRequestMeta(context, key, response, successResponseCode, cacheData, null, title, false);
    }

    /**
     * To refresh Force refresh the data in the database
     */
    protected void cacheSuccessfulRequestMetaForcingRefresh(Context context, String key, NetworkRequest.Response response, int successResponseCode, boolean cacheData, String title) {
        // Same as the plain caching call, except that the stored expiry is 0 instead of a time
        // taken from Cache-Control.
        cacheSuccessfulRequestMeta(context, key, response, successResponseCode, cacheData, null, title, true);
    }

    protected void cacheSuccessfulRequestMeta(Context context, String key, NetworkRequest.Response response, int successResponseCode, boolean cacheData, String data, String title, boolean forceRefresh) {
        // Any other status code stores nothing.
        if (response.getCode() == successResponseCode) {
            BaseDelhaizeApplication app = ((BaseDelhaizeApplication) context.getApplicationContext());
            String selectedLanguage = app.getLanguageUsed();
            String eTag = getETag(response);
            // maxAge is not a duration here: getCacheControl returns an absolute time in millis,
            // or 0 when there is no usable max-age.
            long maxAge = forceRefresh ? 0 : getCacheControl(response);
            StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(StoreModel.class);
            String storeId = storeModel.getSelectedPickUpStoreId();

            // Body choice: a non-empty data string wins. With cacheData set and no data, the
            // response body is stored as text. Otherwise an empty string is stored.
            if (data == null) {
                data = "";
            }
            String mData;
            if (cacheData && data.isEmpty() && response.getData() != null) {
                mData = new String(response.getData());
            } else {
                mData = data;
            }
            // The argument order must match the positional casts in
            // CacheResponseTask.doInBackground, where maxAge arrives boxed as a Long.
            new CacheResponseTask().execute(app, key, storeId, eTag, maxAge, selectedLanguage, mData, title);
        }
    }

    /**
     * Writes one request row through DatabaseModel on a background thread, so the caller does not
     * wait for the database write.
     */
    private static class CacheResponseTask extends MultiThreadAsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            BaseDelhaizeApplication app = (BaseDelhaizeApplication) params[0];
            String key = (String) params[1];
            String storeId = (String) params[2];
            String eTag = (String) params[3];
            long maxAge = (Long) params[4];
            String selectedLanguage = (String) params[5];
            String data = (String) params[6];
            String title = (String) params[7];
            DatabaseModel databaseModel = (DatabaseModel) app.getModel(DatabaseModel.class);
            databaseModel.addRequest(key, storeId, eTag, maxAge, selectedLanguage, data, title);
            return null;
        }
    }

    /**
     * Returns the first ETag header value, or null when the response, its headers or that header
     * is absent.
     */
    protected String getETag(NetworkRequest.Response response) {
        if (response != null) {
            Map<String, List<String>> headers = response.getHeaders();
            if (headers != null) {
                List<String> eTags = headers.get("ETag");
                if (eTags != null) {
                    return eTags.get(0);
                }
            }
        }
        return null;
    }

    /**
     * Returns now plus max-age in millis, capped at MAX_AGE_LIMIT, from the first Cache-Control
     * value that is exactly "max-age=N". For example, "max-age=600" gives now + 600000 and
     * "max-age=86400" gives now + 43200000. A value such as "public, max-age=600" splits into
     * "public, max-age" and "600", so it does not match, and 0 is returned if no other value
     * matches. A non-numeric N throws NumberFormatException.
     */
    protected long getCacheControl(NetworkRequest.Response response) {
        if (response != null) {
            Map<String, List<String>> headers = response.getHeaders();
            if (headers != null) {
                List<String> cacheContorl = headers.get("Cache-Control");
                if (cacheContorl != null) {
                    int size = cacheContorl.size();
                    for (int i = 0; i < size; i++) {
                        String cacheControl = cacheContorl.get(i);
                        String[] details = cacheControl.split("=");
                        if (details.length == 2 && details[0].equals("max-age")) {
                            long maxAge = Long.parseLong(details[1]) * 1000L;
                            if (maxAge > MAX_AGE_LIMIT) {
                                maxAge = MAX_AGE_LIMIT;
                            }
                            return System.currentTimeMillis() + maxAge;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Decodes the body with the platform default charset and runs a plain substring test. Returns
     * false when there is no response or no body.
     */
    protected boolean containsErrorString(NetworkRequest.Response response, String errorString) {
        boolean containsError = false;
        if (response != null && response.getData() != null) {
            String data = new String(response.getData());
            containsError = data.contains(errorString);
        }
        return containsError;

    }

    /**
     * Returns the first reasonCode header value, or null. The response itself must be non-null.
     */
    protected String getReasonCode(NetworkRequest.Response response) {
        Map<String, List<String>> headers = response.getHeaders();
        if (headers != null) {
            List<String> reasonCodes = headers.get("reasonCode");
            if (reasonCodes != null && reasonCodes.size() > 0) {
                return reasonCodes.get(0);
            }

        }
        return null;
    }

    /**
     * Parses the whole body as one JSON object. Returns null when the body is absent or is not a
     * JSON object, and logs the parse error.
     */
    protected JSONObject getErrorBody(NetworkRequest.Response response) {
        if (response.getData() != null) {
            try {
                return new JSONObject(new String(response.getData()));
            } catch (JSONException e) {
                Log.e(RequestGroup.class.getSimpleName(), "Cannot pare error body", e);
            }
        }
        return null;
    }

}
