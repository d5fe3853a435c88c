/*
 * Carries a postal address. Its fields are first set through the seven-argument constructor, then
 * read and replaced one by one through getters and setters. Jackson maps each field to its
 * annotated key.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Address {

    @JsonProperty("houseNumberName")
    private String houseNumberName;
    @JsonProperty("streetName")
    private String streetName;
    @JsonProperty("countryIso")
    private String countryIso;
    @JsonProperty("townCity")
    private String townCity;
    /**
     * The JSON key "postcode" is bound to the field postalCode, so renaming the field does not
     * change the key.
     */
    @JsonProperty("postcode")
    private String postalCode;
    @JsonProperty("box")
    private String box;
    @JsonProperty("regionIso")
    private String regionIso;

    /**
     * All seven parameters are Strings. Swapping two of them, for example street and town, still
     * compiles and silently stores the values in the wrong fields.
     */
    public Address(String houseNumberName, String streetName, String countryIso, String townCity, String postalCode, String box, String regionIso) {
        this.houseNumberName = houseNumberName;
        this.streetName = streetName;
        this.countryIso = countryIso;
        this.townCity = townCity;
        this.postalCode = postalCode;
        this.box = box;
        this.regionIso = regionIso;
    }

    public String getHouseNumberName() {
        return houseNumberName;
    }

    public void setHouseNumberName(String houseNumberName) {
        this.houseNumberName = houseNumberName;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public String getTownCity() {
        return townCity;
    }

    public void setTownCity(String townCity) {
        this.townCity = townCity;
    }

    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Writes postalCode, which getPostalCode reads back.
     */
    public void setPostCode(String postCode) {
        this.postalCode = postCode;
    }

    public String getBox() {
        return box;
    }

    public void setBox(String box) {
        this.box = box;
    }

    public String getRegionIso() {
        return regionIso;
    }

    public void setRegionIso(String regionIso) {
        this.regionIso = regionIso;
    }

}
