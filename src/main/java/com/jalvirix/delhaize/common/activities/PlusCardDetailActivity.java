package com.jalvirix.delhaize.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.PlusCardNavUtils;
import com.jalvirix.delhaize.common.fragments.PlusCardDetailFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.ConfirmationDialogFragment;
import com.jalvirix.delhaize.common.models.UserModel;

/**
 * @see BaseDelhaizeActivity
 */
public class PlusCardDetailActivity extends BaseDelhaizeActivity implements ConfirmationDialogFragment.OnConfirmationDialogListener {

  /**
   * Start this activity clearing the activities above it in the back stack.
   *
   * @param context the context to start the activity.
   */
  public static void startActivityClearTop(Context context) {
    final Intent intent = new Intent(context, PlusCardDetailActivity.class);
    // CLEAR_TOP closes activities above an existing instance instead of stacking a new one.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  /**
   * Start this activity from deep linking component.
   *
   * @param context     the context to start the activity.
   * @param deepLinking the parameter to determine the action is need to do or not
   */
  public static void startActivityFromDeepLink(Context context, String deepLinking) {
    final Intent intent = new Intent(context, PlusCardDetailActivity.class);
    // REORDER_TO_FRONT moves an existing instance forward rather than creating another.
    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    // The "update_deep_linking" key must match what the detail screen reads.
    intent.putExtra("update_deep_linking", deepLinking);
    context.startActivity(intent);
  }

  /**
   * @see BaseDelhaizeActivity#getActivityLayoutResource()
   */
  @Override
  protected int getActivityLayoutResource() {
    return R.layout.activity_pluscard_detail;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * @see BaseDelhaizeActivity#onCancelConfirmationSelected(String)
   */
  @Override
  public void onCancelConfirmationSelected(String tag) {
    // tag must not be null. Only the conflict dialog's cancel is forwarded to the fragment.
    if (tag.equals("CONFIRMATION_DIALOG_PLUSCARD_CONFLICT_TAG")) {
      PlusCardDetailFragment plusCardDetailFragment = (PlusCardDetailFragment) getSupportFragmentManager().findFragmentById(R.id.pluscard_detail_fragment);
      plusCardDetailFragment.onReplacePlusCardCancelled();
    }
  }

  /**
   * @see BaseDelhaizeActivity#onPositiveConfirmationSelected(String)
   */
  @Override
  public void onPositiveConfirmationSelected(String tag) {
    // Each confirmation dialog is told apart by its tag string.
    if (tag.equals("CONFIRMATION_DIALOG_EDIT_PLUSCARD_TAG")) {
      UserModel userModel = ((BaseDelhaizeApplication) getApplication()).getModel(UserModel.class);
      // The current card is unregistered before the edit journey starts.
      userModel.unregisterPlusCard(userModel.getPlusCardNumber());
      PlusCardNavUtils.plusCardEditJourney(this);
    } else if (tag.equals("CONFIRMATION_DIALOG_PLUSCARD_CONFLICT_TAG")) {
      PlusCardDetailFragment plusCardDetailFragment = (PlusCardDetailFragment) getSupportFragmentManager().findFragmentById(R.id.pluscard_detail_fragment);
      plusCardDetailFragment.onReplacePlusCard();
    }
  }

}
