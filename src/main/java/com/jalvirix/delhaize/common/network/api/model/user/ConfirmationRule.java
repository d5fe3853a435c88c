package com.jalvirix.delhaize.common.network.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 *
 * Generic model used to handle confirmation rules: age confirmation, marketing notifications confirmation
 *
 */
public class ConfirmationRule<T extends RuleValue & Parcelable> implements Parcelable, Serializable {

    @JsonProperty("ruleName")
    private String ruleName;// defines the rule type

    @JsonProperty("needToHarvest")
    private boolean needToHarvest; // defines if the rule need to be presented to the customer for confirmation

    @JsonProperty("value")
    private T value;//auxiliary value associated with the rule

    /**
     * Left empty so JSON binding can fill the annotated fields.
     */
    public ConfirmationRule() {
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public boolean isNeedToHarvest() {
        return needToHarvest;
    }

    public void setNeedToHarvest(boolean needToHarvest) {
        this.needToHarvest = needToHarvest;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, the flag as one byte, the value's class name, then the value. The Parcel
     * constructor reads in this order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ruleName);
        dest.writeByte(this.needToHarvest ? (byte) 1 : (byte) 0);
        dest.writeString(this.value != null ? this.value.getClass().getName() : null);//we need this in order to instantiate the right object when reading from parcel
        dest.writeParcelable(this.value, flags);
    }

    /**
     * Loads the value class by the written name and reads the value with that class's loader. If
     * the class is not found, the error is printed and value stays null.
     */
    protected ConfirmationRule(Parcel in) {
        this.ruleName = in.readString();
        // Any nonzero byte reads as true, and writeToParcel writes only 0 or 1.
        this.needToHarvest = in.readByte() != 0;
        String clazz = in.readString();
        try {
            this.value = in.readParcelable(clazz != null ? Class.forName(clazz).getClassLoader() : null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * A raw Creator: the value type comes from the class name stored in the Parcel, not from T.
     */
    public static final Creator<ConfirmationRule> CREATOR = new Creator<ConfirmationRule>() {
        @Override
        public ConfirmationRule createFromParcel(Parcel source) {
            return new ConfirmationRule(source);
        }

        @Override
        public ConfirmationRule[] newArray(int size) {
            return new ConfirmationRule[size];
        }
    };
}
