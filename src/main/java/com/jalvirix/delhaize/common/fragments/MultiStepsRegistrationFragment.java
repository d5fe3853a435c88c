package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.network.api.model.user.Registration;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;

/**
 * Implemented by each step of a multi-step registration. The host uses it to fill one shared
 * Registration and to feed the supported countries to the spinners.
 */
public interface MultiStepsRegistrationFragment {
	/**
	 * Checks whether existing registration details can be updated without the user filling out fields.
	 * @return True if we can update, False must the user to complete the fields. 
	 */
	boolean canUpdateUser();
	
	/**
	 * Update the given registration with fields from this fragment
	 * @param registration
	 */
	void updateRegistrationField(Registration registration);
	
	/**
	 * Auto complete the given registration object with fields from a social signup
	 * @param registration
	 */
	void autoCompleteRegistration(Registration registration);

	/**
	 * Dynamically populate the country spinners with the supported countries
	 * @param supportCountryArray
	 */
	void initialiseCountrySpinners(SupportCountryArray supportCountryArray);

}
