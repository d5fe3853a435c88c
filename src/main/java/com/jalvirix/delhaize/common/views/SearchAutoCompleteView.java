/*
 * Back key events are handled before the input method sees them. Both the press and the release
 * are consumed, and only the release notifies the listener; all other keys pass through unchanged.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

/**
 * Auto complete text view that reports back key presses to a listener before the IME handles them.
 */

public class SearchAutoCompleteView extends AutoCompleteTextView {

	private Context mContext;
	private ISearchViewListener mListener;

	public interface ISearchViewListener {
		void onBackKeyPressedOnSearchView();
	}

	public SearchAutoCompleteView(Context context) {
		super(context);
		mContext = context;
	}

	public SearchAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SearchAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Only one listener is held, and each call replaces the previous one.
	 */
	public void setISearchViewListener(ISearchViewListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// A listener must have been set before the user presses back, because mListener is
				// called without a null check.
				mListener.onBackKeyPressedOnSearchView();
			}
			// This is set for both the down and the up event, so the input method never receives
			// either one for the back key.
			consumed = true;
		}
		return consumed;
	}
}
