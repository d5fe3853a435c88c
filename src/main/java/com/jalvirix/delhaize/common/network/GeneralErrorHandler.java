/*
 * Sorts a Throwable from a Retrofit call into one listener callback, always passing null. An
 * unknown host goes to no internet and a socket timeout to timeout. An HttpException with 401 goes
 * to unauthorized. Every other error, other HTTP code or null goes to unknown, since instanceof is
 * false for null.
 */
package com.jalvirix.delhaize.common.network;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class GeneralErrorHandler {

	/**
	 * Fixed at construction; every branch of handleError calls exactly one of its methods.
	 */
	private final NetworkErrorListener handler;

	public GeneralErrorHandler(NetworkErrorListener handler) {
		this.handler = handler;
	}

	public void handleError(Throwable error) {
		if (error instanceof UnknownHostException) {
			handler.handleNoInternetError(null);
		} else if (error instanceof SocketTimeoutException) {
			handler.handleTimeoutError(null);
		} else if (error instanceof HttpException) {
			HttpException httpError = (HttpException) error;
			int errorCode = httpError.code();
			// 401 is forwarded as unauthorized for an HttpException. Other HTTP codes are
			// forwarded as unknown errors.
			if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				handler.handleUnauthorizedError(null);
			} else {
				handler.handleUnknownError(null);
			}
		} else {
			handler.handleUnknownError(null);
		}
	}
}
