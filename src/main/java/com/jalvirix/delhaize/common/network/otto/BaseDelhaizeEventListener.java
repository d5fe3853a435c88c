package com.jalvirix.delhaize.common.network.otto;

import com.jalvirix.delhaize.common.amazonaws.mobile.event.MaintenanceInfoEvent;
import com.jalvirix.delhaize.common.amazonaws.mobile.event.VersionCheckEvent;
import com.jalvirix.delhaize.common.event.AddProductEvent;
import com.jalvirix.delhaize.common.event.BookSlotEvent;
import com.jalvirix.delhaize.common.event.BookSlotEventFromLogin;
import com.jalvirix.delhaize.common.event.ReachMaxOrderQuantityEvent;
import com.jalvirix.delhaize.common.event.ShowLoyaltyWarningDialogEvent;
import com.jalvirix.delhaize.common.event.SwitchServiceToBookSlotEvent;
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
import com.squareup.otto.Subscribe;

public interface BaseDelhaizeEventListener {
    /*Network Errors*/
    @Subscribe
    void unKnownError(UnknownErrorEvent event);

    /**
     * Kept separate from unKnownError, so a missing connection can be handled on its own.
     */
    @Subscribe
    void noInternetError(NoInternetErrorEvent event);

    /**
     * Receives connectivity changes rather than failures.
     */
    @Subscribe
    void networkTypeChanged(ConnectivityChangeEvent event);
    /*User*/
    @Subscribe
    void loginComplete(LoginCompleteEvent event);

    @Subscribe
    void logoutComplete(LogoutCompleteEvent event);

    /**
     * Logout has both a started and a complete event, so listeners can react at both points.
     */
    @Subscribe
    void logoutStarted(LogoutStartedEvent event);

    @Subscribe
    void getServicesComplete(SupportServicesCompleteEvent event);

    /**
     * Showing and hiding the warning sign arrive as two separate event types instead of one event
     * carrying a flag.
     */
    @Subscribe
    void setWarningSignVisibleEvent(SetWarningSignVisibleEvent event);

    @Subscribe
    void setWarningSignInvisibleEvent(SetWarningSignInvisibleEvent event);

    /**
     * Cart and product handlers: cart update completion, the loyalty warning dialog, reaching the
     * maximum order quantity and a product being added.
     */
    @Subscribe
    void updateCartComplete(UpdateCartCompleteEvent event);

    @Subscribe
    void showWarningDialogEvent(ShowLoyaltyWarningDialogEvent event);

    @Subscribe
    void reachMaxQuantity(ReachMaxOrderQuantityEvent event);

    @Subscribe
    void addProductComplete(AddProductEvent event);

    @Subscribe
    void accountBannedComplete(AccountBannedErrorEvent accountBannedErrorEvent);

    /**
     * Prompts asking the user to pick a store or to log in.
     */
    @Subscribe
    void showStorePrompt(StorePromptEvent storePromptEvent);

    @Subscribe
    void showLoginPrompt(LoginPromptEvent loginPromptEvent);

    /**
     * Booking has three entry points: a plain booking event, one coming from login, and a switch
     * of service before booking.
     */
    @Subscribe
    void bookSlotEventComplete(BookSlotEvent bookSlotEvent);

    @Subscribe
    void bookSlotEventFromLoginComplete(BookSlotEventFromLogin bookSlotEventFromLogin);

    @Subscribe
    void switchServiceToBookSlot(SwitchServiceToBookSlotEvent switchServiceToBookSlotEvent);

    /**
     * Results of the version check and maintenance info lookups.
     */
    @Subscribe
    void onVersionCheckEventComplete(VersionCheckEvent versionCheckEvent);

    @Subscribe
    void onMaintenanceInfoEventComplete(MaintenanceInfoEvent maintenanceInfoEvent);

    /**
     * Notified when the language changes.
     */
    @Subscribe
    void languageChanged(LanguageChangedEvent languageChangedEvent);

    @Subscribe
    void passwordPolicyNotMetEvent(PasswordPolicyNotMet passwordPolicyNotMet);

    }
