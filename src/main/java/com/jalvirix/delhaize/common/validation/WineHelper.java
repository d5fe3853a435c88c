/*
 * Decides whether a product is wine by scanning its category codes. It returns true at the first
 * non-null code containing either marker, and false when the categories are null, empty or have no
 * match.
 */
package com.jalvirix.delhaize.common.validation;

import com.jalvirix.delhaize.common.network.api.model.catalog.ProductCategory;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;

public class WineHelper {
    public static boolean isWine(ProductDetails product) {
        boolean isWine = false;
        ProductCategory[] productCategory = product.getCategories();
        if (productCategory != null && productCategory.length > 0) {
            for (ProductCategory category : productCategory) {
                String code = category.getCode();
                // contains is case-sensitive and matches the marker anywhere within the code.
                if (code != null && (code.contains("v2WIN") || code.contains("DRIWIN"))) {
                    isWine = true;
                    break;
                }
            }
        }
        return isWine;
    }
}
