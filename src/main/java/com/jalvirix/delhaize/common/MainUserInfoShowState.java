/*
 * Holds the error state for each field of the user info form as ints, plus a free-text password
 * error message, and makes it Parcelable so it can be written to and rebuilt from a Parcel. A new
 * instance starts with every int at 0 and the message null. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, because a Parcel carries values by
 * position and not by name.
 */
package com.jalvirix.delhaize.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * In this class we keep all info about error messages of the user info form.
 */
public class MainUserInfoShowState implements Parcelable {

	private int titleError;
	
	private int firstNameError;
	
	private int lastNameError;
	
	private int emailError;
	
	private int passwordError;

	/**
	 * The only non-int field. writeString accepts null, so an unset message is written as null and
	 * read back as null.
	 */
	private String passwordErrorMessage;
	
	private int accountTypeError;

	private int phoneError;
	
	private int discountCardError;
	
	private int termsError;

	public MainUserInfoShowState() {
		
	}

	/**
	 * Reads in exactly the sequence writeToParcel writes, with the string between passwordError
	 * and accountTypeError. Adding or reordering a field requires the same change in both methods,
	 * otherwise values shift into the wrong fields.
	 */
	protected MainUserInfoShowState(Parcel in) {
		titleError = in.readInt();
		firstNameError = in.readInt();
		lastNameError = in.readInt();
		emailError = in.readInt();
		passwordError = in.readInt();
		passwordErrorMessage = in.readString();
		accountTypeError = in.readInt();
		phoneError = in.readInt();
		discountCardError = in.readInt();
		termsError = in.readInt();
	}

	public int getTitleError() {
		return titleError;
	}

	public void setTitleError(int titleError) {
		this.titleError = titleError;
	}

	public int getFirstNameError() {
		return firstNameError;
	}

	public void setFirstNameError(int firstNameError) {
		this.firstNameError = firstNameError;
	}

	public int getLastNameError() {
		return lastNameError;
	}

	public void setLastNameError(int lastNameError) {
		this.lastNameError = lastNameError;
	}

	public int getEmailError() {
		return emailError;
	}

	public void setEmailError(int emailError) {
		this.emailError = emailError;
	}

	public int getPasswordError() {
		return passwordError;
	}

	public void setPasswordError(int passwordError) {
		this.passwordError = passwordError;
	}

	public String getPasswordErrorMessage() {
		return passwordErrorMessage;
	}

	public void setPasswordErrorMessage(String passwordErrorMessage) {
		this.passwordErrorMessage = passwordErrorMessage;
	}

	public int getAccountTypeError() {
		return accountTypeError;
	}

	public void setAccountTypeError(int accountTypeError) {
		this.accountTypeError = accountTypeError;
	}

	public int getPhoneError() {
		return phoneError;
	}

	public void setPhoneError(int phoneError) {
		this.phoneError = phoneError;
	}

	public int getDiscountCardError() {
		return discountCardError;
	}

	public void setDiscountCardError(int discountCardError) {
		this.discountCardError = discountCardError;
	}

	public int getTermsError() {
		return termsError;
	}

	public void setTermsError(int termsError) {
		this.termsError = termsError;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(titleError);
		dest.writeInt(firstNameError);
		dest.writeInt(lastNameError);
		dest.writeInt(emailError);
		dest.writeInt(passwordError);
		dest.writeString(passwordErrorMessage);
		dest.writeInt(accountTypeError);
		dest.writeInt(phoneError);
		dest.writeInt(discountCardError);
		dest.writeInt(termsError);
	}

	/**
	 * Factory the Parcelable mechanism uses: createFromParcel delegates to the Parcel constructor,
	 * and newArray returns an array of the requested size filled with nulls.
	 */
	public static final Creator<MainUserInfoShowState> CREATOR = new Creator<MainUserInfoShowState>() {
		public MainUserInfoShowState createFromParcel(Parcel in) {
			return new MainUserInfoShowState(in);
		}

		public MainUserInfoShowState[] newArray(int size) {
			return new MainUserInfoShowState[size];
		}
	};
}
