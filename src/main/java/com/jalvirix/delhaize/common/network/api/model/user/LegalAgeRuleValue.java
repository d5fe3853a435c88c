/*
 * Holds one legal-age flag, read from the JSON field "legalAge". It can be passed between Android
 * components as a Parcelable, saved with Java serialization, and used wherever a RuleValue is
 * expected. In a parcel the flag takes one byte: writeToParcel writes it, and the protected
 * constructor that CREATOR calls reads it back, so the two must stay in step.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LegalAgeRuleValue implements Parcelable, RuleValue, Serializable {

    @JsonProperty("legalAge")
    private boolean legalAge;

    public boolean isLegalAge() {
        return legalAge;
    }

    public void setLegalAge(boolean legalAge) {
        this.legalAge = legalAge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as a single byte, 1 for true and 0 for false, because the parcel
        // holds it through writeByte.
        dest.writeByte(this.legalAge ? (byte) 1 : (byte) 0);
    }

    public LegalAgeRuleValue() {
    }

    protected LegalAgeRuleValue(Parcel in) {
        // Any nonzero byte reads as true. This read must match writeToParcel, since the parcel
        // carries only this one value.
        this.legalAge = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LegalAgeRuleValue> CREATOR = new Parcelable.Creator<LegalAgeRuleValue>() {
        @Override
        public LegalAgeRuleValue createFromParcel(Parcel source) {
            return new LegalAgeRuleValue(source);
        }

        @Override
        public LegalAgeRuleValue[] newArray(int size) {
            return new LegalAgeRuleValue[size];
        }
    };
}
