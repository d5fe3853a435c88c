package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

/**
 * Modal "please wait" dialog with an optional message. It cannot be cancelled by the user; the
 * code that shows it dismisses it when the work is done.
 */
public class LoadingDialogFragment extends DialogFragment {

    private static final String LOADING_TEXT = "loading_text";

    public LoadingDialogFragment() {
    }

    /**
     * The text goes into the arguments so it survives recreation.
     */
    public static LoadingDialogFragment getInstance(String loadingText) {
        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(LOADING_TEXT, loadingText);
        loadingDialogFragment.setArguments(args);
        loadingDialogFragment.setCancelable(false);
        return loadingDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_loading, null);
        TextView loadingText = (TextView) view.findViewById(R.id.loading_text);

        String loadingString = getArguments() != null ? getArguments().getString(LOADING_TEXT) : null;
        // The text view is hidden when there is no message.
        if (loadingString != null && !loadingString.isEmpty()) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(loadingString);
        } else {
            loadingText.setVisibility(View.GONE);
        }
        ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }
}
