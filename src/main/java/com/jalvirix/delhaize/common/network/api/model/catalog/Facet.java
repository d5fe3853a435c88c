/*
 * Binds a listing filter group from JSON and compares groups by value, so two facets match only
 * when their names match and every value matches at the same position.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Objects;

/**
 * A filter group of a product listing, with its values.
 */
public class Facet {

    @JsonProperty("name")
    private String name;

    @JsonProperty("values")
    private FacetValue[] values;

    public Facet() {
    }

    public String getName() {
        return name;
    }

    public FacetValue[] getValues() {
        return values;
    }

    @Override
    public int hashCode() {
        // Objects.hash of the single name gives 31 plus the name's hash, or 31 for a null name;
        // the values array is then folded in element by element, so order counts.
        int result = Objects.hash(name);
        result = 31 * result + Arrays.hashCode(values);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Facet other = (Facet) obj;
        return Objects.equals(name, other.name)
                && Arrays.equals(values, other.values);
    }
}
