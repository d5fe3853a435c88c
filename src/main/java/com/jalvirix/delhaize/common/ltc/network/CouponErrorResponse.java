/*
 * Describes why a coupon request failed, as an error type, an HTTP status code and an optional
 * server message. Callers either pass an error type directly or pass the server's string reason
 * code, which is mapped to a type. Unrecognised codes, and the field default, give
 * ERROR_TYPE_UNKNOW. The has methods let callers branch on the type without comparing constants.
 */
package com.jalvirix.delhaize.common.ltc.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;

public class CouponErrorResponse {

	public static final int ERROR_TYPE_COUPON_ALREADY_ACTIVATED = 1;
	public static final int ERROR_TYPE_HQL_NOT_RESPONDING = 2;
	public static final int ERROR_TYPE_USER_HAS_NO_LOYALTY_CARD = 3;
	public static final int ERROR_TYPE_NO_INTERNET = 4;
	public static final int ERROR_TYPE_UNKNOW = 5;

	/**
	 * Marks int fields and parameters meant to hold one of the ERROR_TYPE constants; it is
	 * discarded after compilation.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface CouponErrorType {
	}

	/**
	 * Server reason codes are compared as whole strings, so "0001" matches but "1" does not.
	 */
	private static final String ERROR_COUPON_ALREADY_ACTIVATED = "0001";
	private static final String ERROR_HQL_NOT_RESPONDING = "0002";
	private static final String ERROR_USER_HAS_NO_LOYALTY_CARD = "0003";

	private @CouponErrorType int errorType = ERROR_TYPE_UNKNOW;
	/**
	 * Used when a constructor is given no status; for example new
	 * CouponErrorResponse(ERROR_TYPE_UNKNOW) reports status 400.
	 */
	private int statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
	private String errorMessage;

	public CouponErrorResponse(@CouponErrorType int errorCode) {
		this.errorType = errorCode;
	}

	public CouponErrorResponse(int statusCode, @CouponErrorType int errorCode) {
		this.statusCode = statusCode;
		this.errorType = errorCode;
	}

	public CouponErrorResponse(int statusCode, String errorCode,
			String errorMessage) {
		this.statusCode = statusCode;
		this.errorType = getErrorType(errorCode);
		this.errorMessage = errorMessage;
	}

	/**
	 * errorCode must be non-null because equals is called on it; for example, "0002" maps to
	 * ERROR_TYPE_HQL_NOT_RESPONDING and "0004" maps to ERROR_TYPE_UNKNOW.
	 */
	private int getErrorType(String errorCode) {
		if (errorCode.equals(ERROR_COUPON_ALREADY_ACTIVATED)) {
			return ERROR_TYPE_COUPON_ALREADY_ACTIVATED;
		} else if (errorCode.equals(ERROR_HQL_NOT_RESPONDING)) {
			return ERROR_TYPE_HQL_NOT_RESPONDING;
		} else if (errorCode.equals(ERROR_USER_HAS_NO_LOYALTY_CARD)) {
			return ERROR_TYPE_USER_HAS_NO_LOYALTY_CARD;
		}
		return ERROR_TYPE_UNKNOW;
	}

	public boolean hasErrorCouponAlreadyActivated() {
		return this.errorType == ERROR_TYPE_COUPON_ALREADY_ACTIVATED;
	}

	public boolean hasErrorNoLoyaltyCard() {
		return this.errorType == ERROR_TYPE_USER_HAS_NO_LOYALTY_CARD;
	}

	public boolean hasErrorUnknow() {
		return this.errorType == ERROR_TYPE_UNKNOW;
	}

	public boolean hasErrorNoInternet() {
		return errorType == ERROR_TYPE_NO_INTERNET;
	}

	public int getErrorType() {
		return errorType;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Null unless the three-argument constructor was given a message.
	 */
	public String getMessage() {
		return errorMessage;
	}
}
