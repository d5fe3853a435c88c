/*
 * Models one page of a product listing as Jackson maps it from JSON: products, pagination, the
 * current query, sort options, facets, free-text search, spelling suggestion and breadcrumbs.
 * Helpers read back the selected sort and join the product codes into a comma-separated string.
 * equals and hashCode give value equality over all nine fields.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class ProductList {

    @JsonProperty("categoryCode")
    private String categoryCode;

    @JsonProperty("products")
    private Product[] products;

    @JsonProperty("pagination")
    private Pagination pagination;

    @JsonProperty("currentQuery")
    private Query currentQuery;

    @JsonProperty("sorts")
    private Sort[] sorts;

    @JsonProperty("facets")
    private Facet[] facets;

    @JsonProperty("freeTextSearch")
    private String freeTextSearch;

    @JsonProperty("spellingSuggestion")
    private SpellingSuggestion spellingSuggestion;

    @JsonProperty("breadcrumbs")
    private Breadcrumb[] breadcrumbs;


    /**
     * No-argument constructor for Jackson, which then fills the annotated fields.
     */
    public ProductList() {

    }

    /**
     * currentQuery and breadcrumbs are not parameters, so they stay null.
     */
    public ProductList(String categoryCode, Product[] products, Pagination pagination, Sort[] sorts,
                       Facet[] facets, String freeTextSearch, SpellingSuggestion spellingSuggestion) {
        super();
        this.categoryCode = categoryCode;
        this.products = products;
        this.pagination = pagination;
        this.sorts = sorts;
        this.facets = facets;
        this.freeTextSearch = freeTextSearch;
        this.spellingSuggestion = spellingSuggestion;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /**
     * Returns the first sort flagged as selected, or null when sorts is null or none is selected.
     * Every entry must be non-null.
     */
    public Sort getSelectedSort() {

        if (sorts != null) {

            for (Sort sort : sorts) {
                if (sort.isSelected()) {
                    return sort;
                }

            }
        }

        return null;
    }

    /**
     * Runs the same scan as getSelectedSort but returns the sort's code. When nothing is selected
     * it returns "" instead of null, so callers can use the result without a null check.
     */
    public String getSelectedSortCode() {

        if (sorts != null) {

            final int length = sorts.length;
            for (int i = 0; i < length; i++) {

                if (sorts[i].isSelected()) {
                    return sorts[i].getCode();
                }

            }
        }

        return "";
    }

    /**
     * Adds a comma after each code, then deletes the last comma, which is always the trailing
     * separator. For example, codes A1 and B2 build "A1,B2,", and removing the comma at index 5
     * gives "A1,B2". Returns null when products is null and "" for an empty array. A null code is
     * appended as the text null.
     */
    public String productArrayToCommaList() {
        String ret = null;
        if (products != null) {
            StringBuilder builder = new StringBuilder();
            for (Product product : products) {
                builder.append(product.getCode()).append(',');
            }
            int lastComma = builder.lastIndexOf(",");
            if (lastComma > -1) {
                builder.deleteCharAt(lastComma);
            }
            ret = builder.toString();
        }
        return ret;
    }

    public void setProductList(Product[] products) {
        this.products = products;
    }

    public Facet[] getFacets() {
        return facets;
    }

    public String getFreeTextSearch() {
        return freeTextSearch;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public Product[] getProducts() {
        return products;
    }

    public Sort[] getSorts() {
        return sorts;
    }

    public Pagination getPagination() {
        return pagination;
    }


    public Query getCurrentQuery() {
        return currentQuery;
    }

    public SpellingSuggestion getSpellingSuggestion() {
        return spellingSuggestion;
    }

    public Breadcrumb[] getBreadcrumbs() {
        return breadcrumbs;
    }

    /**
     * Covers the same nine fields that equals checks, so equal lists hash alike, and arrays hash
     * by content.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(breadcrumbs);
        result = prime * result + ((categoryCode == null) ? 0 : categoryCode.hashCode());
        result = prime * result + ((currentQuery == null) ? 0 : currentQuery.hashCode());
        result = prime * result + Arrays.hashCode(facets);
        result = prime * result + ((freeTextSearch == null) ? 0 : freeTextSearch.hashCode());
        result = prime * result + ((pagination == null) ? 0 : pagination.hashCode());
        result = prime * result + Arrays.hashCode(products);
        result = prime * result + Arrays.hashCode(sorts);
        result = prime * result + ((spellingSuggestion != null)? spellingSuggestion.hashCode() : 0);
        return result;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
     * ProductList. Arrays compare element by element.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProductList other = (ProductList) obj;
        if (!Arrays.equals(breadcrumbs, other.breadcrumbs))
            return false;
        if (categoryCode == null) {
            if (other.categoryCode != null)
                return false;
        } else if (!categoryCode.equals(other.categoryCode))
            return false;
        if (currentQuery == null) {
            if (other.currentQuery != null)
                return false;
        } else if (!currentQuery.equals(other.currentQuery))
            return false;
        if (!Arrays.equals(facets, other.facets))
            return false;
        if (freeTextSearch == null) {
            if (other.freeTextSearch != null)
                return false;
        } else if (!freeTextSearch.equals(other.freeTextSearch))
            return false;
        if (pagination == null) {
            if (other.pagination != null)
                return false;
        } else if (!pagination.equals(other.pagination))
            return false;
        if (!Arrays.equals(products, other.products))
            return false;
        if (!Arrays.equals(sorts, other.sorts))
            return false;
        if (spellingSuggestion == null) {
            if (other.spellingSuggestion != null)
                return false;
        } else if (!spellingSuggestion.equals(other.spellingSuggestion))
            return false;
        return true;
    }


}
