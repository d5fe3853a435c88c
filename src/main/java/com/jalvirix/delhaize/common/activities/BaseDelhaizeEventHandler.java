/*
 * Routes Otto bus events to one BaseDelhaizeActivity: each @Subscribe method reacts to a single
 * event type by showing or dismissing dialogs, starting navigation, writing preferences or
 * clearing cached data. The handler keeps no state of its own; it reads the activity's fields
 * (handleBookSlotFromLogin, rightDrawerMenu, menuTitleTextView, manageLoyaltyCardController) and
 * calls its methods. Some handlers wrap their work in runOnUiThread so view work reaches the main
 * thread whatever thread posts the event, while the others call the activity directly on the
 * posting thread. The methods take effect only once this object is registered on a bus, which this
 * class does not do itself.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.amazonaws.mobile.event.MaintenanceInfoEvent;
import com.jalvirix.delhaize.common.amazonaws.mobile.event.VersionCheckEvent;
import com.jalvirix.delhaize.common.amazonaws.mobile.task.CloudLogicInvokeTask;
import com.jalvirix.delhaize.common.amazonaws.mobile.util.AWSHelper;
import com.jalvirix.delhaize.common.amazonaws.mobile.util.AWSStatus;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.AddProductEvent;
import com.jalvirix.delhaize.common.event.BookSlotEvent;
import com.jalvirix.delhaize.common.event.BookSlotEventFromLogin;
import com.jalvirix.delhaize.common.event.ReachMaxOrderQuantityEvent;
import com.jalvirix.delhaize.common.event.ShowLoyaltyWarningDialogEvent;
import com.jalvirix.delhaize.common.event.SwitchServiceToBookSlotEvent;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DialogFragmentFactory;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.otto.BaseDelhaizeEventListener;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.event.LoginPromptEvent;
import com.jalvirix.delhaize.common.network.otto.event.StorePromptEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.ConnectivityChangeEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.AccountBannedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.LanguageChangedEvent;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.LogoutCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.LogoutStartedEvent;
import com.jalvirix.delhaize.common.network.otto.user.PasswordPolicyNotMet;
import com.jalvirix.delhaize.common.network.otto.user.SupportServicesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.warningsign.SetWarningSignInvisibleEvent;
import com.jalvirix.delhaize.common.network.otto.warningsign.SetWarningSignVisibleEvent;
import com.jalvirix.delhaize.common.utils.DeviceUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;

import net.simonvt.menudrawer.MenuDrawer;

class BaseDelhaizeEventHandler implements BaseDelhaizeEventListener {
   /**
    * Activity that every handler reads and acts on, fixed for the handler's lifetime.
    */
   final BaseDelhaizeActivity activity;

   BaseDelhaizeEventHandler(BaseDelhaizeActivity activity) {
      this.activity = activity;
   }

   @Override
   @Subscribe
   public void logoutStarted(LogoutStartedEvent event) {
      // Shows a blocking loading dialog during logout; logoutComplete dismisses it before deciding
      // where to go.
      this.activity.runOnUiThread(() -> {
         Log.d(BaseDelhaizeActivity.TAG, "logoutStarted()");
         this.activity.displayLoadingDialogFragment(this.activity.getString(R.string.mobile___logging_out_please_wait_));
      });
   }

   @Override
   @Subscribe
   public void logoutComplete(LogoutCompleteEvent event) {
      this.activity.runOnUiThread(() -> {
         Log.d(BaseDelhaizeActivity.TAG, "logoutComplete()");
         this.activity.dismissLoadingDialogFragment();
         // When the event asks for acknowledgment, going home waits until the user clicks the
         // message dialog; otherwise the activity goes home at once.
         if(event.shouldShowLogOutAcknowledgment()) {
            this.activity.displayMessageDialog(this.activity.getString(R.string.mobile___iphoneandroid___swipemenu___logout), this.activity.getString(R.string.mobile___account___confirmation___signout___title), (v) -> {
               this.activity.finishAndGoHome();
            }, false);
         } else {
            this.activity.finishAndGoHome();
         }

      });
   }

   @Override
   @Subscribe
   public void loginComplete(LoginCompleteEvent event) {
      // Login state is re-checked before the user's language is applied.
      this.activity.runOnUiThread(() -> {
         this.activity.checkLoginStatus();
         this.activity.useUserLanguage();
      });
   }

   @Override
   @Subscribe
   public void accountBannedComplete(AccountBannedErrorEvent accountBannedErrorEvent) {
      this.activity.runOnUiThread(() -> {
         this.activity.dismissLoadingDialogFragment();
         // A banned account drops any loading dialog and shows an error whose button is handled by
         // a ForgotPasswordClickListener built from this handler.
         this.activity.displayMessageDialog(this.activity.getString(R.string.mobile___text___headertext___error), this.activity.getString(R.string.mobile___login___account___banned), new ForgotPasswordClickListener(this));
      });
   }

   @Override
   @Subscribe
   public void languageChanged(LanguageChangedEvent event) {
      // Runs on the posting thread, not via runOnUiThread; it only clears store details through
      // the DatabaseModel and touches no views.
      BaseDelhaizeApplication baseDelhaizeApplication = (BaseDelhaizeApplication)this.activity.getApplicationContext();
      DatabaseModel databaseModel = (DatabaseModel)baseDelhaizeApplication.getModel(DatabaseModel.class);
      databaseModel.clearStoreDetailsData();
   }

   @Override
   @Subscribe
   public void showLoginPrompt(LoginPromptEvent event) {
      // Both prompt handlers call the activity directly on the posting thread.
      this.activity.showLoginPromptDialog();
   }

   @Override
   @Subscribe
   public void showStorePrompt(StorePromptEvent event) {
      this.activity.showStorePromptDialog();
   }

   @Override
   @Subscribe
   public void updateCartComplete(UpdateCartCompleteEvent event) {
      // The cart notification work is delegated to HideCartNotificationRunnable, given this
      // handler and the event, and run on the UI thread.
      this.activity.runOnUiThread(new HideCartNotificationRunnable(this, event));
   }

   @Override
   @Subscribe
   public void addProductComplete(AddProductEvent event) {
      // When the module enables the loyalty warning, onAddProductEventComplete is handed to
      // showPopupIfNeeded as its callback instead of being called here; otherwise it runs right
      // away.
      if(DelhaizeModule.showLoyaltyWarningDialog(activity)) {
         activity.manageLoyaltyCardController.showPopupIfNeeded(activity::onAddProductEventComplete);
      } else {
         activity.onAddProductEventComplete();
      }
   }

   @Override
   @Subscribe
   public void bookSlotEventComplete(BookSlotEvent event) {
      this.activity.handleBookSlotClick();
   }

   @Override
   @Subscribe
   public void bookSlotEventFromLoginComplete(BookSlotEventFromLogin event) {
      this.activity.handleLoginJourney();
   }

   @Override
   @Subscribe
   public void getServicesComplete(SupportServicesCompleteEvent event) {
      // The loading dialog is always dismissed; the book-slot journey continues only when
      // handleBookSlotFromLogin is false and the event reports isLoadingFromServer(). Example:
      // flag false and server load true leads to handleBookSlotJourney(false, null); flag true
      // stops after the dismissal.
      this.activity.dismissLoadingDialogFragment();
      if(!this.activity.handleBookSlotFromLogin) {
         if(event.isLoadingFromServer()) {
            this.activity.handleBookSlotJourney(false, null);
         }
      }
   }

   @Override
   @Subscribe
   public void noInternetError(NoInternetErrorEvent event) {
      // The loading dialog is dismissed for any no-internet error, but only a failed services
      // request leads into handleBookSlotJourney, the same call a successful services load makes.
      this.activity.dismissLoadingDialogFragment();
      if(!this.activity.handleBookSlotFromLogin) {
         if(Utils.checkErrorEventClassesMatch(event, SupportServicesCompleteEvent.class)) {
            this.activity.handleBookSlotJourney(false, null);
         }
      }
   }

   @Override
   @Subscribe
   public void unKnownError(UnknownErrorEvent event) {
      // Unlike noInternetError, the loading dialog is dismissed only for a services-request error.
      // The first argument reads handleBookSlotFromLogin, which is false inside this branch, so
      // the call matches the other two services handlers.
      if(!this.activity.handleBookSlotFromLogin) {
         if(Utils.checkErrorEventClassesMatch(event, SupportServicesCompleteEvent.class)) {
            this.activity.dismissLoadingDialogFragment();
            this.activity.handleBookSlotJourney(this.activity.handleBookSlotFromLogin, null);
         }
      }
   }

   @Override
   @Subscribe
   public void switchServiceToBookSlot(SwitchServiceToBookSlotEvent event) {
      // A null event skips the call; otherwise the event itself is passed as the journey's second
      // argument, where the services handlers pass null.
      if(event != null) {
         this.activity.handleBookSlotJourney(false, event);
      }
   }

   @Override
   @Subscribe
   public void reachMaxQuantity(ReachMaxOrderQuantityEvent event) {
      // Nothing happens unless the event reports the limit as reached.
      if(event.isReachMaxQuantity()) {
         // Other activities always show the dialog. On ProductDetailActivity it shows only when
         // rightDrawerMenu exists and reports STATE_OPEN.
         if(!(activity instanceof ProductDetailActivity) || this.activity.rightDrawerMenu != null && this.activity.rightDrawerMenu.getDrawerState() == MenuDrawer.STATE_OPEN) {
            DelhaizeBasicDialogFragment dialogFragment = DialogFragmentFactory.getReachMaxDialog(this.activity);
            // The dialog's simple class name serves as its fragment tag.
            dialogFragment.show(this.activity.getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
         }

      }
   }

   @Override
   @Subscribe
   public void networkTypeChanged(ConnectivityChangeEvent event) {
      // All four conditions must hold: the event reports NETWORK_CONNECTED, AWS is enabled,
      // preferences ask for a server timestamp recheck, and a fresh getConnectivityStatus query
      // still reports connected. Only then is a loading dialog shown and CloudLogicInvokeTask run
      // with the app-info JSON; onVersionCheckEventComplete can dismiss that dialog when its event
      // reports shouldDismissProgress().
      if(event.getStatus() == DeviceUtils.NETWORK_CONNECTED && DelhaizeModule.hasAWSEnabled(this.activity.getApplicationContext()) && DelhaizePreferences.shouldRecheckServerTimestamp(this.activity) && DeviceUtils.getConnectivityStatus(this.activity) == DeviceUtils.NETWORK_CONNECTED) {
         this.activity.displayLoadingDialogFragment(this.activity.getString(R.string.mobile___text___loadingmessage));
         CloudLogicInvokeTask checker = new CloudLogicInvokeTask();
         checker.execute(this.activity, AWSHelper.getAppInfoByJson(this.activity));
      }

   }

   @Override
   @Subscribe
   public void onMaintenanceInfoEventComplete(MaintenanceInfoEvent event) {
      if(event != null) {
         // A null event is ignored, as in onVersionCheckEventComplete.
         this.activity.showMaintenanceDialog(this.activity, event.getMessage(), event.getTitle());
      }

   }

   @Override
   @Subscribe
   public void onVersionCheckEventComplete(VersionCheckEvent event) {
      if(event != null) {
         if(event.shouldDismissProgress()) {
            this.activity.dismissLoadingDialogFragment();
         }

         // The update dialog is shown for every result, and the mandatory-update preference is
         // then set true only for FORCE_UPDATE and false for any other result, null included.
         AWSStatus result = event.getResult();
         this.activity.showUpdateDialog(result, event.getMessage(), event.getTitle());
         if(result == AWSStatus.FORCE_UPDATE) {
            DelhaizePreferences.setMandatoryUpdateInfo(this.activity, true);
         } else {
            DelhaizePreferences.setMandatoryUpdateInfo(this.activity, false);
         }
      }

   }

   @Override
   @Subscribe
   public void setWarningSignVisibleEvent(SetWarningSignVisibleEvent event) {
      // On phones with a title view, the menu title is cleared while the warning sign is visible
      // and restored to the menu icon string when it is hidden; tablets are left unchanged.
      if(!Utils.isTablet(this.activity.getApplicationContext()) && this.activity.menuTitleTextView != null) {
         this.activity.menuTitleTextView.setText("");
      }

   }

   @Override
   @Subscribe
   public void setWarningSignInvisibleEvent(SetWarningSignInvisibleEvent event) {
      if(!Utils.isTablet(this.activity.getApplicationContext()) && this.activity.menuTitleTextView != null) {
         this.activity.menuTitleTextView.setText(this.activity.getResources().getString(R.string.mobile___mobile___menu___icon));
      }

   }

   @Override
   @Subscribe
   public void passwordPolicyNotMetEvent(PasswordPolicyNotMet event) {
      // The flags start the change-password screen in a new task and clear the existing one,
      // dropping the current back stack; the application context is used, which the NEW_TASK flag
      // permits.
      Intent intent = ChangePasswordActivity.getIntent(this.activity.getApplicationContext(),
            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, true, event.getSession());
      this.activity.startActivity(intent);
   }

   @Override
   @Subscribe
   public void showWarningDialogEvent(ShowLoyaltyWarningDialogEvent event) {
      // Passes no callback, unlike addProductComplete, so nothing extra is handed to the
      // controller to run.
      this.activity.manageLoyaltyCardController.showPopupIfNeeded(null);
   }
}
