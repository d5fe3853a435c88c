package com.jalvirix.delhaize.common.network.api.model.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A sort option of a product listing: its code, display name and whether it is selected.
 */
public class Sort {

    @JsonProperty("code")
    private String code;

    @JsonProperty("name")
    private String name;

    @JsonProperty("selected")
    private boolean selected;

    public Sort() {
    }

    public Sort(String code, String name, boolean selected) {
        this.code = code;
        this.name = name;
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, name, selected);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Sort other = (Sort) obj;
        return Objects.equals(code, other.code)
                && Objects.equals(name, other.name)
                && selected == other.selected;
    }

    /**
     * The sort code, so an empty code gives an empty text.
     */
    @Override
    public String toString() {
        return code;
    }
}
