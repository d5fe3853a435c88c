/*
 * Builds the navigation drawer menu as an n-ary tree of command nodes and keeps a flat list of the
 * nodes currently on screen. The first getSharedInstance call creates the single instance: it
 * captures the application context, reads the user, order and list models, registers on the event
 * bus and builds the tree once. Selecting a node runs its command, which marks its data selected
 * and posts selection and navigation events. Bus handlers react to login, logout, list sync, order
 * sync and payment events by rebuilding branches of the tree. They then call checkForUpdate, which
 * brings the flat list in line with the changed branch and posts MenuDataSetHasChangedEvent. A
 * string-keyed reference map lets handlers reach the top-level branches without walking the tree.
 */
package com.jalvirix.delhaize.common.navtree;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.OrderSyncEvent;
import com.jalvirix.delhaize.common.event.SyncServerEvent;
import com.jalvirix.delhaize.common.models.ListModel;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.navtree.otto.events.HelpItemSelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.ListItemSelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.MainMenuItemSelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.MenuDataSetHasChangedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.MyAccountItemSelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.OrderItemSelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.RefreshDrawerEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.SelectedMenuItemEvent;
import com.jalvirix.delhaize.common.navtree.viewholders.ProductCategoryViewHolder;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.user.Order;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.PlaceOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.lists.GetAllListsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.lists.UpdatedListEvent;
import com.jalvirix.delhaize.common.network.otto.lists.UpdatedListsEvent;
import com.jalvirix.delhaize.common.network.otto.orders.CancelOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.LogoutCompleteEvent;
import com.jalvirix.delhaize.common.olp.network.otto.GetCardTypeCompleteEvent;
import com.jalvirix.delhaize.common.utils.Logger;
import com.jalvirix.delhaize.common.utils.OrderDateComparator;
import com.jalvirix.delhaize.common.utils.PaymentCardUtils;
import com.jalvirix.delhaize.common.utils.UserListDateComparator;
import com.squareup.otto.Subscribe;

import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;
import eu.jalvirix.androidlab.ui.treenav.tree.NAryTree;
import eu.jalvirix.androidlab.ui.treenav.tree.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class TreeMenuManager {
    private static final String         TAG                         = TreeMenuManager.class.getSimpleName();
    /**
     * Set once by the first getSharedInstance call and returned to every later caller.
     */
    private static TreeMenuManager      mSharedInstance;
    /**
     * Application context kept for rebuilds triggered by bus events, which get no context
     * argument; used for feature checks, stored preferences and string lookups.
     */
    private static Context              mAppContext;
    /**
     * Bound to the main looper, so runnables posted from the list update handlers run on the main
     * thread in a later message-loop turn.
     */
    private final Handler               mHandler                    = new Handler(Looper.getMainLooper());
    /**
     * Keys are String.valueOf of AppMenu.MainMenu values: setReference writes by string and
     * getReference reads by enum, so both go through the same conversion. Storing a node again
     * under the same key replaces the earlier node.
     */
    private final HashMap<String, CommandTreeNode<NData>> mMainReferences = new HashMap<>();
    /**
     * Used in two ways: as the count of fixed children kept under the lists node (notes, create
     * list, separator), and as the 1-based data-set position where updateSubMenuNode starts
     * matching category entries. Example: a freshly built lists node has 4 children, and
     * removeChildrenFrom(3) keeps the first 3.
     */
    private static final int            SUB_MENU_START_LEVEL        = 3;
    /**
     * Bit set of dynamic sections that have loaded content. It is static, reset to 0 by
     * getOrdersLoadingNodes and updated with OR by showReservations.
     */
    private static int                  mDynamicContentLoaded       = 0;
    /**
     * Bit for the reservations branch; isDynamicContentLoaded tests it with a bitwise AND.
     */
    private static final int            USER_RESERVATIONS_LOADED    = 0x100;
    private final UserModel             mUserModel;
    private final OrderModel            mOrderModel;
    private final ListModel             mListModel;
    /**
     * Data of the last selected node; menuItemSelected clears the flag on the previous one, so at
     * most one item stays marked selected through this path.
     */
    private NData                       mLastMenuItemSelected;
    /**
     * Built lazily by getTreeMenu and reused afterwards; login changes edit this same tree in
     * place instead of replacing it.
     */
    private NAryTree<NData>             mNAryTreeMenu;
    /**
     * Flat list the drawer shows. checkForUpdate reads it as a chain of ancestor nodes followed by
     * the children of the last ancestor, all at the deepest level; initially it holds the root
     * followed by the root's children.
     */
    private List<CommandTreeNode<NData>> mMenuDataSetItems;

    /**
     * Casts the application context to the application class, so it throws ClassCastException
     * under any other Application. The models must be set here, before initialiseMenu runs,
     * because createMainMenu reads mUserModel.isLoggedIn().
     */
    private TreeMenuManager(Context context) {
        BaseDelhaizeApplication app = (BaseDelhaizeApplication) context.getApplicationContext();
        mUserModel = (UserModel) app.getModel(UserModel.class);
        mOrderModel = (OrderModel) app.getModel(OrderModel.class);
        mListModel = (ListModel) app.getModel(ListModel.class);
        // Registration lets the @Subscribe methods below receive bus events from now on.
        BusProvider.getInstance().register(this);
    }

    /**
     * Get the instance of this singleton by context
     */
    public static TreeMenuManager getSharedInstance(Context context) {
        // Lazy creation: mAppContext is assigned before the constructor and initialiseMenu run,
        // because building the logged-in entries reads mAppContext for its feature and payment
        // checks.
        if (mSharedInstance == null) {
            mAppContext = context.getApplicationContext();
            mSharedInstance = new TreeMenuManager(context);
            // Builds the tree and seeds the flat data set; the instance is not usable by callers
            // until this returns.
            mSharedInstance.initialiseMenu(context);
            Logger.LOGD(TAG, "TreeMenuManager has been created");
        }
        return mSharedInstance;
    }

    /**
     * Seeds the displayed data set with the root followed by its direct children, which is the top
     * level shown when the drawer first opens. The casts hold because every node built in this
     * class is a CommandTreeNode.
     */
    private void initialiseMenu(Context context) {
        NAryTree<NData> menuDataSourceTree = getTreeMenu(context);
        Logger.LOGD(TAG, "Initializing main menu...");
        mMenuDataSetItems = new ArrayList<>();
        mMenuDataSetItems.add((CommandTreeNode<NData>) menuDataSourceTree.getRoot());
        for (TreeNode<NData> mainMenuItemNode : menuDataSourceTree.getRoot().getChildren()) {
            mMenuDataSetItems.add((CommandTreeNode<NData>) mainMenuItemNode);
        }
    }

    /**
     * Builds the tree only on the first call; on later calls the context argument is ignored and
     * the existing tree is returned.
     */
    public NAryTree<NData> getTreeMenu(Context context) {
        if (mNAryTreeMenu == null) {
            mNAryTreeMenu = createMainMenu(context);
            Logger.LOGD(TAG, "Tree data structure has been created.");
        }
        return mNAryTreeMenu;
    }

    public void setReference(String referenceKey, CommandTreeNode<NData> nodeReference) {
        mMainReferences.put(referenceKey, nodeReference);
    }

    /**
     * Returns null when nothing was stored under that key. Example: PLUSCARD and LOADTOCARD are
     * only stored when their features are enabled, and LISTS only once the logged-in entries have
     * been built.
     */
    public CommandTreeNode<NData> getReference(AppMenu.MainMenu referenceKey) {
        return mMainReferences.get(String.valueOf(referenceKey));
    }

    /**
     * Returns the live list, not a copy, so callers see every change made by checkForUpdate and
     * setDataSet.
     */
    public List<CommandTreeNode<NData>> getMenuDataSet() {
        return mMenuDataSetItems;
    }

    /**
     * Replaces the contents in place, so a list obtained earlier from getMenuDataSet stays
     * current. It then posts a MenuDataSetHasChangedEvent built with the default constructor.
     */
    public void setDataSet(List<CommandTreeNode<NData>> collection) {
        mMenuDataSetItems.clear();
        mMenuDataSetItems.addAll(collection);
        BusProvider.getInstance().post(new MenuDataSetHasChangedEvent());
    }

    /**
     * The order of the addChild calls is the drawer order: shop, promotions, optional
     * load-to-card, book slot, store finder, account separator, then the login-dependent entries.
     * Everything after the separator is what updateLoginStatus later throws away and rebuilds.
     */
    public NAryTree<NData> createMainMenu(final Context context) {

        // The shop entry has no command of its own; it starts with a single loading placeholder as
        // its only child.
        final NData shoppingData = new NData(R.string.mobile___ipad___menus___shop, "menu_XXX_shop");
        CommandTreeNode<NData> shopping = new CommandTreeNode<>(shoppingData);
        shopping.setType(CellType.MAIN_MENU_VIEW.getValue());

        final NData loadingCatalogData = new NData(R.string.mobile___text___loadingmessage);
        CommandTreeNode<NData> loadingCatalog = new CommandTreeNode<>(loadingCatalogData);
        loadingCatalog.setType(CellType.LOADING_VIEW.getValue());
        shopping.addChild(loadingCatalog);

        final NData promotionsData = new NData(R.string.mobile___iphoneandroid___swipemenu___promotions, "menu_XXX_promo");
        CommandTreeNode<NData> promotions = new CommandTreeNode<>(promotionsData);
        // Each command follows one pattern: it marks its own data selected, posts
        // SelectedMenuItemEvent so menuItemSelected can clear the previous selection, and then
        // posts the navigation event for its entry.
        promotions.setType(CellType.MAIN_MENU_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                promotionsData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(promotionsData));
                BusProvider.getInstance().post(new MainMenuItemSelectedEvent(AppMenu.MainMenu.PROMOTIONS));
            }
        });

        final NData bookSlotData = new NData(R.string.mobile___iphoneandroid___swipemenu___bookslot, "menu_XXX_bookslot");
        CommandTreeNode<NData> bookSlot = new CommandTreeNode<>(bookSlotData);
        bookSlot.setType(CellType.MAIN_MENU_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                bookSlotData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(bookSlotData));
                BusProvider.getInstance().post(new MainMenuItemSelectedEvent(AppMenu.MainMenu.BOOK_SLOT));
            }
        });


        final NData storeFinderData = new NData(R.string.mobile___iphoneandroid___swipemenu___storefinder, "menu_XXX_storefinder");
        CommandTreeNode<NData> storeFinder = new CommandTreeNode<>(storeFinderData);
        storeFinder.setType(CellType.MAIN_MENU_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                storeFinderData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(storeFinderData));
                BusProvider.getInstance().post(new MainMenuItemSelectedEvent(AppMenu.MainMenu.STORE_FINDER));
            }
        });

        final NData accountSeparatorData = new NData(R.string.side_menu_app_name);
        CommandTreeNode<NData> accountSeparator = new CommandTreeNode<>(accountSeparatorData);
        // Posts a null selection, so menuItemSelected clears the previous item and
        // mLastMenuItemSelected becomes null.
        accountSeparator.setType(CellType.SEPARATOR_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                BusProvider.getInstance().post(new SelectedMenuItemEvent(null));
                BusProvider.getInstance().post(new MainMenuItemSelectedEvent(AppMenu.MainMenu.MY_ACCOUNT_SEPARATOR));
            }
        });


        final NData rootNodeData = new NData(R.string.mobile___iphoneandroid___swipemenu___home, "menu_XXX_home");
        CommandTreeNode<NData> rootNode = new CommandTreeNode<>(rootNodeData);
        // The home command posts only the navigation event and no SelectedMenuItemEvent, so the
        // current selection flag is left untouched.
        rootNode.setType(CellType.MAIN_MENU_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                BusProvider.getInstance().post(new MainMenuItemSelectedEvent(AppMenu.MainMenu.HOME));
            }
        });

        rootNode.addChild(shopping);
        rootNode.addChild(promotions);

        // The load-to-card entry and its reference exist only when the module enables the feature,
        // so getReference(LOADTOCARD) returns null otherwise.
        if (DelhaizeModule.hasLoadToCard(context)) {
            final NData loadToCardData = new NData(R.string.mobile___iphoneandroid___swipemenu___loadtocard, "menu_XXX_edeals");
            CommandTreeNode<NData> loadToCard = new CommandTreeNode<>(loadToCardData);
            loadToCard.setType(CellType.MAIN_MENU_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
                @Override
                public void executeCommand() {
                    loadToCardData.setSelected(true);
                    BusProvider.getInstance().post(new SelectedMenuItemEvent(loadToCardData));
                    BusProvider.getInstance().post(new MainMenuItemSelectedEvent(AppMenu.MainMenu.LOADTOCARD));
                }
            });
            rootNode.addChild(loadToCard);
            setReference(String.valueOf(AppMenu.MainMenu.LOADTOCARD), loadToCard);
        }

        rootNode.addChild(bookSlot);
        rootNode.addChild(storeFinder);

        // The separator is the anchor for updateLoginStatus, which removes every root child after
        // it.
        rootNode.addChild(accountSeparator);


        // The first build already reflects the login state; later changes arrive through
        // loginComplete and logoutComplete.
        if (mUserModel.isLoggedIn()) {
            setLoggedUserMenuOptions(rootNode);
        } else {
            setAnonymousUserMenuOptions(rootNode);
        }

        NAryTree<NData> tree = new NAryTree<>(rootNode);

        // These six references point to nodes that are never rebuilt. The login-dependent
        // references are stored inside the option builders each time they run.
        setReference(String.valueOf(AppMenu.MainMenu.HOME), rootNode);
        setReference(String.valueOf(AppMenu.MainMenu.SHOPPING), shopping);
        setReference(String.valueOf(AppMenu.MainMenu.PROMOTIONS), promotions);
        setReference(String.valueOf(AppMenu.MainMenu.BOOK_SLOT), bookSlot);
        setReference(String.valueOf(AppMenu.MainMenu.STORE_FINDER), storeFinder);
        setReference(String.valueOf(AppMenu.MainMenu.MY_ACCOUNT_SEPARATOR), accountSeparator);

        return tree;
    }

    /**
     * Appends help, then notification preferences on API 15 and above, then change language, after
     * the account separator. Only the HELP reference is stored here.
     */
    private void setAnonymousUserMenuOptions(final TreeNode<NData> rootNode) {
        CommandTreeNode<NData> help = getHelpMenuEntry();

        final NData changeLangData = new NData(R.string.mobile___dashboard___changelanguage, R.drawable.ic_language);
        CommandTreeNode<NData> changeLang = new CommandTreeNode<>(changeLangData);
        changeLang.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                changeLangData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(changeLangData));
                BusProvider.getInstance().post(new MyAccountItemSelectedEvent(AppMenu.MyAccount.CHANGE_LANG));
            }
        });
        rootNode.addChild(help);
        final NData notificationPrefData = new NData(
                R.string.mobile___notificationpreferences___title, R.drawable.ic_communication);
        CommandTreeNode<NData> notificationPref = new CommandTreeNode<>(notificationPrefData);
        notificationPref.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                notificationPrefData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(notificationPrefData));
                BusProvider.getInstance().post(new MyAccountItemSelectedEvent(AppMenu.MyAccount.NOTIFICATION_PREFERENCE));
            }
        });
        // Notification preferences are added only from API level 15 (Ice Cream Sandwich MR1)
        // onward; on older devices the node is built but never attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            rootNode.addChild(notificationPref);
        }
        rootNode.addChild(changeLang);
        setReference(String.valueOf(AppMenu.MainMenu.HELP), help);
    }

    private void setLoggedUserMenuOptions(final TreeNode<NData> rootNode) {
        setLoggedUserMenuOptions(rootNode, true);
    }

    /**
     * Appends lists, orders, my account with its submenu, the optional plus card, help and logout
     * after the separator. The my-account submenu is password, email, details, communications,
     * notification preferences (API 15 and above), language, then the optional addresses, cards
     * and pickup store. Reference keys are stored again on every call, so they always point to the
     * newest nodes.
     */
    private void setLoggedUserMenuOptions(final TreeNode<NData> rootNode, boolean openDrawer) {
        CommandTreeNode<NData> lists = getListMenuEntry();

        CommandTreeNode<NData> reservations = getOrdersMenuEntry();

        final NData myAccountData = new NData(R.string.mobile___iphoneandroid___home___myaccount, "menu_XXX_myaccount");
        CommandTreeNode<NData> myAccount = new CommandTreeNode<>(myAccountData);
        // My account has no command; its children form the submenu shown when it is expanded.
        myAccount.setType(CellType.MAIN_MENU_VIEW.getValue());

        final NData changePwdData = new NData(R.string.mobile___account___profile___changepassword, R.drawable.icn_lock_darkgrey);
        CommandTreeNode<NData> changePwd = new CommandTreeNode<>(changePwdData);
        changePwd.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                changePwdData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(changePwdData));
                BusProvider.getInstance().post(new MyAccountItemSelectedEvent(AppMenu.MyAccount.CHANGE_PASSWORD));
            }
        });

        final NData updateEmailData = new NData(R.string.mobile___text___account___profile___updateemailsubmit, R.drawable.ic_email);
        CommandTreeNode<NData> updateEmail = new CommandTreeNode<>(updateEmailData);
        updateEmail.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                updateEmailData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(updateEmailData));
                BusProvider.getInstance().post(new MyAccountItemSelectedEvent(AppMenu.MyAccount.UPDATE_EMAIL));
            }
        });

        final NData updateDetailsData = new NData(R.string.mobile___account___profile___updatepersonaldetails, R.drawable.icn_man_darkgrey);
        CommandTreeNode<NData> updateDetails = new CommandTreeNode<>(updateDetailsData);
        updateDetails.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                updateDetailsData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(updateDetailsData));
                BusProvider.getInstance().post(new MyAccountItemSelectedEvent(AppMenu.MyAccount.UPDATE_DETAILS));
            }
        });

        final NData communicationsPrefData = new NData(R.string.mobile___account___profile___communicationpreferences, R.drawable.ic_communication);
        CommandTreeNode<NData> communicationsPref = new CommandTreeNode<>(communicationsPrefData);
        communicationsPref.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                communicationsPrefData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(communicationsPrefData));
                BusProvider.getInstance().post(new MyAccountItemSelectedEvent(AppMenu.MyAccount.COMM_PREFERENCES));
            }
        });
        final NData changeLangData = new NData(R.string.mobile___dashboard___changelanguage, R.drawable.ic_language);
        CommandTreeNode<NData> changeLang = new CommandTreeNode<>(changeLangData);
        changeLang.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                changeLangData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(changeLangData));
                BusProvider.getInstance().post(new MyAccountItemSelectedEvent(AppMenu.MyAccount.CHANGE_LANG));
            }
        });

        myAccount.addChild(changePwd);
        myAccount.addChild(updateEmail);
        myAccount.addChild(updateDetails);
        myAccount.addChild(communicationsPref);
        final NData notificationPrefData = new NData(
                R.string.mobile___notificationpreferences___title, R.drawable.ic_communication);
        CommandTreeNode<NData> notificationPref = new CommandTreeNode<>(notificationPrefData);
        notificationPref.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                notificationPrefData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(notificationPrefData));
                BusProvider.getInstance().post(new MyAccountItemSelectedEvent(AppMenu.MyAccount.NOTIFICATION_PREFERENCE));
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            myAccount.addChild(notificationPref);
        }
        myAccount.addChild(changeLang);

        // The delivery addresses entry appears only when the module offers home delivery.
        if (DelhaizeModule.hasHomeDelivery(mAppContext)) {
            final NData deliveryAddress = new NData(R.string.mobile___account___profile___homedelivery, R.drawable.menu_inactive_mylists);
            CommandTreeNode<NData> myAddresses = new CommandTreeNode<>(deliveryAddress);
            myAddresses.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
                @Override
                public void executeCommand() {
                    deliveryAddress.setSelected(true);
                    BusProvider.getInstance().post(new SelectedMenuItemEvent(deliveryAddress));
                    BusProvider.getInstance().post(new MyAccountItemSelectedEvent(AppMenu.MyAccount.MY_DELIVERY_ADDRESSES));
                }
            });
            myAccount.addChild(myAddresses);
        }


        // The cards entry depends on the supported payment methods in stored preferences.
        // onSupportedPaymentType rebuilds these entries so this check runs again after card types
        // arrive.
        if (PaymentCardUtils.hasOnlinePayment(DelhaizePreferences.getSupportedPaymentMethods(mAppContext))) {
            final NData myCard = new NData(R.string.mobile___account___profile___cardlist, R.drawable.menu_inactive_mylists);
            CommandTreeNode<NData> myCards = new CommandTreeNode<>(myCard);
            myCards.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
                @Override
                public void executeCommand() {
                    myCard.setSelected(true);
                    BusProvider.getInstance().post(new SelectedMenuItemEvent(myCard));
                    BusProvider.getInstance().post(new MyAccountItemSelectedEvent(AppMenu.MyAccount.MY_CARD));
                }
            });
            myAccount.addChild(myCards);
        }

        // The favourite pickup store entry appears only when the module offers store pickup.
        if (DelhaizeModule.hasPickUpStore(mAppContext)) {
            final NData favPUStoreData = new NData(R.string.mobile___iphoneandroid___swipemenu___favorite_pickup_store, R.drawable.ic_favourite);
            CommandTreeNode<NData> favPUStore = new CommandTreeNode<>(favPUStoreData);
            favPUStore.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
                @Override
                public void executeCommand() {
                    favPUStoreData.setSelected(true);
                    BusProvider.getInstance().post(new SelectedMenuItemEvent(favPUStoreData));
                    BusProvider.getInstance().post(new MyAccountItemSelectedEvent(AppMenu.MyAccount.FAV_PICK_UP_STORE));
                }
            });
            myAccount.addChild(favPUStore);
        }

        final CommandTreeNode<NData> help = getHelpMenuEntry();

        final NData logOutData = new NData(R.string.mobile___iphoneandroid___swipemenu___logout, "menu_XXX_logout");
        CommandTreeNode<NData> logOut = new CommandTreeNode<>(logOutData);
        // The logout command only clears the selection and posts the LOGOUT navigation event. The
        // menu switches to anonymous entries only when LogoutCompleteEvent reaches logoutComplete.
        logOut.setType(CellType.MAIN_MENU_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                BusProvider.getInstance().post(new SelectedMenuItemEvent(null));
                BusProvider.getInstance().post(new MainMenuItemSelectedEvent(AppMenu.MainMenu.LOGOUT));
            }
        });

        rootNode.addChild(lists);
        rootNode.addChild(reservations);
        rootNode.addChild(myAccount);

        // The plus card entry is added when either module check passes, and its reference is
        // stored only in that case.
        if (DelhaizeModule.hasMyPlusCard(mAppContext) || DelhaizeModule.showMyPlusCardSectionOnly(mAppContext)) {
            final NData plusCardData = new NData(R.string.mobile___iphoneandroid___swipemenu___pluscard, "menu_XXX_pluscard");
            CommandTreeNode<NData> pluscard = new CommandTreeNode<>(plusCardData);
            pluscard.setType(CellType.MAIN_MENU_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
                @Override
                public void executeCommand() {
                    plusCardData.setSelected(true);
                    BusProvider.getInstance().post(new SelectedMenuItemEvent(plusCardData));
                    BusProvider.getInstance().post(new MainMenuItemSelectedEvent(AppMenu.MainMenu.PLUSCARD));
                }
            });

            rootNode.addChild(pluscard);
            setReference(String.valueOf(AppMenu.MainMenu.PLUSCARD), pluscard);
        }

        rootNode.addChild(help);
        rootNode.addChild(logOut);

        setReference(String.valueOf(AppMenu.MainMenu.LISTS), lists);
        setReference(String.valueOf(AppMenu.MainMenu.RESERVATIONS), reservations);
        setReference(String.valueOf(AppMenu.MainMenu.MY_ACCOUNT), myAccount);
        setReference(String.valueOf(AppMenu.MainMenu.LOGOUT), logOut);
        setReference(String.valueOf(AppMenu.MainMenu.HELP), help);
    }

    /**
     * Builds a new help branch on each call, so the anonymous and logged-in menus never share help
     * nodes. Children, in order: FAQ, contact us, a legal separator with no command, sales
     * conditions, company information, privacy and a version row.
     */
    private CommandTreeNode<NData> getHelpMenuEntry() {
        final NData helpData = new NData(R.string.mobile___iphoneandroid___swipemenu___help, "menu_XXX_help");
        CommandTreeNode<NData> help = new CommandTreeNode<>(helpData);
        help.setType(CellType.MAIN_MENU_VIEW.getValue());

        final NData faqData = new NData(R.string.mobile___helpmenu___faq);
        CommandTreeNode<NData> faq = new CommandTreeNode<>(faqData);
        faq.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                faqData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(faqData));
                BusProvider.getInstance().post(new HelpItemSelectedEvent(AppMenu.Help.FAQ));
            }
        });

        final NData contactUsData = new NData(R.string.mobile___contactus___heading);
        CommandTreeNode<NData> contactUs = new CommandTreeNode<>(contactUsData);
        contactUs.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                contactUsData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(contactUsData));
                BusProvider.getInstance().post(new HelpItemSelectedEvent(AppMenu.Help.CONTACT_US));
            }
        });

        final NData legalsData = new NData(R.string.mobile___helpmenu___legals);
        CommandTreeNode<NData> legalSeparator = new CommandTreeNode<>(legalsData);
        legalSeparator.setType(CellType.SEPARATOR_VIEW.getValue());

        final NData salesConditionsData = new NData(R.string.mobile___helpmenu___salescondtions);
        CommandTreeNode<NData> salesConditions = new CommandTreeNode<>(salesConditionsData);
        salesConditions.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                salesConditionsData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(salesConditionsData));
                BusProvider.getInstance().post(new HelpItemSelectedEvent(AppMenu.Help.GENERAL_SALES_CONDITIONS));
            }
        });

        final NData companyinfoData = new NData(R.string.mobile___helpmenu___companyinfo);
        CommandTreeNode<NData> companyinfo = new CommandTreeNode<>(companyinfoData);
        companyinfo.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                companyinfoData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(companyinfoData));
                BusProvider.getInstance().post(new HelpItemSelectedEvent(AppMenu.Help.COMPANY_INFORMATION));
            }
        });

        final NData privacyData = new NData(R.string.mobile___helpmenu___privacy);
        CommandTreeNode<NData> privacy = new CommandTreeNode<>(privacyData);
        privacy.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                privacyData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(privacyData));
                BusProvider.getInstance().post(new HelpItemSelectedEvent(AppMenu.Help.PRIVACY));
            }
        });

        // The version row carries two text parts packed as JSON array text in one string: the app
        // name with fixed version text, and a fixed number in parentheses.
        JSONArray array = new JSONArray();
        array.put(BaseDelhaizeApplication.getInstance().getResources().getString(R.string.app_name) + " 7.4.3.0");
        array.put(" (1466397295)");
        final NData versionData = new NData(array.toString());
        CommandTreeNode<NData> version = new CommandTreeNode<>(versionData);
        version.setType(CellType.VERSION_INFO.getValue());

        help.addChild(faq);
        help.addChild(contactUs);
        help.addChild(legalSeparator);
        help.addChild(salesConditions);
        help.addChild(companyinfo);
        help.addChild(privacy);
        help.addChild(version);

        return help;
    }

    /**
     * Builds the lists branch with four children: notes, create list, a separator, and a loading
     * placeholder. The first three are the fixed entries counted by SUB_MENU_START_LEVEL; the
     * placeholder at index 3 is replaced when list data arrives.
     */
    private CommandTreeNode<NData> getListMenuEntry() {
        final NData listsData = new NData(R.string.mobile___iphoneandroid___swipemenu___lists, "menu_XXX_mylists");
        CommandTreeNode<NData> lists = new CommandTreeNode<>(listsData);
        lists.setType(CellType.MAIN_MENU_VIEW.getValue());

        final NData notesListData = new NData(R.string.mobile___reminders___notes);
        CommandTreeNode<NData> notesList = new CommandTreeNode<>(notesListData);
        notesList.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                notesListData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(notesListData));
                BusProvider.getInstance().post(new ListItemSelectedEvent(AppMenu.Lists.NOTES));
            }
        });

        final NData createListsData = new NData(R.string.mobile___text___account___managelists___createlist);
        CommandTreeNode<NData> createLists = new CommandTreeNode<>(createListsData);
        createLists.setType(CellType.GENERIC_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                createListsData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(createListsData));
                BusProvider.getInstance().post(new ListItemSelectedEvent(AppMenu.Lists.CREATE_LIST));
            }
        });

        final NData myListSeparatorData = new NData(R.string.mobile___iphoneandroid___home___mylists);
        CommandTreeNode<NData> myListSeparator = new CommandTreeNode<>(myListSeparatorData);
        myListSeparator.setType(CellType.SEPARATOR_VIEW.getValue());

        final NData loadingListsData = new NData(R.string.mobile___text___loading__lists);
        CommandTreeNode<NData> loadingLists = new CommandTreeNode<>(loadingListsData);
        loadingLists.setType(CellType.LOADING_VIEW.getValue());


        lists.addChild(notesList);
        lists.addChild(createLists);
        lists.addChild(myListSeparator);
        lists.addChild(loadingLists);

        return lists;
    }

    /**
     * The orders branch starts with no children; showReservations or retryReservationsDownload
     * fills it. Its command posts only the RESERVATIONS navigation event, without a selection
     * event.
     */
    private CommandTreeNode<NData> getOrdersMenuEntry() {
        final NData reservationsData = new NData(R.string.mobile___orders___order, "menu_XXX_orders");
        CommandTreeNode<NData> reservations = new CommandTreeNode<>(reservationsData);
        reservations.setType(CellType.MAIN_MENU_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                BusProvider.getInstance().post(new MainMenuItemSelectedEvent(AppMenu.MainMenu.RESERVATIONS));
            }
        });
        return reservations;
    }

    /**
     * Returns the loading layout [placed separator, loading, completed separator, loading].
     * showErrorOnReservationsLoadingIfRequired relies on these positions when it swaps loading
     * rows for error rows.
     */
    private List<CommandTreeNode<NData>> getOrdersLoadingNodes() {
        List<CommandTreeNode<NData>> list = new ArrayList<>();

        final NData placedBooksSeparatorData = new NData(R.string.mobile___orders___placedorders);
        CommandTreeNode<NData> placedOrdersSeparator = new CommandTreeNode<>(placedBooksSeparatorData);
        placedOrdersSeparator.setType(CellType.SEPARATOR_VIEW.getValue());

        final NData loadingPlacedOrdersData = new NData(R.string.mobile___text___loadingmessage);
        CommandTreeNode<NData> loadingPlacedOrders = new CommandTreeNode<>(loadingPlacedOrdersData);
        loadingPlacedOrders.setType(CellType.LOADING_VIEW.getValue());
        // Clears every loaded bit, so a later sync error will again be shown as error rows instead
        // of being ignored.
        mDynamicContentLoaded = 0;

        final NData completeBooksSeparatorData = new NData(R.string.mobile___orders___completedorders);
        CommandTreeNode<NData> completedOrdersSeparator = new CommandTreeNode<>(completeBooksSeparatorData);
        completedOrdersSeparator.setType(CellType.SEPARATOR_VIEW.getValue());

        final NData loadingCompletedOrdersData = new NData(R.string.mobile___text___loadingmessage);
        CommandTreeNode<NData> loadingCompletedOrders = new CommandTreeNode<>(loadingCompletedOrdersData);
        loadingCompletedOrders.setType(CellType.LOADING_VIEW.getValue());

        list.add(placedOrdersSeparator);
        list.add(loadingPlacedOrders);
        list.add(completedOrdersSeparator);
        list.add(loadingCompletedOrders);

        return list;
    }

    /**
     * Removes every root child after the account separator and rebuilds them for the new login
     * state. Example without load-to-card: a logged-in root has the separator at index 4, then
     * lists, orders, account, help and logout; removeChildrenFrom(5) drops those five before the
     * anonymous entries are appended.
     */
    private void updateLoginStatus(boolean loggedUser, boolean openDrawer) {
        Logger.LOGD(TAG, "Update main menu options");
        TreeNode<NData> separator = getReference(AppMenu.MainMenu.MY_ACCOUNT_SEPARATOR);
        TreeNode<NData> rootNode = mNAryTreeMenu.getRoot();

        rootNode.removeChildrenFrom(rootNode.getChildIndex(separator) + 1); // removing previous elements.
        if (loggedUser) {
            setLoggedUserMenuOptions(rootNode, openDrawer);
        } else {
            setAnonymousUserMenuOptions(rootNode);
        }

        // Passes the root's last child, whose parent is the root, so checkForUpdate refreshes the
        // flat list only when the top level is the branch on screen.
        checkForUpdate(rootNode.getChildAt(rootNode.getNumberOfChildren() - 1), openDrawer);
    }

    private void updateLoginStatus(boolean loggedUser) {
        updateLoginStatus(loggedUser, true);
    }

    /**
     * Sorts the caller's array in place with UserListDateComparator and makes one row per list. An
     * empty array gives a single "no lists" row with no command, and a null array throws
     * NullPointerException at the length check.
     */
    private List<TreeNode<NData>> getUserListsNodes(final UserList[] userLists) {
        List<TreeNode<NData>> userListNodes = new ArrayList<>();
        if (userLists.length > 0) {
            Arrays.sort(userLists, new UserListDateComparator());
            for (UserList userList : userLists) {
                CommandTreeNode<NData> userListNode = createListNode(userList);
                userListNodes.add(userListNode);
            }
        } else {
            final NData noListNodeData = new NData(R.string.mobile___no_lists_created);
            CommandTreeNode<NData> noListNode = new CommandTreeNode<>(noListNodeData);
            noListNode.setType(CellType.GENERIC_VIEW.getValue());
            userListNodes.add(noListNode);
        }
        return userListNodes;
    }

    /**
     * Sorts the caller's array in place by date, in the direction given by sortAscending:
     * showReservations passes true for placed orders and false for completed ones. An empty array
     * gives a single row holding noOrderMessage, with no command.
     */
    private List<TreeNode<NData>> getOrdersNodes(Order[] orders, String noOrderMessage, boolean sortAscending) {
        List<TreeNode<NData>> ordersListNodes = new ArrayList<>();
        if (orders.length > 0) {
            Arrays.sort(orders, new OrderDateComparator(sortAscending));
            for (Order order : orders) {
                CommandTreeNode<NData> orderNode = createOrderNode(order);
                ordersListNodes.add(orderNode);
            }
        } else {
            final NData noOrderNodeData = new NData(noOrderMessage);
            CommandTreeNode<NData> noOrderNode = new CommandTreeNode<>(noOrderNodeData);
            noOrderNode.setType(CellType.GENERIC_VIEW.getValue());
            ordersListNodes.add(noOrderNode);
        }
        return ordersListNodes;
    }

    /**
     * The row text is "name (count)", where count is the number of entries, or 0 when entries is
     * null. Example: a list named Weekly with 12 entries gives "Weekly (12)". The text is packed
     * with the formatted modified time as JSON array text, and the command identifies the list to
     * open by name.
     */
    private CommandTreeNode<NData> createListNode(final UserList userList) {
        final String listName = userList.getName();
        final String userListEntryText =
                String.format(Locale.getDefault(), "%s (%d)", listName, userList.getEntries() != null ? userList.getEntries().length : 0);
        JSONArray array = new JSONArray();
        array.put(userListEntryText);
        array.put(userList.getFormattedModifiedTime());
        final NData userListNodeData = new NData(array.toString());
        CommandTreeNode<NData> userListNode = new CommandTreeNode<>(userListNodeData);
        userListNode.setType(CellType.USER_LIST_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                userListNodeData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(userListNodeData));
                BusProvider.getInstance().post(new ListItemSelectedEvent(AppMenu.Lists.SHOW_LIST, listName));
            }
        });
        return userListNode;
    }

    /**
     * The node data wraps the Order object itself. The command posts the order number and the
     * value of the order total, read when the row is tapped.
     */
    private CommandTreeNode<NData> createOrderNode(final Order order) {
        final NData orderNodeData = new NData(order);
        CommandTreeNode<NData> orderNode = new CommandTreeNode<>(orderNodeData);
        orderNode.setType(CellType.ORDER_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
            @Override
            public void executeCommand() {
                orderNodeData.setSelected(true);
                BusProvider.getInstance().post(new SelectedMenuItemEvent(orderNodeData));
                BusProvider.getInstance().post(new OrderItemSelectedEvent(order.getOrderNumber(), order.getOrderTotal().getValue()));
            }
        });
        return orderNode;
    }

    /**
     * Refreshes the flat list only when the changed node belongs to the branch on screen. The list
     * must not be empty; the initial data set always holds at least the root. Example: with [root,
     * shop, promo, …] showing, idxCurrentLastParent is 0. A node whose parent is the root makes
     * every item after the root be replaced by the root's current children, followed by a change
     * event.
     */
    public void checkForUpdate(TreeNode<NData> node, boolean openDrawer) {
        Logger.LOGD(TAG, "Checking if the tree menu representation needs to be updated...");
        // The lock keeps two checkForUpdate calls from editing the list at the same time.
        synchronized (mMenuDataSetItems) {
            boolean inChildMenuLevel = false;
            int currentMaxDepth = mMenuDataSetItems.get(mMenuDataSetItems.size() - 1).getDepthLevel();
            // When a deeper branch than the node's level is on screen, the last displayed item
            // stands in for the node. This way, a change under an open category still refreshes
            // the visible children when the parent check below matches.
            if (node.getDepthLevel() != currentMaxDepth && currentMaxDepth > 1) {
                Logger.LOGD(TAG, "It's not in the main menu level");
                node = mMenuDataSetItems.get(mMenuDataSetItems.size() - 1);
                inChildMenuLevel = true;
            }
            int idxCurrentLastParent = 0;
            // Walks back from the end to the last item whose depth differs from the deepest level:
            // the parent whose children fill the tail. If every item shares one depth, index 0 is
            // used.
            for (int i = mMenuDataSetItems.size() - 1; i >= 0; i--) {
                if (mMenuDataSetItems.get(i).getDepthLevel() != currentMaxDepth) {
                    idxCurrentLastParent = i;
                    break;
                }
            }
            // Parents are compared by identity, so only a node that is the very object on screen
            // counts as that parent.
            if (node.getParent() == mMenuDataSetItems.get(idxCurrentLastParent)) {
                Logger.LOGD(TAG, "Current branch has changed. Menu views has to be updated");
                List<CommandTreeNode<NData>> itemsToDelete = new ArrayList<>();
                for (int j = idxCurrentLastParent + 1; j < mMenuDataSetItems.size(); j++) {
                    itemsToDelete.add(mMenuDataSetItems.get(j));
                }
                mMenuDataSetItems.removeAll(itemsToDelete);
                // When a deeper branch is on screen, the displayed chain of category nodes from
                // position 3 onward is pointed at the matching nodes now in the tree. This runs
                // only when position 1 exists to start from.
                if (inChildMenuLevel && mMenuDataSetItems.size() > 1) {
                    updateSubMenuNode(currentMaxDepth, SUB_MENU_START_LEVEL, mMenuDataSetItems.get(1));
                }
                // Children are read from the tree again, so nodes added or removed before this
                // call appear in the refreshed tail.
                for (TreeNode<NData> child : mMenuDataSetItems.get(idxCurrentLastParent).getChildren()) {
                    mMenuDataSetItems.add((CommandTreeNode<NData>) child);
                }
                BusProvider.getInstance().post(new MenuDataSetHasChangedEvent(openDrawer));
            } else {
                Logger.LOGD(TAG, "Tree has been updated but data set has not to be updated");
            }
        }
    }

    public void checkForUpdate(TreeNode<NData> node) {
        checkForUpdate(node, true);
    }

    /**
     * Position level is 1-based, and the item at position level must carry a ProductCategoryEntry,
     * or the cast throws. Among parentNode's children, it finds the first entry whose first
     * localized name equals that item's, recurses one level deeper if needed, then replaces the
     * item. Example: level 3 with parentNode at index 1 matches index 2's name among the children
     * of index 1 and swaps index 2 for the match; without a match nothing changes.
     */
    private void updateSubMenuNode(int currentMaxDepth, int level, TreeNode<NData> parentNode) {
        // The size check ensures that index level minus 1 exists before it is read.
        if (mMenuDataSetItems.size() >= level) {
            String selectedSubMenuName = ((ProductCategoryViewHolder.ProductCategoryEntry) mMenuDataSetItems.get(level - 1).getData().getCustomData())
                    .getLocalizedNames()[0].getLocalisedName();
            for (TreeNode<NData> treeNode : parentNode.getChildren()) {
                if (treeNode.getData().getCustomData() instanceof ProductCategoryViewHolder.ProductCategoryEntry) {
                    String subMenuName = ((ProductCategoryViewHolder.ProductCategoryEntry) treeNode.getData().getCustomData())
                            .getLocalizedNames()[0].getLocalisedName();
                    if (subMenuName.equals(selectedSubMenuName)) {
                        if (level < currentMaxDepth) {
                            updateSubMenuNode(currentMaxDepth, level + 1, treeNode);
                        }
                        mMenuDataSetItems.remove(level - 1);
                        mMenuDataSetItems.add(level - 1, (CommandTreeNode<NData>) treeNode);
                        return;
                    }
                }
            }
        }
    }

    @Subscribe
    public void menuItemSelected(SelectedMenuItemEvent event) {
        Logger.LOGD(TAG, "Received SelectedMenuItemEvent event");
        NData menuItemSelected = event.getNodeData();
        // The previous item is cleared only if it is a different object, so selecting the same
        // item twice keeps its flag set.
        if (mLastMenuItemSelected != null && mLastMenuItemSelected != menuItemSelected) {
            mLastMenuItemSelected.setSelected(false);
        }
        // May be set to null by the separator and logout commands, after which no item is
        // remembered.
        mLastMenuItemSelected = menuItemSelected;
    }

    @Subscribe
    public void loginComplete(LoginCompleteEvent loginComplete) {
        Logger.LOGD(TAG, "Received LoginCompleteEvent event");
        // Replaces the anonymous entries with the logged-in ones, with the drawer open.
        updateLoginStatus(true);
    }

    @Subscribe
    public void logoutComplete(LogoutCompleteEvent logoutComplete) {
        Logger.LOGD(TAG, "Received LogoutCompleteEvent event");
        // Replaces the logged-in entries with the anonymous ones, with the drawer open.
        updateLoginStatus(false);
    }

    @Subscribe
    public void syncListServerEvent(SyncServerEvent event) {
        Logger.LOGD(TAG, "Received SyncServerEvent event");
        TreeNode<NData> listsNode = getReference(AppMenu.MainMenu.LISTS);
        // The LISTS reference exists only once logged-in entries have been built, so events before
        // then change nothing.
        if (listsNode != null) {
            // Only the first sync start shows a loading row; later sync starts leave the current
            // rows and only run the refresh below.
            if (event.isSyncStart() && event.isFirstSync()) {
                cleanUserListNode(listsNode);
                final NData loadingListsData = new NData(R.string.mobile___text___loading__lists);
                CommandTreeNode<NData> loadingLists = new CommandTreeNode<>(loadingListsData);
                loadingLists.setType(CellType.LOADING_VIEW.getValue());
                listsNode.addChild(loadingLists);
            } else if (event.isSyncSuccess()) {
                cleanUserListNode(listsNode);
                List<TreeNode<NData>> userListsNodes = getUserListsNodes(event.getUserLists());
                listsNode.addAllChildren(userListsNodes);
            } else if (event.isSyncError()) {
                cleanUserListNode(listsNode);
                UserList[] userLists = event.getUserLists();
                if (userLists.length > 0) {
                    List<TreeNode<NData>> userListsNodes = getUserListsNodes(event.getUserLists());
                    listsNode.addAllChildren(userListsNodes);
                } else {
                    final NData errorLoadindListsData = new NData(R.string.mobile___no___internet___content___unavailable, R.drawable.ic_error);
                    CommandTreeNode<NData> errorLoadindLists = new CommandTreeNode<>(errorLoadindListsData);
                    errorLoadindLists.setType(CellType.ERROR_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
                        @Override
                        public void executeCommand() {
                            mListModel.syncClientServerLists();
                        }
                    });
                    listsNode.addChild(errorLoadindLists);
                }
            }
            // The lists node always has a last child to pass, because the three fixed entries are
            // never removed.
            checkForUpdate(listsNode.getChildAt(listsNode.getNumberOfChildren() - 1));
        }
    }

    /**
     * Runs before each list row rebuild in syncListServerEvent, so rows, loading and error entries
     * from earlier syncs never pile up.
     */
    private void cleanUserListNode(TreeNode<NData> listsNode) {
        // Keeps the notes, create-list and separator entries, drops the rest
        if (listsNode.getNumberOfChildren() > SUB_MENU_START_LEVEL) {
            listsNode.removeChildrenFrom(SUB_MENU_START_LEVEL);
        }
    }

    @Subscribe
    public void onSupportedPaymentType(GetCardTypeCompleteEvent event) {
        // Card types have arrived, so the logged-in entries are rebuilt and the cards entry
        // reflects the new supported methods.
        updateMyCardsEntry();
    }

    @Subscribe
    public void refreshDrawer(RefreshDrawerEvent event) {
        // Rebuilds the entries for the current login state without asking the drawer to open.
        updateLoginStatus(mUserModel.isLoggedIn(), false);
    }

    /**
     * Only logged-in users have a cards entry, so anonymous users need no rebuild.
     */
    private void updateMyCardsEntry() {
        if (mUserModel.isLoggedIn()) {
            updateLoginStatus(true, false);
        }
    }


    @Subscribe
    public void getAllListsComplete(GetAllListsCompleteEvent event) {
        Logger.LOGD(TAG, "Received GetAllListsCompleteEvent event");
        // Basic results are ignored; only full list data replaces the rows. The LISTS reference
        // must be set here, which holds once logged-in entries have been built.
        if (!event.isBasic()) {
            UserList[] userLists = event.getUserLists();
            List<TreeNode<NData>> userListsNodes = getUserListsNodes(userLists);
            TreeNode<NData> listsNode = getReference(AppMenu.MainMenu.LISTS);
            // Drops everything after the three fixed entries, including the loading placeholder,
            // before appending the sorted list rows.
            listsNode.removeChildrenFrom(SUB_MENU_START_LEVEL);
            listsNode.addAllChildren(userListsNodes);
            checkForUpdate(listsNode.getChildAt(listsNode.getNumberOfChildren() - 1));
        }
    }

    @Subscribe
    public void updatedListEvent(final UpdatedListEvent event) {
        // The reload is posted to the main-looper handler instead of running inside the bus
        // callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.LOGD(TAG, String.format("Updated list %s -> Refresh lists!", event.getUpdatedListId()));
                // Asks the list model to reload full lists from the database.
                mListModel.requestFullListsFromDatabase();
            }
        });
    }

    @Subscribe
    public void updatedListsEvent(UpdatedListsEvent event) {
        // Same main-thread reload as for a single list update, for events covering several lists.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.LOGD(TAG, "Updated lists -> Refresh lists!");
                mListModel.requestFullListsFromDatabase();
            }
        });
    }

    @Subscribe
    public void cancelOrderComplete(PlaceOrderCompleteEvent event) {
        Logger.LOGD(TAG, "An order has been procesed");
        // A placed order changes the reservations, so the order model is asked to sync new orders;
        // the branch itself is rebuilt in syncOrderEvent.
        mOrderModel.syncNewOrders();
    }

    @Subscribe
    public void cancelOrderComplete(CancelOrderCompleteEvent event) {
        Logger.LOGD(TAG, "Received CancelOrderCompleteEvent event");
        // A cancelled order changes the reservations, so new orders are synced the same way as
        // after placing one.
        mOrderModel.syncNewOrders();
    }

    @Subscribe
    public void syncOrderEvent(OrderSyncEvent event) {
        Logger.LOGD(TAG, "Received OrderSyncEvent event");
        // This reference is null until logged-in entries have been built.
        TreeNode<NData> ordersNode = getReference(AppMenu.MainMenu.RESERVATIONS);
        // Only an error event reporting new orders can show errors, and only when it carries no
        // orders. A success event always redraws the reservations with what it carries.
        if (event.getSyncState() == OrderSyncEvent.SYNC_ORDER_ERROR && event.isNewOrders()) {
            // With no orders in the error event, error rows replace the loading rows, unless
            // reservations were already loaded since the last reset.
            if (event.getOrders() == null || event.getOrders().length == 0) {
                showErrorOnReservationsLoadingIfRequired();
            } else {
                showReservations(event.getOrders());
                if (event.isPendingOrders()) {
                    showLoadMoreOrdersButton(ordersNode);
                }
            }
        } else if (event.getSyncState() == OrderSyncEvent.SYNC_ORDER_SUCCESS) {
            // we have results
            showReservations(event.getOrders());
            if (event.isPendingOrders()) {
                showLoadMoreOrdersButton(ordersNode);
            }
        }
        // The flat list is refreshed only when the orders branch exists and has rows, using its
        // last child so the parent check in checkForUpdate can match.
        if (ordersNode != null && ordersNode.getChildren() != null && ordersNode.getChildren().size() > 0) {
            checkForUpdate(ordersNode.getChildAt(ordersNode.getNumberOfChildren() - 1));
        }
    }

    /**
     * Appends a load-more row with no command after the completed orders.
     */
    private void showLoadMoreOrdersButton(TreeNode<NData> reservationsNode) {
        final NData moreOrdersData = new NData(R.string.mobile___more___orders___to___load);
        CommandTreeNode<NData> moreOrdersNode = new CommandTreeNode<>(moreOrdersData);
        moreOrdersNode.setType(CellType.LOAD_MORE_VIEW.getValue());
        reservationsNode.addChild(moreOrdersNode);
    }

    private void showReservations(Order[] orders) {
        // OrderModel.sortOrders returns two groups: index 0 holds placed orders and index 1 holds
        // completed ones.
        Order[][] categorisedOrders = OrderModel.sortOrders(orders, mAppContext);
        final Order[] placedReservations = categorisedOrders[0];
        final Order[] completedReservations = categorisedOrders[1];
        List<TreeNode<NData>> placedReservationsNodes = getOrdersNodes(placedReservations,
                mAppContext.getString(R.string.mobile___reservation___no___placed___reservation), true);
        List<TreeNode<NData>> completedReservationsNodes = getOrdersNodes(completedReservations,
                mAppContext.getString(R.string.mobile___reservation___no___completed___reservation), false);

        TreeNode<NData> reservationsNode = getReference(AppMenu.MainMenu.RESERVATIONS);
        if (reservationsNode != null) {
            // Rebuilds the whole branch as placed separator, placed rows ascending, completed
            // separator, completed rows descending. Example: 2 placed and 0 completed give [placed
            // separator, P1, P2, completed separator, "no completed reservation" row].
            reservationsNode.removeChildren();

            final NData placedBooksSeparatorData = new NData(R.string.mobile___orders___placedorders, R.drawable.ic_placed_reservations);
            CommandTreeNode<NData> placedBooksSeparator = new CommandTreeNode<>(placedBooksSeparatorData);
            placedBooksSeparator.setType(CellType.SEPARATOR_VIEW.getValue());
            reservationsNode.addChild(placedBooksSeparator);
            reservationsNode.addAllChildren(placedReservationsNodes);

            final NData completeBooksSeparatorData = new NData(R.string.mobile___orders___completedorders, R.drawable.ic_completed_reservations);
            CommandTreeNode<NData> completeBooksSeparator = new CommandTreeNode<>(completeBooksSeparatorData);
            completeBooksSeparator.setType(CellType.SEPARATOR_VIEW.getValue());
            reservationsNode.addChild(completeBooksSeparator);
            reservationsNode.addAllChildren(completedReservationsNodes);
        }
        // The flag is set even when the node is missing, so later error events do not replace rows
        // that were shown.
        mDynamicContentLoaded |= USER_RESERVATIONS_LOADED;
    }

    private boolean isDynamicContentLoaded(int dynamicSection) {
        // Any non-zero result means the bit is set; "> 0" works because the flag bits are
        // positive.
        return (mDynamicContentLoaded & dynamicSection) > 0;
    }

    /**
     * Assumes the loading layout [separator, loading, separator, loading]: index 1 becomes the
     * placed error row, index 3 is removed, and the completed error row is appended, giving
     * [separator, error, separator, error]. On an empty branch only the completed error row is
     * appended. Both error rows retry the download.
     */
    private void showErrorOnReservationsLoadingIfRequired() {
        if (!isDynamicContentLoaded(USER_RESERVATIONS_LOADED)) {
            final NData errorPlacedOrdersData = new NData(R.string.mobile___no___internet___content___unavailable, R.drawable.ic_error);
            CommandTreeNode<NData> errorPlacedOrdersNode = new CommandTreeNode<>(errorPlacedOrdersData);
            errorPlacedOrdersNode.setType(CellType.ERROR_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
                @Override
                public void executeCommand() {
                    retryReservationsDownload();
                }
            });

            final NData errorCompletedOrdersData = new NData(R.string.mobile___no___internet___content___unavailable, R.drawable.ic_error);
            CommandTreeNode<NData> errorCompletedOrdersNode = new CommandTreeNode<>(errorCompletedOrdersData);
            errorCompletedOrdersNode.setType(CellType.ERROR_VIEW.getValue()).setCommand(new CommandTreeNode.Command() {
                @Override
                public void executeCommand() {
                    retryReservationsDownload();
                }
            });

            CommandTreeNode<NData> ordersNode = getReference(AppMenu.MainMenu.RESERVATIONS);

            if (ordersNode.getChildren() != null) {
                if (ordersNode.getChildren().size() > 1) {
                    ordersNode.removeChildAt(1);
                    ordersNode.addChildAt(1, errorPlacedOrdersNode);
                }
                if (ordersNode.getChildren().size() > 3) {
                    ordersNode.removeChildAt(3);
                }
                ordersNode.addChild(errorCompletedOrdersNode);
            }

            // The appended error row has the orders node as its parent, so the flat list refreshes
            // when that branch is on screen.
            checkForUpdate(errorCompletedOrdersNode);
        }
    }

    /**
     * Does nothing without a network connection, leaving the error rows in place. Otherwise it
     * restores the loading layout, which also clears the loaded flag, refreshes the flat list, and
     * only then starts the order sync, so its result replaces the loading rows.
     */
    protected void retryReservationsDownload() {
        if (NetworkRequest.hasNetworkConnection(mAppContext)) {
            CommandTreeNode<NData> reservations = getReference(AppMenu.MainMenu.RESERVATIONS);
            reservations.removeChildren();
            reservations.addAllChildren(getOrdersLoadingNodes());
            checkForUpdate(reservations.getChildAt(reservations.getNumberOfChildren() - 1));
            mOrderModel.syncNewOrders();
        }
    }
}
