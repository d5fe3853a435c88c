/*
 * Declares a single-method callback that is handed the Throwable of a failure.
 */
package com.jalvirix.delhaize.common.controllers;

public interface OnFailedCallback {
	void OnFailed(Throwable error);
}
