/*
 * Binds one filter value from JSON and gives it value equality over its name, selection flag and
 * query, so a Facet holding an array of these can be compared and hashed as a whole.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * One selectable value of a facet: its name, whether it is selected and the query that applies
 * it.
 */
public class FacetValue {

    @JsonProperty("name")
    private String name;

    @JsonProperty("selected")
    private boolean selected;

    @JsonProperty("query")
    private Query query;

    public FacetValue() {
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public Query getQuery() {
        return query;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, selected, query);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FacetValue other = (FacetValue) obj;
        // The query is compared through Query.equals, which looks only at its query text; two
        // values that differ only in their selected flag are not equal.
        return Objects.equals(name, other.name)
                && selected == other.selected
                && Objects.equals(query, other.query);
    }
}
