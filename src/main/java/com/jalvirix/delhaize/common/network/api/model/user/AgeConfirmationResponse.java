/*
 * Holds two confirmation rules, one carrying a legal-age value and one carrying a
 * phone-notification value. AgeConfirmationRulesDeserializer builds it from JSON, and it travels
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must use
 * the same order, legalAge then mobileNotification, because a Parcel is read back in sequence.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.jalvirix.delhaize.common.network.json.AgeConfirmationRulesDeserializer;

import java.io.Serializable;

@JsonDeserialize(using = AgeConfirmationRulesDeserializer.class)
public class AgeConfirmationResponse implements Parcelable, Serializable {

    private ConfirmationRule<LegalAgeRuleValue> legalAge;
    private ConfirmationRule<PhoneNotificationRuleValue> mobileNotification;

    public AgeConfirmationResponse(ConfirmationRule<LegalAgeRuleValue> legalAge,
                                   ConfirmationRule<PhoneNotificationRuleValue> mobileNotification) {
        this.legalAge = legalAge;
        this.mobileNotification = mobileNotification;
    }

    public ConfirmationRule<LegalAgeRuleValue> getLegalAge() {
        return legalAge;
    }

    public void setLegalAge(ConfirmationRule<LegalAgeRuleValue> legalAge) {
        this.legalAge = legalAge;
    }

    public ConfirmationRule<PhoneNotificationRuleValue> getMobileNotification() {
        return mobileNotification;
    }

    public void setMobileNotification(ConfirmationRule<PhoneNotificationRuleValue> mobileNotification) {
        this.mobileNotification = mobileNotification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor; swapping either side
        // puts each rule into the other field.
        dest.writeParcelable(this.legalAge, flags);
        dest.writeParcelable(this.mobileNotification, flags);
    }

    protected AgeConfirmationResponse(Parcel in) {
        // Uses ConfirmationRule's class loader to locate the rule class while reading it back.
        this.legalAge = in.readParcelable(ConfirmationRule.class.getClassLoader());
        this.mobileNotification = in.readParcelable(ConfirmationRule.class.getClassLoader());
    }

    /**
     * Parcelable requires CREATOR to rebuild instances; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<AgeConfirmationResponse> CREATOR = new Creator<AgeConfirmationResponse>() {
        @Override
        public AgeConfirmationResponse createFromParcel(Parcel source) {
            return new AgeConfirmationResponse(source);
        }

        @Override
        public AgeConfirmationResponse[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new AgeConfirmationResponse[size];
        }
    };
}
