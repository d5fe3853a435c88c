/*
 * Holds one promotion applied to a cart, filled by Jackson from the JSON keys on its fields and
 * passed between Android components as a Parcelable. The promotion entry and its application count
 * are set only by deserialization or by reading a Parcel, and are then exposed read-only. Equality
 * and hashing both use these two fields.
 */
package com.jalvirix.delhaize.common.network.api.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Contains details of an applied promotion.
 */
public class AppliedPromotionSummary implements Parcelable{

	@JsonProperty("promotionResult")
	private PromotionEntry promotionResult;

	/**
	 * Number of times the promotion was applied; left at 0 when the key is absent from the JSON.
	 */
	@JsonProperty("timesApplied")
	private int timesApplied;

	public AppliedPromotionSummary() {
	}

	/**
	 * Reads the int first and then the nested PromotionEntry, the same order writeToParcel writes
	 * them; swapping either side would misread the Parcel.
	 */
	protected AppliedPromotionSummary(Parcel in) {
		timesApplied = in.readInt();
		promotionResult = in.readParcelable(PromotionEntry.class.getClassLoader());
	}

	public static final Creator<AppliedPromotionSummary> CREATOR = new Creator<AppliedPromotionSummary>() {
		@Override
		public AppliedPromotionSummary createFromParcel(Parcel in) {
			return new AppliedPromotionSummary(in);
		}

		@Override
		public AppliedPromotionSummary[] newArray(int size) {
			return new AppliedPromotionSummary[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(timesApplied);
		dest.writeParcelable(promotionResult, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return the timesApplied
	 */
	public int getTimesApplied() {
		return this.timesApplied;
	}

	/**
	 * @return the promotionResult
	 */
	public PromotionEntry getPromotionResult() {
		return this.promotionResult;
	}

	/**
	 * Combines the same two fields that equals compares, so equal summaries always give equal hash
	 * codes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((this.promotionResult == null) ? 0 : this.promotionResult
						.hashCode());
		result = prime * result + this.timesApplied;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AppliedPromotionSummary other = (AppliedPromotionSummary) obj;
		if (this.promotionResult == null) {
			if (other.promotionResult != null) {
				return false;
			}
		} else if (!this.promotionResult.equals(other.promotionResult)) {
			return false;
		}
		if (this.timesApplied != other.timesApplied) {
			return false;
		}
		return true;
	}

}
