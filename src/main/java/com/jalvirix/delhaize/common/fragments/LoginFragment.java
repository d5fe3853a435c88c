/*
 * Shows an email and password login form, checks each field as it loses focus and both together
 * when the login button is pressed, and passes valid credentials to the user model. It then shows
 * a loading dialog. The dialog's fate depends on the event-bus handlers below. LoginCompleteEvent
 * sets a flag, and a later cart-sync event dismisses the dialog only once that flag is set. An
 * unauthorized error tied to the login dismisses it and opens an invalid-credentials dialog. Other
 * network errors tied to the login go to the base fragment's generic handler.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.ForgotPasswordActivity;
import com.jalvirix.delhaize.common.fragments.dialogs.InvalidCredentialdDialog;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.AccountValidationUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

public class LoginFragment extends BaseFragment {

    /**
     * Log tag.
     */
    private static final String TAG = LoginFragment.class.getSimpleName();

    // Minimum accepted password length
    private final static int OLD_MINIMUM_PASSWORD_LENGTH = 6;

    /**
     * View references are assigned in onCreateView, so the listeners and validators must not run
     * before the view exists.
     */
    private EditText usernameEditText;
    private EditText passwordEditText;
    private View emailErrorView;

    private View passwordErrorView;

    /**
     * Last text read from the email field by validateEmail or login. It is stored untrimmed,
     * although validateEmail checks a trimmed copy.
     */
    private String username;
    /**
     * Password copied character by character out of the field's Editable rather than held as a
     * String. The array is replaced on every validation and on every login attempt.
     */
    private char[] password;
    /**
     * Set to true on the UI thread when LoginCompleteEvent arrives, and nothing shown ever sets it
     * back to false. It lets cartSyncComplete dismiss the loading dialog only after the login
     * itself has finished.
     */
    private boolean loginRequestComplete;

    public LoginFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate View from layout
        final ScrollView view = (ScrollView) inflater.inflate(R.layout.fragment_user_login, container, false);
        usernameEditText = (EditText) view.findViewById(R.id.user_login_email_edit_txt);
        passwordEditText = (EditText) view.findViewById(R.id.user_login_password_edit_txt);

        emailErrorView = view.findViewById(R.id.user_login_email_error);
        passwordErrorView = view.findViewById(R.id.user_login_password_error);

        // On focus gain the field returns to its neutral background, loses its trailing icon and
        // hides its error. On focus loss it is validated only when it holds something other than
        // whitespace, so tabbing past an untouched field does not mark it red.
        usernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    usernameEditText.setBackgroundResource(R.drawable.edit_text_form);
                    usernameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    emailErrorView.setVisibility(View.GONE);
                }
                else {
                    if (!isEmptyField(usernameEditText)) {
                        validateEmail();
                    }
                }
            }
        });

        // Uses the same focus pattern as the email field. The blank check trims the text, but
        // validatePassword counts raw characters, so trailing spaces count towards the minimum
        // length.
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordEditText.setBackgroundResource(R.drawable.edit_text_form);
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    passwordErrorView.setVisibility(View.GONE);
                }
                else {
                    if (!isEmptyField(passwordEditText)) {
                        validatePassword();
                    }
                }
            }
        });

        // Set up the user interaction to log in the user
        view.findViewById(R.id.user_login_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Close the keyboard
                ViewUtils.closeKeyboard(getActivity());
                // validateFields checks and restyles both fields, and login() runs it again after
                // reading the values. The keyboard is closed first, whether or not the fields
                // pass.
                if (validateFields()) {
                    login();
                }
            }
        });

        view.findViewById(R.id.user_login_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgottenYourPassword();
            }
        });

        // When checked, HideReturnsTransformationMethod shows the password as plain text. When
        // unchecked, PasswordTransformationMethod masks it again.
        view.findViewById(R.id.checkbox_show_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransformationMethod transformationMethod;
                if (((CheckBox) v).isChecked()) {
                    transformationMethod = HideReturnsTransformationMethod.getInstance();
                }
                else {
                    transformationMethod = PasswordTransformationMethod.getInstance();
                }
                passwordEditText.setTransformationMethod(transformationMethod);
            }
        });

        // The cast requires the activity's Application to be this application subclass, otherwise
        // it throws ClassCastException.
        BaseDelhaizeApplication delhaizeApp = (BaseDelhaizeApplication) getActivity().getApplication();

        delhaizeApp.getFontManager().setFont(view);
        
        // This runs on every call of onCreateView, so each re-creation of the view records another
        // login-screen event.
        TrackingHelper.trackLogin(delhaizeApp);

        return view;
    }

    @Subscribe
    public void loginComplete(LoginCompleteEvent loginComplete) {
        // The flag is written on the UI thread, which is where cartSyncComplete reads it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loginRequestComplete = true;
            }
        });
    }

    /**
     * If a cart update arrives before the login completes, the loading dialog stays up, because
     * the flag is still false.
     */
    @Subscribe
    public void cartSyncComplete(UpdateCartFromNetworkEvent completeEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loginRequestComplete) {

                    dismissLoadingDialogFragment();
                }
            }
        });
    }

    private void prefillLoginFields(View view) {
    }

    /**
     * This method displays forgot password Activity
     */
    public void forgottenYourPassword() {
        // Explicit intent for the forgot-password screen. It is used by the link in the form and
        // by the invalid-credentials dialog.
        final Intent forgotPasswordIntent = new Intent(getActivity(), ForgotPasswordActivity.class);
        startActivity(forgotPasswordIntent);
    }

    /**
     * Reads the entered credentials and, if they are valid, sends a login request asynchronously.
     */
    private void login() {

        username = usernameEditText.getText().toString();
        Editable editable = passwordEditText.getText();

        // The array is sized to the current text, so an empty field gives a zero-length array,
        // which validation then rejects.
        password = new char[editable.length()];
        passwordEditText.getText().getChars(0, editable.length(), password, 0);

        Log.d(TAG, "username: " + username);

        // Validation here re-reads both fields, overwriting username and password with the same
        // values just read.
        if (validateFields()) {
            BaseDelhaizeApplication baseDelhaizeApplication = (BaseDelhaizeApplication) getActivity().getApplication();
            final UserModel userModel = (UserModel) baseDelhaizeApplication.getModel(UserModel.class);
            // The request is sent first and the loading dialog is shown afterwards. That dialog is
            // dismissed by cartSyncComplete or by unauthorizedError.
            userModel.login(username, password);
            displayLoadingDialog(getString(R.string.mobile___logging_in_please_wait_));

        }
    }

    /**
     * The text is trimmed before its length is checked, so a field holding only spaces counts as
     * empty.
     */
    public boolean isEmptyField(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    private boolean validateEmail() {
        username = usernameEditText.getText().toString();
        boolean validFields = true;

        if (!AccountValidationUtils.isEmailValidFormat(username.trim())) {
            usernameEditText.setBackgroundResource(R.drawable.edit_text_form_error_selector);
            usernameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_form_error, 0);
            emailErrorView.setVisibility(View.VISIBLE);
            validFields = false;
        }
        else {

            usernameEditText.setBackgroundResource(R.drawable.edit_text_form_success_selector);
            usernameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_form_valid, 0);
            emailErrorView.setVisibility(View.GONE);
        }

        return validFields;
    }

    /**
     * Only the length is checked, against OLD_MINIMUM_PASSWORD_LENGTH (6). "abcde" gets error
     * styling and returns false, while "abcdef" gets success styling and returns true.
     */
    private boolean validatePassword() {
        Editable editable = passwordEditText.getText();
        password = new char[editable.length()];
        passwordEditText.getText().getChars(0, editable.length(), password, 0);
        boolean validFields = true;

        if (password.length < OLD_MINIMUM_PASSWORD_LENGTH) {
            passwordEditText.setBackgroundResource(R.drawable.edit_text_form_error_selector);
            passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_form_error, 0);
            passwordErrorView.setVisibility(View.VISIBLE);
            validFields = false;
        }
        else {
            passwordEditText.setBackgroundResource(R.drawable.edit_text_form_success_selector);
            passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_form_valid, 0);
            passwordErrorView.setVisibility(View.GONE);
        }

        return validFields;
    }

    private boolean validateFields() {
        // Non-short-circuit so both fields get their error state updated
        boolean validFields = validateEmail() & validatePassword();

        return validFields;
    }

    /**
     * UnauthorizedErrorEvent is skipped here because unauthorizedError handles it. Otto delivers
     * an event to handlers for its supertypes as well, so this handler would otherwise see it too.
     * Errors whose class does not match LoginCompleteEvent are ignored.
     */
    @Subscribe
    public void handleGenericError(NetworkErrorEvent errorEvent) {

        if (!(errorEvent instanceof UnauthorizedErrorEvent)) {
            if (Utils.checkErrorEventClassesMatch(errorEvent, LoginCompleteEvent.class)) {
                handleGenericUnknownError(errorEvent);
            }
        }
    }

    /**
     * For login errors only, this dismisses the loading dialog and shows the invalid-credentials
     * dialog. Every dialog choice empties the password field and clears its styling. Retry also
     * dismisses the dialog, and retrieve-password opens the forgot-password screen.
     */
    @Subscribe
    public void unauthorizedError(final UnauthorizedErrorEvent unauthorizedErrorEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.checkErrorEventClassesMatch(unauthorizedErrorEvent, LoginCompleteEvent.class)) {
                    dismissLoadingDialogFragment();

                    final InvalidCredentialdDialog invalidDialog = new InvalidCredentialdDialog();
                    invalidDialog.setOnInvalidDialogListener(new InvalidCredentialdDialog.OnIvalidCredentialDialogListener() {

                        @Override
                        public void onRetryClick() {
                            // lets clear the values of the password field
                            passwordEditText.setText("");
                            passwordEditText.setBackgroundResource(R.drawable.edit_text_form);
                            passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            passwordErrorView.setVisibility(View.GONE);
                            invalidDialog.dismiss();
                        }

                        @Override
                        public void onRetrievePasswordClick() {
                            // lets clear the values of the password field
                            passwordEditText.setText("");
                            passwordEditText.setBackgroundResource(R.drawable.edit_text_form);
                            passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            passwordErrorView.setVisibility(View.GONE);
                            forgottenYourPassword();
                        }

                        @Override
                        public void onCloseInvalidCredentialDialog() {
                            passwordEditText.setText("");
                            passwordEditText.setBackgroundResource(R.drawable.edit_text_form);
                            passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            passwordErrorView.setVisibility(View.GONE);
                        }
                    });

                    // The dialog is added through a new fragment transaction, tagged with the
                    // dialog's simple class name.
                    final FragmentTransaction ft = getFragmentManager().beginTransaction();
                    invalidDialog.show(ft, InvalidCredentialdDialog.class.getSimpleName());
                }
            }
        });
    }
}
