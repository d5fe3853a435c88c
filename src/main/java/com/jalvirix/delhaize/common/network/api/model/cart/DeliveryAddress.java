/*
 * Holds a delivery address bound by Jackson from JSON, covering recipient, street, town, country,
 * flags for billing, shipping and home delivery, a minimum order amount and a region. It is passed
 * between Android components as a Parcelable, whose constructor and writeToParcel must keep the
 * same field order. Apart from setMinimumOrderAmount, fields are set only by deserialization, by
 * reading a Parcel, or by the two-argument constructor. Identity depends only on addressUid and
 * country, so an address built with just those two values matches a fully populated one in equals
 * and in hash-based collections.
 */
package com.jalvirix.delhaize.common.network.api.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvirix.delhaize.common.network.api.model.user.Region;

/**
 * Container for encapsulating delivery address details
 */
public class DeliveryAddress implements Parcelable {

    @JsonProperty("addressUid")
    private String addressUid;

    @JsonProperty("userID")
    private String userID;

    @JsonProperty("companyName")
    private String companyName;

    @JsonProperty("addressType")
    private String addressType;

    /**
     * Country and the region are nested Parcelables, and country is one of the two fields that
     * equals and hashCode use.
     */
    @JsonProperty("country")
    private Country country;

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

    @JsonProperty("addressNickName")
    private String addressNickName;

    @JsonProperty("formattedAddress")
    private String formattedAddress;

    @JsonProperty("houseNumberName")
    private String houseNumberName;

    @JsonProperty("countryName")
    private String countryName;

    @JsonProperty("streetName")
    private String streetName;

    @JsonProperty("floor")
    private String floor;

    @JsonProperty("deliveryInstructions")
    private String deliveryInstructions;

    @JsonProperty("isDefaultBilling")
    private boolean isDefaultBilling;

    @JsonProperty("defaultShipping")
    private boolean defaultShipping;

    @JsonProperty("applicableForHomeDelivery")
    private boolean applicableForHomeDelivery;

    @JsonProperty("lift")
    private boolean lift;

    @JsonProperty("box")
    private String box;

    @JsonProperty("code")
    private int code;

    @JsonProperty("specialAction")
    private boolean specialAction;

    /**
     * The only field with a setter, so it can be replaced after deserialization without changing
     * equality, since equals ignores it.
     */
    @JsonProperty("minimumOrderAmount")
    private CartPrice minimumOrderAmount;

    @JsonProperty("region")
    private Region region;

    public DeliveryAddress() {

    }

    /**
     * Sets just the two identity fields and leaves all others null, false or 0; that is enough to
     * build a key for equals, contains or indexOf against full addresses.
     */
    public DeliveryAddress(String addressUid, Country country) {
        this.addressUid = addressUid;
        this.country = country;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: strings, the country Parcelable,
     * more strings, four flag bytes, box, code, the special-action byte, then the minimum order
     * amount and the region. A mismatch shifts every later read.
     */
    protected DeliveryAddress(Parcel in) {
        addressUid = in.readString();
		userID = in.readString();
		companyName = in.readString();
		addressType = in.readString();
        country = in.readParcelable(Country.class.getClassLoader());
		title = in.readString();
		titleCode = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        line1 = in.readString();
        line2 = in.readString();
        town = in.readString();
        postalCode = in.readString();
        addressNickName = in.readString();
        formattedAddress = in.readString();
        houseNumberName = in.readString();
        countryName = in.readString();
        streetName = in.readString();
        floor = in.readString();
        deliveryInstructions = in.readString();
        // Each flag byte is non-zero exactly when writeToParcel stored 1 for true.
        isDefaultBilling = in.readByte() != 0;
        defaultShipping = in.readByte() != 0;
        applicableForHomeDelivery = in.readByte() != 0;
        lift = in.readByte() != 0;
        box = in.readString();
		code = in.readInt();
		specialAction = in.readByte() != 0;
		minimumOrderAmount = in.readParcelable(CartPrice.class.getClassLoader());
		region = in.readParcelable(Region.class.getClassLoader());
	}

    public static final Creator<DeliveryAddress> CREATOR = new Creator<DeliveryAddress>() {
        @Override
        public DeliveryAddress createFromParcel(Parcel in) {
            return new DeliveryAddress(in);
        }

        @Override
        public DeliveryAddress[] newArray(int size) {
            return new DeliveryAddress[size];
        }
    };

    /**
     * Any field added here must be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressUid);
		dest.writeString(userID);
		dest.writeString(companyName);
		dest.writeString(addressType);
        dest.writeParcelable(country, flags);
		dest.writeString(title);
		dest.writeString(titleCode);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(line1);
        dest.writeString(line2);
        dest.writeString(town);
        dest.writeString(postalCode);
        dest.writeString(addressNickName);
        dest.writeString(formattedAddress);
        dest.writeString(houseNumberName);
        dest.writeString(countryName);
        dest.writeString(streetName);
        dest.writeString(floor);
        dest.writeString(deliveryInstructions);
        dest.writeByte((byte) (isDefaultBilling ? 1 : 0));
        dest.writeByte((byte) (defaultShipping ? 1 : 0));
        dest.writeByte((byte) (applicableForHomeDelivery ? 1 : 0));
        dest.writeByte((byte) (lift ? 1 : 0));
        dest.writeString(box);
		dest.writeInt(code);
		dest.writeByte((byte) (specialAction ? 1 : 0));
		dest.writeParcelable(minimumOrderAmount, flags);
		dest.writeParcelable(region, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setMinimumOrderAmount(CartPrice minimumOrderAmount) {
        this.minimumOrderAmount = minimumOrderAmount;
    }

    public String getAddressUid() {
        return addressUid;
    }

    public Country getCountry() {
        return country;
    }

    public String getTitle() {
        return title;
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

    public String getStreetName() {
        return streetName;
    }

    public String getFloor() {
        return floor;
    }

    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    public boolean isApplicableForHomeDelivery() {
        return applicableForHomeDelivery;
    }

    public boolean isLift() {
        return lift;
    }

	public String getUserID() {
		return this.userID;
	}

	public String getTitleCode() {
		return this.titleCode;
	}

	public boolean isDefaultBilling() {
		return this.isDefaultBilling;
	}

	public boolean isDefaultShipping() {
		return this.defaultShipping;
	}

	public String getBox() {
		return this.box;
	}

	public int getCode() {
		return this.code;
	}

	public boolean isSpecialAction() {
		return this.specialAction;
	}

	public CartPrice getMinimumOrderAmount() {
		return this.minimumOrderAmount;
	}

	public String getCompanyName() {
		return this.companyName;
	}

	public String getAddressType() {
		return this.addressType;
	}

    public Region getRegion() {
        return region;
    } 
    
	/**
	 * hashCode and equals use addressUid and country, so two addresses are equal only when both
	 * match. A HashSet keeps one address per addressUid and country, and contains or indexOf on a
	 * list matches an address with the same addressUid and country. hashCode must stay limited to
	 * fields that equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.addressUid == null) ? 0 : this.addressUid.hashCode());
		result = prime * result + ((this.country == null) ? 0 : this.country.hashCode());
		return result;
	}

	/**
	 * Fields other than addressUid and country are ignored, so two addresses with the same id and
	 * country but different names or lines are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DeliveryAddress other = (DeliveryAddress) obj;
		// A null country matches only another null country; the same null rule applies to
		// addressUid below.
		if (this.country == null) {
			if (other.country != null) {
				return false;
			}
		} else if (!this.country.equals(other.country)) {
			return false;
		}
		if (this.addressUid == null) {
			if (other.addressUid != null) {
				return false;
			}
		} else if (!this.addressUid.equals(other.addressUid)) {
			return false;
		}
		return true;
	}
    
}
