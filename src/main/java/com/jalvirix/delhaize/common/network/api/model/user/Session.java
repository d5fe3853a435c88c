/*
 * Holds the login session returned by the server: a session key, its expiry time as text, the user
 * name, and whether the password meets the policy. It is bound from JSON through the annotated
 * fields and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor share one field order, and CREATOR rebuilds instances from it.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Session implements Parcelable {

    @JsonProperty("sessionKey")
    private String sessionKey;

    /**
     * Kept as the raw string from the response; nothing in this class parses it into a date.
     */
    @JsonProperty("sessionExpiryTime")
    private String sessionExpiryTime;

    @JsonProperty("username")
    private String username;

    /**
     * Stays false when the JSON has no such key, because a missing property leaves the primitive
     * at its default.
     */
    @JsonProperty("passwordPolicyMet")
    private boolean passwordPolicyMet;

    public String getSessionKey() {
        return sessionKey;
    }

    public String getSessionExpiryTime() {
        return sessionExpiryTime;
    }

    public String getUsername() {
        return username;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setSessionExpiryTime(String sessionExpiryTime) {
        this.sessionExpiryTime = sessionExpiryTime;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isPasswordPolicyMet() {
        return passwordPolicyMet;
    }

    public void setPasswordPolicyMet(boolean passwordPolicyMet) {
        this.passwordPolicyMet = passwordPolicyMet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionKey);
        dest.writeString(this.sessionExpiryTime);
        dest.writeString(this.username);
        dest.writeByte(this.passwordPolicyMet ? (byte) 1 : (byte) 0);
    }

    /**
     * Needed alongside the Parcel constructor so an empty Session can still be created for JSON
     * binding or filled through setters.
     */
    public Session() {
    }

    protected Session(Parcel in) {
        this.sessionKey = in.readString();
        this.sessionExpiryTime = in.readString();
        this.username = in.readString();
        this.passwordPolicyMet = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
