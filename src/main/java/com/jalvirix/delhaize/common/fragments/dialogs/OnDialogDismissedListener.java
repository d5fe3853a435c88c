/*
 * Callback telling a host which dialog class was just dismissed.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

public interface OnDialogDismissedListener {
	
	void onDialogDismissed(Class<?> dialogClass);

}
