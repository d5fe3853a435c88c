// Stand-in for the 3-D Secure dialog (D3SDialog): runs the card issuer's 3-D Secure page in the WebView of
// R.layout.dialog_3ds. The page is opened by POSTing MD, PaReq and TermUrl to the issuer's ACS URL; TermUrl is the
// dialog's own postback address. When the issuer's page sends MD and PaRes on to that address, the dialog reads
// them from the request, closes and hands them to onAuthorizationCompleted. Forms aimed at the postback address are
// switched to GET once their page has loaded, so the two values travel in the address where the dialog sees them.
// A page that fails to load, or a postback without PaRes, ends in onAuthorizationFailed; so does cancelling the
// dialog (back key).
package eu.branebex.labs.android.d3s;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class D3SDialog extends DialogFragment {

    public interface D3SDialogListener {

        void onAuthorizationCompleted(String md, String paRes);

        /**
         * Only for the stacked mode of the library, which this dialog does not offer.
         */
        void onAuthorizationCompletedInStackedMode(String finalizationUrl);

        /**
         * @param code a WebViewClient.ERROR_* code when a page failed to load, -100 when the issuer sent no PaRes,
         *             -101 when the dialog was cancelled
         */
        void onAuthorizationFailed(int code, String message, String url);
    }

    private static final int ERROR_NO_RESULT = -100;
    private static final int ERROR_CANCELLED = -101;

    private static final String TAG = "D3SDialog";
    private static final String ARG_ACS_URL = "acsUrl";
    private static final String ARG_MD = "md";
    private static final String ARG_PAREQ = "paReq";
    /** Never fetched: the dialog catches the navigation to it. */
    private static final String POSTBACK_URL = "https://d3s-postback.invalid/term";

    private static final String FORMS_TO_GET = "(function(){var f=document.forms;for(var i=0;i<f.length;i++){"
            + "if((f[i].action||'').indexOf('" + POSTBACK_URL + "')===0){f[i].method='get';}}})();";

    private D3SDialogListener mListener;
    private boolean mFinished;
    private ProgressBar mProgressBar;

    public static D3SDialog newInstance(String acsUrl, String md, String paReq, D3SDialogListener listener) {
        D3SDialog dialog = new D3SDialog();
        Bundle args = new Bundle();
        args.putString(ARG_ACS_URL, acsUrl);
        args.putString(ARG_MD, md);
        args.putString(ARG_PAREQ, paReq);
        dialog.setArguments(args);
        dialog.mListener = listener;
        return dialog;
    }

    public void showDialogAndAuthenticate(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_3ds);
        dialog.setCanceledOnTouchOutside(false);
        mProgressBar = dialog.findViewById(R.id.progressBar);
        setUpWebView(dialog.findViewById(R.id.authenticator));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mListener == null) {
            // Recreated by the fragment manager: the listener of the payment is gone, so nobody awaits this result.
            dismissAllowingStateLoss();
            return;
        }
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        fail(ERROR_CANCELLED, "3-D Secure authentication was cancelled.", getArguments().getString(ARG_ACS_URL));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isPostback(url)) {
                    complete(view, url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (isPostback(url)) {
                    complete(view, url);
                    return;
                }
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (isPostback(url)) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                view.evaluateJavascript(FORMS_TO_GET, null);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!isPostback(failingUrl)) {
                    fail(errorCode, description, failingUrl);
                }
            }
        });
        Bundle args = getArguments();
        String page = "<html><body onload=\"document.forms[0].submit();\">"
                + "<form method=\"post\" action=\"" + escape(args.getString(ARG_ACS_URL)) + "\">"
                + "<input type=\"hidden\" name=\"MD\" value=\"" + escape(args.getString(ARG_MD)) + "\"/>"
                + "<input type=\"hidden\" name=\"PaReq\" value=\"" + escape(args.getString(ARG_PAREQ)) + "\"/>"
                + "<input type=\"hidden\" name=\"TermUrl\" value=\"" + escape(POSTBACK_URL) + "\"/>"
                + "<noscript><input type=\"submit\" value=\"Continue\"/></noscript>"
                + "</form></body></html>";
        webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
    }

    private static boolean isPostback(String url) {
        return url != null && url.startsWith(POSTBACK_URL);
    }

    private static String escape(String value) {
        return value == null ? "" : Html.escapeHtml(value);
    }

    private void complete(WebView view, String url) {
        view.stopLoading();
        Uri uri = Uri.parse(url);
        String md = uri.getQueryParameter("MD");
        String paRes = uri.getQueryParameter("PaRes");
        if (paRes == null) {
            fail(ERROR_NO_RESULT, "The card issuer returned no 3-D Secure result.", url);
            return;
        }
        if (!mFinished) {
            mFinished = true;
            dismissAllowingStateLoss();
            mListener.onAuthorizationCompleted(md, paRes);
        }
    }

    private void fail(int code, String message, String url) {
        if (!mFinished && mListener != null) {
            mFinished = true;
            dismissAllowingStateLoss();
            mListener.onAuthorizationFailed(code, message, url);
        }
    }
}
