/*
 * On click, opens ForgotPasswordActivity from the owner's activity and then finishes that
 * activity.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;
import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {
    final BaseDelhaizeEventHandler owner;

    ForgotPasswordClickListener(BaseDelhaizeEventHandler _owner) { this.owner = _owner;}

   @Override
    public void onClick(View v) {
        Intent forgotPasswordIntent = new Intent(owner.activity, ForgotPasswordActivity.class);
        owner.activity.startActivity(forgotPasswordIntent);
        // Finishing after startActivity removes the current screen, so going back from the new
        // screen does not return to it.
        owner.activity.finish();
    }
};
