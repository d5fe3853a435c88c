/*
 * Drives the home screen. onCreate takes the shared user and database models, kills the process
 * when asked to close, and tracks the visit. Each onResume reads the launching intent for three
 * things: an unavailable-products flag, a one-time optional update dialog, and a deep link it
 * routes to store finder, promotions, plus card or search. On phones, the home-actions buttons
 * either start activities or load one main-menu section into the shared TreeMenuManager. Promotion
 * taps open a search or post a category event, and bus events open the left drawer or show
 * reservations.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.PlusCardNavUtils;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.amazonaws.mobile.util.AWSHelper;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.OpenReservationsEvent;
import com.jalvirix.delhaize.common.fragments.HomeActionsFragment;
import com.jalvirix.delhaize.common.fragments.PromotionsFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.navtree.AppMenu;
import com.jalvirix.delhaize.common.navtree.NData;
import com.jalvirix.delhaize.common.navtree.TreeMenuManager;
import com.jalvirix.delhaize.common.navtree.otto.events.MenuDataSetHasChangedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.ProductCategorySelectedEvent;
import com.jalvirix.delhaize.common.network.api.model.catalog.HomeScreenImageData;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;
import eu.jalvirix.androidlab.ui.treenav.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends NotificationBarActivity {
    /**
     * Boolean extra; when true, onCreate ends the whole app process.
     */
    public static final String INTENT_CLOSING_APP = "closing_app";
    /**
     * Boolean extra asking onResume to show the optional update dialog. It only takes effect on
     * the first open and when AWS is enabled.
     */
    public static final String INTENT_SHOW_PARSE_UPDATE_DIALOG = "show_update_dialog";
    /**
     * Message and title extras for the update dialog; each falls back to a single space when
     * absent.
     */
    public static final String INTENT_UPDATE_RELEASE_MESSAGE = "update_release_message";
    public static final String INTENT_UPDATE_RELEASE_TITLE = "update_release_title";
    private UserModel mUserModel;
    private DatabaseModel mDatabaseModel;
    /**
     * Kept as a field so a language change can reload the home-screen images.
     */
    private PromotionsFragment promotionsFragment;

    /* Life cycle */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both models come from the application object, so they are shared with other activities
        // rather than owned by this one.
        mUserModel = (UserModel) (((BaseDelhaizeApplication) getApplicationContext()).getModel(UserModel.class));
        mDatabaseModel =
                (DatabaseModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(
                        DatabaseModel.class);

        ViewUtils.setKeyboardOverlayed(HomeActivity.this);

        // Killing the process ends the app outright instead of just finishing this activity.
        if (getIntent().getBooleanExtra(INTENT_CLOSING_APP, false)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        
         /* Tracking */
        TrackingHelper.trackHomePage(getApplicationContext());
    }

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        // The home actions fragment is wired only when not on a tablet; the promotions fragment is
        // wired in both cases.
        if (!isTablet) {
            initialiseHomeActionsFragment();
        }
        initialisePromotionFragment();
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_home;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read from the same launching intent on every resume. has_unavailable_products
        // is never removed, so the bottom menu opens again on each later resume of this intent.
        Bundle bundle = getIntent().getExtras();

        if ((bundle != null) && bundle.getBoolean("has_unavailable_products")) {
            openBottomMenu();
        }

        // The dialog needs three things together: AWS enabled, the first-open preference still
        // set, and the show extra. The preference is cleared on that first pass even when no
        // dialog was requested, so later resumes never show it.
        if (DelhaizeModule.hasAWSEnabled(getApplicationContext())) {
            if ((DelhaizePreferences.isFirstTimeOpenApp(HomeActivity.this))) {

                if ((bundle != null) && (bundle.getBoolean(INTENT_SHOW_PARSE_UPDATE_DIALOG))) {
                    // A single space, not an empty string, stands in for a missing message; the
                    // title below uses the same rule.
                    String message = " ";
                    if (bundle.getString(INTENT_UPDATE_RELEASE_MESSAGE) != null) {
                        message = bundle.getString(INTENT_UPDATE_RELEASE_MESSAGE);
                    }
                    String title = " ";
                    if (bundle.getString(INTENT_UPDATE_RELEASE_TITLE) != null) {
                        title = bundle.getString(INTENT_UPDATE_RELEASE_TITLE);
                    }
                    showOptionalUpdateDialog(message, title);
                }

                DelhaizePreferences.setFlagFirstTimeOpenApp(HomeActivity.this, false);
            }
        }

        //======Handle deep linking requests ==========================

        if (getIntent() != null) {
            // The link extra is removed right after reading, so a later resume with the same
            // intent does not route it a second time.
            String deepLinking = getIntent().getStringExtra("update_deep_linking");
            getIntent().removeExtra("update_deep_linking");
            Log.i("deepLinking", "received link = " + deepLinking);

            //open store finder
            if (!(Utils.isEmpty(deepLinking))) {
                if (deepLinking.contains(getString(R.string.deep_linking_store_finder))) {
                    Intent intentBookSlot = StoreNavUtils.pickStoreFromDeepLinking(this,
                            StoreListActivity.LIST_TYPE_STORE_FINDER);
                    // The link travels on to the store screen so that screen can see which link
                    // opened it.
                    intentBookSlot.putExtra("update_deep_linking", deepLinking);
                    startActivity(intentBookSlot);

                }


                //==open promotions screen
                else if (deepLinking.contains(getString(R.string.deep_linking_promotions))) {

                    // This builds the same search intent as the promotions button, plus the deep
                    // link itself.
                    String searchQuery = "promotions";
                    Intent intent = new Intent(HomeActivity.this, ProductListActivity.class);
                    // CLEAR_TOP drops any activities above an existing ProductListActivity in its
                    // task so that list comes forward with the new extras.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("com.jalvirix.delhaize.INTENT_SEARCHING", true);
                    intent.putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", searchQuery);
                    intent.putExtra("update_deep_linking", deepLinking);
                    startActivity(intent);

                }


                //=========open plus card screen
                else if (deepLinking.contains(getString(R.string.deep_linking_pluscard))) {
                    // Plus card needs a logged-in user. Otherwise the login screen opens with the
                    // deep link attached.
                    UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);

                    if (userModel.isLoggedIn()) {

                        //show plus card menu
                        PlusCardNavUtils.plusCardMenuEntryJourney(HomeActivity.this,deepLinking);

                    } else {
                        //show login screen

                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("update_deep_linking", deepLinking);
                        startActivity(intent, REQUEST_CODE_LOGIN);

                    }

                }


                //respond to search result

                else if (deepLinking.contains(getString(R.string.deep_linking_search_result))) {

                    // The query is everything after the first '='. For a link ending in "=milk",
                    // the search is "milk"; for "a=b&c=d", it is "b&c=d". With no '=' at all,
                    // indexOf gives -1 and substring(0) uses the whole link as the query.
                    int result = deepLinking.indexOf("=");
                   
                    String searchQuery = deepLinking.substring(result+1);
                    Intent intent = new Intent(HomeActivity.this, ProductListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("com.jalvirix.delhaize.INTENT_SEARCHING", true);
                    intent.putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", searchQuery);
                    intent.putExtra("update_deep_linking", deepLinking);
                    // Unlike the promotions route, this search hides the search title.
                    intent.putExtra("com.jalvirix.delhaize.INTENT_HIDE_SEARCH_TITLE", true);
                    startActivity(intent);

                }

            }
        }


    }

    private void showOptionalUpdateDialog(String message, String title) {
        // Builds a dialog with the release title and message, an update button and a cancel
        // button.
        final DelhaizeBasicDialogFragment updateDlg = DelhaizeBasicDialogFragment.newInstance(title, message,
                2, R.string.mobile___parse___update_btn_title,
                android.R.string.cancel);
        // Cancelable, so back or an outside tap dismisses it just like the cancel button.
        updateDlg.setCancelable(true);
        updateDlg.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDlg.dismiss();
                // The dialog is dismissed first, then AWSHelper sends the user to the app store
                // listing.
                AWSHelper.goToAppStore(HomeActivity.this);
            }
        });
        updateDlg.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDlg.dismiss();
            }
        });

        updateDlg.show(getSupportFragmentManager(),
                updateDlg.getClass().getSimpleName());
    }

    private void initialiseHomeActionsFragment() {
        // The fragment is found by id in the layout. If the layout lacks it, the result is null
        // and the next call throws NullPointerException.
        HomeActionsFragment homeActionsFragment = (HomeActionsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.home_actions_fragment);
        // The listener is set again on every call, including after a language change, replacing
        // the earlier one.
        homeActionsFragment.setHomeActionsListener(new HomeActionsFragment.HomeActionsListener() {
            @Override
            public void onStartShoppingClicked() {
                // Shopping and help open their menu sections directly. Lists and account below
                // require a logged-in user and otherwise open login.
                showMainMenuSection(AppMenu.MainMenu.SHOPPING);
            }

            @Override
            public void onPromotionsClicked() {
                String searchQuery = "promotions";
                Intent intent = new Intent(HomeActivity.this, ProductListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.jalvirix.delhaize.INTENT_SEARCHING", true);
                intent.putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", searchQuery);
                startActivity(intent);
            }

            @Override
            public void onStoreLocatorClicked() {
                // Request code REQUEST_CODE_USE_NAV_UTILS is left to be handled in onActivityResult.
                Intent intentBookSlot = StoreNavUtils.pickStoreAndSlot(HomeActivity.this,
                        StoreListActivity.LIST_TYPE_STORE_FINDER);
                startActivityForResult(intentBookSlot, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
            }

            @Override
            public void onMyListsClicked() {
                if (mUserModel.isLoggedIn()) {
                    showMainMenuSection(AppMenu.MainMenu.LISTS);
                } else {
                    // REORDER_TO_FRONT reuses an existing LoginActivity in the task rather than
                    // creating another.
                    startActivity(new Intent(HomeActivity.this, LoginActivity.class).setFlags(
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            }

            @Override
            public void onMyAccountClicked() {
                if (mUserModel.isLoggedIn()) {
                    showMainMenuSection(AppMenu.MainMenu.MY_ACCOUNT);
                } else {
                    startActivity(new Intent(HomeActivity.this, LoginActivity.class).setFlags(
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            }

            @Override
            public void onHelpClicked() {
                showMainMenuSection(AppMenu.MainMenu.HELP);
            }
        });
    }

    /**
     * Flattens one menu section into a list: its parent if it has one, the section node itself,
     * then its direct children. A section with parent P and children A and B gives [P, section, A,
     * B]. setDataSet then makes that list the menu's current content.
     */
    private void showMainMenuSection(AppMenu.MainMenu menuSection) {
        TreeMenuManager treeMngr = TreeMenuManager.getSharedInstance(this);
        CommandTreeNode<NData> lastParentNode = treeMngr.getReference(menuSection);
        List<CommandTreeNode<NData>> mainMenuDataSet = new ArrayList<CommandTreeNode<NData>>();

        if (lastParentNode.getParent() != null) {
            // The casts assume every node in this tree is a CommandTreeNode; any other TreeNode
            // subtype would throw ClassCastException here or in the loop below.
            mainMenuDataSet.add((CommandTreeNode<NData>) lastParentNode.getParent());
        }

        mainMenuDataSet.add(lastParentNode);

        for (TreeNode<NData> element : lastParentNode.getChildren()) {
            mainMenuDataSet.add((CommandTreeNode<NData>) element);
        }

        treeMngr.setDataSet(mainMenuDataSet);
    }

    private void initialisePromotionFragment() {
        // Same layout lookup as the home actions fragment. A missing promotions fragment would
        // fail with NullPointerException on the next call.
        promotionsFragment = (PromotionsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.promotions_fragment);
        promotionsFragment.setOnPromotionClickListener(new PromotionsFragment.PromotionsEvents() {
            @Override
            public void promotionsDisplayed() {
            }

            @Override
            public void onPromotionClick(final HomeScreenImageData promotionData) {
                promotionImageClicked(promotionData);
            }
        });
    }

    /**
     * A promotion with a non-empty search query opens a product search with its title hidden.
     * Otherwise, a ProductCategorySelectedEvent carrying the category name and code is posted to
     * the bus, and the selection is tracked.
     */
    private void promotionImageClicked(final HomeScreenImageData promotionData) {
        String searchQuery = promotionData.getSearchQuery();

        if (!(TextUtils.isEmpty(searchQuery))) {
            Intent intent = new Intent(HomeActivity.this, ProductListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.jalvirix.delhaize.INTENT_SEARCHING", true);
            intent.putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", searchQuery);
            intent.putExtra("com.jalvirix.delhaize.INTENT_HIDE_SEARCH_TITLE", true);
            startActivity(intent);
        } else {
            String localizedName = getCategoryName(promotionData);
            String categoryCode = promotionData.getCategoryIdentifier();
            ProductCategorySelectedEvent categorySelectedEvent = new ProductCategorySelectedEvent();
            categorySelectedEvent.setCategoryName(localizedName);
            categorySelectedEvent.setCategoryCode(categoryCode);
            // Top and sub category are set to empty strings; only name and code describe the
            // chosen promotion category.
            categorySelectedEvent.setTopCategory("");
            categorySelectedEvent.setSubCategory("");
            BusProvider.getInstance().post(categorySelectedEvent);
            TrackingHelper.trackPromotionSelected(getApplicationContext(), categorySelectedEvent.getCategoryCode());
        }
    }

    /**
     * Picks the name in this order: the promotion's localized name if non-empty, then the
     * localized name of the deeper category found in the database. If neither exists, it falls
     * back to the raw category identifier. A name found in the database is stored back on
     * promotionData, so the next tap on the same object skips the lookup.
     */
    private String getCategoryName(final HomeScreenImageData promotionData) {
        String localizedName = promotionData.getCategoryIdentifier();
        if (!TextUtils.isEmpty(promotionData.getCategoryLocalizedName())) {
            localizedName = promotionData.getCategoryLocalizedName();
        } else {
            ProductGroupCategory deeperCategory = mDatabaseModel.getDeeperCategory(
                    promotionData.getCategoryIdentifier());
            if (deeperCategory != null) {
                localizedName = deeperCategory.getCategoryLocalizedName(this);
                promotionData.setCategoryLocalizedName(localizedName);
            }
        }
        return localizedName;
    }

    @Override
    protected void updateUiOnLanguageChange() {
        // The images reload in the new language before the base class refreshes the rest. The null
        // check covers a language change before initialiseUi has set the field.
        if (promotionsFragment != null) {
            promotionsFragment.initialiseHomeScreenImages();
        }
        if (!isTablet) {
            initialiseHomeActionsFragment();
        }
        super.updateUiOnLanguageChange();
    }


    /* Otto handlers */

    @Subscribe
    public void menuDataSetChanged(MenuDataSetHasChangedEvent event) {
        // Otto delivers events on the thread that posted them, which need not be the UI thread, so
        // opening the drawer is posted to the UI thread.
        if (event.isOpenDrawer()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HomeActivity.this.openDrawer(DRAWER_LEFT);
                }
            });
        }
    }
    @Subscribe
    public void OpenReservationEventComplete( OpenReservationsEvent event )
    {
       // Any non-null reservations event loads the reservations section into the menu; the event's
       // contents are not read.
       if(event != null){
           showMainMenuSection(
                  AppMenu.MainMenu.RESERVATIONS);

       }

    }


}
