/*
 * Shows the terms and conditions as HTML in a TextView. onCreateView starts a DownloadFileTask for
 * a URL taken from a string resource. On success the downloaded text is rendered. On failure a
 * bundled raw file is chosen by language (FR or NL), with a string resource as the last fallback.
 * Both paths hide the progress bar. onStart also asks the shared HelpModel for the terms when
 * DelhaizeModule reports dynamic terms for the activity.
 */
package com.jalvirix.delhaize.common.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.HelpModel;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.utils.DownloadFileTask;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;

import java.io.InputStream;

public class TermsAndConditionsFragment extends BaseFragment {

	private static final String TAG = TermsAndConditionsFragment.class.getSimpleName();
	
	private View progressBar;
	
	private TextView termsView;
	
	/**
	 * Created with the fragment, but its callbacks use termsView and progressBar, so they must
	 * arrive after onCreateView has assigned both views.
	 */
	private final DownloadFileTask.OnFileDownloaded listener = new DownloadFileTask.OnFileDownloaded () {

		@Override
		public void onFileDownloaded(String textFile) {
			termsView.setText(Html.fromHtml(textFile));
			progressBar.setVisibility(View.GONE);
			
		}

		@Override
		public void onErrorDownload(Exception e) {

			// The view's context stays valid after the fragment is detached, when the download may
			// still fail.
			String lang = Utils.getLanguageUsed(termsView.getContext());
			InputStream is = null;
			// The check ignores case, so "fr" opens tc_fr; any language other than FR or NL leaves
			// is null.
			if (lang.toUpperCase().equals("FR")) {
				is = termsView.getResources().openRawResource(R.raw.tc_fr);
			} else if (lang.toUpperCase().equals("NL")) {
				is = termsView.getResources().openRawResource(R.raw.tc_nl);
			}
			if (is != null) {
				termsView.setText(Html.fromHtml(Utils.getStringFromInputStream(is)));
			} else {
				// This string resource is used when no bundled file matches the language.
				termsView.setText(Html.fromHtml(termsView.getContext().getString(R.string.mobile___help___generalconditionofsale)));
			}
			progressBar.setVisibility(View.GONE);

		}
	};

	public static TermsAndConditionsFragment getInstance () {
		return new TermsAndConditionsFragment();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.fragment_terms_conditions, null);

		termsView = (TextView) view.findViewById(R.id.help_text);
		progressBar = view.findViewById(R.id.progress_bar);

		DownloadFileTask downloadTask = new DownloadFileTask();
		downloadTask.setFileURL(getActivity().getResources().getString(R.string.terms_and_conditions_url));
		downloadTask.setListener(listener);
		// Runs asynchronously, and the view updates happen only in the listener callbacks.
		downloadTask.execute();
		
		BaseDelhaizeApplication.getInstance().getFontManager().setFont(view);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so the model request repeats each time the fragment becomes visible
		// again.
		if (DelhaizeModule.hasDynamicTermsAndPreferences(getActivity())) {
			getTermsAndConditions();
		}
	}

	/**
	 * Gets the terms and conditions
	 */
	private void getTermsAndConditions() {
		HelpModel model = (HelpModel) BaseDelhaizeApplication.getInstance().getModel(HelpModel.class);
		model.getTermsAndConditions();
	}

	/**
	 * Receives network errors
	 * @param errorEvent error network event
	 */
	@Subscribe public void handleNetworkError(NetworkErrorEvent errorEvent) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}
}
