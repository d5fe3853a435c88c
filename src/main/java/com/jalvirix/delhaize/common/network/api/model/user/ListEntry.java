/*
 * Models one line of a shopping list: a desired quantity of a product, read from the JSON keys
 * "desired" and "product". It also holds client-side state (checked flag, sync flag, sync time and
 * product code) that is kept out of JSON by @JsonIgnore on the fields or their accessors. The
 * static comparators compare only each entry's product by passing it to ComparatorHelper, so they
 * depend on how that helper treats a null product. equals and hashCode cover quantity, both flags,
 * product, product code and sync time. Changing any of these on an entry held in a hash-based
 * collection therefore changes its bucket.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvirix.delhaize.common.network.api.model.ComparatorHelper;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;

import java.util.Comparator;

public class ListEntry {

    @JsonProperty("desired")
    private int desired;

    @JsonProperty("product")
    private Product product;

    @JsonIgnore
    private boolean isChecked = false;

    @JsonIgnore
    private boolean isSynced;
    @JsonIgnore
    private long syncTime;

    private String productCode;

    /**
     * Afterwards quantity and sync time are 0, product is null and the entry is unsynced.
     * isChecked keeps its false initializer and productCode stays null.
     */
    public ListEntry() {
        initialiseWithDefaults();
    }

    /**
     * The sync flag and sync time keep the Java defaults false and 0, so an entry built this way
     * counts as unsynced.
     */
    public ListEntry(int quantity, Product product) {
        this.desired = quantity;
        this.product = product;
    }

    public ListEntry(int quantity, Product product, boolean isSynced, long syncTime) {
        this.desired = quantity;
        this.product = product;
        this.isSynced = isSynced;
        this.syncTime = syncTime;
    }

    /**
     * These values equal the Java defaults for fresh fields, so the result matches a bare
     * construction. Any new field added here must also be handled by the other constructors.
     */
    private void initialiseWithDefaults() {
        desired = 0;
        product = null;
        isSynced = false;
        syncTime = 0;
    }

    public int getQuantity() {
        return desired;
    }


    public Product getProduct() {
        return product;
    }

    /**
     * Each comparator looks only at the products, so two entries with equal products compare as 0
     * whatever their quantities. A stable sort such as List.sort then keeps their existing order.
     */
    public final static Comparator<ListEntry> PRICE_PIECE_COMPARATOR = new Comparator<ListEntry>() {
        @Override
        public int compare(ListEntry lhs, ListEntry rhs) {
            return ComparatorHelper.compareProductPricePieces(lhs.getProduct(), rhs.getProduct());
        }
    };

    public final static Comparator<ListEntry> UNIT_PRICE_COMPARATOR = new Comparator<ListEntry>() {
        @Override
        public int compare(ListEntry lhs, ListEntry rhs) {
            return ComparatorHelper.compareProductUnitPrices(lhs.getProduct(), rhs.getProduct());
        }
    };

    public final static Comparator<ListEntry> BRAND_NAME_COMPARATOR = new Comparator<ListEntry>() {
        @Override
        public int compare(ListEntry lhs, ListEntry rhs) {
            return ComparatorHelper.compareProductBrandNames(lhs.getProduct(), rhs.getProduct());
        }
    };

    public final static Comparator<ListEntry> PRODUCT_NAME_COMPARATOR = new Comparator<ListEntry>() {
        @Override
        public int compare(ListEntry lhs, ListEntry rhs) {
            return ComparatorHelper.compareProductNames(lhs.getProduct(), rhs.getProduct());
        }
    };

    public final static Comparator<ListEntry> DEPARTMENT_COMPARATOR = new Comparator<ListEntry>() {
        @Override
        public int compare(ListEntry lhs, ListEntry rhs) {
            return ComparatorHelper.compareProductDepartments(lhs.getProduct(), rhs.getProduct());
        }
    };

    public final static Comparator<ListEntry> PROMOTION_COMPARATOR = new Comparator<ListEntry>() {
        @Override
        public int compare(ListEntry lhs, ListEntry rhs) {
            return ComparatorHelper.compareProductPromotions(lhs.getProduct(), rhs.getProduct());
        }
    };

    @JsonIgnore
    public boolean isChecked() {
        return isChecked;
    }

    @JsonIgnore
    public boolean isSynced() {
        return isSynced;
    }

    @JsonIgnore
    public long getSyncTime() {
        return syncTime;
    }

    public void setQuantity(int quantity) {
        this.desired = quantity;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    @JsonIgnore
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @JsonIgnore
    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    @JsonIgnore
    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    @JsonIgnore
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    @JsonIgnore
    public String getProductCode() {
        return productCode;
    }

    /**
     * Returns true only when a product is present and its isProxy() returns false. A null product
     * counts as not downloaded.
     */
    public boolean isDownloaded() {
        return product != null && !product.isProxy();
    }

    @Override
    public int hashCode() {
        // The hash uses 31 as the multiplier and 1231 or 1237 for booleans. For example, quantity
        // 2 gives 31*1+2 = 33, and then an unchecked entry gives 31*33+1237 = 2260.
        final int prime = 31;
        int result = 1;
        result = prime * result + desired;
        result = prime * result + (isChecked ? 1231 : 1237);
        result = prime * result + (isSynced ? 1231 : 1237);
        result = prime * result + ((product == null) ? 0 : product.hashCode());
        result = prime * result + ((productCode == null) ? 0 : productCode.hashCode());
        // The high 32 bits of syncTime are folded into the low bits by XOR before the cast, so two
        // times that differ only in their upper bits still hash differently.
        result = prime * result + (int) (syncTime ^ (syncTime >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The test uses getClass rather than instanceof, so an instance of a subclass never equals
        // a plain ListEntry and equals stays symmetric.
        if (getClass() != obj.getClass())
            return false;
        ListEntry other = (ListEntry) obj;
        if (desired != other.desired)
            return false;
        if (isChecked != other.isChecked)
            return false;
        if (isSynced != other.isSynced)
            return false;
        // Two null products count as equal. A null on one side only makes the entries unequal.
        // productCode below follows the same rule.
        if (product == null) {
            if (other.product != null)
                return false;
        } else if (!product.equals(other.product))
            return false;
        if (productCode == null) {
            if (other.productCode != null)
                return false;
        } else if (!productCode.equals(other.productCode))
            return false;
        if (syncTime != other.syncTime)
            return false;
        return true;
    }
}
