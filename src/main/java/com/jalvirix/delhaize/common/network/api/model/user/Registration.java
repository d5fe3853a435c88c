/*
 * Collects the sign-up form for a new customer account so it can be sent as JSON and carried
 * between Android components in a Parcel. It is filled either by the long constructor, which
 * covers personal, address and company fields, or field by field through setters. The trade code,
 * IBAN, bank and region are set only by setters. writeToParcel and the Parcel constructor walk the
 * fields in one fixed order, CREATOR rebuilds instances from that stream, and subscriptions travel
 * as nested ShortSubscription parcelables.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Registration implements Parcelable {

    @JsonProperty("customerType")
    private String customerType;

    @JsonProperty("titleCode")
    private String titleCode;

    @JsonProperty("firstName")
    private String firstName;

    @JsonProperty("lastName")
    private String lastName;

    @JsonProperty("dateOfBirth")
    private String dateOfBirth;

    @JsonProperty("homeTelephoneCode")
    private String homeTelephoneCode;

    @JsonProperty("homeTelephone")
    private String homeTelephone;

    @JsonProperty("mobileTelCode")
    private String mobileTelCode;

    @JsonProperty("mobileTel")
    private String mobileTel;

    @JsonProperty("smsAlert")
    private boolean smsAlert;

    @JsonProperty("email")
    private String email;

    /**
     * Held as a char array rather than a String; the getter and setter hand over this same array,
     * not a copy.
     */
    @JsonProperty("password")
    private char[] password;

    @JsonProperty("bonusCardNumber")
    private String bonusCardNumber;

    @JsonProperty("streetName")
    private String streetName;

    @JsonProperty("houseNumberName")
    private String houseNumberName;

    @JsonProperty("box")
    private String box;

    @JsonProperty("floor")
    private String floor;

    @JsonProperty("postCode")
    private String postCode;

    @JsonProperty("townCity")
    private String townCity;

    @JsonProperty("countryName")
    private String countryName;

    @JsonProperty("countryIso")
    private String countryIso;

    @JsonProperty("languageISO")
    private String languageISO;

    @JsonProperty("companyName")
    private String companyName;

    @JsonProperty("vatNumber")
    private String vatNumber;

    @JsonProperty("specialActions")
    private boolean specialActions;

    @JsonProperty("subscriptions")
    private ShortSubscription[] subscriptions;

    /**
     * The field name companyTradeCode differs from its JSON key tradeRegistrationCode; code uses
     * the field's accessors while the server sees the key.
     */
    @JsonProperty("tradeRegistrationCode")
    private String companyTradeCode;

    @JsonProperty("iban")
    private String iban;

    @JsonProperty("institutionalBank")
    private String institutionalBank;

    @JsonProperty("regionIso")
    private String regionIso;


    /**
     * Lets JSON binding and the setters build an instance step by step; all strings start null and
     * both booleans false.
     */
    public Registration() {
    }

    /**
     * The trade code, IBAN, institutional bank and region ISO are not parameters and stay null
     * until their setters run. In the argument list subscriptions comes before specialActions, the
     * reverse of the field declarations, so check the order when adding a call.
     */
    public Registration(String customerType, String titleCode, String firstName, String lastName, String dateOfBirth, String homeTelephoneCode, String homeTelephone, String mobileTelCode, String mobileTel, boolean smsAlert, String email, char[] password, String bonusCardNumber, String streetName, String houseNumberName, String box, String floor, String postCode, String townCity, String countryName, String countryIso, String languageISO, String companyName, String vatNumber, ShortSubscription[] subscriptions , boolean specialActions) {
        this.customerType = customerType;
        this.titleCode = titleCode;
        this.firstName = firstName;
        this.lastName = lastName;
        this.dateOfBirth = dateOfBirth;
        this.homeTelephoneCode = homeTelephoneCode;
        // An empty or null home phone is replaced by a single space, so after this constructor the
        // field is never empty; e.g. passing "" stores " ". setHomeTelephone does not apply this
        // rule, so a later setter call can still store null or an empty string.
        this.homeTelephone = TextUtils.isEmpty(homeTelephone) ? " " : homeTelephone;
        this.mobileTelCode = mobileTelCode;
        this.mobileTel = mobileTel;
        this.smsAlert = smsAlert;
        this.email = email;
        this.password = password;
        this.bonusCardNumber = bonusCardNumber;
        this.streetName = streetName;
        this.houseNumberName = houseNumberName;
        this.box = box;
        this.floor = floor;
        this.postCode = postCode;
        this.townCity = townCity;
        this.countryName = countryName;
        this.countryIso = countryIso;
        this.languageISO = languageISO;
        this.companyName = companyName;
        this.vatNumber = vatNumber;
        this.specialActions = specialActions;
        this.subscriptions = subscriptions;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public void setTitleCode(String titleCode) {
        this.titleCode = titleCode;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setHomeTelephoneCode(String homeTelephoneCode) {
        this.homeTelephoneCode = homeTelephoneCode;
    }

    public void setHomeTelephone(String homeTelephone) {
        this.homeTelephone = homeTelephone;
    }

    public void setMobileTelCode(String mobileTelCode) {
        this.mobileTelCode = mobileTelCode;
    }

    public void setMobileTel(String mobileTel) {
        this.mobileTel = mobileTel;
    }

    public void setSmsAlert(boolean smsAlert) {
        this.smsAlert = smsAlert;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Stores the caller's array itself, so clearing that array elsewhere also clears the password
     * held here.
     */
    public void setPassword(char[] password) {
        this.password = password;
    }

    public void setBonusCardNumber(String bonusCardNumber) {
        this.bonusCardNumber = bonusCardNumber;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setHouseNumberName(String houseNumberName) {
        this.houseNumberName = houseNumberName;
    }

    public void setBox(String box) {
        this.box = box;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setTownCity(String townCity) {
        this.townCity = townCity;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public void setLanguageISO(String languageISO) {
        this.languageISO = languageISO;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public void setSpecialActions(boolean specialActions) {
        this.specialActions = specialActions;
    }

    public void setCompanyTradeCode(final String companyTradeCode) {
        this.companyTradeCode = companyTradeCode;
    }

    public void setInstitutionalBank(final String institutionalBank) {
        this.institutionalBank = institutionalBank;
    }

    public void setIban(final String iban) {
        this.iban = iban;
    }

    public void setRegionIso(final String regionIso) {
        this.regionIso = regionIso;
    }

    public String getCustomerType() {
        return customerType;
    }

    public String getTitleCode() {
        return titleCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getHomeTelephoneCode() {
        return homeTelephoneCode;
    }

    public String getHomeTelephone() {
        return homeTelephone;
    }

    public String getMobileTelCode() {
        return mobileTelCode;
    }

    public String getMobileTel() {
        return mobileTel;
    }

    public boolean isSmsAlert() {
        return smsAlert;
    }

    public String getEmail() {
        return email;
    }

    public char[] getPassword() {
        return password;
    }

    public String getBonusCardNumber() {
        return bonusCardNumber;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getHouseNumberName() {
        return houseNumberName;
    }

    public String getBox() {
        return box;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getTownCity() {
        return townCity;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public String getLanguageISO() {
        return languageISO;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getVatNumber() {
        return vatNumber;
    }


    public boolean isSpecialActions() {
        return specialActions;
    }

    public ShortSubscription[] getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(ShortSubscription[] subscriptions) {
        this.subscriptions = subscriptions;
    }

    public String getCompanyTradeCode() {
        return companyTradeCode;
    }

    public String getInstitutionalBank() {
        return institutionalBank;
    }

    public String getIban() {
        return iban;
    }

    public String getRegionIso() {
        return regionIso;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field, including the four set only by setters, in a fixed order that the Parcel
     * constructor reads back one for one. Inserting or moving a write without the matching read
     * shifts every later field into the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.customerType);
        dest.writeString(this.titleCode);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.dateOfBirth);
        dest.writeString(this.homeTelephoneCode);
        dest.writeString(this.homeTelephone);
        dest.writeString(this.mobileTelCode);
        dest.writeString(this.mobileTel);
        // Booleans go as one byte: 1 for true, 0 for false.
        dest.writeByte(this.smsAlert ? (byte) 1 : (byte) 0);
        dest.writeString(this.email);
        // writeCharArray writes the length before the characters and createCharArray reads that
        // length back, so the array returns with the same size and a null array returns as null.
        dest.writeCharArray(this.password);
        dest.writeString(this.bonusCardNumber);
        dest.writeString(this.streetName);
        dest.writeString(this.houseNumberName);
        dest.writeString(this.box);
        dest.writeString(this.floor);
        dest.writeString(this.postCode);
        dest.writeString(this.townCity);
        dest.writeString(this.countryName);
        dest.writeString(this.countryIso);
        dest.writeString(this.languageISO);
        dest.writeString(this.companyName);
        dest.writeString(this.vatNumber);
        // Same one-byte encoding as smsAlert, written with the condition inverted; the result is
        // still 1 for true and 0 for false.
        dest.writeByte(!specialActions ? (byte)0 : (byte)1);
        // writeTypedArray writes the length and then each element through
        // ShortSubscription.writeToParcel, passing flags on; createTypedArray with
        // ShortSubscription.CREATOR reverses this when reading.
        dest.writeTypedArray(this.subscriptions, flags);
        dest.writeString(this.companyTradeCode);
        dest.writeString(this.iban);
        dest.writeString(this.institutionalBank);
        dest.writeString(this.regionIso);
    }

    /**
     * Reads in exactly the write order; strings and bytes are taken by position, so this sequence
     * is the only link between a stored value and its field.
     */
    protected Registration(Parcel in) {
        this.customerType = in.readString();
        this.titleCode = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.dateOfBirth = in.readString();
        this.homeTelephoneCode = in.readString();
        this.homeTelephone = in.readString();
        this.mobileTelCode = in.readString();
        this.mobileTel = in.readString();
        this.smsAlert = in.readByte() != 0;
        this.email = in.readString();
        this.password = in.createCharArray();
        this.bonusCardNumber = in.readString();
        this.streetName = in.readString();
        this.houseNumberName = in.readString();
        this.box = in.readString();
        this.floor = in.readString();
        this.postCode = in.readString();
        this.townCity = in.readString();
        this.countryName = in.readString();
        this.countryIso = in.readString();
        this.languageISO = in.readString();
        this.companyName = in.readString();
        this.vatNumber = in.readString();
        // Any non-zero byte becomes true; the ternary gives the same result as the != 0 test used
        // for smsAlert.
        this.specialActions = in.readByte() == 0 ? false : true;
        this.subscriptions = in.createTypedArray(ShortSubscription.CREATOR);
        this.companyTradeCode = in.readString();
        this.iban = in.readString();
        this.institutionalBank = in.readString();
        this.regionIso = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild a Registration from a Parcel and to
     * create typed arrays of it.
     */
    public static final Parcelable.Creator<Registration> CREATOR = new Parcelable.Creator<Registration>() {
        @Override
        public Registration createFromParcel(Parcel source) {
            return new Registration(source);
        }

        @Override
        public Registration[] newArray(int size) {
            return new Registration[size];
        }
    };
}
