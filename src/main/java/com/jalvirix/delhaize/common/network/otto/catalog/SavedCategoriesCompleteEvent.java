package com.jalvirix.delhaize.common.network.otto.catalog;

import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;

/**
 *
 * otto event to bus the completion of the saving of categories
 *
 */
public class SavedCategoriesCompleteEvent {

    private ProductGroupCategory[] categories;

    /**
     * Unlike GetCategoriesCompleteEvent, no response is carried; the array is kept by reference.
     */
    public SavedCategoriesCompleteEvent(ProductGroupCategory[] categories) {
        this.categories = categories;
    }

    public ProductGroupCategory[] getCategories() {
        return categories;
    }
}
