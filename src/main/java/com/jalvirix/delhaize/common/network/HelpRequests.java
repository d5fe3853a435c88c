/*
 * Fetches the terms-and-conditions and privacy-policy documents through HelpResponseFactory,
 * caches request meta and turns each response into a completion event. Both methods parse into the
 * same TermsAndConditionsData model. On 200 with a parsable body, they store its version and PDF
 * URL in preferences before building the event. A 304 yields the completion event with null data,
 * and other statuses go through the common error factory.
 */
package com.jalvirix.delhaize.common.network;

import android.content.Context;

import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.help.TermsAndConditionsData;
import com.jalvirix.delhaize.common.network.factory.HelpResponseFactory;
import com.jalvirix.delhaize.common.network.otto.ErrorEventFactory;
import com.jalvirix.delhaize.common.network.otto.help.GetPrivacyPolicyCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.help.GetTermsAndConditionsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;

import java.net.HttpURLConnection;

public class HelpRequests extends RequestGroup {
	private static final String TAG = HelpRequests.class.getSimpleName();
	
	/**
	 * These tags label the cached meta for each request type.
	 */
	public static final String TYPE_GET_TERMS_AND_CONDITIONS = "get_terms_and_conditions";
	public static final String GET_PRIVACY_POLICY = "get_privacy_policy";

    private HelpResponseFactory mFactory;
    
    public HelpRequests() {
        initialiseFactory();
    }

    private void initialiseFactory() {
        mFactory = new HelpResponseFactory();
    }

	/**
	 * filenameToUse is the meta cache key; entityId is passed through to the factory.
	 */
	public Object getTermsAndConditions(Context context, String filenameToUse, String entityId) {

		NetworkRequest.Response response = mFactory.getTermsAndConditions(context, entityId);
		cacheSuccessfulRequestMeta(context, filenameToUse, response, HttpURLConnection.HTTP_OK, TYPE_GET_TERMS_AND_CONDITIONS);

		NetworkEvent event;
		switch (response.getCode()) {
			case HttpURLConnection.HTTP_OK:
				byte[] data = response.getData();
				// A null body or a body that does not parse gives an UnknownErrorEvent, so
				// preferences are updated only from a parsed model.
				if (data != null) {
					Object model = ModelFactory.getItem(new String(data), TermsAndConditionsData.class);
					if (model != null) {
						TermsAndConditionsData  returnedData = (TermsAndConditionsData) model;
						// Store latest data version and pdf url
						DelhaizePreferences.setKeyTermConditionVersion(context, returnedData.getVersion());
						DelhaizePreferences.setKeyTermConditionPdfUrl(context, returnedData.getUrl());

						event = new GetTermsAndConditionsCompleteEvent(response, returnedData);
					} else {
						event = new UnknownErrorEvent(response, GetTermsAndConditionsCompleteEvent.class);
					}
				} else {
					event = new UnknownErrorEvent(response, GetTermsAndConditionsCompleteEvent.class);
				}
				break;

			case HttpURLConnection.HTTP_NOT_MODIFIED:
				// Handling the 304 case separately because in this case there is no data.
				event = new GetTermsAndConditionsCompleteEvent(response, null);
				break;

			default:
				event = ErrorEventFactory.getCommonErrorEvent(response, GetTermsAndConditionsCompleteEvent.class);
				break;
		}
		return event;
	}

	/**
	 * Mirrors getTermsAndConditions but writes to the privacy-policy preference keys and uses the
	 * privacy-policy event and tag.
	 */
	public Object getPrivacyPolicy(Context context, String filenameToUse, String entityId) {

		NetworkRequest.Response response = mFactory.getPrivacyPolicy(context, entityId);
		cacheSuccessfulRequestMeta(context, filenameToUse, response, HttpURLConnection.HTTP_OK, GET_PRIVACY_POLICY);

		NetworkEvent event;
		switch (response.getCode()) {
			case HttpURLConnection.HTTP_OK:
				byte[] data = response.getData();
				if (data != null) {
					// The privacy policy is parsed into the same model type as the terms and
					// conditions.
					Object model = ModelFactory.getItem(new String(data), TermsAndConditionsData.class);
					if (model != null) {
                        TermsAndConditionsData  returnedData = (TermsAndConditionsData) model;
						// Store latest data version and pdf url
						DelhaizePreferences.setKeyPrivacyPolicyVersion(context, returnedData.getVersion());
						DelhaizePreferences.setKeyPrivacyPolicyPdfUrl(context, returnedData.getUrl());

                        event = new GetPrivacyPolicyCompleteEvent(response, returnedData);
					} else {
						event = new UnknownErrorEvent(response, GetPrivacyPolicyCompleteEvent.class);
					}
				} else {
					event = new UnknownErrorEvent(response, GetPrivacyPolicyCompleteEvent.class);
				}
				break;

			case HttpURLConnection.HTTP_NOT_MODIFIED:
				// Handling the 304 case separately because in this case there is no data.
				event = new GetPrivacyPolicyCompleteEvent(response, null);
				break;

			default:
				event = ErrorEventFactory.getCommonErrorEvent(response, GetPrivacyPolicyCompleteEvent.class);
				break;
		}
		return event;
	}
}
