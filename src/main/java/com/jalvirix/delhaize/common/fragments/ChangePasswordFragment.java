/*
 * Presents a form for changing the account password: current, new and confirm fields, each with
 * its own error label, plus a show-password checkbox and a submit button. On every start it
 * fetches the password policy for the current language with RxJava, caches it in preferences and
 * keeps it for the new and confirm checks. If that fetch fails, it shows a connection error and
 * finishes the host activity. Fields are checked when they lose focus and again together on
 * submit, and the update is handed to the user model with the session only when all three checks
 * pass. Results come back as Otto bus events; the error subscribers act only on events that belong
 * to the password update.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.fragments.dialogs.UpdateErrorDialog;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.navtree.otto.events.RefreshDrawerEvent;
import com.jalvirix.delhaize.common.network.api.model.user.PasswordPolicy;
import com.jalvirix.delhaize.common.network.api.model.user.Session;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.IncorrectPasswordErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.UpdatePasswordCompleteEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.AccountValidationUtils;
import com.jalvirix.delhaize.common.utils.LocaleUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.views.InputFilterFactory;
import com.jalvirix.delhaize.common.views.PasswordStrengthIndicatorView;
import com.jalvirix.delhaize.common.web.WebRequestManager;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Implementing the shared network-error listener lets the no-internet, timeout and unknown-error
 * handlers below filter for password-update events before reacting.
 */
public class ChangePasswordFragment extends BaseFragment implements CommonNetworkErrorEventsListener
{

    public static final String TAG = ChangePasswordFragment.class.getSimpleName();

    /**
     * Key under which getInstance stores the session; passwordUpdateSuccess also tests whether
     * this key exists to decide whether to post a drawer refresh.
     */
    private static final String BUNDLE_SESSION_PASSWORD_POLICY_NOT_MET = "session_password_policy_not_met";

    private static final String DIALOG_TAG_UPDATE_SUCCESS = "success_dialog";


    private EditText oldPasswordEditText;

    private EditText newPasswordEditText;

    private PasswordStrengthIndicatorView passwordStrengthIndicatorView;

    private EditText confirmPasswordEditText;

    private PasswordStrengthIndicatorView confirmNewPasswordIndicatorView;

    private TextView oldPasswordTextViewError;

    private TextView newPasswordTextViewError;

    private TextView confirmPasswordTextViewError;

    private CheckBox checkBox;

    private Button submitButton;

    /**
     * Char copies of the three fields, filled by changePassword at click time and passed to
     * updatePassword; launchRequestChangePassword reuses whatever the last changePassword call
     * stored.
     */
    private char[] oldPassword;

    private char[] newPassword;

    private char[] confirmPassword;

    /**
     * Sent with the update request and used when saving credentials; taken from the arguments or,
     * if that is null, from the user model.
     */
    private Session session;

    /**
     * Stays null until the policy request succeeds; the validation methods pass it on to
     * AccountValidationUtils as it is.
     */
    private PasswordPolicy passwordPolicy;

    /**
     * Handle for the running policy request, disposed in onStop so that no result is delivered
     * after the fragment has stopped.
     */
    private Disposable passwordPolicyDisposable;

    /**
     * The key is stored even when the session is null, so getArguments().containsKey is true for
     * every fragment built here; onCreate then falls back to the user model's session.
     */
    public static ChangePasswordFragment getInstance(Session session)
    {
        ChangePasswordFragment fragment = new ChangePasswordFragment();

        Bundle bundle = new Bundle();

        bundle.putParcelable(BUNDLE_SESSION_PASSWORD_POLICY_NOT_MET, session);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Needs arguments to be set, as getInstance does; getArguments() would otherwise be null
        // here.
        this.session = getArguments().getParcelable(BUNDLE_SESSION_PASSWORD_POLICY_NOT_MET);

        if (this.session == null)
        {
            UserModel userModel = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(UserModel.class);
            this.session = userModel.getSession();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_change_password, null);


        // Touching the background closes the keyboard; returning false leaves the touch
        // unconsumed, so other handling still receives it.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                ViewUtils.closeKeyboard(getActivity());
                return false;
            }
        });

        ViewUtils.setKeyboardOverlayed(getActivity());

        InputFilterFactory filterHelper = new InputFilterFactory();

        oldPasswordEditText = (EditText) view.findViewById(R.id.change_password_current_edittext);
        oldPasswordEditText.setFilters(filterHelper.getPasswInputFilter());

        newPasswordEditText = (EditText) view.findViewById(R.id.change_password_new_edittext);
        newPasswordEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The strength indicator is shown only while this field has focus and hidden when
                // the text changes without focus, for example when the focus listener clears a
                // blank field.
                if (newPasswordEditText.isFocused() && passwordStrengthIndicatorView.getVisibility() != View.VISIBLE)
                {
                    passwordStrengthIndicatorView.setVisibility(View.VISIBLE);
                }
                else if (!newPasswordEditText.isFocused())
                {
                    passwordStrengthIndicatorView.setVisibility(View.GONE);
                }
                // Refreshed on every change so the indicator follows the typed text;
                // onPrivacyPolicyLoad refreshes it again once the policy arrives.
                passwordStrengthIndicatorView.refreshPasswordIndicatorView(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        newPasswordEditText.setFilters(filterHelper.getPasswInputFilter());

        passwordStrengthIndicatorView = (PasswordStrengthIndicatorView) view.findViewById(R.id.change_pw_indicator_view);

        confirmPasswordEditText = (EditText) view.findViewById(R.id.change_password_confirm_edittext);

        confirmPasswordEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same show, hide and refresh rule as the new-password watcher, applied to the
                // confirm field and its own indicator.
                if (confirmPasswordEditText.isFocused() && confirmNewPasswordIndicatorView.getVisibility() != View.VISIBLE)
                {
                    confirmNewPasswordIndicatorView.setVisibility(View.VISIBLE);
                }
                else if (!confirmPasswordEditText.isFocused())
                {
                    confirmNewPasswordIndicatorView.setVisibility(View.GONE);
                }
                confirmNewPasswordIndicatorView.refreshPasswordIndicatorView(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        confirmPasswordEditText.setFilters(filterHelper.getPasswInputFilter());

        confirmNewPasswordIndicatorView = (PasswordStrengthIndicatorView) view.findViewById(R.id.change_confirm_pw_indicator_view);

        oldPasswordTextViewError = (TextView) view.findViewById(R.id.change_password_current_edittext_error);
        newPasswordTextViewError = (TextView) view.findViewById(R.id.change_password_new_edittext_error);
        confirmPasswordTextViewError = (TextView) view.findViewById(R.id.change_password_confirm_edittext_error);

        //For password edit texts
        oldPasswordEditText.setOnFocusChangeListener(focusChangeListener);
        newPasswordEditText.setOnFocusChangeListener(focusChangeListener);
        confirmPasswordEditText.setOnFocusChangeListener(focusChangeListener);


        checkBox = (CheckBox) view.findViewById(R.id.change_password_checkbox_show_password);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // HideReturnsTransformationMethod shows the text in clear and
                // PasswordTransformationMethod masks it; both are applied to all three fields so
                // they always stay in the same mode.
                TransformationMethod transformation;
                if (isChecked)
                {
                    transformation = HideReturnsTransformationMethod.getInstance();
                }
                else
                {
                    transformation = PasswordTransformationMethod.getInstance();
                }

                oldPasswordEditText.setTransformationMethod(transformation);
                newPasswordEditText.setTransformationMethod(transformation);
                confirmPasswordEditText.setTransformationMethod(transformation);
            }
        });

        submitButton = (Button) view.findViewById(R.id.change_password_btn);

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changePassword();
            }
        });

        ((BaseDelhaizeApplication) getActivity().getApplication()).getFontManager().setFont(view);

        // Counted once per view creation, so recreating the view records the page again.
        TrackingHelper.trackChangePasswordPage(BaseDelhaizeApplication.getInstance());

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with disposal in onStop, so coming back to the fragment fetches the policy again
        // and shows the loading dialog again.
        loadPasswordPolicy();
    }


    @Override
    public void onStop()
    {
        if (passwordPolicyDisposable != null && !passwordPolicyDisposable.isDisposed())
        {
            passwordPolicyDisposable.dispose();
        }
        super.onStop();
    }

    private void loadPasswordPolicy()
    {
        displayLoadingDialog(null);
        String language = LocaleUtils.getCurrentLanguage(getContext());
        // Runs on the IO scheduler and delivers on the main thread. doOnSuccess caches the policy
        // before the subscriber sees it, and doOnEvent dismisses the loading dialog on both
        // success and error, before either subscriber callback runs.
        passwordPolicyDisposable = WebRequestManager.getApi()
                .getPasswordPolicy(getString(R.string.end_point_password_policy, language))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(passwordPolicy -> DelhaizePreferences.setPasswordPolicy(getContext(), passwordPolicy))
                .doOnEvent((passwordPolicy, throwable) -> dismissLoadingDialogFragment())
                .subscribe(this::onPrivacyPolicyLoad, this::handlePasswordPolicyResponseException);
    }

    /**
     * Keeps the policy for later checks and refreshes both indicators with the text already typed,
     * so input entered while the request was running is evaluated again.
     */
    void onPrivacyPolicyLoad(PasswordPolicy passwordPolicy)
    {
        this.passwordPolicy = passwordPolicy;
        this.passwordStrengthIndicatorView.refreshPasswordIndicatorView(String.valueOf(newPasswordEditText.getText()));
        this.confirmNewPasswordIndicatorView.refreshPasswordIndicatorView(String.valueOf(confirmPasswordEditText.getText()));
    }

    /**
     * Any failure, whatever its kind, gets the same connection message; the exit callback checks
     * for a null activity because the fragment may already be detached when it runs.
     */
    void handlePasswordPolicyResponseException(Throwable throwable)
    {
        displayErrorDialogAndExit(null, getString(R.string.mobile___android___connection___error), () ->
        {
            Activity activity = getActivity();
            if (activity != null)
            {
                activity.finish();
            }
        });
    }

    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
    {

        @Override
        public void onFocusChange(View v, boolean focus)
        {

            // Trimming is used only for the emptiness test: a field holding only spaces, such as "
            // ", is cleared to "", while the checks below read the untrimmed text.
            String inputText = ((EditText) v).getText().toString().trim();
            if (inputText.length() == 0)
            {
                ((EditText) v).setText("");
            }

            // Leaving a field that has text runs that field's check; gaining focus, or leaving an
            // empty field, resets the field to its default look instead.
            if (!focus && inputText.length() > 0)
            {
                int fieldID = v.getId();
                if(fieldID == R.id.change_password_current_edittext)
                {
                    isValidOldPassword();
                }
                else if (fieldID == R.id.change_password_new_edittext)
                {
                    isValidNewPassword();
                }
                else if (fieldID == R.id.change_password_confirm_edittext)
                {
                    isValidConfirmPassword();
                }
            }
            else
            {
                int fieldID = v.getId();
                if(fieldID == R.id.change_password_current_edittext)

                {
                    setDefaultEditText(oldPasswordEditText, oldPasswordTextViewError);
                }
                else if (fieldID == R.id.change_password_new_edittext)
                {
                    setDefaultEditText(newPasswordEditText, newPasswordTextViewError);
                    // setDefaultEditText has just hidden the error label, so gaining focus shows
                    // the indicator and losing focus hides it.
                    if (focus)
                    {
                        if (newPasswordTextViewError.getVisibility() != View.VISIBLE)
                        {
                            passwordStrengthIndicatorView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            passwordStrengthIndicatorView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        passwordStrengthIndicatorView.setVisibility(View.GONE);
                    }
                }
                else if (fieldID == R.id.change_password_confirm_edittext)
                {
                    setDefaultEditText(confirmPasswordEditText, confirmPasswordTextViewError);

                    if (focus)
                    {
                        if (confirmPasswordTextViewError.getVisibility() != View.VISIBLE)
                        {
                            confirmNewPasswordIndicatorView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            confirmNewPasswordIndicatorView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        confirmNewPasswordIndicatorView.setVisibility(View.GONE);
                    }

                }
            }
        }
    };

    /**
     * Restores the normal background, removes the right-hand error icon and hides the error label.
     */
    private void setDefaultEditText(EditText editText, TextView errorTextView)
    {
        editText.setBackgroundResource(R.drawable.edit_text_form);
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        errorTextView.setVisibility(View.GONE);
    }

    /**
     * Each field is copied with getChars into a new array sized to its current length, so an empty
     * field gives a zero-length array; validation and the request follow.
     */
    private void changePassword()
    {
        int len = oldPasswordEditText.getText().length();
        oldPassword = new char[len];
        oldPasswordEditText.getText().getChars(0, len, oldPassword, 0);

        len = newPasswordEditText.getText().length();
        newPassword = new char[len];
        newPasswordEditText.getText().getChars(0, len, newPassword, 0);

        len = confirmPasswordEditText.getText().length();
        confirmPassword = new char[len];
        confirmPasswordEditText.getText().getChars(0, len, confirmPassword, 0);

        // allFieldsAreValid runs every check, so all faulty fields are marked in one click.
        if (allFieldsAreValid())
        {
            // The loading dialog stays up until one of the result subscribers below dismisses it.
            displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));
            cleanErrors();

            UserModel userModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(UserModel.class);
            userModel.updatePassword(newPassword, oldPassword, this.session);
        }
    }

    /**
     * Does the same as the second half of changePassword but does not re-read the fields; it needs
     * changePassword to have run first so that the char arrays exist.
     */
    public void launchRequestChangePassword()
    {
        if (allFieldsAreValid())
        {
            displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));
            cleanErrors();

            UserModel userModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(UserModel.class);
            userModel.updatePassword(newPassword, oldPassword, this.session);
        }
    }

    private boolean allFieldsAreValid()
    {

        // Using &= instead of && keeps later checks running after an earlier failure. For example,
        // a five-character current password and a mismatched confirmation are both flagged.
        boolean validated = true;

        validated &= isValidOldPassword();
        validated &= isValidNewPassword();
        validated &= isValidConfirmPassword();

        return validated;
    }

    private boolean isValidOldPassword()
    {
        boolean validated = true;
        // Only the length is checked: "abcde" (5 chars) fails and "abcdef" (6) passes; on failure
        // only the background and icon change, and the error label is not touched.
        if (oldPasswordEditText.getText().length() < 6)
        {
            ViewUtils.setErrorBackgroundOnEditText(oldPasswordEditText);
            oldPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_form_error, 0);
            validated = false;
        }
        else
        {
            ViewUtils.setSucessBackgroundOnEditText(oldPasswordEditText);
            oldPasswordTextViewError.setVisibility(View.GONE);
        }

        return validated;
    }

    private boolean isValidNewPassword()
    {
        boolean validated = true;

        // An empty or null reason means the password meets the policy; any other reason text is
        // shown under the field as it is.
        String invalidReason = AccountValidationUtils.isPasswordInValidWithReason(newPasswordEditText.getText().toString(), passwordPolicy);

        if (!TextUtils.isEmpty(invalidReason))
        {
            ViewUtils.setErrorBackgroundOnEditText(newPasswordEditText);
            newPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_form_error, 0);
            newPasswordTextViewError.setVisibility(View.VISIBLE);
            newPasswordTextViewError.setText(invalidReason);
            validated = false;
        }
        else
        {
            ViewUtils.setSucessBackgroundOnEditText(newPasswordEditText);
            newPasswordTextViewError.setVisibility(View.GONE);
        }
        // The strength indicator is hidden whatever the outcome.
        passwordStrengthIndicatorView.setVisibility(View.GONE);
        return validated;
    }

    private boolean isValidConfirmPassword()
    {
        boolean validated;
        // The mismatch test runs first. A matching pair that breaks the policy is reported on the
        // new-password field with the generic invalid message, because both texts are then equal.
        // Only a pass marks both fields successful and hides both labels.
        String invalidReason = AccountValidationUtils.isPasswordInValidWithReason(confirmPasswordEditText.getText().toString(), passwordPolicy);

        if (!passMatch(newPasswordEditText, confirmPasswordEditText))
        {
            ViewUtils.setErrorBackgroundOnEditText(confirmPasswordEditText);
            confirmPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_form_error, 0);
            confirmPasswordTextViewError.setVisibility(View.VISIBLE);
            confirmPasswordTextViewError.setText(getString(R.string.mobile___account___profile___updatepassword3));
            validated = false;
        }
        else if (!TextUtils.isEmpty(invalidReason))
        {
            ViewUtils.setErrorBackgroundOnEditText(newPasswordEditText);
            newPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_form_error, 0);
            newPasswordTextViewError.setVisibility(View.VISIBLE);
            newPasswordTextViewError.setText(R.string.mobile___register___pwd___invalid);
            validated = false;
        }
        else
        {
            ViewUtils.setSucessBackgroundOnEditText(newPasswordEditText);
            ViewUtils.setSucessBackgroundOnEditText(confirmPasswordEditText);
            newPasswordTextViewError.setVisibility(View.GONE);
            confirmPasswordTextViewError.setVisibility(View.GONE);
            validated = true;
        }
        // Hidden on every outcome, as in isValidNewPassword.
        confirmNewPasswordIndicatorView.setVisibility(View.GONE);

        return validated;
    }

    /**
     * Checks if the password matches the validation field
     */
    private boolean passMatch(EditText newPassw, EditText confirmNewPassw)
    {
        // compareTo returning 0 means exact, case-sensitive equality: "Abc" and "abc" do not
        // match, while two empty fields do.
        String newPasswordText = newPassw.getText().toString();
        String confirmNewPasswordText = confirmNewPassw.getText().toString();
        return newPasswordText.compareTo(confirmNewPasswordText) == 0;
    }

    private void cleanErrors()
    {
        ViewUtils.dismissErrorTextWatcher(oldPasswordEditText, oldPasswordTextViewError);
        ViewUtils.dismissErrorTextWatcher(newPasswordEditText, newPasswordTextViewError);
        ViewUtils.dismissErrorTextWatcher(confirmPasswordEditText, confirmPasswordTextViewError);
    }

    private OnChangePasswordClickListener changePasswordClickListener;

    public interface OnChangePasswordClickListener
    {
        void onSuccessDialogDismissed();
    }

    public void setChangePasswordClickListener(OnChangePasswordClickListener changePasswordClickListener)
    {
        this.changePasswordClickListener = changePasswordClickListener;
    }

    /**
     * Saves the credential from the new-password field's current text, not from the char array,
     * together with the session. Unlike the error handlers, it does not filter the event's class.
     */
    @Subscribe
    public void passwordUpdateSuccess(UpdatePasswordCompleteEvent completeEvent)
    {
        dismissLoadingDialogFragment();
        //update the credentials
        UserModel.saveUserCredential(getContext(), session, newPasswordEditText.getText().toString().toCharArray());
        // True for every fragment built by getInstance, whose arguments always hold this key.
        if (getArguments().containsKey(BUNDLE_SESSION_PASSWORD_POLICY_NOT_MET))
        {
            BusProvider.getInstance().post(new RefreshDrawerEvent());
        }
    }

    @Subscribe
    public void incorrectPasswordError(IncorrectPasswordErrorEvent errorEvent)
    {
        // Reacts only to incorrect-password events tied to the password update; the work is posted
        // with runOnUiThread so the dialogs are changed on the main thread whatever thread posted
        // the event.
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdatePasswordCompleteEvent.class))
        {
            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dismissLoadingDialogFragment();
                        displayErrorDialog(
                                getString(R.string.mobile___text___headertext___error),
                                getString(R.string.mobile___account___profile___updatepassword2)
                        );
                    }
                });
            }
        }
    }

    @Override
    @Subscribe
    public void noInternetError(NoInternetErrorEvent errorEvent)
    {
        // Shows UpdateErrorDialog through a fresh fragment transaction, tagged with its class
        // name, after dismissing the loading dialog.
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdatePasswordCompleteEvent.class))
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (Utils.checkErrorEventClassesMatch(errorEvent, UpdatePasswordCompleteEvent.class))
                    {
                        dismissLoadingDialogFragment();

                        UpdateErrorDialog updateErrorDialog = new UpdateErrorDialog();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        updateErrorDialog.show(transaction, UpdateErrorDialog.class.getSimpleName());
                    }
                }
            });
        }
    }

    @Override
    @Subscribe
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent)
    {
        // Password-update timeouts go to the shared timeout handling from the base class.
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdatePasswordCompleteEvent.class))
        {
            handleTimeoutError(errorEvent);
        }
    }

    @Override
    @Subscribe
    public void unknownError(UnknownErrorEvent errorEvent)
    {
        // Password-update unknown errors go to the shared unknown-error handling from the base
        // class.
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdatePasswordCompleteEvent.class))
        {
            handleUnknownError(errorEvent);
        }
    }

    @Subscribe
    public void unauthorizedError(UnauthorizedErrorEvent errorEvent)
    {
        // An unauthorized response to the update dismisses the loading dialog and shows a dialog
        // with the password-form title and an update-failed message.
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdatePasswordCompleteEvent.class))
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dismissLoadingDialogFragment();
                    displayErrorDialog(
                            getString(R.string.mobile___text___account___profile___updatepasswordform),
                            getString(R.string.mobile___account___confirmation___profile___updatedunsuccessful1));
                }
            });
        }
    }
}
