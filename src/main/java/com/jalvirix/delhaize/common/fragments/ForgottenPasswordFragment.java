/*
 * submitForgottenPassword validates the trimmed address, shows a loading dialog and calls
 * recoverPassword. The outcome comes back only through bus events. Each error handler first asks
 * isRecoverPasswordError whether the event belongs to the password-recovery request, so errors of
 * the same types from other requests are ignored. Matching errors go to onRecoverPasswordError,
 * which works on the UI thread. Success only dismisses the loading dialog here.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.RecoverPasswordCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.UserDoesNotExistErrorEvent;
import com.jalvirix.delhaize.common.utils.AccountValidationUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

/**
 * Forgotten-password form: the e-mail address is checked and sent through
 * UserModel.recoverPassword. The host activity shows the confirmation when the
 * RecoverPasswordCompleteEvent arrives; a failed request is shown here and reported to the
 * listener with false.
 */
public class ForgottenPasswordFragment extends BaseFragment implements CommonNetworkErrorEventsListener {

    private EditText emailEditText;
    private TextView emailErrorView;
    /**
     * Optional; a null listener only skips the failure callback, and this class only ever calls it
     * with false.
     */
    private OnSubmitForgottenPasswordListener onSubmitForgottenPasswordListener;

    public interface OnSubmitForgottenPasswordListener {
        void onSubmitForgottenPassword(boolean success);
    }

    public static ForgottenPasswordFragment getInstance() {
        return new ForgottenPasswordFragment();
    }

    public void setOnSubmitForgottenPasswordListener(OnSubmitForgottenPasswordListener listener) {
        this.onSubmitForgottenPasswordListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgotten_password, container, false);
        view.setOnTouchListener(getHideKeyboardListener());

        emailEditText = (EditText) view.findViewById(R.id.forgotten_password_email_edittext);
        emailErrorView = (TextView) view.findViewById(R.id.forgotten_password_email_error);
        ViewUtils.addErrorDismissTextWatcher(emailEditText);

        Button submitButton = (Button) view.findViewById(R.id.forgotten_password_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForgottenPassword();
            }
        });

        ((BaseDelhaizeApplication) getActivity().getApplication()).getFontManager().setFont(view);
        return view;
    }

    private void submitForgottenPassword() {
        // Trimmed so surrounding spaces neither fail the format check nor reach the request.
        String email = emailEditText.getText().toString().trim();
        if (validateEmail(email)) {
            // The keyboard is closed and the loading dialog appears only for a valid address; the
            // success handler and the matching error handlers below dismiss that dialog.
            ViewUtils.closeKeyboard(getActivity());
            displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
            UserModel userModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(UserModel.class);
            // Nothing is read back from this call; the result is awaited through the @Subscribe
            // methods.
            userModel.recoverPassword(email);
        }
    }

    /**
     * An empty field and a malformed address get their own messages.
     */
    private boolean validateEmail(String email) {
        // Checked before the format, so an empty field shows the enter-a-value message rather than
        // the invalid-address one.
        if (email.length() == 0) {
            showEmailError(getString(R.string.mobile___form___validation___entervalue));
            return false;
        } else if (!AccountValidationUtils.isEmailValidFormat(email)) {
            showEmailError(getString(R.string.mobile___register___email___invalid));
            return false;
        }
        // A valid address switches the field to the success background and hides any earlier
        // message.
        ViewUtils.setSucessBackgroundOnEditText(emailEditText);
        emailErrorView.setVisibility(View.GONE);
        return true;
    }

    private void showEmailError(String message) {
        ViewUtils.setErrorBackgroundOnEditText(emailEditText);
        emailErrorView.setText(message);
        emailErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses the loading dialog, shows the error and tells the host the request failed.
     */
    private void onRecoverPasswordError(final String message) {
        // Dialogs are dismissed and shown here, so the work is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialogFragment();
                // The title is always the forgot-password label; the message is whichever text the
                // calling handler chose.
                displayErrorDialog(getString(R.string.mobile___login___forgotpassword), message);
                if (onSubmitForgottenPasswordListener != null) {
                    onSubmitForgottenPasswordListener.onSubmitForgottenPassword(false);
                }
            }
        });
    }

    private boolean isRecoverPasswordError(NetworkErrorEvent errorEvent) {
        // Delegates to Utils.checkErrorEventClassesMatch, testing the error event against
        // RecoverPasswordCompleteEvent, the event type of this request.
        return Utils.checkErrorEventClassesMatch(errorEvent, RecoverPasswordCompleteEvent.class);
    }

    @Subscribe
    public void recoverPasswordComplete(RecoverPasswordCompleteEvent completeEvent) {
        // Unlike the error path, the listener is not called here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialogFragment();
            }
        });
    }

    @Subscribe
    public void userDoesNotExistError(UserDoesNotExistErrorEvent errorEvent) {
        // This handler is not part of CommonNetworkErrorEventsListener (no @Override) and shows
        // its own account-not-found message.
        if (isRecoverPasswordError(errorEvent)) {
            onRecoverPasswordError(getString(R.string.mobile___account___error___account___not___found));
        }
    }

    @Subscribe
    @Override
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        // No connection and a timeout both show the check-connection message.
        if (isRecoverPasswordError(errorEvent)) {
            onRecoverPasswordError(getString(R.string.mobile___android___checkconnection));
        }
    }

    @Subscribe
    @Override
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        if (isRecoverPasswordError(errorEvent)) {
            onRecoverPasswordError(getString(R.string.mobile___android___checkconnection));
        }
    }

    @Subscribe
    @Override
    public void unknownError(UnknownErrorEvent errorEvent) {
        if (isRecoverPasswordError(errorEvent)) {
            // Unknown errors get the generic connection-error message.
            onRecoverPasswordError(getString(R.string.mobile___android___connection___error));
        }
    }

    @Subscribe
    public void unauthorizedError(UnauthorizedErrorEvent errorEvent) {
        // Like userDoesNotExistError, this is not an interface method, and it shows the same
        // message as an unknown error.
        if (isRecoverPasswordError(errorEvent)) {
            onRecoverPasswordError(getString(R.string.mobile___android___connection___error));
        }
    }
}
