/*
 * Declares a two-method callback for showing and hiding a loading state, taking no arguments.
 */
package com.jalvirix.delhaize.common.controllers;

public interface LoadingCallback {
	void showLoading();
	void hideLoading();
}
