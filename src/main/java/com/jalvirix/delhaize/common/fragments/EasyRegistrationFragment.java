package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;

/**
 * A page of the easy registration pager. EasyRegistrationActivity hands every page the supported
 * countries once they are loaded.
 */
public interface EasyRegistrationFragment {

    void initialiseCountrySpinners(SupportCountryArray supportedCountries);
}
