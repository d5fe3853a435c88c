package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalvirix.delhaize.common.views.ErrorView;

/**
 * Shows an error message with a retry button. Retry clicks go to the listener set by the host.
 */
public class ErrorFragment extends SherlockFragment {

    private static final String ERROR_MESSAGE = "error_message";

    private OnRetryClickListener onRetryClickListener;

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    public ErrorFragment() {
    }

    /**
     * The message is a string resource id, kept in the arguments so it survives recreation.
     */
    public static ErrorFragment getInstance(int errorMessage) {
        ErrorFragment errorFragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putInt(ERROR_MESSAGE, errorMessage);
        errorFragment.setArguments(args);
        return errorFragment;
    }

    public void setOnRetryClickListener(OnRetryClickListener onRetryClickListener) {
        this.onRetryClickListener = onRetryClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ErrorView errorView = new ErrorView(getActivity());
        Bundle args = getArguments();
        if (args != null && args.getInt(ERROR_MESSAGE) != 0) {
            errorView.setMessage(getString(args.getInt(ERROR_MESSAGE)));
        }
        errorView.setOnRetryClickListener(new ErrorView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Clicks are ignored until the host sets a listener.
                if (onRetryClickListener != null) {
                    onRetryClickListener.onRetryClick();
                }
            }
        });
        return errorView;
    }
}
