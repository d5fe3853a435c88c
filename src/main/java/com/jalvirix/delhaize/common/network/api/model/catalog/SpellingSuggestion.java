/*
 * Holds a spelling suggestion text and an optional Query object, bound from the JSON keys
 * "suggestion" and "query". The Parcel constructor and writeToParcel both handle the suggestion
 * first and the query second. equals and hashCode cover both fields, and null fields are treated
 * as equal only to null.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class represents the queryTerm suggestion.
 */
public class SpellingSuggestion implements Parcelable {

    @JsonProperty("suggestion")
    private String suggestion;
    @JsonProperty("query")
    private Query query;

    public SpellingSuggestion() {
        super();
    }

    /**
     * The query is left null here, so an instance built this way equals another only if that one's
     * query is also null and its suggestion matches.
     */
    public SpellingSuggestion(String suggestion) {
		super();
		this.suggestion = suggestion;
	}


	protected SpellingSuggestion(Parcel in) {
        suggestion = in.readString();
        // The Query class loader lets the nested Parcelable be recreated. A null query written by
        // writeParcelable reads back as null.
        query = in.readParcelable(Query.class.getClassLoader());
    }

    public static final Creator<SpellingSuggestion> CREATOR = new Creator<SpellingSuggestion>() {
        @Override
        public SpellingSuggestion createFromParcel(Parcel in) {
            return new SpellingSuggestion(in);
        }

        @Override
        public SpellingSuggestion[] newArray(int size) {
            return new SpellingSuggestion[size];
        }
    };

    /**
     * Gets the suggestion
     *
     * @return the suggestion.
     */
    public String getSuggestion() {
        return this.suggestion;
    }
    
    /**
     * Gets the query
     *
     * @return the query.
     */
    public Query getQuery() {
		return query;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(suggestion);
        dest.writeParcelable(query, flags);
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field adds 0. For example, a null query and a null suggestion give
		// 31*(31*1+0)+0=961.
		result = prime * result + ((query == null) ? 0 : query.hashCode());
		result = prime * result + ((suggestion != null) ? suggestion.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SpellingSuggestion other = (SpellingSuggestion) obj;
		// The query is checked first, and a mismatch there returns false before the suggestion is
		// compared.
		if (query == null) {
			if (other.query != null)
				return false;
		} else if (!query.equals(other.query))
			return false;
		if (suggestion == null) {
			if (other.suggestion != null)
				return false;
		} else if (!suggestion.equals(other.suggestion))
			return false;
		return true;
	}

}
