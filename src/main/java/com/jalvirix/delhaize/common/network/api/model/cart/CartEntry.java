/*
 * Models one line of a cart: product, quantity, base and total prices, delivery counts and flags,
 * bound by Jackson from JSON and carried across Android components as a Parcelable. Static
 * comparators let lists of entries be sorted by product attributes, each passing both products to
 * ComparatorHelper. Alongside the server data, a local checked flag is kept out of JSON but
 * written to the Parcel and counted by equals and hashCode. Quantity, available quantity and the
 * checked flag are the only mutable fields, and changing any of them changes the entry's hash
 * code.
 */
package com.jalvirix.delhaize.common.network.api.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvirix.delhaize.common.network.api.model.ComparatorHelper;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;

import java.util.Comparator;

/**
 * Entry details if products are added to the cart
 */
public class CartEntry implements Parcelable{

    // --------------------------------------------------------------------------------------------
    // Sorting comparators
    // --------------------------------------------------------------------------------------------

    public static final Comparator<CartEntry> PRICE_PIECE_COMPARATOR = new Comparator<CartEntry>() {
        // Each comparator compares only the products returned by getProduct, so two entries with
        // equal products compare as 0 whatever their quantities or prices.
        @Override
        public int compare(CartEntry entryA, CartEntry entryB) {
            return ComparatorHelper.compareProductPricePieces(entryA.getProduct(), entryB.getProduct());
        }
    };

    public static final Comparator<CartEntry> UNIT_PRICE_COMPARATOR = new Comparator<CartEntry>() {
        @Override
        public int compare(CartEntry entryA, CartEntry entryB) {
            return ComparatorHelper.compareProductUnitPrices(entryA.getProduct(), entryB.getProduct());
        }
    };

    public static final Comparator<CartEntry> BRAND_NAME_COMPARATOR = new Comparator<CartEntry>() {
        @Override
        public int compare(CartEntry entryA, CartEntry entryB) {
            return ComparatorHelper.compareProductBrandNames(entryA.getProduct(), entryB.getProduct());
        }
    };

    public static final Comparator<CartEntry> PRODUCT_NAME_COMPARATOR = new Comparator<CartEntry>() {
        @Override
        public int compare(CartEntry entryA, CartEntry entryB) {
            return ComparatorHelper.compareProductNames(entryA.getProduct(), entryB.getProduct());
        }
    };

    public static final Comparator<CartEntry> DEPARTMENT_COMPARATOR = new Comparator<CartEntry>() {
        @Override
        public int compare(CartEntry entryA, CartEntry entryB) {
            return ComparatorHelper.compareProductDepartments(entryA.getProduct(), entryB.getProduct());
        }
    };

    public static final Comparator<CartEntry> PROMOTION_COMPARATOR = new Comparator<CartEntry>() {
        @Override
        public int compare(CartEntry entryA, CartEntry entryB) {
            return ComparatorHelper.compareProductPromotions(entryA.getProduct(), entryB.getProduct());
        }
    };

    // --------------------------------------------------------------------------------------------

    @JsonProperty("entryNumber") private int entryNumber;

    /**
     * Requested quantity for this line; setQuantity can change it locally after the entry has been
     * read.
     */
    @JsonProperty("quantity") private int quantity;

    @JsonProperty("basePrice")
    private CartPrice basePrice;

    @JsonProperty("totalPrice") private CartPrice totalPrice;

    @JsonProperty("deliveredQty") private int deliveredQty;

    @JsonProperty("updateable") private boolean updateable;

    @JsonProperty("zeroPicked") private boolean zeroPicked;

    @JsonProperty("product") private ProductDetails product;

    /**
     * Filled from JSON or by the nine-argument constructor; the eight-argument constructor leaves
     * it at 0.
     */
    @JsonProperty("availableQuantity") private int availableQuantity;

    @JsonIgnore
    private boolean isChecked = false;

    public CartEntry() {
    }

    /**
     * Leaves availableQuantity at 0 and isChecked false; use the nine-argument constructor when
     * the available quantity is known.
     */
    public CartEntry(int entryNumber, int quantity, CartPrice basePrice, CartPrice totalPrice,
                     int deliveredQty, boolean updateable, boolean zeroPicked, ProductDetails product) {
        this.entryNumber = entryNumber;
        this.quantity = quantity;
        this.basePrice = basePrice;
        this.totalPrice = totalPrice;
        this.deliveredQty = deliveredQty;
        this.updateable = updateable;
        this.zeroPicked = zeroPicked;
        this.product = product;
    }

    public CartEntry(int entryNumber, int quantity, CartPrice basePrice, CartPrice totalPrice,
                     int deliveredQty, boolean updateable, boolean zeroPicked, ProductDetails product,
                     int availableQuantity) {
        this.entryNumber = entryNumber;
        this.quantity = quantity;
        this.basePrice = basePrice;
        this.totalPrice = totalPrice;
        this.deliveredQty = deliveredQty;
        this.updateable = updateable;
        this.zeroPicked = zeroPicked;
        this.product = product;
        this.availableQuantity = availableQuantity;
    }

    /**
     * Field order must match writeToParcel exactly: ints, the two CartPrice objects, delivered
     * quantity, two flag bytes, the product, available quantity, then the checked byte. The nested
     * Parcelables are read with their own class loaders so their CREATORs can be found.
     */
    protected CartEntry(Parcel in) {
        entryNumber = in.readInt();
        quantity = in.readInt();
        basePrice = in.readParcelable(CartPrice.class.getClassLoader());
        totalPrice = in.readParcelable(CartPrice.class.getClassLoader());
        deliveredQty = in.readInt();
        updateable = in.readByte() != 0;
        zeroPicked = in.readByte() != 0;
        product = in.readParcelable(ProductDetails.class.getClassLoader());
        availableQuantity = in.readInt();
        isChecked = in.readByte() != 0;    //isChecked == true if byte != 0
    }

    public static final Creator<CartEntry> CREATOR = new Creator<CartEntry>() {
        @Override
        public CartEntry createFromParcel(Parcel in) {
            return new CartEntry(in);
        }

        @Override
        public CartEntry[] newArray(int size) {
            return new CartEntry[size];
        }
    };

    /**
     * Booleans go out as single bytes because they are read back with readByte() != 0; any new
     * field must be added at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(entryNumber);
        dest.writeInt(quantity);
        dest.writeParcelable(basePrice, flags);
        dest.writeParcelable(totalPrice, flags);
        dest.writeInt(deliveredQty);
        dest.writeByte((byte) (updateable ? 1 : 0));     //if updateable == true, byte == 1
        dest.writeByte((byte) (zeroPicked ? 1 : 0));     //if zeroPicked == true, byte == 1
        dest.writeParcelable(product, flags);
        dest.writeInt(availableQuantity);
        dest.writeByte((byte) (isChecked ? 1 : 0));     //if isChecked == true, byte == 1
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getEntryNumber() {
        return entryNumber;
    }

    public int getQuantity() {
        return quantity;
    }

    public CartPrice getBasePrice() {
        return basePrice;
    }

    public CartPrice getTotalPrice() {
        return totalPrice;
    }

    public int getDeliveredQty() {
        return deliveredQty;
    }

    public boolean getUpdateable() {
        return updateable;
    }

    public boolean getZeroPicked() {
        return zeroPicked;
    }

    public ProductDetails getProduct() {
        return product;
    }

    /**
     * Quantity is part of equals and hashCode, so changing it while the entry sits in a HashSet or
     * is used as a HashMap key leaves it stored under its old hash.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

	/**
	 * @return the availableQuantity
	 */
	public int getAvailableQuantity() {
		return this.availableQuantity;
	}

	/**
	 * @param availableQuantity the availableQuantity to set
	 */
	public void setAvailableQuantity(int availableQuantity) {
		this.availableQuantity = availableQuantity;
	}

    /**
     * Mixes every field, including the local isChecked flag, so two entries that differ only in
     * their checked state hash differently.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((this.basePrice == null) ? 0 : this.basePrice.hashCode());
        result = prime * result + this.availableQuantity;
        result = prime * result + this.deliveredQty;
        result = prime * result + this.entryNumber;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = prime * result + (this.isChecked ? 1231 : 1237);
        result = prime * result + ((this.product == null) ? 0 : this.product.hashCode());
        result = prime * result + this.quantity;
        result = prime * result + ((this.totalPrice == null) ? 0 : this.totalPrice.hashCode());
        result = prime * result + (this.updateable ? 1231 : 1237);
        result = prime * result + (this.zeroPicked ? 1231 : 1237);
        return result;
    }

    @JsonIgnore
    public boolean isChecked() {
        return isChecked;
    }

    @JsonIgnore
    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

	/**
	 * Compares all nine fields that hashCode uses, isChecked included, so a checked and an
	 * unchecked copy of the same server entry are not equal.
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
		CartEntry other = (CartEntry) obj;
		if (this.basePrice == null) {
			if (other.basePrice != null) {
				return false;
			}
		} else if (!this.basePrice.equals(other.basePrice)) {
			return false;
		}
		if (this.deliveredQty != other.deliveredQty) {
			return false;
		}
		if (this.availableQuantity != other.availableQuantity) {
			return false;
		}
		if (this.entryNumber != other.entryNumber) {
			return false;
		}
		if (this.product == null) {
			if (other.product != null) {
				return false;
			}
		} else if (!this.product.equals(other.product)) {
			return false;
		}
		if (this.quantity != other.quantity) {
			return false;
		}
		if (this.totalPrice == null) {
			if (other.totalPrice != null) {
				return false;
			}
		} else if (!this.totalPrice.equals(other.totalPrice)) {
			return false;
		}
		if (this.updateable != other.updateable) {
			return false;
		}
		if (this.isChecked != other.isChecked) {
			return false;
		}
        if (this.zeroPicked != other.zeroPicked) {
            return false;
        }
		return true;
	}



}
