/*
 * Shows the privacy policy in a dialog, downloading its text from a URL held in string resources.
 * createDialogView inflates the layout, sets the title, starts a DownloadFileTask and wires the
 * close button. The task reports back to the listener field. On success the listener renders the
 * downloaded text as HTML, on failure it shows a bundled string, and in both cases it hides the
 * progress bar.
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

public class PrivacyPolicyDialog extends BaseDialogFragment {
    private View progressBar;
    private TextView termsView;
    private TextView title;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(createDialogView());
        return alertDialogBuilder.create();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private View createDialogView() {
        final View inflate = View.inflate(getActivity(), R.layout.dialog_fragment_terms_privacy, null);
        termsView = (TextView) inflate.findViewById(R.id.terms_text);
        title = (TextView) inflate.findViewById(R.id.dialog_title);
        title.setText(getString(R.string.mobile___helpmenu___privacy));
        progressBar = inflate.findViewById(R.id.progress_bar);
        // The download starts every time the dialog view is built. termsView and progressBar are
        // assigned above so that the callbacks can use them.
        DownloadFileTask downloadTask = new DownloadFileTask();
        String url = getActivity().getResources().getString(R.string.privacy_policy_url);
        downloadTask.setFileURL(url);
        downloadTask.setListener(listener);
        downloadTask.execute();
        inflate.findViewById(R.id.dialog_button_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(inflate);

        return inflate;
    }

    /**
     * Because this is a field initializer, it already exists when onCreateDialog runs, even though
     * it is declared below createDialogView.
     */
    private final DownloadFileTask.OnFileDownloaded listener = new DownloadFileTask.OnFileDownloaded() {

        @Override
        public void onFileDownloaded(String textFile) {
            termsView.setText(Html.fromHtml(textFile));
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onErrorDownload(Exception e) {
            // When the download fails, a string resource is shown instead, also parsed as HTML, so
            // the dialog still shows text.
            termsView.setText(Html.fromHtml(termsView.getContext().getString(R.string.mobile___help___protectionofpersonaldata)));
            progressBar.setVisibility(View.GONE);
        }
    };
}
