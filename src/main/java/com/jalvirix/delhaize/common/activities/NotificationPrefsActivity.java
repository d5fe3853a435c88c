package com.jalvirix.delhaize.common.activities;

import android.content.Context;
import android.content.Intent;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.NotificationPrefsFragment;

/**
 * @see BaseDelhaizeActivity
 */
public class NotificationPrefsActivity extends BaseDelhaizeActivity {

  /**
   * @see BaseDelhaizeActivity#initialiseUi()
   */
  @Override
  protected void initialiseUi() {
    // The base setup runs first; the fragment is added only after it.
    super.initialiseUi();
    initialiseFragments();
  }

  /**
   * @see BaseDelhaizeActivity#getActivityLayoutResource()
   */
  @Override
  protected int getActivityLayoutResource() {
    return R.layout.activity_notification_fragment;
  }

  /**
   * Initialise the fragment for this view.
   */
  private void initialiseFragments() {
    NotificationPrefsFragment fragment = NotificationPrefsFragment.newInstance();
    // No existing fragment is looked up first, so every call adds a new one.
    addFragmentToContainer(R.id.notification_prefs_fragment, fragment);
  }

  /**
   * Gets the intent to start the notification preferences activity.
   *
   * @param context the context used to start the intent.
   * @return the intent to start the notification preferences activity.
   */
  public static Intent getIntent(Context context) {
    return new Intent(context, NotificationPrefsActivity.class);
  }
}
