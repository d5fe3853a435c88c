/*
 * Mutable carrier of category navigation details, filled through setters after the no-argument
 * constructor. Every field starts as null or false, so receivers get null for any name, code or
 * path that was never set.
 */
package com.jalvirix.delhaize.common.navtree.otto.events;

/**
 * Event created when user has selected a Category
 *
 */

public class ProductCategorySelectedEvent {

    /**
     * The name, sub category, top category and code are stored as given; no method here relates
     * them to one another.
     */
    private String categoryName;
    private String subCategory;
    private String topCategory;
    /**
     * Both boolean flags default to false and are set independently; nothing here stops both from
     * being true.
     */
    private boolean isSearchActivity;
    private String categoryCode;
    private boolean fromBarCodeScanner;
    /**
     * This field is read and written through getProductPath and setProductPath, whose names differ
     * from the field name.
     */
    private String path;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getTopCategory() {
        return topCategory;
    }

    public void setTopCategory(String topCategory) {
        this.topCategory = topCategory;
    }

    public boolean isSearchActivity() {
        return isSearchActivity;
    }

    public void setSearchActivity(boolean isSearchActivity) {
        this.isSearchActivity = isSearchActivity;
    }

    /**
     * @return the categoryCode
     */
    public String getCategoryCode() {
        return categoryCode;
    }

    /**
     * @param categoryCode
     *            the categoryCode to set
     */
    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    /**
     * @return the fromBarCodeScanner
     */
    public boolean isFromBarCodeScanner() {
        return fromBarCodeScanner;
    }

    /**
     * @param fromBarCodeScanner
     *            the fromBarCodeScanner to set
     */
    public void setFromBarCodeScanner(boolean fromBarCodeScanner) {
        this.fromBarCodeScanner = fromBarCodeScanner;
    }

    public String getProductPath() {
        return path;
    }

    public void setProductPath(String path) {
        this.path = path;
    }
}
