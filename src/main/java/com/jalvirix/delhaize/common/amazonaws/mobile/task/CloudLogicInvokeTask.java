/*
 * Runs one application status check off the calling thread. execute stores the application
 * context, the JSON body and the dismiss flag, then starts the task. doInBackground sends that
 * body through the API Gateway client and turns the reply into an event object, which
 * onPostExecute posts on the bus. A thrown exception, a non-2xx status or a body that yields no
 * model all end as a FAILED VersionCheckEvent, and only a parsed answer updates the last-check
 * timestamp.
 */
package com.jalvirix.delhaize.common.amazonaws.mobile.task;

import android.content.Context;

import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.jalvirix.delhaize.common.amazonaws.mobile.AWSMobileClient;
import com.jalvirix.delhaize.common.amazonaws.mobile.api.CloudLogicAPIConfiguration;
import com.jalvirix.delhaize.common.amazonaws.mobile.api.CloudLogicAPIFactory;
import com.jalvirix.delhaize.common.amazonaws.mobile.api.idd536318uxb.ApplicationCheckGatewayClient;
import com.jalvirix.delhaize.common.amazonaws.mobile.event.MaintenanceInfoEvent;
import com.jalvirix.delhaize.common.amazonaws.mobile.event.VersionCheckEvent;
import com.jalvirix.delhaize.common.amazonaws.mobile.model.AWSStatusResponse;
import com.jalvirix.delhaize.common.amazonaws.mobile.util.AWSStatus;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;
import com.jalvirix.delhaize.common.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app info (AWSHelper.getAppInfoByJson) to the application status API and posts the
 * answer on the bus: a MaintenanceInfoEvent for maintenance, a VersionCheckEvent otherwise
 * (FAILED when the check could not be made). A check that got an answer is recorded as the last
 * server check.
 */
public class CloudLogicInvokeTask extends MultiThreadAsyncTask<Void, Void, Object> {

    private static final String TAG = CloudLogicInvokeTask.class.getSimpleName();

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * These are set by execute just before executeTask and read in doInBackground, so the task
     * must be started through execute.
     */
    private Context mContext;
    private String mAppInfoJson;
    private boolean mShouldDismissProgress;

    /**
     * Defaults the flag to true, so a VersionCheckEvent from this run tells subscribers to dismiss
     * their loading dialog; a MaintenanceInfoEvent carries no such flag.
     */
    public void execute(Context context, String appInfoJson) {
        execute(context, appInfoJson, true);
    }

    /**
     * @param shouldDismissProgress false when the caller keeps its loading dialog after the check
     */
    public void execute(Context context, String appInfoJson, boolean shouldDismissProgress) {
        // The application context is kept rather than the caller's, so the running task holds no
        // reference to an activity.
        mContext = context.getApplicationContext();
        mAppInfoJson = appInfoJson;
        mShouldDismissProgress = shouldDismissProgress;
        executeTask();
    }

    @Override
    protected Object doInBackground(Void... params) {
        AWSStatusResponse statusResponse = null;
        try {
            statusResponse = invokeStatusCheck();
        } catch (Exception e) {
            Logger.LOGE(TAG, "Status check failed: " + e.getLocalizedMessage());
        }

        // Null covers a thrown exception, an error status and a body that gives no model; each
        // yields FAILED with no title or message.
        if (statusResponse == null) {
            return new VersionCheckEvent(AWSStatus.FAILED, null, null, mShouldDismissProgress);
        }

        // The time is stored only after an answer was parsed, so a failed check leaves the last
        // recorded time unchanged.
        DelhaizePreferences.setLastServerCheckTimestamp(mContext, System.currentTimeMillis());

        AWSStatus status = statusResponse.getStatus();
        // Maintenance gets its own event type, and the dismiss flag is not passed on with it.
        if (status == AWSStatus.MAINTENANCE) {
            return new MaintenanceInfoEvent(statusResponse.getTitle(), statusResponse.getMessage());
        }
        return new VersionCheckEvent(status, statusResponse.getTitle(), statusResponse.getMessage(),
                mShouldDismissProgress);
    }

    @Override
    protected void onPostExecute(Object event) {
        // Otto routes the event by its runtime class, so subscribers of either event type receive
        // it.
        BusProvider.getInstance().post(event);
    }

    /**
     * Returns null when the API answers with an error status or a body that does not parse.
     */
    private AWSStatusResponse invokeStatusCheck() throws IOException {
        // Builds the shared client on first use; later calls reuse it.
        AWSMobileClient.initializeMobileClientIfNecessary(mContext);
        ApplicationCheckGatewayClient client = AWSMobileClient.defaultMobileClient()
                .getAPIClient(ApplicationCheckGatewayClient.class);
        // The first configured API and its first path are used. The client itself is looked up by
        // ApplicationCheckGatewayClient, so that API must be built from that interface.
        CloudLogicAPIConfiguration api = CloudLogicAPIFactory.getAPIs()[0];

        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_CONTENT_TYPE, CONTENT_TYPE_JSON);

        ApiRequest request = new ApiRequest(client.getClass().getSimpleName())
                .withPath(api.getPaths()[0])
                .withHttpMethod(HttpMethodName.POST)
                .withHeaders(headers)
                .withBody(mAppInfoJson);

        ApiResponse response = client.execute(request);
        int statusCode = response.getStatusCode();
        // Example: 204 passes and its body is read, while 304 or 500 is logged and gives null.
        if (statusCode < 200 || statusCode >= 300) {
            Logger.LOGE(TAG, "Status check answered " + statusCode + " " + response.getStatusText());
            return null;
        }
        return ModelFactory.getItem(readContent(response.getContent()), AWSStatusResponse.class);
    }

    private static String readContent(InputStream content) throws IOException {
        // No content gives null, which is handed to ModelFactory as is.
        if (content == null) {
            return null;
        }
        // try-with-resources closes the response stream even when reading fails.
        try (InputStream in = content) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream, and each pass writes only the bytes
            // actually read; a 5296-byte body is written as 4096 bytes, then 1200.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
