/*
 * Models one coupon as Jackson reads it from the coupon web service: each field is bound to a JSON
 * key, and the two validity dates go through CouponJsonDateDeserializer, which turns the token
 * text into a long. The activation task stores a server-returned Coupon in the database and posts
 * it in an event. The retrieval task keeps only coupons whose validTo is later than the current
 * time. equals and hashCode cover every field but localisedMessage, so two coupons that differ
 * only in that message compare equal.
 */
package com.jalvirix.delhaize.common.ltc.network.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;

import java.util.Arrays;

public class Coupon {
    /**
     * Has no setter and is not set by the constructor; Jackson fills it through this annotated
     * field, so it stays null on coupons built by hand.
     */
    @JsonProperty("localisedMessage")
    private String localisedMessage;

    @JsonProperty("couponID")
    private String couponID;

    @JsonProperty("couponRewardType")
    private String couponRewardType;

    @JsonProperty("title")
    private String title;

    @JsonProperty("shortDescription")
    private String shortDescription;

    @JsonProperty("fullDescription")
    private String fullDescription;

    @JsonProperty("activated")
    private boolean activated;

    /**
     * Gates activation: ActivateCouponTask posts nothing for a coupon whose flag is false.
     */
    @JsonProperty("enabled")
    private boolean enabled;

    @JsonProperty("validFrom")
    private long validFrom;

    /**
     * The retrieval task compares this with System.currentTimeMillis(), and a coupon whose validTo
     * is not later than now is dropped and removed from the database.
     */
    @JsonProperty("validTo")
    private long validTo;

    /**
     * The JSON key is singular while the field holds an array; a missing key leaves it null, which
     * equals and hashCode handle through Arrays.
     */
    @JsonProperty("couponImage")
    private Image[] couponImages;

    @JsonProperty("priority")
    private String priority;

    @JsonProperty("rewardValue")
    private String rewardValue;

    /**
     * Jackson needs this no-argument constructor to create the object before setting fields or
     * calling setters.
     */
    public Coupon() {
    }

    public Coupon(
            String couponID,
            String couponRewardType,
            String title,
            String shortDescription,
            String fullDescription,
            boolean activated,
            boolean enabled,
            long validFrom,
            long validTo,
            Image[] couponImages,
            String priority,
            String rewardValue
    ) {
        this.couponID = couponID;
        this.couponRewardType = couponRewardType;
        this.title = title;
        this.shortDescription = shortDescription;
        this.fullDescription = fullDescription;
        this.activated = activated;
        this.enabled = enabled;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.couponImages = couponImages;
        this.priority = priority;
        this.rewardValue = rewardValue;
    }

    public String getCouponID() {
        return couponID;
    }

    public void setCouponID(String couponID) {
        this.couponID = couponID;
    }

    public String getCouponRewardType() {
        return couponRewardType;
    }

    public void setCouponRewardType(String couponRewardType) {
        this.couponRewardType = couponRewardType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getValidFrom() {
        return validFrom;
    }

    /**
     * Applies to the validFrom property during deserialization, so its JSON value is read as text
     * and converted by CouponJsonDateDeserializer instead of being bound directly as a number.
     */
    @JsonDeserialize(using = CouponJsonDateDeserializer.class)
    public void setValidFrom(long validFrom) {
        this.validFrom = validFrom;
    }

    public long getValidTo() {
        return validTo;
    }

    @JsonDeserialize(using = CouponJsonDateDeserializer.class)
    public void setValidTo(long validTo) {
        this.validTo = validTo;
    }

    public Image[] getCouponImages() {
        return couponImages;
    }

    public void setCouponImages(Image[] couponImages) {
        this.couponImages = couponImages;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getRewardValue() {
        return rewardValue;
    }

    public void setRewardValue(String rewardValue) {
        this.rewardValue = rewardValue;
    }

    public String getLocalisedMessage() {
        return localisedMessage;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o == this) {
            result = true;
        } else if (o == null || o.getClass() != getClass()) {
            result = false;
        } else {
            Coupon coupon = (Coupon) o;
            // Strings are compared with null-safe equals, booleans and longs with ==, and the
            // image arrays element by element with Arrays.equals, which also treats two null
            // arrays as equal.
            if ((couponID == null ? coupon.couponID == null : couponID.equals(coupon.couponID))
                    && (couponRewardType == null ? coupon.couponRewardType == null : couponRewardType.equals(coupon.couponRewardType))
                    && (title == null ? coupon.title == null : title.equals(coupon.title))
                    && (shortDescription == null ? coupon.shortDescription == null : shortDescription.equals(coupon.shortDescription))
                    && (fullDescription == null ? coupon.fullDescription == null : fullDescription.equals(coupon.fullDescription))
                    && activated == coupon.activated
                    && enabled == coupon.enabled
                    && validFrom == coupon.validFrom
                    && validTo == coupon.validTo
                    && Arrays.equals(couponImages, coupon.couponImages)
                    && (priority == null ? coupon.priority == null : priority.equals(coupon.priority))
                    && (rewardValue == null ? coupon.rewardValue == null : rewardValue.equals(coupon.rewardValue))) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Starting from 31 plus the first hash is the same as the usual 31 * 1 + h seed; null
        // strings count as 0, and every field used by equals is mixed in, so equal coupons get
        // equal hashes.
        int result = 31 + (couponID == null ? 0 : couponID.hashCode());
        result = 31 * result + (couponRewardType == null ? 0 : couponRewardType.hashCode());
        result = 31 * result + (title == null ? 0 : title.hashCode());
        result = 31 * result + (shortDescription == null ? 0 : shortDescription.hashCode());
        result = 31 * result + (fullDescription == null ? 0 : fullDescription.hashCode());
        result = 31 * result + (activated ? 1 : 0);
        result = 31 * result + (!enabled ? 0 : 1);
        // Folds the 64-bit value into an int by XOR of its high and low halves; for example
        // 4294967297 (high half 1, low half 1) yields 0.
        result = 31 * result + (int) (validFrom ^ (validFrom >>> 32));
        result = 31 * result + (int) (validTo ^ (validTo >>> 32));
        result = 31 * result + Arrays.hashCode(couponImages);
        result = 31 * result + (priority == null ? 0 : priority.hashCode());
        result = 31 * result + (rewardValue != null ? rewardValue.hashCode() : 0);

        return result;
    }
}
