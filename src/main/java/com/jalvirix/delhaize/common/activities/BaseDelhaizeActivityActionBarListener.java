/*
 * Receives each CustomActionBarView callback and passes it to the BaseDelhaizeActivity it was
 * built with. It reads and changes that activity's basket and warning-sign buttons and its support
 * action bar directly. onSearchButtonClicked and onSearchViewClosed work as a pair: what one
 * hides, the other shows again.
 */
package com.jalvirix.delhaize.common.activities;

import android.os.Handler;
import android.view.View;

import com.jalvirix.delhaize.common.permission.PermissionCallback;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.views.CustomActionBarView;

/**
 * Bridges action bar and search events to the activity.
 */
class BaseDelhaizeActivityActionBarListener implements CustomActionBarView.CustomActionBarListener {
   /**
    * Every callback reads or changes state on this activity, and none of them checks it for null.
    */
   final BaseDelhaizeActivity activity;

   BaseDelhaizeActivityActionBarListener(BaseDelhaizeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void cleanSearchBarFocus() {
      ViewUtils.closeKeyboard(this.activity);
      this.activity.clearFocusFromSearch();
   }

   /**
    * The permission request is posted 500 ms later on a Handler built with no Looper argument, so
    * it runs on the calling thread's looper. The scanner launches only when permission is granted;
    * a denial does nothing.
    */
   @Override
   public void onBarcodeScannerClicked() {
      (new Handler()).postDelayed(() -> {
         this.activity.requestCameraPermission(new PermissionCallback() {
            @Override
            public void onGranted() {
               activity.launchBarCodeScanner();
            }

            @Override
            public void onDenied() {
            }
         });
      }, 500L);
   }

   @Override
   public void onSearchButtonClicked() {
      // Hides basket, warning sign and home/up while searching; onSearchViewClosed reverses each
      // of these.
      if (this.activity.basketButton != null) {
         this.activity.basketButton.setVisibility(View.GONE);
      }
      // Unlike basketButton, warningSignButton and the support action bar are used without a null
      // check, so they must exist when a search opens.
      this.activity.warningSignButton.setVisibility(View.GONE);
      // All three home flags are turned off together, and onSearchViewClosed turns the same three
      // back on.
      this.activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
      this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
      this.activity.getSupportActionBar().setHomeButtonEnabled(false);
   }

   @Override
   public void onSearchViewClosed() {
      if (this.activity.basketButton != null) {
         this.activity.basketButton.setVisibility(View.VISIBLE);
      }
      this.activity.warningSignButton.setVisibility(View.VISIBLE);
      this.activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
      this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      this.activity.getSupportActionBar().setHomeButtonEnabled(true);
      // Closing the search also drops the keyboard and search focus, as cleanSearchBarFocus does.
      ViewUtils.closeKeyboard(this.activity);
      this.activity.clearFocusFromSearch();
   }

   @Override
   public void onEditTextBoxFocusChange(boolean hasFocus) {
      if(hasFocus) {
         // Gaining focus closes the drawer before the overlay appears; losing focus only hides the
         // overlay.
         this.activity.closeDrawer(BaseDelhaizeActivity.DRAWER_LEFT, true);
         this.activity.showOverlay();
      } else {
         this.activity.hideOverlay();
      }

   }

   @Override
   public void onSearchPerform(String query) {
      // The query goes to runSearch as given, with no check here for null or empty text.
      this.activity.runSearch(query);
   }
}
