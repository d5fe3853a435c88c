/*
 * Holds a customer address received as JSON. Jackson fills every annotated field through the
 * implicit no-argument constructor, and getters expose them. Only the house number or name,
 * street, town and region can be changed afterwards.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CustomerAddress {
    /**
     * addressID and id are separate JSON keys, and both are kept.
     */
    @JsonProperty("addressID")
    private String addressID;

    /**
     * Nested object holding the address key as text.
     */
    @JsonProperty("addressModelPK")
    private AddressModelPK addressModelPK;

    @JsonProperty("box")
    private String box;

    /**
     * The JSON key "postalCode" is bound to the field code, which getCode returns.
     */
    @JsonProperty("postalCode")
    private String code;

    @JsonProperty("country")
    private Country country;

    @JsonProperty("countryName")
    private String countryName;

    @JsonProperty("firstName")
    private String firstName;

    @JsonProperty("houseNumberName")
    private String houseNumberName;

    @JsonProperty("id")
    private String id;

    /**
     * The annotation fixes the JSON key to "isDefaultBilling". If the key is absent, the field
     * stays false; the same holds for isDefaultShipping.
     */
    @JsonProperty("isDefaultBilling")
    private boolean isDefaultBilling;

    @JsonProperty("isDefaultShipping")
    private boolean isDefaultShipping;

    @JsonProperty("lastName")
    private String lastName;

    @JsonProperty("line1")
    private String line1;

    @JsonProperty("region")
    private Region region;

    @JsonProperty("streetName")
    private String streetName;

    @JsonProperty("title")
    private String title;

    @JsonProperty("titleCode")
    private String titleCode;

    @JsonProperty("town")
    private String town;

    public String getAddressID() {
        return addressID;
    }

    public AddressModelPK getAddressModelPK() {
        return addressModelPK;
    }

    public String getBox() {
        return box;
    }

    public String getCode() {
        return code;
    }

    public Country getCountry() {
        return country;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getHouseNumberName() {
        return houseNumberName;
    }

    public String getId() {
        return id;
    }

    public boolean isDefaultBilling() {
        return isDefaultBilling;
    }

    public boolean isDefaultShipping() {
        return isDefaultShipping;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLine1() {
        return line1;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleCode() {
        return titleCode;
    }

    public String getTown() {
        return town;
    }

    public Region getRegion() {
        return region;
    }

    public void setHouseNumberName(String houseNumberName) {
        this.houseNumberName = houseNumberName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

}
