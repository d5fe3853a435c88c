package com.jalvirix.delhaize.common.network.otto.help;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.help.TermsAndConditionsData;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

/**
 *
 * otto event to bus the completion of the download of the Privacy policy
 *
 */
public class GetPrivacyPolicyCompleteEvent extends NetworkEvent {

    /**
     * Same data type as the terms event, so subscribers rely on this class alone to tell the two
     * apart.
     */
    private TermsAndConditionsData data;

    public GetPrivacyPolicyCompleteEvent(NetworkRequest.Response response, TermsAndConditionsData data) {
        super(response);
        this.data = data;
    }

    public TermsAndConditionsData getData() {
        return data;
    }
}
