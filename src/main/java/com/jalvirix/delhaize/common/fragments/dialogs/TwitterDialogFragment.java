/*
 * Runs the OAuth 1.0a flow with twitter4j inside a dialog that holds a web view. onCreateDialog
 * builds the client, shows a loading dialog and fetches a request token on an io thread, then
 * loads its authentication URL on the main thread. OAuthWebViewClient hands the verifier to
 * requestAccessToken, which trades it for an access token and posts it on the bus.
 * requestTokenRetrieved, registered only between onStart and onStop, attaches that token and sends
 * the status. All three network calls are held in one CompositeDisposable disposed in onDestroy,
 * and each failure ends in onTwitterError.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.developer.DeveloperConstants;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.social.RequestTokenRetrievedEvent;
import com.jalvirix.delhaize.common.social.OAuthWebViewClient;
import com.squareup.otto.Subscribe;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Shares a product on Twitter. The OAuth sign-in page is shown in a web view; once the callback
 * carries the verifier, the access token is fetched, posted as a RequestTokenRetrievedEvent, and
 * the status made of the arguments "twitter_message" and "item_url" is sent with it.
 * The consumer key and secret come from DeveloperConstants.
 */
public class TwitterDialogFragment extends DialogFragment {

    public static final String TAG = TwitterDialogFragment.class.getSimpleName();

    private static final String ARG_TWITTER_MESSAGE = "twitter_message";
    private static final String ARG_ITEM_URL = "item_url";
    /**
     * Fragment tag under which the loading dialog is shown.
     */
    private static final String DIALOG_TAG_LOADING = "dialog_loading";

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Created in onCreateDialog; requestAccessToken and requestTokenRetrieved reuse this same
     * client, so they rely on the dialog having been built.
     */
    private Twitter twitter;
    /**
     * Set when the first call returns; the access-token exchange needs it together with the
     * verifier.
     */
    private RequestToken requestToken;
    /**
     * Kept so onTwitterError can close it; OAuthWebViewClient also receives it.
     */
    private LoadingDialogFragment loadingDialogFragment;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        final WebView webView = new WebView(getActivity());
        // The web view stays hidden until the sign-in page starts loading.
        webView.setVisibility(View.INVISIBLE);
        dialog.setContentView(webView);

        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setOAuthConsumerKey(DeveloperConstants.TWITTER_CONSUMER_KEY);
        configurationBuilder.setOAuthConsumerSecret(DeveloperConstants.TWITTER_CONSUMER_SECRET);
        twitter = new TwitterFactory(configurationBuilder.build()).getInstance();

        loadingDialogFragment = LoadingDialogFragment.getInstance(getString(R.string.mobile___text___loadingmessage));
        // Shown at once, before any network call, so the user waits behind it while the request
        // token is fetched.
        loadingDialogFragment.show(getFragmentManager(), DIALOG_TAG_LOADING);

        webView.setWebViewClient(new OAuthWebViewClient(loadingDialogFragment, webView, dialog) {
            @Override
            protected void runOAuthAccessTokenTask(final String oauthVerifier) {
                requestAccessToken(oauthVerifier);
            }
        });

        // The request-token call is a blocking network call, so it runs on an io thread; the
        // result is observed on the main thread because loadUrl must be called there.
        disposables.add(Single.fromCallable(() -> twitter.getOAuthRequestToken(DeveloperConstants.TWITTER_CALLBACK_URL))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> {
                    requestToken = token;
                    webView.loadUrl(token.getAuthenticationURL());
                }, this::onTwitterError));

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so the access-token event reaches this dialog only in
        // that window.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Disposing stops delivery of any pending result, so no callback runs against the dialog
        // after it is destroyed.
        disposables.dispose();
        super.onDestroy();
    }

    private void requestAccessToken(final String oauthVerifier) {
        // The verifier and the stored request token are exchanged off the main thread; the access
        // token is posted rather than used directly, so it reaches requestTokenRetrieved through
        // the bus.
        disposables.add(Single.fromCallable(() -> twitter.getOAuthAccessToken(requestToken, oauthVerifier))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accessToken -> BusProvider.getInstance().post(new RequestTokenRetrievedEvent(accessToken)),
                        this::onTwitterError));
    }

    /**
     * Sends the status with the access token, then closes the dialog.
     */
    @Subscribe
    public void requestTokenRetrieved(RequestTokenRetrievedEvent event) {
        twitter.setOAuthAccessToken(event.getAccessToken());
        // Message and url are joined with one space; for example, "Try this" and "u" give "Try
        // this u".
        final String status = getArguments().getString(ARG_TWITTER_MESSAGE) + " " + getArguments().getString(ARG_ITEM_URL);
        // The update also runs on an io thread; on success dismissAllowingStateLoss closes the
        // dialog even if the host has already saved its state.
        disposables.add(Single.fromCallable(() -> twitter.updateStatus(status))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sentStatus -> dismissAllowingStateLoss(), this::onTwitterError));
    }

    /**
     * Any failure of the OAuth exchange or of the status update closes the loading dialog and
     * this dialog, and shows the connection error.
     */
    private void onTwitterError(Throwable error) {
        // Logged at debug level together with the throwable.
        Log.d(TAG, "Twitter share failed", error);
        // The loading dialog is closed before the error dialog appears.
        loadingDialogFragment.dismissAllowingStateLoss();
        DelhaizeBasicDialogFragment.getInstance(getString(R.string.mobile___text___headertext___error),
                getString(R.string.mobile___android___connection___error)).show(getFragmentManager(), BaseDelhaizeActivity.DIALOG_TAG_ERROR);
        dismissAllowingStateLoss();
    }
}
