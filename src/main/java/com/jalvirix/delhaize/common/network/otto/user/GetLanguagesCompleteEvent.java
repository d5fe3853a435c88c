/*
 * Pairs a network response with a Language array; the response goes to the NetworkEvent superclass
 * and the array is kept for getLanguages.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.user.Language;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class GetLanguagesCompleteEvent extends NetworkEvent
{
    /**
     * Stored as given with no null check, and getLanguages returns this same array reference.
     */
    private Language[] languages;

    public GetLanguagesCompleteEvent(NetworkRequest.Response response, Language[] languages)
    {
        super(response);
        this.languages = languages;
    }

    public Language[] getLanguages()
    {
        return languages;
    }
}
