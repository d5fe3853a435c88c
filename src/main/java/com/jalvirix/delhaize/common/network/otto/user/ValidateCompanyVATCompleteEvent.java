/*
 * Carries a network response with either a CompanyVAT result or an error flag; each constructor
 * sets only one of them and leaves the other at its default.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.user.CompanyVAT;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class ValidateCompanyVATCompleteEvent extends NetworkEvent
{
    /**
     * Stays false when the event is built with a CompanyVAT, so only the boolean constructor can
     * set it.
     */
    private boolean error = false;
    private CompanyVAT companyVAT;

    public ValidateCompanyVATCompleteEvent(NetworkRequest.Response response, CompanyVAT companyVAT)
    {
        super(response);
        this.companyVAT = companyVAT;
    }


    /**
     * Leaves companyVAT null, so getCompanyVAT returns null here.
     */
    public ValidateCompanyVATCompleteEvent(NetworkRequest.Response response, boolean error)
    {
        super(response);
        this.error = error;

    }

    public boolean isError()
    {
        return error;
    }


    public CompanyVAT getCompanyVAT()
    {
        return companyVAT;
    }


}
