/*
 * Starts background fetches of the terms and conditions and of the privacy policy, allowing one
 * fetch per request key at a time. The key is added to the active set before the task starts, and
 * the task's base class removes it through removeActiveRequest when it finishes, so the cacheKey
 * passed to the task must equal the key added here. Results reach listeners only as events on the
 * bus; setApiModelData does nothing.
 */
package com.jalvirix.delhaize.common.models;

import android.content.Context;

import com.jalvirix.delhaize.common.network.HelpRequests;
import com.jalvirix.delhaize.common.network.otto.help.GetPrivacyPolicyCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.help.GetTermsAndConditionsCompleteEvent;

public class HelpModel extends Model {

    private static final String TAG = HelpModel.class.getSimpleName();

    public static class RequestKey {
        public static final String GET_TERMS_AND_CONDITIONS = "get_terms_and_conditions";
    }

    public HelpModel(Context context) {
        super(context);
    }

    @Override
    public void setApiModelData(String key, Object apiModel) {}

    public void initialise() {}

    /**
     * A second call while the first task is still running is dropped, and no event is posted for
     * it.
     */
    public void getTermsAndConditions() {
        if(!isRequestActive(HelpModel.RequestKey.GET_TERMS_AND_CONDITIONS)) {
            addActiveRequest(HelpModel.RequestKey.GET_TERMS_AND_CONDITIONS);
            (new GetTermsAndConditionsTask(
                    getContext().getApplicationContext(),
                    this,
                    RequestKey.GET_TERMS_AND_CONDITIONS)).executeTask();
        }
    }

    public void getPrivacyPolicy() {
        // The same literal serves as the active key and as the task's cacheKey, so the finished
        // task clears exactly the key set here.
        if (!isRequestActive("get_privacy_policy")) {
            addActiveRequest("get_privacy_policy");
            (new GetPrivacyPolicyTask(
                    getContext().getApplicationContext(),
                    this,
                    "get_privacy_policy")).executeTask();
        }
    }


    //---------------------------------------------------------
    // AsyncTasks
    //---------------------------------------------------------

    private static class GetTermsAndConditionsTask extends GetApiModelTaskOtto {
        public GetTermsAndConditionsTask(Context context, Model model, String cacheKey) {
            // The four-argument base constructor leaves url null and silentUpdate false, so every
            // outcome is posted on the bus.
            super(context, model, GetTermsAndConditionsCompleteEvent.class, cacheKey);
        }
        @Override
        public Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            HelpRequests networkRequest = new HelpRequests();
            Object retrofitResponse = networkRequest.getTermsAndConditions(context, cacheKey, eTag);
            return retrofitResponse;
        }
        /**
         * Returning null means no connection yields a NoInternetErrorEvent, and any fallback to
         * disk (fresh stored data, a null result or a 304) yields an UnknownErrorEvent.
         */
        @Override
        protected Object getApiModelFromDisk(Context context) {
            // not using disk cache so return null
            return null;
        }
    }

    private static class GetPrivacyPolicyTask extends GetApiModelTaskOtto {
        public GetPrivacyPolicyTask(Context context, Model model, String cacheKey) {
            super(context, model, GetPrivacyPolicyCompleteEvent.class, cacheKey);
        }

        @Override
        public Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            HelpRequests networkRequest = new HelpRequests();
            Object retrofitResponse = networkRequest.getPrivacyPolicy(context, cacheKey, eTag);
            return retrofitResponse;
        }
        /**
         * Same null fallback as the terms task, with errors tagged with
         * GetPrivacyPolicyCompleteEvent.
         */
        @Override
        protected Object getApiModelFromDisk(Context context) {
            // not using disk cache so return null
            return null;
        }
    }

}
