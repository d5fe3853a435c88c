/*
 * Click listener for a logout dialog: a click logs the user out through the application's
 * UserModel and then dismisses the dialog it was built with.
 */
package com.jalvirix.delhaize.common.activities;

import android.view.View;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.models.UserModel;

class BaseDelhaizeActivity$3$1 implements View.OnClickListener {
   final BaseDelhaizeActivity$3 outer;
   final DelhaizeBasicDialogFragment logoutDialog;

   BaseDelhaizeActivity$3$1(BaseDelhaizeActivity$3 outer, DelhaizeBasicDialogFragment logoutDialog) {
      this.outer = outer;
      this.logoutDialog = logoutDialog;
   }

   @Override
   public void onClick(View view) {
      // The activity is reached through the outer object, and its Application is cast to
      // BaseDelhaizeApplication, so a different Application class would throw ClassCastException
      // here.
      UserModel userModel = (UserModel)((BaseDelhaizeApplication)this.outer.activity.getApplication()).getModel(UserModel.class);
      userModel.logout();
      // Dismissal happens only after logout() returns.
      this.logoutDialog.dismiss();
   }
}
