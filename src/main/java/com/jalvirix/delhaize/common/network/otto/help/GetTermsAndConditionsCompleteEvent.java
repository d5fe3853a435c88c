package com.jalvirix.delhaize.common.network.otto.help;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.help.TermsAndConditionsData;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

/**
 *
 * otto event to bus the completion of the download of the terms and conditions
 *
 */
public class GetTermsAndConditionsCompleteEvent extends NetworkEvent {

    /**
     * Shares TermsAndConditionsData with GetPrivacyPolicyCompleteEvent; only the event class shows
     * which document arrived.
     */
    private TermsAndConditionsData data;

    public GetTermsAndConditionsCompleteEvent(NetworkRequest.Response response, TermsAndConditionsData data) {
        super(response);
        this.data = data;
    }

    public TermsAndConditionsData getData() {
        return data;
    }
}
