/*
 * Lets a signed-in user change their email address. onCreateView wires the form and its validation
 * listeners, and onResume takes the current User from UserModel, requesting it when none is
 * cached. The submit button runs setData, clearErrors and requestUpdateEmail in that order. The
 * request repeats the stored User's other fields, puts in the new email and the typed password,
 * shows a loading dialog and hands the request to UserModel. Otto @Subscribe methods receive the
 * replies: they store a fetched User, or close the loading dialog on the UI thread and, for
 * errors, show a matching dialog.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.dialogs.UpdateErrorDialog;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.user.Address;
import com.jalvirix.delhaize.common.network.api.model.user.CustomerAddress;
import com.jalvirix.delhaize.common.network.api.model.user.UpdateUserDetailsRequest;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.DuplicateUserErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.IncorrectPasswordErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.UpdateUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.UserDoesNotExistErrorEvent;
import com.jalvirix.delhaize.common.utils.AccountValidationUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

/**
 * The no-internet, timeout and unknown-error handlers override CommonNetworkErrorEventsListener
 * methods and are also Otto subscriptions.
 */
public class UpdateEmailFragment extends BaseFragment implements CommonNetworkErrorEventsListener {

    public static final String TAG = UpdateEmailFragment.class.getSimpleName();
    private static final String DIALOG_TAG_UPDATE_SUCCESS = "success_dialog";
    private EditText newEmailEditText;
    private EditText confirmEmailEditText;
    private EditText passwordEditText;
    private TextView newEmailTextViewError;
    private TextView confirmEmailTextViewError;
    private TextView passwordTextViewError;
    private Button submitButton;
    private String newEmail;
    /**
     * Filled from the password field on each submit as a char array and passed unchanged into the
     * request.
     */
    private char[] password;
    /**
     * Holds the last request built; it is replaced on every submit that passes validation.
     */
    private UpdateUserDetailsRequest updateDetails;
    private UserModel userModel;
    /**
     * Must be non-null for requestUpdateEmail to send anything; it comes from UserModel's cached
     * user in onResume or from a GetUserDetailsCompleteEvent.
     */
    private User user;
    private OnUpdateEmailSuccessListener onSuccessListener;
    private CheckBox checkBox;

    /**
     * Returns a new fragment on each call, with no argument bundle; the user is loaded later, in
     * onResume.
     */
    public static UpdateEmailFragment getInstance() {
        UpdateEmailFragment fragment = new UpdateEmailFragment();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_update_email, null);

        // Touching the background closes the keyboard; returning false leaves the touch
        // unconsumed, so normal handling still runs.
        fragment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                ViewUtils.closeKeyboard(getActivity());
                return false;
            }
        });

        ViewUtils.setKeyboardOverlayed(getActivity());

        this.newEmailEditText = (EditText)fragment.findViewById(R.id.update_email_new_edittext);
        this.confirmEmailEditText = (EditText)fragment.findViewById(R.id.update_email_confirm_edittext);
        this.passwordEditText = (EditText)fragment.findViewById(R.id.update_email_password_edittext);
        this.newEmailTextViewError = (TextView)fragment.findViewById(R.id.update_email_new_edittext_error);
        this.confirmEmailTextViewError = (TextView)fragment.findViewById(R.id.update_email_confirm_edittext_error);
        this.passwordTextViewError = (TextView)fragment.findViewById(R.id.update_email_password_edittext_error);

        // A single shared listener serves all three fields and tells them apart by view id.
        newEmailEditText.setOnFocusChangeListener(focusChangeListener);
        confirmEmailEditText.setOnFocusChangeListener(focusChangeListener);
        passwordEditText.setOnFocusChangeListener(focusChangeListener);

        ViewUtils.addErrorDismissTextWatcher(newEmailEditText);
        ViewUtils.addErrorDismissTextWatcher(confirmEmailEditText);
        ViewUtils.addErrorDismissTextWatcher(passwordEditText);

        checkBox = (CheckBox)fragment.findViewById(R.id.update_email_checkbox_show_password);
        // Checked shows the password as plain text and unchecked masks it again; only the display
        // changes, never the text itself.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                TransformationMethod transformation;
                if (isChecked) {
                    transformation = HideReturnsTransformationMethod.getInstance();
                } else {
                    transformation = PasswordTransformationMethod.getInstance();
                }
                passwordEditText.setTransformationMethod(transformation);
            }
        });

        this.submitButton = (Button)fragment.findViewById(R.id.update_email_btn);
        submitButton.setText(submitButton.getText().toString());
        // Each tap reads the form again, so edits made since the last attempt are picked up.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                updateEmail();
            }
        });

        ((BaseDelhaizeApplication)getActivity().getApplication()).getFontManager().setFont(fragment);

        return fragment;
    }

    /**
     * Resets a field to its neutral look: plain form background, no compound drawable on any side,
     * and the error text hidden.
     */
    private void setDefaultEditText(final EditText editText, final TextView textView) {
        editText.setBackgroundResource(R.drawable.edit_text_form);
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        textView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen picks up a user that was cached in
        // the meantime.
        initialiseData();
    }

    private void initialiseData() {
        // The model is looked up on the application by class and cast to UserModel.
        userModel = (UserModel)((BaseDelhaizeApplication)getActivity().getApplication()).getModel(UserModel.class);

        user = userModel.getRetrievedUser();
        // With no cached user, the details are requested and the answer arrives in
        // userDetailsComplete; until then, submits validate the fields but send nothing.
        if (user == null) {
            userModel.requestUserDetails();
        }
    }

    private void setData() {
        newEmail = newEmailEditText.getText().toString().trim();
        // Length and getChars work on the Editable directly, so the password is copied into the
        // char array without first being turned into a String.
        int passwordLength = passwordEditText.getText().length();
        this.password = new char[passwordLength];
        passwordEditText.getText().getChars(0, passwordLength, password, 0);
    }

    private void updateEmail() {
        // The field values are captured first, the old error state is then cleared through
        // ViewUtils, and only after that are the fields validated and the request sent.
        setData();
        clearErrors();
        requestUpdateEmail();
    }

    /**
     * Submit request to update the users email
     */
    public void requestUpdateEmail() {

        // allFieldsAreValid is evaluated first, so field errors appear even while user is still
        // null; in that case no request and no loading dialog follow.
        if (allFieldsAreValid() && user != null) {
            String isoCode = null;
            String countryCode = null;
            CustomerAddress customerAddress = user.getCustomerAddress();
            Address address = null;

            // Without a customer address the request carries a null Address; a missing region or
            // country nulls only its own code, e.g. a country with no region gives an Address
            // whose isoCode is null.
            if (customerAddress != null) {
                if (customerAddress.getRegion() != null) {
                    isoCode = customerAddress.getRegion().getIsoCode();
                }
                if (customerAddress.getCountry() != null) {
                    countryCode = customerAddress.getCountry().getIsocode();
                }
                address = new Address(customerAddress.getHouseNumberName(), customerAddress.getStreetName(),
                    countryCode, customerAddress.getTown(), customerAddress.getCode(), customerAddress.getBox(),
                    isoCode);
            }
            // Every field except the email and the password comes from the stored user, so the
            // request repeats the profile values as they were loaded.
            updateDetails = new UpdateUserDetailsRequest(user.getFirstName(), user.getLastName(),
                user.getTitleCode(), newEmail, password, user.getDateOfBirth(), user.getBonusCard(),
                user.getHomeNumber(), user.getHomeNumberCode(), user.getMobileNumber(), user.getMobileNumberCode(),
                user.isSmsAlert(), user.getCustomerType(), address, user.getSubscriptions(),
                user.getCompanyName(), user.getVatNumber());

            // The loading dialog goes up before the call; the completion handler and every error
            // handler whose check passes dismiss it.
            displayLoadingDialog(getString(
                R.string.mobile___orderinprogress_header));

            userModel.updateUserDetails(updateDetails);
        }
    }

    private boolean isValidEmail() {
        boolean validated = true;
        // Reads the untrimmed field text; once focus has left the field, the focus listener has
        // already written back the trimmed form.
        String email = newEmailEditText.getText().toString();
        if (!AccountValidationUtils.isEmailValidFormat(email)) {
            ViewUtils.setErrorBackgroundOnEditText(newEmailEditText);
            newEmailTextViewError.setVisibility(View.VISIBLE);
            validated = false;
        } else {
            ViewUtils.setSucessBackgroundOnEditText(newEmailEditText);
            newEmailTextViewError.setVisibility(View.GONE);
        }
        return validated;
    }

    /**
     * Checks format first, then an exact, case-sensitive match with the new email field. Each
     * branch sets its own error message text.
     */
    private boolean isValidConfirmationEmail() {
        boolean validated = true;
        String confirmEmail = confirmEmailEditText.getText().toString();
        if (!AccountValidationUtils.isEmailValidFormat(confirmEmail)) {
            confirmEmailTextViewError.setText(R.string.mobile___register___email___invalid);
            ViewUtils.setErrorBackgroundOnEditText(confirmEmailEditText);
            confirmEmailTextViewError.setVisibility(View.VISIBLE);
            validated = false;
        } else if (!confirmEmail.equals(newEmailEditText.getText().toString())) {
            ViewUtils.setErrorBackgroundOnEditText(confirmEmailEditText);
            confirmEmailTextViewError.setVisibility(View.VISIBLE);
            confirmEmailTextViewError.setText(getString(
                R.string.mobile___form___validation___emaildoesnotmatch));
            validated = false;
        } else {
            ViewUtils.setSucessBackgroundOnEditText(confirmEmailEditText);
            confirmEmailTextViewError.setVisibility(View.GONE);
        }

        return validated;
    }

    private boolean isValidPassword() {

        return true;
    }

    private boolean allFieldsAreValid() {
        // Uses &= instead of && so that every check runs and every bad field shows its error at
        // once, e.g. a malformed new email and a malformed confirmation are both marked.
        boolean validated = true;

        validated &= isValidEmail();
        validated &= isValidConfirmationEmail();
        validated &= isValidPassword();

        return validated;
    }

    /**
     * Hands each field and its error view to ViewUtils.dismissErrorTextWatcher before the fields
     * are validated again.
     */
    private void clearErrors() {
        ViewUtils.dismissErrorTextWatcher(newEmailEditText, newEmailTextViewError);
        ViewUtils.dismissErrorTextWatcher(confirmEmailEditText, confirmEmailTextViewError);
        ViewUtils.dismissErrorTextWatcher(passwordEditText, passwordTextViewError);
    }

    /**
     * Leaving a field with text replaces an email field with its trimmed text (the password is kept
     * as typed) and validates it. Gaining focus, or leaving it empty, resets the field to the
     * default look.
     */
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            final String inputText = v.getId() == R.id.update_email_password_edittext
                ? ((EditText)v).getText().toString() : ((EditText)v).getText().toString().trim();

            // Whitespace-only email input is emptied so it is treated as an empty field.
            if (inputText.length() == 0) {
                ((EditText)v).setText("");
            }
            // The error view is hidden and the background reset before validating, so the
            // validator's result alone decides how the field ends up looking.
            if (!hasFocus && inputText.length() > 0) {
                int fieldID = v.getId();

                if (fieldID == R.id.update_email_new_edittext) {
                    newEmailEditText.setText(inputText);
                    newEmailEditText.setBackgroundResource(R.drawable.edit_text_form);
                    newEmailTextViewError.setVisibility(View.GONE);
                    isValidEmail();
                } else if (fieldID == R.id.update_email_confirm_edittext) {
                    confirmEmailEditText.setText(inputText);
                    confirmEmailEditText.setBackgroundResource(R.drawable.edit_text_form);
                    confirmEmailTextViewError.setVisibility(View.GONE);
                    isValidConfirmationEmail();
                } else if (fieldID == R.id.update_email_password_edittext) {
                    passwordEditText.setText(inputText);
                    passwordEditText.setBackgroundResource(R.drawable.edit_text_form);
                    passwordTextViewError.setVisibility(View.GONE);
                    isValidPassword();
                }
            } else {
                // This branch is also taken when a field with text gains focus, so entering a
                // field drops its earlier validation look until the field is left again.
                int fieldID = v.getId();

                if (fieldID == R.id.update_email_new_edittext) {
                    setDefaultEditText(newEmailEditText, newEmailTextViewError);
                } else if (fieldID == R.id.update_email_confirm_edittext) {
                    setDefaultEditText(confirmEmailEditText, confirmEmailTextViewError);
                } else if (fieldID == R.id.update_email_password_edittext) {
                    setDefaultEditText(passwordEditText, passwordTextViewError);
                }
            }
        }
    };

    /**
     * Replaces the user the next request is built from; userDetailsComplete calls it with the
     * fetched user.
     */
    public void setUserData(final User user) {
        this.user = user;
    }

    public void setOnSuccessListener(final OnUpdateEmailSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }


    /******************************
     * Responses and Otto Methods *
     ******************************/
    @Subscribe
    public void userDetailsComplete(final GetUserDetailsCompleteEvent userDetailsComplete) {
        // Otto delivers on the posting thread, which may not be the UI thread, so the user is
        // stored on the UI thread, where the submit handler reads it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUserData(userDetailsComplete.getUser());
            }
        });
    }

    @Subscribe
    public void userDetailsUpdated(final UpdateUserDetailsCompleteEvent completeEvent) {

        // A completed update only closes the loading dialog here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialogFragment();
            }
        });
    }

    @Subscribe
    public void duplicateUserError(final DuplicateUserErrorEvent errorEvent) {
        // Acts only when Utils.checkErrorEventClassesMatch accepts the event against
        // UpdateUserDetailsCompleteEvent; the dialog then reports that the email must be unique.
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialogFragment();
                    displayErrorDialog(getString(
                        R.string.mobile___text___account___profile___updateemailsubmit),
                        getString(
                            R.string.mobile___profile___email___unique));
                }
            });
        }
    }

    /**
     * Same check as the duplicate-user handler; the dialog body is the update-password string
     * resource.
     */
    @Subscribe
    public void incorrectPasswordError(final IncorrectPasswordErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialogFragment();
                    displayErrorDialog(getString(
                        R.string.mobile___text___account___profile___updateemailsubmit),
                        getString(
                            R.string.mobile___account___profile___updatepassword2));
                }
            });
        }
    }

    /**
     * Same check again; the dialog body reports that the account was not found.
     */
    @Subscribe
    public void userDoesNotExistError(final UserDoesNotExistErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialogFragment();
                    displayErrorDialog(getString(
                        R.string.mobile___text___account___profile___updateemailsubmit),
                        getString(
                            R.string.mobile___account___error___account___not___found));
                }
            });
        }
    }

    @Subscribe
    @Override
    public void noInternetError(final NoInternetErrorEvent errorEvent) {
        // Unlike the other errors, this one shows an UpdateErrorDialog through a new fragment
        // transaction instead of calling displayErrorDialog.
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The same class check runs a second time inside the posted task, before the
                    // loading dialog is closed.
                    if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
                        dismissLoadingDialogFragment();
                        UpdateErrorDialog updateErrorDialog = new UpdateErrorDialog();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        updateErrorDialog.show(transaction, UpdateErrorDialog.class.getSimpleName());
                    }
                }
            });
        }
    }

    /**
     * Timeouts and unknown errors (the next handler) show the same update-unsuccessful message.
     */
    @Subscribe
    @Override
    public void requestTimeoutError(final RequestTimeoutErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialogFragment();
                    displayErrorDialog(getString(
                        R.string.mobile___text___account___profile___updateemailsubmit),
                        getString(
                            R.string.mobile___account___confirmation___profile___updatedunsuccessful1));
                }
            });
        }
    }

    @Subscribe
    @Override
    public void unknownError(final UnknownErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialogFragment();
                    displayErrorDialog(getString(
                        R.string.mobile___text___account___profile___updateemailsubmit),
                        getString(
                            R.string.mobile___account___confirmation___profile___updatedunsuccessful1));
                }
            });
        }
    }

    /**
     * Passes matching events straight to handleUnauthorizedError on the delivering thread, without
     * posting to the UI thread.
     */
    @Subscribe
    public void unauthorizedError(final UnauthorizedErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            handleUnauthorizedError(errorEvent);
        }
    }


    /**
     * Callback type that setOnSuccessListener stores in onSuccessListener.
     */
    public interface OnUpdateEmailSuccessListener {
        void onUpdateDetailsSuccess();
    }
}
