/*
 * Shows a dialog that downloads a terms text from a URL held in a string resource and renders it
 * as HTML. If the download fails, it shows a bundled conditions string instead. Building the
 * dialog view assigns the text view and progress bar first and then starts an asynchronous
 * DownloadFileTask. The task's listener later fills the text and hides the progress bar. The close
 * button dismisses the dialog.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.DownloadFileTask;

public class TermsAndConditionsDialog extends BaseDialogFragment {

    /**
     * Assigned in createDialogView before the download starts, and read by the download listener
     * when the task reports back.
     */
    private TextView termsView;
    private View progressBar;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(createDialogView());
        return builder.create();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private View createDialogView() {
        View view = View.inflate(getActivity(), R.layout.dialog_fragment_terms_privacy, null);

        termsView = (TextView) view.findViewById(R.id.terms_text);
        progressBar = (View) view.findViewById(R.id.progress_bar);

        // A new task is started each time the dialog view is built; its result arrives through the
        // listener rather than as a return value.
        DownloadFileTask downloadTask = new DownloadFileTask();
        downloadTask.setFileURL(getActivity().getResources().getString(R.string.terms_and_conditions_url));
        downloadTask.setListener(listener);
        downloadTask.execute();

        view.findViewById(R.id.dialog_button_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(view);

        return view;
    }

    /**
     * Both callbacks hide the progress bar, so the loading indicator is cleared whether the
     * download succeeds or fails. On failure the bundled general conditions string is shown, also
     * parsed as HTML.
     */
    private final DownloadFileTask.OnFileDownloaded listener = new DownloadFileTask.OnFileDownloaded() {

		@Override
		public void onFileDownloaded(String textFile) {
			termsView.setText(Html.fromHtml(textFile));
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onErrorDownload(Exception e) {
            termsView.setText(Html.fromHtml(termsView.getContext().getString(R.string.mobile___help___generalconditionofsale)));
			progressBar.setVisibility(View.GONE);
		}
		
	};
}
