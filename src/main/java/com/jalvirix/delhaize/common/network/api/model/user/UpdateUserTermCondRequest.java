package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Model class for my profile details DTO object
 *
 */

public class UpdateUserTermCondRequest extends UpdateUserDetailsRequest {

    /**
     * A primitive int, so when no version is given it holds 0 rather than null.
     */
    @JsonProperty("approvedTermsAndConditionVersion")
    private int approvedTermsAndConditionVersion;


    /**
     * Simple constructor
     *
     * @param firstName                       customer name
     * @param lastName                        customer surname
     * @param titleCode                       customer title
     * @param email                           customer email
     * @param oldPassword                     customer password
     * @param dateOfBirth                     customer date of birth
     * @param bonusCard                       loyalty card
     * @param homeNumber                      customer home number
     * @param homeNumberCode                  customer home number code
     * @param mobileNumber                    customer mobile number
     * @param mobileNumberCode                customer mobile number code
     * @param smsAlert                        flag to to get sms alert
     * @param customerType                    value to define type of customer
     * @param customerAddress                 an address of user
     * @param subscriptions                   The list of user's subscriptions
     * @param companyName                     name of company
     * @param vatNumber                       vat code
     * @param approvedTermsAndConditionVersion approved terms and condition version
     */
    public UpdateUserTermCondRequest(String firstName, String lastName, String titleCode,
                                     String email, char[] oldPassword, String dateOfBirth, String bonusCard,
                                     String homeNumber, String homeNumberCode, String mobileNumber, String mobileNumberCode,
                                     boolean smsAlert, String customerType, Address customerAddress, ShortSubscription[] subscriptions, String
                                             companyName, String vatNumber, int approvedTermsAndConditionVersion) {
        // Every profile field goes to UpdateUserDetailsRequest unchanged. Only the terms version
        // is handled in this class.
        super(firstName, lastName, titleCode, email, oldPassword, dateOfBirth, bonusCard, homeNumber, homeNumberCode,
                mobileNumber, mobileNumberCode, smsAlert, customerType, customerAddress, subscriptions, companyName, vatNumber);
        this.approvedTermsAndConditionVersion = approvedTermsAndConditionVersion;
    }


    /**
     * The profile comes from user through the parent constructor, and the version is the one the
     * user last approved. To send a different version, call the setter after construction. user
     * must not be null, because the version is read from it.
     */
    public UpdateUserTermCondRequest(User user, char[] oldPassword) {
        super(user, oldPassword);
        this.approvedTermsAndConditionVersion = user.getApprovedTermsAndConditionVersion();
    }


    /**
     * Replaces the version set by either constructor. The last value set before the request is
     * serialized is the one sent.
     */
    public void setApprovedTermsAndConditionVersion(int approvedTermsAndConditionVersion) {
        this.approvedTermsAndConditionVersion = approvedTermsAndConditionVersion;
    }


}
