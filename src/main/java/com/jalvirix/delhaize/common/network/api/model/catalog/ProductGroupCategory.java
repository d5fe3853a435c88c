/*
 * Describes one node of a product category tree, which Jackson fills from the annotated JSON keys:
 * code, name, product count, thumbnails, links, localized names and nested subcategories. Nodes
 * built by hand start with an empty subcategory array. addProductGroupCategory then fills child
 * slots up to the node's count, and getCategoryLocalizedName picks a name for the app's current
 * language.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

public class ProductGroupCategory {

    @JsonProperty("categoryCode")
    private String code;

    private String parentCode;

    @JsonProperty("categoryName")
    private String name;

    @JsonProperty("categoryThumbs")
    private CategoryThumbs[] categoryThumbs;

    @JsonProperty("productsCount")
    private int count;

    @JsonProperty("subcategories")
    private ProductGroupCategory[] subCategories;

    @JsonProperty("links")
    private Link[] links;

    @JsonProperty("categoryLocalizedNames")
    private CategoryLocalizedName[] localizedNames;

    private int id;

    @JsonProperty("categoryLocalizedName")
    private String categoryLocalizedName2;


    public ProductGroupCategory() {
    }

    /**
     * Starts subCategories as an empty array rather than null, which addProductGroupCategory
     * needs. In this class, id and parentCode are set only here.
     */
    public ProductGroupCategory(int id, String code, String parentCode, String name, CategoryLocalizedName[] localizedNames, int count, CategoryThumbs[] categoryThumbsImages) {
        this.id = id;
        this.code = code;
        this.parentCode = parentCode;
        this.name = name;
        this.count = count;
        this.localizedNames = localizedNames;
        this.categoryThumbs = categoryThumbsImages;
        this.subCategories = new ProductGroupCategory[]{};
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Maps the default locale string to the default language code, then returns the first
     * localized name whose language code matches. Returns "" when nothing matches or the array is
     * empty. localizedNames must be non-null.
     */
    public String getCategoryLocalizedName(Context context) {
        String language = BaseDelhaizeApplication.getInstance().getLanguageUsed();
        for (CategoryLocalizedName localizedName : localizedNames){
            if (language.equals(context.getString(R.string.default_locale))) {
                language = context.getString(R.string.default_language_code);
            }
            if (language.equals(localizedName.getLanguageCode())) {
                return localizedName.getLocalisedName();
            }
        }

        return "";
    }

    @JsonIgnore
    public String getCategoryCode() {
        return code;
    }

    public String getParentCategoryCode() {
        return parentCode;
    }

    public int getCount() {
        return count;
    }

    public ProductGroupCategory[] getSubCategories() {
        return subCategories;
    }

    public Link[] getLinks() {
        return links;
    }

    public String getCode() {
        return code;
    }

    public CategoryThumbs[] getCategoryThumbs() {
        return categoryThumbs;
    }

    public CategoryLocalizedName[] getLocalizedNames() {
        return localizedNames;
    }

    /**
     * Puts the category into the first null slot among the first count positions, growing the
     * array by one when the index passes its end. Starting empty with count 3, the first three
     * calls fill slots 0, 1 and 2, and a fourth call changes nothing. With count 0 nothing is ever
     * added.
     */
    public void addProductGroupCategory(ProductGroupCategory category) {
        int length = this.count;
        for (int i = 0; i < length; i++) {
            if (i >= subCategories.length) {
                ProductGroupCategory[] temp = new ProductGroupCategory[subCategories.length + 1];
                System.arraycopy(subCategories, 0, temp, 0, subCategories.length);
                subCategories = temp;
            }

            if (subCategories[i] == null) {
                subCategories[i] = category;
                break;
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
