/*
 * Builds the JSON body of a profile update. It is made either from the seventeen values of the
 * full constructor, or from a User, which copies the whole profile and turns the customer address
 * into an Address through toAddress. Callers then overwrite only the values they change, through
 * the setters, before the request is sent. Email, password, date of birth and customer type have
 * no setter and keep their constructor values.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request body for updating the customer's profile. It uses the names of the registration form,
 * with the address as one nested object; the password is only needed when the email changes.
 */
public class UpdateUserDetailsRequest {

    @JsonProperty("firstName")
    private String firstName;

    @JsonProperty("lastName")
    private String lastName;

    @JsonProperty("titleCode")
    private String titleCode;

    @JsonProperty("email")
    private String email;

    /**
     * By default Jackson writes a char array as one JSON string, so the password goes out as text.
     * A null array is sent as null.
     */
    @JsonProperty("password")
    private char[] password;

    @JsonProperty("dateOfBirth")
    private String dateOfBirth;

    @JsonProperty("bonusCardNumber")
    private String bonusCardNumber;

    @JsonProperty("homeTelephone")
    private String homeTelephone;

    @JsonProperty("homeTelephoneCode")
    private String homeTelephoneCode;

    @JsonProperty("mobileTel")
    private String mobileTel;

    @JsonProperty("mobileTelCode")
    private String mobileTelCode;

    @JsonProperty("smsAlert")
    private boolean smsAlert;

    @JsonProperty("customerType")
    private String customerType;

    @JsonProperty("address")
    private Address address;

    @JsonProperty("subscriptions")
    private ShortSubscription[] subscriptions;

    @JsonProperty("companyName")
    private String companyName;

    @JsonProperty("vatNumber")
    private String vatNumber;

    /**
     * The field name differs from its JSON key. The key tradeRegistrationCode is what the server
     * receives.
     */
    @JsonProperty("tradeRegistrationCode")
    private String companyTradeCode;

    @JsonProperty("institutionalBank")
    private String institutionalBank;

    @JsonProperty("iban")
    private String iban;

    /**
     * This constructor takes no trade registration code, institutional bank or IBAN. Those stay
     * null unless their setters are called.
     */
    public UpdateUserDetailsRequest(String firstName, String lastName, String titleCode, String email,
                                    char[] password, String dateOfBirth, String bonusCardNumber,
                                    String homeTelephone, String homeTelephoneCode, String mobileTel,
                                    String mobileTelCode, boolean smsAlert, String customerType, Address address,
                                    ShortSubscription[] subscriptions, String companyName, String vatNumber) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.titleCode = titleCode;
        this.email = email;
        this.password = password;
        this.dateOfBirth = dateOfBirth;
        this.bonusCardNumber = bonusCardNumber;
        this.homeTelephone = homeTelephone;
        this.homeTelephoneCode = homeTelephoneCode;
        this.mobileTel = mobileTel;
        this.mobileTelCode = mobileTelCode;
        this.smsAlert = smsAlert;
        this.customerType = customerType;
        this.address = address;
        this.subscriptions = subscriptions;
        this.companyName = companyName;
        this.vatNumber = vatNumber;
    }

    /**
     * Starts from the profile as the user holds it, so that a request which only sets a few values
     * resends the others unchanged. The address is built from the customer address, as the email
     * update does. user must not be null.
     */
    public UpdateUserDetailsRequest(User user, char[] password) {
        // The user's uid is sent as the email, so the request repeats the account's current login.
        this(user.getFirstName(), user.getLastName(), user.getTitleCode(), user.getUid(), password,
                user.getDateOfBirth(), user.getBonusCard(), user.getHomeNumber(), user.getHomeNumberCode(),
                user.getMobileNumber(), user.getMobileNumberCode(), user.isSmsAlert(), user.getCustomerType(),
                toAddress(user.getCustomerAddress()), user.getSubscriptions(), user.getCompanyName(),
                user.getVatNumber());
        // These three values are not part of the full constructor, so they are copied here after
        // it runs.
        this.companyTradeCode = user.getCompanyTradeCode();
        this.institutionalBank = user.getInstitutionalBank();
        this.iban = user.getIban();
    }

    /**
     * Turns the customer address into the request's Address. Country and region are reduced to
     * their iso codes, and the remaining values are passed in the order of Address's constructor.
     * A null customer address gives a null address.
     */
    private static Address toAddress(CustomerAddress customerAddress) {
        if (customerAddress == null) {
            return null;
        }
        // A missing country or region becomes a null iso code rather than a NullPointerException.
        String countryIso = customerAddress.getCountry() != null ? customerAddress.getCountry().getIsocode() : null;
        String regionIso = customerAddress.getRegion() != null ? customerAddress.getRegion().getIsoCode() : null;
        return new Address(customerAddress.getHouseNumberName(), customerAddress.getStreetName(), countryIso,
                customerAddress.getTown(), customerAddress.getCode(), customerAddress.getBox(), regionIso);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setTitleCode(String titleCode) {
        this.titleCode = titleCode;
    }

    public void setBonusCardNumber(String bonusCardNumber) {
        this.bonusCardNumber = bonusCardNumber;
    }

    public void setHomeTelephone(String homeTelephone) {
        this.homeTelephone = homeTelephone;
    }

    public void setHomeTelephoneCode(String homeTelephoneCode) {
        this.homeTelephoneCode = homeTelephoneCode;
    }

    public void setMobileTel(String mobileTel) {
        this.mobileTel = mobileTel;
    }

    public void setMobileTelCode(String mobileTelCode) {
        this.mobileTelCode = mobileTelCode;
    }

    public void setSmsAlert(boolean smsAlert) {
        this.smsAlert = smsAlert;
    }

    /**
     * Replaces the address that toAddress built from the user. Passing null sends no address.
     */
    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * The array is kept as given, not copied. Changing it before the request is serialized changes
     * what is sent.
     */
    public void setSubscriptions(ShortSubscription[] subscriptions) {
        this.subscriptions = subscriptions;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public void setCompanyTradeCode(String companyTradeCode) {
        this.companyTradeCode = companyTradeCode;
    }

    public void setInstitutionalBank(String institutionalBank) {
        this.institutionalBank = institutionalBank;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }
}
