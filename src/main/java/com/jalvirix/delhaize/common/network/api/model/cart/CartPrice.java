/*
 * Represents a price as the server sends it: a numeric float value with currency data and strings
 * already split and formatted. Jackson fills it from JSON, and it travels between Android
 * components as a Parcelable. It can also be built from separate parts or copied field by field
 * from another price. getPriceFormattedString builds a display string from the float value and the
 * currency symbol, not from formattedValue. Equality and hashing cover every field except
 * approximatePriceSymbol.
 */
package com.jalvirix.delhaize.common.network.api.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Object contains price details.
 */
public class CartPrice implements Parcelable {
    
	
    @JsonProperty("currencyIso")
    private String currencyIso;

    @JsonProperty("value")
    private float value;

    @JsonProperty("priceType")
    private String priceType;

    @JsonProperty("formattedValue")
    private String formattedValue;

    @JsonProperty("currencySymbol")
    private String currencySymbol;
    
    /**
     * Kept as server strings, separate from value; nothing in this class derives them from value
     * or checks that they agree.
     */
    @JsonProperty("intValue")
    private String intValue;
    
    @JsonProperty("fractionValue")
    private String fractionValue;
    
    @JsonProperty("approximatePriceSymbol")
    private String approximatePriceSymbol;

    public CartPrice() {
    }

    /**
     * With a null argument every field keeps its default, giving null strings and a value of 0.0.
     */
    public CartPrice(CartPrice copy) {
    	if (copy != null) {
    		this.currencyIso = copy.currencyIso;
    		this.value = copy.value;
    		this.priceType = copy.priceType;
    		this.formattedValue = copy.formattedValue;
    		this.currencySymbol = copy.currencySymbol;
    		this.intValue = copy.intValue;
    		this.fractionValue = copy.fractionValue;
    		this.approximatePriceSymbol = copy.approximatePriceSymbol;
    	}	
    }
    
    public CartPrice(String currencyIso, float value, String priceType,
			String formattedValue, String currencySymbol, String intValue,
			String fractionValue, String approximatePriceSymbol) {
		super();
		this.currencyIso = currencyIso;
		this.value = value;
		this.priceType = priceType;
		this.formattedValue = formattedValue;
		this.currencySymbol = currencySymbol;
		this.intValue = intValue;
		this.fractionValue = fractionValue;
		this.approximatePriceSymbol = approximatePriceSymbol;
	}

	/**
	 * Reads the eight fields in the same order writeToParcel writes them; Parcel strings may be
	 * null and come back as null.
	 */
	protected CartPrice(Parcel in) {
        currencyIso = in.readString();
        value = in.readFloat();
        priceType = in.readString();
        formattedValue = in.readString();
        currencySymbol = in.readString();
        intValue = in.readString();
        fractionValue = in.readString();
        approximatePriceSymbol = in.readString();
    }

    public static final Creator<CartPrice> CREATOR = new Creator<CartPrice>() {
        @Override
        public CartPrice createFromParcel(Parcel in) {
            return new CartPrice(in);
        }

        @Override
        public CartPrice[] newArray(int size) {
            return new CartPrice[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currencyIso);
        dest.writeFloat(value);
        dest.writeString(priceType);
        dest.writeString(formattedValue);
        dest.writeString(currencySymbol);
        dest.writeString(intValue);
        dest.writeString(fractionValue);
        dest.writeString(approximatePriceSymbol);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
	 * @return the approximatePriceSymbol
	 */
	public String getApproximatePriceSymbol() {
		return this.approximatePriceSymbol;
	}

	public String getCurrencyIso() {
        return currencyIso;
    }

    public float getValue() {
        return value;
    }

    public String getPriceType() {
        return priceType;
    }

    public String getFormattedValue() {
        return formattedValue;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

	public String getIntValue() {
		return intValue;
	}

	public String getFractionValue() {
		return fractionValue;
	}
	
	public void setCurrencyIso(String currencyIso) {
		this.currencyIso = currencyIso;
	}
	
	public void setValue(float value) {
		this.value = value;
	}
	
	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}
	
	public void setFormattedValue(String formattedValue) {
		this.formattedValue = formattedValue;
	}
	
	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}
	
	public void setIntValue(String intValue) {
		this.intValue = intValue;
	}

	public void setFractionValue(String fractionValue) {
		this.fractionValue = fractionValue;
	}
	
	/**
	 * Builds symbol + whole part + "." + fraction from the float's string form. A value of 2.5
	 * gives "2.5", split into "2" and "5", then "0" is appended, so the result is the symbol
	 * followed by "2.50". A value of 12.75 gives the symbol followed by "12.75", with no padding.
	 */
	public String getPriceFormattedString() {
		
		String decimalPart = "" + getValue();
		
		// The dot is escaped because split takes a regular expression, where an unescaped "."
		// matches every character.
		String[] poundsPenceSplit = decimalPart.split("\\.");
		
		StringBuilder ret = new StringBuilder();
		ret.append(getCurrencySymbol());
		ret.append(poundsPenceSplit[0]);
		ret.append('.');
		ret.append(poundsPenceSplit[1]);
		
		// Pads a one-digit fraction to two places, so 3.0 becomes "3.00"; longer fractions are
		// appended as they are.
		if (poundsPenceSplit[1].length() == 1) {
			ret.append('0');
		}
		
		return ret.toString();
	}
	

	/**
	 * approximatePriceSymbol is left out here and in equals, so two prices that differ only in
	 * that symbol are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.currencyIso == null) ? 0 : this.currencyIso.hashCode());
		result = prime
				* result
				+ ((this.currencySymbol == null) ? 0 : this.currencySymbol
						.hashCode());
		result = prime
				* result
				+ ((this.formattedValue == null) ? 0 : this.formattedValue
						.hashCode());
		result = prime
				* result
				+ ((this.fractionValue == null) ? 0 : this.fractionValue
						.hashCode());
		result = prime * result
				+ ((this.intValue == null) ? 0 : this.intValue.hashCode());
		result = prime * result
				+ ((this.priceType == null) ? 0 : this.priceType.hashCode());
		// floatToIntBits gives an int hash that matches the bitwise comparison in equals.
		result = prime * result + Float.floatToIntBits(this.value);
		return result;
	}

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
		CartPrice other = (CartPrice) obj;
		if (this.currencyIso == null) {
			if (other.currencyIso != null) {
				return false;
			}
		} else if (!this.currencyIso.equals(other.currencyIso)) {
			return false;
		}
		if (this.currencySymbol == null) {
			if (other.currencySymbol != null) {
				return false;
			}
		} else if (!this.currencySymbol.equals(other.currencySymbol)) {
			return false;
		}
		if (this.formattedValue == null) {
			if (other.formattedValue != null) {
				return false;
			}
		} else if (!this.formattedValue.equals(other.formattedValue)) {
			return false;
		}
		if (this.fractionValue == null) {
			if (other.fractionValue != null) {
				return false;
			}
		} else if (!this.fractionValue.equals(other.fractionValue)) {
			return false;
		}
		if (this.intValue == null) {
			if (other.intValue != null) {
				return false;
			}
		} else if (!this.intValue.equals(other.intValue)) {
			return false;
		}
		if (this.priceType == null) {
			if (other.priceType != null) {
				return false;
			}
		} else if (!this.priceType.equals(other.priceType)) {
			return false;
		}
		// Comparing bit patterns makes NaN equal to NaN but keeps 0.0f and -0.0f unequal, unlike
		// the == operator.
		if (Float.floatToIntBits(this.value) != Float
				.floatToIntBits(other.value)) {
			return false;
		}
		return true;
	}
}
