/*
 * Unlike most events here, this is a plain class with no network response; it carries a
 * SupportCountryArray and a success flag, both fixed by the caller.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;

public class SupportCountriesCompleteEvent
{
    private SupportCountryArray supportCountries;
    /**
     * Nothing ties this flag to supportCountries, so a failure may still carry an array and a
     * success may carry null.
     */
    private boolean isSuccess;


    public SupportCountriesCompleteEvent(SupportCountryArray supportCountries, boolean success)
    {
        this.isSuccess = success;
        this.supportCountries = supportCountries;
    }


    public SupportCountryArray getSupportCountries()
    {
        return supportCountries;
    }


    public boolean isSuccess()
    {
        return isSuccess;
    }
}
