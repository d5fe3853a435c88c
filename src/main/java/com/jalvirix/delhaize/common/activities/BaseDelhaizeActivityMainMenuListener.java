/*
 * Turns main-menu and product-category events, delivered to the Otto @Subscribe methods, into
 * actions on the owning BaseDelhaizeActivity: starting activities, replacing the menu tree's data
 * set, starting an order sync, or showing a logout confirmation. The PLUSCARD entry can take two
 * steps. When the loyalty card is shown in a browser, onMainItemSelected sets the activity's
 * isPlusCardMenuClicked flag and requests user details, and onUserDetailsRetrieved later acts only
 * while that flag is set and then clears it. Apart from the activity reference, the listener keeps
 * no state of its own.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.PlusCardNavUtils;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.ltc.activities.LoadToCardActivity;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.navtree.AppMenu.MainMenu;
import com.jalvirix.delhaize.common.navtree.NData;
import com.jalvirix.delhaize.common.navtree.TreeMenuManager;
import com.jalvirix.delhaize.common.navtree.otto.events.MainMenuItemSelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.ProductCategorySelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.listeners.MainMenuListener;
import com.jalvirix.delhaize.common.navtree.views.AccordionView;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.sharedprefs.PlusCardSharedPrefs;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;

import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;
import eu.jalvirix.androidlab.ui.treenav.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom implementation for MainMenuListener to handle
 * events from main menu
 */
class BaseDelhaizeActivityMainMenuListener implements MainMenuListener {

    /**
     * Every handler acts through this activity: it is the context for intents, owns the menu views
     * and holds the isPlusCardMenuClicked flag shared between the two handlers.
     */
    final BaseDelhaizeActivity activity;

    BaseDelhaizeActivityMainMenuListener(BaseDelhaizeActivity activity) {
        this.activity = activity;
    }

    @Subscribe
    @Override
    public void onMainItemSelected(MainMenuItemSelectedEvent event) {
        MainMenu itemSelected = event.getItemSelected();

        AccordionView accordionView = ((AccordionView) activity.findViewById(R.id.accordion_view));
        // Reset to the default on every selection. RESERVATIONS then lowers it to 0, so it is the
        // only entry whose accordion change is not animated.
        accordionView.setAnimationDuration(AccordionView.DEFAULT_ANIMATION_DURATION);
        Intent intent;

        // Dispatch is by identity on the MainMenu constant. A constant that matches no branch only
        // gets the accordion duration reset.
        if (itemSelected == MainMenu.LOGIN) {
            intent = new Intent(activity, LoginActivity.class);
            // setFlags replaces any existing flags. REORDER_TO_FRONT brings an existing
            // LoginActivity instance forward instead of stacking a new one. The request code goes
            // to the activity's own two-argument startActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent, BaseDelhaizeActivity.REQUEST_CODE_LOGIN);
        } else if (itemSelected == MainMenu.REGISTRATION) {
            intent = new Intent(activity, EasyRegistrationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else if (itemSelected == MainMenu.HOME) {
            // HOME only navigates while the main menu level is showing; otherwise the selection
            // does nothing here.
            if (activity.mMainMenuView.isShowingMainMenu()) {
                intent = new Intent(activity, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }
        } else if (itemSelected == MainMenu.PROMOTIONS) {
            intent = new Intent(activity, ProductListActivity.class);
            // CLEAR_TOP finishes any activities above an existing ProductListActivity in the task.
            // Promotions are requested by the searching flag plus the fixed category name
            // "promotions", the same extras that onProductCategorySelected uses when it has no
            // category code.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("com.jalvirix.delhaize.INTENT_SEARCHING", true);
            intent.putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", "promotions");
            activity.startActivity(intent);
        } else if (itemSelected == MainMenu.LOADTOCARD) {
            LoadToCardActivity.startActivity(activity);
        } else if (itemSelected == MainMenu.LISTS) {
            activity.launchShoppingListActivity(ListsActivity.class);
        } else if (itemSelected == MainMenu.RESERVATIONS) {
            accordionView.setAnimationDuration(0);
            OrderModel orderModel = ((BaseDelhaizeApplication) activity.getApplicationContext()).getModel(OrderModel.class);
            // This only starts the sync. The branch opens no screen.
            orderModel.syncNewOrders();
        } else if (itemSelected == MainMenu.MY_ACCOUNT) {
            UserModel mUserModel = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
            if (mUserModel.isLoggedIn()) {
                TreeMenuManager treeMngr = TreeMenuManager.getSharedInstance(activity);

                // For a logged-in user the menu drills down: the data set becomes the node's
                // parent (if any), the node itself, and then its direct children. For example, a
                // MY_ACCOUNT node under a root with children A and B gives [root, MY_ACCOUNT, A,
                // B].
                CommandTreeNode<NData> lastParentNode = treeMngr.getReference(MainMenu.MY_ACCOUNT);

                List<CommandTreeNode<NData>> mainMenuDataSet = new ArrayList<CommandTreeNode<NData>>();

                if (lastParentNode.getParent() != null) {
                    // getParent returns a TreeNode, so a raw cast is needed to fit the
                    // CommandTreeNode list.
                    mainMenuDataSet.add((CommandTreeNode) lastParentNode.getParent());
                }

                mainMenuDataSet.add(lastParentNode);

                for (TreeNode<NData> child : lastParentNode.getChildren()) {
                    mainMenuDataSet.add((CommandTreeNode<NData>) child);
                }

                treeMngr.setDataSet(mainMenuDataSet);

            } else {
                activity.startActivity(new Intent(activity, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        } else if (itemSelected == MainMenu.PLUSCARD) {
            if (DelhaizeModule.showLoyaltyCardInBrowser(activity.getApplication())) {
                // The journey is deferred until onUserDetailsRetrieved sees this flag, so it runs
                // with fresh user details.
                activity.isPlusCardMenuClicked = true;
                UserModel userModel = (UserModel) ((BaseDelhaizeApplication) activity.getApplication()).getModel(UserModel.class);
                userModel.requestUserDetails();
            } else {
                // Without the browser option, the journey starts at once with no user-details
                // round trip.
                PlusCardNavUtils.plusCardMenuEntryJourney(activity,null);
            }

        } else if (itemSelected == MainMenu.BOOK_SLOT) {
            activity.handleBookSlotClick();
        } else if (itemSelected == MainMenu.STORE_FINDER) {
            activity.handleChangeStoreTypeStoreFinder();
        } else if (itemSelected == MainMenu.MY_ACCOUNT_SEPARATOR) {
            UserModel userModel = ((BaseDelhaizeApplication) activity.getApplicationContext()).getModel(UserModel.class);
            // A logged-out user is sent to login with REQUEST_CODE_LOGIN. For a logged-in user
            // this entry does nothing.
            if (!userModel.isLoggedIn()) {
                Intent intentLogin = new Intent(activity, LoginActivity.class);
                activity.startActivity(intentLogin, BaseDelhaizeActivity.REQUEST_CODE_LOGIN);
            }
        } else if (itemSelected == MainMenu.LOGOUT) {
            // The dialog is final so the anonymous click listener can dismiss it after logging
            // out.
            final DelhaizeBasicDialogFragment logoutDialog =
                    DelhaizeBasicDialogFragment.getInstance
                            (activity.getString(R.string.mobile___iphoneandroid___swipemenu___logout),
                                    activity.getString(R.string.mobile___logout_usr_dialog_message),
                                    2
                            );

            logoutDialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onLogoutPressed();
                    logoutDialog.dismiss();
                }
            });
            logoutDialog.show(activity.getSupportFragmentManager(), logoutDialog.getClass().getSimpleName());
        }
    }

    @Subscribe
    @Override
    public void onUserDetailsRetrieved(GetUserDetailsCompleteEvent completeEvent) {
        // Details events that arrive while the flag is unset are ignored, so a details request
        // made for another reason does not start the PlusCard journey.
        if (activity.isPlusCardMenuClicked) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String receivedCard = completeEvent.getUser().getBonusCard();
                    String currentCard = PlusCardSharedPrefs.getPlusCardNumber(activity);

                    // The server's card is saved to the user and the conflict is marked resolved
                    // only when it is valid and differs from the locally stored number. If the two
                    // match, the journey starts directly. The journey runs in every case.
                    if (Utils.isPlusCardNumberValid(receivedCard) && !receivedCard.equals(currentCard)) {
                        PlusCardNavUtils.addPlusCardToUser(activity, receivedCard);
                        PlusCardSharedPrefs.setPlusCardConflictResolved(activity, true);
                    }
                    PlusCardNavUtils.plusCardMenuEntryJourney(activity,null);
                }
            });
            // The flag is cleared as soon as the runnable is handed to the UI thread, so later
            // details events are ignored until PLUSCARD is selected again.
            activity.isPlusCardMenuClicked = false;
        }
    }

    @Subscribe
    @Override
    public void onProductCategorySelected(ProductCategorySelectedEvent event) {
        final String categoryCode = event.getCategoryCode();

        Intent intent = new Intent(activity, ProductListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // TextUtils.isEmpty also returns true for null. A null or empty code therefore falls back
        // to the promotions search. A non-empty code opens that category, passing the top,
        // category and sub-category names and using the code as the product-list link.
        if (categoryCode != null && !TextUtils.isEmpty(categoryCode)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.jalvirix.delhaize.INTENT_TOP_CATEGORY_NAME", event.getTopCategory());
            intent.putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", event.getCategoryName());
            intent.putExtra("com.jalvirix.delhaize.INTENT_SUB_CATEGORY_NAME", event.getSubCategory());
            intent.putExtra("com.jalvirix.delhaize.INTENT_PRODUCT_LIST_LINK", event.getCategoryCode());
        } else {
            intent.putExtra("com.jalvirix.delhaize.INTENT_SEARCHING", true);
            intent.putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", "promotions");
        }

        activity.startActivity(intent);
    }
}
