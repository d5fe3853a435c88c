/*
 * Holds a store's postal address, phone and region. Jackson fills it through the no-argument
 * constructor and the annotated fields, while the nested Builder collects values one by one and
 * build() copies them into a new address through the private constructor. The region is the only
 * value that can be replaced afterwards.
 */
package com.jalvirix.delhaize.common.network.api.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvirix.delhaize.common.network.api.model.user.Region;

/**
 * Postal address of a store, with its phone number and region.
 */
public class StoreAddress {

    @JsonProperty("id")
    private String id;

    @JsonProperty("line1")
    private String line1;

    @JsonProperty("line2")
    private String line2;

    @JsonProperty("town")
    private String town;

    @JsonProperty("postalCode")
    private String postalCode;

    @JsonProperty("phone")
    private String phone;

    @JsonProperty("region")
    private Region region;

    /**
     * Jackson uses this constructor and then sets each field from the JSON key named in its
     * annotation. A key missing from the JSON leaves its field null.
     */
    public StoreAddress() {
    }

    public String getId() {
        return id;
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

    public String getPhone() {
        return phone;
    }

    public Region getRegion() {
        return region;
    }

    /**
     * The region is the only field with a setter, so it can be filled in or swapped after the
     * address has been read or built.
     */
    public void setRegion(Region region) {
        this.region = region;
    }

    /**
     * Private, so addresses are made either by Jackson or through Builder.build(). The values are
     * copied as the builder holds them at that call.
     */
    private StoreAddress(Builder builder) {
        id = builder.id;
        line1 = builder.line1;
        line2 = builder.line2;
        town = builder.town;
        postalCode = builder.postalCode;
        phone = builder.phone;
        region = builder.region;
    }

    /**
     * Builds an address from the stored store columns. Values left unset stay null.
     */
    public static final class Builder {
        private String id;
        private String line1;
        private String line2;
        private String town;
        private String postalCode;
        private String phone;
        private Region region;

        /**
         * Every builder setter returns the same builder so that calls can be chained. Calling one
         * setter twice keeps the last value.
         */
        public Builder id(String val) {
            id = val;
            return this;
        }

        public Builder line1(String val) {
            line1 = val;
            return this;
        }

        public Builder line2(String val) {
            line2 = val;
            return this;
        }

        public Builder town(String val) {
            town = val;
            return this;
        }

        public Builder postalCode(String val) {
            postalCode = val;
            return this;
        }

        public Builder phone(String val) {
            phone = val;
            return this;
        }

        public Builder region(Region val) {
            region = val;
            return this;
        }

        /**
         * Each call makes a new address. A later setter call on the builder changes no address
         * that was already built, because the fields were copied; the Region object itself is
         * shared, not copied.
         */
        public StoreAddress build() {
            return new StoreAddress(this);
        }
    }
}
