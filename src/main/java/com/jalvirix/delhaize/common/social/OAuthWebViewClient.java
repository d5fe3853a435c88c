/*
 * WebViewClient for an OAuth login page shown in a Dialog. It dismisses the loading dialog on a
 * load error or on any navigation and watches for the redirect to the callback address. If that
 * redirect carries an oauth_verifier query parameter, the value goes to the subclass's
 * runOAuthAccessTokenTask; otherwise the dialog is closed.
 */
package com.jalvirix.delhaize.common.social;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvirix.delhaize.common.fragments.dialogs.LoadingDialogFragment;

public abstract class OAuthWebViewClient extends WebViewClient {

    private final LoadingDialogFragment loadingDialogFragment;
    private final WebView webViewOAuth;
    private final Dialog dialog;

    public OAuthWebViewClient(final LoadingDialogFragment loadingDialogFragment, final WebView webViewOAuth, final Dialog dialog) {
        this.loadingDialogFragment = loadingDialogFragment;
        this.webViewOAuth = webViewOAuth;
        this.dialog = dialog;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        loadingDialogFragment.dismiss();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True keeps the WebView from loading the callback URL; any other URL loads normally.
        boolean isURLReturn = false;
        webViewOAuth.setVisibility(View.VISIBLE);
        loadingDialogFragment.dismiss();
        // the OAuth provider redirects to the callback URL once the user has answered
        if (url.contains("http://www.shop-callback.example")) {
            Uri uri = Uri.parse(url);
            String oauthVerifier = uri.getQueryParameter("oauth_verifier");
            if (oauthVerifier != null) {
                runOAuthAccessTokenTask(oauthVerifier);
            } else {
                this.dialog.dismiss();
            }
            isURLReturn = true;
        }

        return isURLReturn;
    }

    protected abstract void runOAuthAccessTokenTask(final String oauthVerifier);

}
