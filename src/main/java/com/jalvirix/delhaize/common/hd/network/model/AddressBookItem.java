/*
 * Carries one address-book entry between Jackson JSON, Android parcels and the screens. Jackson
 * builds it through the no-argument constructor and fills the annotated private fields, while the
 * all-argument constructor builds one in code. writeToParcel and the Parcel constructor move every
 * field, the JsonIgnore ones included, in one fixed order. An entry handed to another screen
 * therefore keeps its local flags even though any JSON round trip drops them. Apart from the
 * constructors and JSON, the address type changes only through the company and individual setters.
 */
package com.jalvirix.delhaize.common.hd.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.api.model.user.Country;
import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.network.api.model.user.UserCustomerType;

/**
 * An address of the customer's address book, in the JSON of a delivery address. currentCartAddress
 * marks the address of the current cart; it is kept locally and never sent. The three item flags
 * mark the extra rows of the address grid (add an address, the maximum reached, switch to
 * collection) and are not part of the JSON either.
 */
public class AddressBookItem implements Parcelable {

    @JsonProperty("addressUid")
    private String addressUid;

    @JsonProperty("userID")
    private String userID;

    @JsonProperty("title")
    private String title;

    @JsonProperty("titleCode")
    private String titleCode;

    @JsonProperty("firstName")
    private String firstName;

    @JsonProperty("lastName")
    private String lastName;

    @JsonProperty("line1")
    private String line1;

    @JsonProperty("line2")
    private String line2;

    @JsonProperty("town")
    private String town;

    @JsonProperty("postalCode")
    private String postalCode;

    @JsonProperty("country")
    private Country country;

    @JsonProperty("addressNickName")
    private String addressNickName;

    @JsonProperty("formattedAddress")
    private String formattedAddress;

    @JsonProperty("houseNumberName")
    private String houseNumberName;

    @JsonProperty("countryName")
    private String countryName;

    /**
     * The JSON key isDefaultBilling differs from the field name, and this annotation is what maps
     * one to the other, so keep it when renaming the field or its getter.
     */
    @JsonProperty("isDefaultBilling")
    private boolean defaultBilling;

    @JsonProperty("defaultShipping")
    private boolean defaultShipping;

    @JsonProperty("box")
    private String box;

    @JsonProperty("applicableForHomeDelivery")
    private boolean applicableForHomeDelivery;

    /**
     * It travels in parcels but never in JSON, and it has no setter, so only the all-argument
     * constructor or a parcel can make it true.
     */
    @JsonIgnore
    private boolean currentCartAddress;

    /**
     * A primitive int, so a JSON answer without code leaves it at 0, which cannot be told apart
     * from a real 0.
     */
    @JsonProperty("code")
    private int code;

    @JsonProperty("streetName")
    private String streetName;

    @JsonProperty("lift")
    private boolean lift;

    @JsonProperty("floor")
    private String floor;

    @JsonProperty("specialAction")
    private boolean specialAction;

    @JsonProperty("deliveryInstructions")
    private String deliveryInstructions;

    @JsonProperty("minimumOrderAmount")
    private CartPrice minimumOrderAmount;

    @JsonProperty("companyName")
    private String companyName;

    /**
     * Compared against the UserCustomerType constants by isAddressTypeCompany; any other value,
     * null included, counts as not company.
     */
    @JsonProperty("addressType")
    private String addressType;

    @JsonProperty("region")
    private Region region;

    /**
     * These three flags are not in the all-argument constructor, so an entry built there starts
     * with all of them false until a setIs setter or a parcel sets them.
     */
    @JsonIgnore
    private boolean addNewAddressItem;

    @JsonIgnore
    private boolean maxAddressWarningItem;

    @JsonIgnore
    private boolean switchCollectionView;

    /**
     * Jackson needs this constructor; fields missing from the JSON keep the Java defaults of
     * false, 0 or null.
     */
    public AddressBookItem() {
    }

    /**
     * Takes every JSON field plus currentCartAddress, in field order; many neighbouring parameters
     * are Strings, so a swapped pair still compiles and lands in the wrong field, and positions
     * must be checked against the field list.
     */
    public AddressBookItem(String addressUid, String userID, String title, String titleCode,
                String firstName, String lastName, String line1, String line2, String town,
                String postalCode, Country country, String addressNickName,
                String formattedAddress, String houseNumberName, String countryName,
                boolean defaultBilling, boolean defaultShipping, String box,
                boolean applicableForHomeDelivery, boolean currentCartAddress, int code,
                String streetName, boolean lift, String floor, boolean specialAction,
                String deliveryInstructions, CartPrice minimumOrderAmount, String companyName,
                String addressType, Region region) {
        this.addressUid = addressUid;
        this.userID = userID;
        this.title = title;
        this.titleCode = titleCode;
        this.firstName = firstName;
        this.lastName = lastName;
        this.line1 = line1;
        this.line2 = line2;
        this.town = town;
        this.postalCode = postalCode;
        this.country = country;
        this.addressNickName = addressNickName;
        this.formattedAddress = formattedAddress;
        this.houseNumberName = houseNumberName;
        this.countryName = countryName;
        this.defaultBilling = defaultBilling;
        this.defaultShipping = defaultShipping;
        this.box = box;
        this.applicableForHomeDelivery = applicableForHomeDelivery;
        this.currentCartAddress = currentCartAddress;
        this.code = code;
        this.streetName = streetName;
        this.lift = lift;
        this.floor = floor;
        this.specialAction = specialAction;
        this.deliveryInstructions = deliveryInstructions;
        this.minimumOrderAmount = minimumOrderAmount;
        this.companyName = companyName;
        this.addressType = addressType;
        this.region = region;
    }

    /**
     * A Parcel has no keys, so this must read in exactly the order writeToParcel writes; adding,
     * removing or moving a field in one method and not the other shifts every later value into the
     * wrong field.
     */
    protected AddressBookItem(Parcel in) {
        addressUid = in.readString();
        userID = in.readString();
        title = in.readString();
        titleCode = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        line1 = in.readString();
        line2 = in.readString();
        town = in.readString();
        postalCode = in.readString();
        // The class loader of Country lets the nested parcelable be found when unpacking; a null
        // country written by writeParcelable comes back as null here.
        country = in.readParcelable(Country.class.getClassLoader());
        addressNickName = in.readString();
        formattedAddress = in.readString();
        houseNumberName = in.readString();
        countryName = in.readString();
        // Each boolean is one byte; any non-zero byte reads as true, so the byte 1 written for
        // defaultBilling true reads back as 1 != 0, true.
        defaultBilling = in.readByte() != 0;
        defaultShipping = in.readByte() != 0;
        box = in.readString();
        applicableForHomeDelivery = in.readByte() != 0;
        currentCartAddress = in.readByte() != 0;
        code = in.readInt();
        streetName = in.readString();
        lift = in.readByte() != 0;
        floor = in.readString();
        specialAction = in.readByte() != 0;
        deliveryInstructions = in.readString();
        minimumOrderAmount = in.readParcelable(CartPrice.class.getClassLoader());
        companyName = in.readString();
        addressType = in.readString();
        region = in.readParcelable(Region.class.getClassLoader());
        // The three grid flags come last, after region, mirroring their place at the end of
        // writeToParcel.
        addNewAddressItem = in.readByte() != 0;
        maxAddressWarningItem = in.readByte() != 0;
        switchCollectionView = in.readByte() != 0;
    }

    /**
     * Android finds this field by the exact name CREATOR when unpacking, using createFromParcel
     * for one entry and newArray for arrays of entries.
     */
    public static final Creator<AddressBookItem> CREATOR = new Creator<AddressBookItem>() {
        @Override
        public AddressBookItem createFromParcel(Parcel in) {
            return new AddressBookItem(in);
        }

        @Override
        public AddressBookItem[] newArray(int size) {
            return new AddressBookItem[size];
        }
    };

    /**
     * Must keep the same field order as the Parcel constructor; new fields are best appended at
     * the end of both methods so the other positions stay aligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressUid);
        dest.writeString(userID);
        dest.writeString(title);
        dest.writeString(titleCode);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(line1);
        dest.writeString(line2);
        dest.writeString(town);
        dest.writeString(postalCode);
        // The caller's flags are passed on to each nested parcelable, country here and later
        // minimumOrderAmount and region, so they write under the same conditions.
        dest.writeParcelable(country, flags);
        dest.writeString(addressNickName);
        dest.writeString(formattedAddress);
        dest.writeString(houseNumberName);
        dest.writeString(countryName);
        // true is written as 1 and false as 0, matching the != 0 test used when reading.
        dest.writeByte((byte) (defaultBilling ? 1 : 0));
        dest.writeByte((byte) (defaultShipping ? 1 : 0));
        dest.writeString(box);
        dest.writeByte((byte) (applicableForHomeDelivery ? 1 : 0));
        // Parcelled even though JSON ignores it, which is the only way this flag crosses from one
        // screen to another.
        dest.writeByte((byte) (currentCartAddress ? 1 : 0));
        dest.writeInt(code);
        dest.writeString(streetName);
        dest.writeByte((byte) (lift ? 1 : 0));
        dest.writeString(floor);
        dest.writeByte((byte) (specialAction ? 1 : 0));
        dest.writeString(deliveryInstructions);
        dest.writeParcelable(minimumOrderAmount, flags);
        dest.writeString(companyName);
        dest.writeString(addressType);
        dest.writeParcelable(region, flags);
        // Written after region and before the other two flags, the same order the constructor
        // reads them in.
        dest.writeByte((byte) (addNewAddressItem ? 1 : 0));
        dest.writeByte((byte) (maxAddressWarningItem ? 1 : 0));
        dest.writeByte((byte) (switchCollectionView ? 1 : 0));
    }

    /**
     * 0 declares that the parcel holds no file descriptors needing special handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddressUid() {
        return addressUid;
    }

    public String getUserID() {
        return userID;
    }

    public String getTitle() {
        return title;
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

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getTown() {
        return town;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public Country getCountry() {
        return country;
    }

    public String getAddressNickName() {
        return addressNickName;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getHouseNumberName() {
        return houseNumberName;
    }

    public String getCountryName() {
        return countryName;
    }

    public boolean isDefaultBilling() {
        return defaultBilling;
    }

    /**
     * Jackson recognises only get and is getters, so this was name is not picked up as a property
     * and the JSON key for defaultShipping rests on the field annotation alone.
     */
    public boolean wasDefaultShipping() {
        return defaultShipping;
    }

    public String getBox() {
        return box;
    }

    public boolean isApplicableForHomeDelivery() {
        return applicableForHomeDelivery;
    }

    /**
     * Entries read from JSON always return false here, since Jackson skips the field and the
     * no-argument constructor leaves it false.
     */
    public boolean isCurrentCartAddress() {
        return currentCartAddress;
    }

    public int getCode() {
        return code;
    }

    public String getStreetName() {
        return streetName;
    }

    public boolean isLift() {
        return lift;
    }

    public String getFloor() {
        return floor;
    }

    public boolean isSpecialAction() {
        return specialAction;
    }

    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    public CartPrice getMinimumOrderAmount() {
        return minimumOrderAmount;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAddressType() {
        return addressType;
    }

    public Region getRegion() {
        return region;
    }

    public boolean isAddNewAddressItem() {
        return addNewAddressItem;
    }

    public boolean isMaxAddressWarningItem() {
        return maxAddressWarningItem;
    }

    public boolean isSwitchCollectionView() {
        return switchCollectionView;
    }

    public void setAddressUid(String addressUid) {
        this.addressUid = addressUid;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setTown(String town) {
        this.town = town;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setAddressNickName(String addressNickName) {
        this.addressNickName = addressNickName;
    }

    public void setHouseNumberName(String houseNumberName) {
        this.houseNumberName = houseNumberName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * One of the few fields that can change after construction; defaultBilling and
     * currentCartAddress have no setters at all.
     */
    public void setDefaultShipping(boolean defaultShipping) {
        this.defaultShipping = defaultShipping;
    }

    public void setBox(String box) {
        this.box = box;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setLift(boolean lift) {
        this.lift = lift;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /**
     * Marks the row that offers to add an address; the item's address fields play no part in that
     * flag.
     */
    public void setIsAddNewAddressItem(boolean addNewAddressItem) {
        this.addNewAddressItem = addNewAddressItem;
    }

    public void setIsMaxAddressWarningItem(boolean maxAddressWarningItem) {
        this.maxAddressWarningItem = maxAddressWarningItem;
    }

    public void setIsSwitchCollectionView(boolean switchCollectionView) {
        this.switchCollectionView = switchCollectionView;
    }

    /**
     * Company addresses carry the customer type Company as their address type.
     */
    @JsonIgnore
    public boolean isAddressTypeCompany() {
        // The JsonIgnore above keeps Jackson from writing this is-getter as an extra
        // addressTypeCompany key; the constant is the receiver, so a null addressType gives false
        // instead of failing.
        return UserCustomerType.COMPANY.equals(addressType);
    }

    /**
     * There is no plain addressType setter, so these two methods are how code outside the
     * constructors switches an entry between the company and individual types.
     */
    public void setAddressTypeCompany() {
        this.addressType = UserCustomerType.COMPANY;
    }

    /**
     * After this call isAddressTypeCompany returns false, as it does for any value other than the
     * company constant.
     */
    public void setAddressTypeIndividual() {
        this.addressType = UserCustomerType.INDIVIDUAL;
    }
}
