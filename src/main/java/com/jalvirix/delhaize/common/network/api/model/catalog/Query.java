/*
 * Wraps the query text the catalog returns: Jackson binds it from JSON, it travels through a
 * Parcel as a single string, and queries are compared by that text.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A search query as the catalog sends it back, for the current listing, a spelling suggestion
 * or a facet value.
 */
public class Query implements Parcelable {

    @JsonProperty("query")
    private String query;

    public Query() {
    }

    /**
     * One readString matches the single writeString in writeToParcel; a null query comes back from
     * the Parcel as null.
     */
    protected Query(Parcel in) {
        query = in.readString();
    }

    public static final Creator<Query> CREATOR = new Creator<Query>() {
        @Override
        public Query createFromParcel(Parcel in) {
            return new Query(in);
        }

        @Override
        public Query[] newArray(int size) {
            return new Query[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public int hashCode() {
        // Objects.hash of one value gives 31 plus its hash, or 31 for null, which stays consistent
        // with equals.
        return Objects.hash(query);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Query other = (Query) obj;
        // Equality is by exact text only, so queries that differ in case or spacing are different,
        // and two null queries are equal.
        return Objects.equals(query, other.query);
    }
}
