/*
 * Hosts the password change form and, when an UpdatePasswordCompleteEvent is received on the Otto
 * bus, replaces it with a confirmation page. The launch intent can disable navigation, which hides
 * the action bar and turns on tracking of the password-policy page. It can also carry a Session
 * whose password policy is not met. While that Session is present, a back press does not leave the
 * screen and instead shows a logout confirmation that cannot be cancelled.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.ChangePasswordFragment;
import com.jalvirix.delhaize.common.fragments.FormConfirmationFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.ConfirmationDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.UpdateErrorDialog;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.user.Session;
import com.jalvirix.delhaize.common.network.otto.user.IncorrectPasswordErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.UpdatePasswordCompleteEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

public class ChangePasswordActivity extends BaseDelhaizeActivity implements UpdateErrorDialog.OnUpdateErrorDialogListener {
  /**
   * Keys are prefixed with the canonical class name so they cannot clash with other extras in the
   * same intent.
   */
  private static final String BUNDLE_DISABLE_NAVIGATION = ChangePasswordActivity.class.getCanonicalName()+".DISABLE_NAVIGATION";
  private static final String BUNDLE_SESSION_PASSWORD_POLICY_NOT_MET = ChangePasswordActivity.class.getCanonicalName()+".SESSION";

  boolean disableNavigation;
  private ChangePasswordFragment changePasswordFragment;
  private FormConfirmationFragment formConfirmationFragment;
  private static final String FORCE_CHANGE_PASSWORD_TAG = "ForceChangePasswordConfirmationPopup";
  /**
   * Confirming logs the user out through UserModel.logout(false); cancelling does nothing, so the
   * user stays on the form.
   */
  private ConfirmationDialogFragment.OnConfirmationDialogListener forceChangePasswordPopupListener = new ConfirmationDialogFragment.OnConfirmationDialogListener() {
    @Override
    public void onPositiveConfirmationSelected(String tag) {
      ((UserModel) ((BaseDelhaizeApplication) getApplication()).getModel(UserModel.class)).logout(false);
    }

    @Override
    public void onCancelConfirmationSelected(String tag) {

    }
  };

  /**
   * setFlags replaces any flags already on the intent rather than adding to them. A null session
   * means an ordinary, voluntary password change.
   */
  public static Intent getIntent(Context context, int flags, boolean disableNavigation, Session sessionPasswordPolicyNotMet) {
    Intent i = new Intent(context, ChangePasswordActivity.class);
    i.setFlags(flags);
    i.putExtra(BUNDLE_DISABLE_NAVIGATION, disableNavigation);
    i.putExtra(BUNDLE_SESSION_PASSWORD_POLICY_NOT_MET, sessionPasswordPolicyNotMet);
    return i;
  }


  @Override
  protected void initialiseUi() {
    super.initialiseUi();

    initialiseFragments();
    // Read after the fragments are set up; the form fragment only receives the Session, not this
    // flag.
    disableNavigation = getIntent().getBooleanExtra(BUNDLE_DISABLE_NAVIGATION, false);
    if(disableNavigation) {
      getSupportActionBar().hide();
      TrackingHelper.trackPasswordPolicyPage(getApplicationContext());
    }
  }

  /**
   * Left empty, so this screen does not run the base class's user-details request.
   */
  @Override
  protected void requestUserDetails() {
  }

  @Override
  protected int getActivityLayoutResource() {
    return R.layout.activity_change_password;
  }

  /**
   * After recreation the tagged fragment is found and reused, otherwise a new one is built from
   * the Session extra. The replace runs in both cases, so the container ends up holding this one
   * fragment under ChangePasswordFragment.TAG.
   */
  private void initialiseFragments() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) fragmentManager.findFragmentByTag(ChangePasswordFragment.TAG);

    if (changePasswordFragment == null) {
      changePasswordFragment = ChangePasswordFragment.getInstance((Session) getIntent().getParcelableExtra(BUNDLE_SESSION_PASSWORD_POLICY_NOT_MET));
    }

    fragmentTransaction.replace(R.id.change_password_fragment, changePasswordFragment, ChangePasswordFragment.TAG);
    fragmentTransaction.commit();
  }

  /**
   * Looked up by container id, so it returns null once the confirmation page has replaced the
   * form; onRetryClick then does nothing.
   */
  private ChangePasswordFragment findChangePasswordFragment() {
    return (ChangePasswordFragment) getSupportFragmentManager().findFragmentById(R.id.change_password_fragment);
  }

  /**
   * Otto calls this when the update succeeds. The keyboard is closed before the form is swapped
   * out. "forceChangePassword" is true only when the Session extra exists, which lets the
   * confirmation page tell a forced change from a voluntary one.
   */
  @Subscribe
  public void passwordUpdateSuccess(UpdatePasswordCompleteEvent event) {
    formConfirmationFragment = FormConfirmationFragment.getInstance();
    ViewUtils.closeKeyboard(this);
    Bundle bundle = new Bundle();
    String pageTitle = getString(R.string.mobile___account___profile___changepassword);
    String pageSubTitle = getString(R.string.mobile___account___profile___changepassword_confirmation);
    String pageButtonText = getString(R.string.mobile___mobile___checkout___continue___shopping);
    bundle.putString("pageTitle", pageTitle);
    bundle.putString("pageSubTitle", pageSubTitle);
    bundle.putString("pageButtonText", pageButtonText);
    bundle.putBoolean("forceChangePassword", getIntent().getParcelableExtra(BUNDLE_SESSION_PASSWORD_POLICY_NOT_MET) != null);
    formConfirmationFragment.setArguments(bundle);
    replaceFragmentToContainer(R.id.change_password_fragment, formConfirmationFragment);
    if(disableNavigation) {
      TrackingHelper.trackPasswordPolicyChangingStatus(getApplicationContext(),true);
    }
  }

  /**
   * Incorrect passwords are only tracked, as a failed policy change, when navigation is disabled;
   * nothing else reacts to them here.
   */
  @Subscribe
  public void incorrectPasswordError(IncorrectPasswordErrorEvent event) {
    if(disableNavigation) {
      TrackingHelper.trackPasswordPolicyChangingStatus(getApplicationContext(),false);
    }
  }

  @Override
  public void onRetryClick() {
    ChangePasswordFragment changeFrag = findChangePasswordFragment();
    if (changeFrag != null) {
      changeFrag.launchRequestChangePassword();
    }
  }

  @Override
  public void onCloseUpdateErrorDialog() {
  }

  @Override
  public void onBackPressed() {
    // The Session extra is checked on every back press, so for a forced change the user must
    // either confirm logout or cancel and stay on the form.
    if(getIntent().getParcelableExtra(BUNDLE_SESSION_PASSWORD_POLICY_NOT_MET) != null){
      ConfirmationDialogFragment logoutPopup = ConfirmationDialogFragment.newInstance(null, getString(R.string.mobile___account___force___logout), getString(R.string.mobile___ok___text), getString(R.string.mobile___text___button___cancel), FORCE_CHANGE_PASSWORD_TAG);
      logoutPopup.setCancelable(false);
      logoutPopup.setConfirmationDialogListener(forceChangePasswordPopupListener);
      logoutPopup.show(getSupportFragmentManager(), FORCE_CHANGE_PASSWORD_TAG);
    } else {
      super.onBackPressed();
    }
  }
}
