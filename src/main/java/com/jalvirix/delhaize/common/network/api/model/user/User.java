/*
 * Holds a customer profile as read from JSON, including contact preferences, addresses, phone
 * numbers, subscriptions and business data such as VAT number, bank and trade registration code.
 * Several getters replace a null field with an empty string or an empty array on the first read
 * and store that value back. Callers can therefore use the result without null checks, and the
 * object no longer holds null afterwards. newsLetterTypes is kept out of JSON and set only through
 * its setter, and isBusiness derives the account kind from customerType.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Model class for Customer DTO object
 *
 */

public class User {

    @JsonProperty("bonusCard")
    private String bonusCard;
    /**
     * Drives isBusiness, which compares this text exactly with UserCustomerType.COMPANY; the
     * setter lets the type change after reading.
     */
    @JsonProperty("customerType")
    private String customerType;
    @JsonProperty("contactByEmail")
    private boolean contactByEmail;
    @JsonProperty("contactByPhone")
    private boolean contactByPhone;
    @JsonProperty("contactByPost")
    private boolean contactByPost;
    @JsonProperty("currency")
    private Currency currency;
    @JsonProperty("customerAddress")
    private CustomerAddress customerAddress;
    @JsonProperty("defaultAddress")
    private DefaultAddress defaultAddress;
    @JsonProperty("defaultGroceryPaymentAddress")
    private CustomerAddress defaultGroceryPaymentAddress;
    @JsonProperty("defaultGroceryShipmentAddress")
    private CustomerAddress defaultGroceryShipmentAddress;
    @JsonProperty("displayUid")
    private String displayUid;
    @JsonProperty("firstName")
    private String firstName;
    @JsonProperty("formattedCustomerName")
    private String formattedCustomerName;
    @JsonProperty("fullName")
    private String fullName;
    @JsonProperty("homeNumber")
    private String homeNumber;
    @JsonProperty("homeNumberCode")
    private String homeNumberCode;
    @JsonProperty("language")
    private Language language;
    @JsonProperty("lastName")
    private String lastName;
    @JsonProperty("mobileNumber")
    private String mobileNumber;
    @JsonProperty("mobileNumberCode")
    private String mobileNumberCode;
    @JsonProperty("name")
    private String name;
    @JsonProperty("companyName")
    private String companyName;
    @JsonProperty("smsAlert")
    private boolean smsAlert;
    @JsonProperty("thirdPartyContactByEmail")
    private boolean thirdPartyContactByEmail;
    @JsonProperty("thirdPartyContactByPhone")
    private boolean thirdPartyContactByPhone;
    @JsonProperty("thirdPartyContactByPost")
    private boolean thirdPartyContactByPost;
    @JsonProperty("title")
    private Title title;
    @JsonProperty("titleCode")
    private String titleCode;
    @JsonProperty("totalCustomerOrders")
    private double totalCustomerOrders;
    @JsonProperty("uid")
    private String uid;
    @JsonProperty("favoriteStores")
    private String[] favoriteStores;
    /**
     * This key and the next start with an upper-case letter, unlike the other keys. Jackson
     * matches keys case-sensitively by default, so incoming JSON must use exactly that spelling.
     */
    @JsonProperty("SelectedCollectionPoint")
    private String selectedCollectionPoint;
    @JsonProperty("SelectedTimeSlot")
    private String selectedTimeSlot;
    @JsonProperty("dateOfBirth")
    private String dateOfBirth;
    /**
     * Excluded from JSON in both directions; it is filled only through setNewsLetterTypes, and its
     * getter turns null into an empty array.
     */
    @JsonIgnore
    private String[] newsLetterTypes;

    /**
     * Typed as the full Subscription, so each element carries a name, a native name and a
     * validation status on top of the ShortSubscription fields.
     */
    @JsonProperty("subscriptions")
    private Subscription[] subscriptions;

    @JsonProperty("vatNumber")
    private String vatNumber;

    @JsonProperty("vatStatus")
    private VatStatus vatStatus;

    @JsonProperty("loyaltyAccountLinked")
    private boolean loyaltyAccountLinked;

    @JsonProperty("customerId")
    private String customerId;

    /**
     * Read from the user JSON and copied into UpdateUserTermCondRequest when that request is built
     * from a user.
     */
    @JsonProperty("approvedTermsAndConditionVersion")
    private int approvedTermsAndConditionVersion;

    @JsonProperty("institutionalBank")
    private String institutionalBank;

    @JsonProperty("iban")
    private String iban;

    /**
     * The Java name differs from the JSON key tradeRegistrationCode; getCompanyTradeCode and
     * setCompanyTradeCode work on this field.
     */
    @JsonProperty("tradeRegistrationCode")
    private String companyTradeCode;

    /**
     * Turns a missing bonus card into an empty string and stores it, so later calls and direct
     * reads of the field see "" instead of null.
     */
    public String getBonusCard() {
        if (this.bonusCard == null) {
            this.bonusCard = "";
        }
        return bonusCard;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public boolean isContactByEmail() {
        return contactByEmail;
    }

    public boolean isContactByPhone() {
        return contactByPhone;
    }

    public boolean isContactByPost() {
        return contactByPost;
    }

    public Currency getCurrency() {
        return currency;
    }

    public CustomerAddress getCustomerAddress() {
        return customerAddress;
    }

    public String getCustomerType() {
        return customerType;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public DefaultAddress getDefaultAddress() {
        return defaultAddress;
    }

    public CustomerAddress getDefaultGroceryPaymentAddress() {
        return defaultGroceryPaymentAddress;
    }

    public CustomerAddress getDefaultGroceryShipmentAddress() {
        return defaultGroceryShipmentAddress;
    }

    public String getDisplayUid() {
        return displayUid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFormattedCustomerName() {
        return formattedCustomerName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getHomeNumber() {
        // Both checks write their result back into the field: null becomes "", and a value of
        // exactly one space also becomes "". Two spaces, or a number with surrounding spaces, is
        // returned unchanged.
        if (this.homeNumber == null) {
            this.homeNumber = "";
        }

        if (homeNumber.equals(" ")) {
            homeNumber = "";
        }
        return homeNumber;
    }

    public String getHomeNumberCode() {
        // Uses the same null-to-empty rule as getHomeNumber but has no single-space check, so " "
        // is returned as is.
        if (this.homeNumberCode == null) {
            this.homeNumberCode = "";
        }
        return homeNumberCode;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNumber() {
        // Replaces null with a stored "". setMobileNumber can put null back, and the next call
        // here replaces it again.
        if (this.mobileNumber == null) {
            this.mobileNumber = "";
        }
        return mobileNumber;
    }

    public String getMobileNumberCode() {
        if (this.mobileNumberCode == null) {
            this.mobileNumberCode = "";
        }
        return mobileNumberCode;
    }

    public String getName() {
        return name;
    }

    public String[] getNewsLetterTypes() {
        // Gives an empty array rather than null when no types were set, and stores it so that
        // repeated calls return the same array instance.
        if (newsLetterTypes == null) {
            newsLetterTypes = new String[0];
        }
        return newsLetterTypes;
    }

    public boolean isSmsAlert() {
        return smsAlert;
    }

    public Subscription[] getSubscriptions() {
        return subscriptions;
    }

    public boolean isThirdPartyContactByEmail() {
        return thirdPartyContactByEmail;
    }

    public boolean isThirdPartyContactByPhone() {
        return thirdPartyContactByPhone;
    }

    public boolean isThirdPartyContactByPost() {
        return thirdPartyContactByPost;
    }

    public Title getTitle() {
        return title;
    }

    public String getTitleCode() {
        return titleCode;
    }

    public double getTotalCustomerOrders() {
        return totalCustomerOrders;
    }

    public String getUid() {
        return uid;
    }

    public String getCompanyName() {
        // Null becomes a stored "". setCompanyName(null) puts null back until the next call.
        if (this.companyName == null) {
            this.companyName = "";
        }
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCustomerAddress(CustomerAddress customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String[] getFavoriteStores() {
        // Uses the same empty-array default as getNewsLetterTypes. The returned array is the
        // stored field itself, so changing its elements changes this user's data.
        if (favoriteStores == null) {
            favoriteStores = new String[0];
        }
        return favoriteStores;
    }

    public void setFavoriteStores(String[] favoriteStores) {
        this.favoriteStores = favoriteStores;
    }

    public String getSelectedCollectionPoint() {
        return selectedCollectionPoint;
    }

    public void setSelectedCollectionPoint(String selectedCollectionPoint) {
        this.selectedCollectionPoint = selectedCollectionPoint;
    }

    public String getSelectedTimeSlot() {
        return selectedTimeSlot;
    }

    public void setSelectedTimeSlot(String selectedTimeSlot) {
        this.selectedTimeSlot = selectedTimeSlot;
    }

    /**
     * Ignored so that Jackson never uses this setter to fill newsLetterTypes from JSON.
     */
    @JsonIgnore
    public void setNewsLetterTypes(String[] types) {
        this.newsLetterTypes = types;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getVatNumber() {
        // A missing VAT number reads as "", and that value is also stored back into the field.
        if (vatNumber == null) {
            vatNumber = "";
        }

        return vatNumber;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public VatStatus getVatStatus() {
        return vatStatus;
    }

    public void setVatStatus(VatStatus vatStatus) {
        this.vatStatus = vatStatus;
    }

    /**
     * Get the flag of having linked customer and loyalty account
     *
     * @return <code>true</code> if they are linked
     */
    public boolean isLoyaltyAccountLinked() {
        return this.loyaltyAccountLinked;
    }

    /**
     * Set the flag of having linked customer and loyalty account
     *
     * @param flag <code>true</code> if they are linked
     */
    public void setLoyaltyAccountLinked(boolean flag) {
        this.loyaltyAccountLinked = flag;
    }

    /**
     * Get the accepted terms and conditions version
     *
     * @return terms and conditions version
     */
    public int getApprovedTermsAndConditionVersion() {
        return approvedTermsAndConditionVersion;
    }

    /**
     * Method checks, is it business account or not
     *
     * @return true, if it is Business account
     */
    public boolean isBusiness() {
        // Calls equals on the constant, so a null customerType yields false instead of throwing.
        // The match is case-sensitive: only the exact value of UserCustomerType.COMPANY counts as
        // business, and every other value, including the individual one, does not.
        return UserCustomerType.COMPANY.equals(customerType);
    }

    public String getCompanyTradeCode() {
        return companyTradeCode;
    }

    public void setCompanyTradeCode(String companyTradeCode) {
        this.companyTradeCode = companyTradeCode;
    }

    public String getInstitutionalBank() {
        return institutionalBank;
    }

    public void setInstitutionalBank(String institutionalBank) {
        this.institutionalBank = institutionalBank;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setMobileNumberCode(String mobileNumberCode) {
        this.mobileNumberCode = mobileNumberCode;
    }

    /**
     * Stores the given array itself, so later changes to its elements are visible through
     * getSubscriptions.
     */
    public void setSubscriptions(Subscription[] subscriptions) {
        this.subscriptions = subscriptions;
    }

    public void setSmsAlert(boolean smsAlert) {
        this.smsAlert = smsAlert;
    }
}
