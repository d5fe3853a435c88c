/*
 * Holds one store's details as read from JSON by Jackson, with each field bound to the key named
 * in its @JsonProperty. Fields are filled either by deserialization or by the all-arguments
 * constructor, and are read back through getters. setDistance is the only setter. toString prints
 * all fifteen fields and shows the two arrays element by element.
 */
package com.jalvirix.delhaize.common.network.api.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class StoreDetails {

    @JsonProperty("name")
    private String name;
    @JsonProperty("description")
    private String description;
    @JsonProperty("address")
    private StoreAddress address;
    /**
     * Unlike the other fields, distance is protected, so subclasses can read and write it
     * directly. It is held as a String even though setDistance takes a float.
     */
    @JsonProperty("distance")
    protected String distance;
    /**
     * Latitude and longitude are kept as the strings received; nothing in this class parses them
     * into numbers.
     */
    @JsonProperty("latitude")
    private String latitude;
    @JsonProperty("longitude")
    private String longitude;
    @JsonProperty("favourite")
    private boolean favourite;
    @JsonProperty("openingHours")
    private OpeningHours openingHours;
    @JsonProperty("warehouseCode")
    private String warehouseCode;
    @JsonProperty("allowCollection")
    private boolean allowCollection;
    @JsonProperty("parkingSpaces")
    private int parkingSpaces;
    @JsonProperty("storeServices")
    private StoreService[] storeServices;
    @JsonProperty("postcode")
    private String postcode;
    @JsonProperty("groceryStoreType")
    private String groceryStoreType;
    @JsonProperty("storeServiceLinks")
    private StoreServiceLink[] storeServiceLinks;

    /**
     * No-argument constructor for Jackson, which then fills the annotated fields from the JSON
     * keys.
     */
    public StoreDetails() {
    }

    /**
     * Stores every reference as given, including both arrays. Later changes to the caller's arrays
     * therefore show through the getters.
     */
    public StoreDetails(String name, String description, StoreAddress address, String distance, String latitude,
                        String longitude, boolean favourite, OpeningHours openingHours, String warehouseCode,
                        boolean allowCollection, int parkingSpaces,
                        StoreService[] storeServices, String postcode, String groceryStoreType, StoreServiceLink[] storeServiceLinks) {
        this.name = name;
        this.description = description;
        this.address = address;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
        this.favourite = favourite;
        this.openingHours = openingHours;
        this.warehouseCode = warehouseCode;
        this.allowCollection = allowCollection;
        this.parkingSpaces = parkingSpaces;
        this.storeServices = storeServices;
        this.postcode = postcode;
        this.groceryStoreType = groceryStoreType;
        this.storeServiceLinks = storeServiceLinks;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getGroceryStoreType() {
        return groceryStoreType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public StoreAddress getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public OpeningHours getOpeningHours() {
        return openingHours;
    }

    public String getWarehouseCode() {
        return warehouseCode;
    }

    public boolean isAllowCollection() {
        return allowCollection;
    }

    public int getParkingSpaces() {
        return parkingSpaces;
    }

    /**
     * Returns the internal array itself, so writing into it changes this object.
     */
    public StoreService[] getStoreServices() {
        return storeServices;
    }

    /**
     * Turns the float into text by string concatenation and stores that as the distance. For
     * example, 2.5f becomes "2.5" and 1f becomes "1.0"; getDistance then returns that text.
     */
    public void setDistance(float distance) {
        this.distance = new String("" + distance);
    }

    public StoreServiceLink[] getStoreServiceLinks() {
        return storeServiceLinks;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements instead of the array's identity, and prints "null"
        // for a null array.
        return "StoreDetails{" +
                "description='" + description + '\'' +
                ", openingHours=" + openingHours +
                ", allowCollection=" + allowCollection +
                ", postcode='" + postcode + '\'' +
                ", storeServices=" + Arrays.toString(storeServices) +
                ", longitude='" + longitude + '\'' +
                ", groceryStoreType='" + groceryStoreType + '\'' +
                ", latitude='" + latitude + '\'' +
                ", parkingSpaces=" + parkingSpaces +
                ", warehouseCode='" + warehouseCode + '\'' +
                ", address=" + address +
                ", favourite=" + favourite +
                ", distance='" + distance + '\'' +
                ", storeServiceLinks=" + Arrays.toString(storeServiceLinks) +
                ", name='" + name + '\'' +
                '}';
    }
}
