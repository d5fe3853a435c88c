/*
 * Base activity for the app's screens. In onCreate it wraps the subclass layout in a container,
 * adds a left menu drawer, and adds either a right basket drawer or a bottom sliding mini-basket,
 * depending on two flags read before the UI is built. It also adds a custom action bar with
 * search. onStart registers the activity, its menu listeners and its basket views on the Otto bus,
 * and onStop unregisters the same set. onResume and onPause resync the cart and decide whether the
 * notification bar shows, using the login state, the cart's dispatch type and stored preferences.
 * Checkout, slot booking, store finder and address journeys start other activities, and their
 * results come back through onActivityResult. The stateSaved flag and canPerformTransaction gate
 * every fragment transaction, so transactions are skipped once state has been saved.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.adobe.mobile.Config;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.adapters.SearchListAdapter;
import com.jalvirix.delhaize.common.amazonaws.mobile.util.AWSHelper;
import com.jalvirix.delhaize.common.amazonaws.mobile.util.AWSStatus;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.controllers.ManageLoyaltyCardController;
import com.jalvirix.delhaize.common.event.SwitchServiceToBookSlotEvent;
import com.jalvirix.delhaize.common.fragments.BasketFragment;
import com.jalvirix.delhaize.common.fragments.LoadingFragment;
import com.jalvirix.delhaize.common.fragments.NotificationBarFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DialogFragmentFactory;
import com.jalvirix.delhaize.common.fragments.dialogs.LoadingDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.ProductFilterSortDialogFragment;
import com.jalvirix.delhaize.common.hd.activities.AddressBookActivity;
import com.jalvirix.delhaize.common.hd.activities.AddressEditActivity;
import com.jalvirix.delhaize.common.hd.activities.PostcodeDeliveryAddressActivity;
import com.jalvirix.delhaize.common.hd.fragments.AddressEditFragment;
import com.jalvirix.delhaize.common.listeners.BasketActionListener;
import com.jalvirix.delhaize.common.listeners.ChangeDateActionListener;
import com.jalvirix.delhaize.common.mockservice.activities.MockServiceConfiguratorActivity;
import com.jalvirix.delhaize.common.mockservice.model.MockServiceModel;
import com.jalvirix.delhaize.common.mockservice.utils.ShakeDetector;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.navtree.AppMenu;
import com.jalvirix.delhaize.common.navtree.otto.events.HelpItemSelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.ListItemSelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.MyAccountItemSelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.OrderItemSelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.listeners.HelpMenuListener;
import com.jalvirix.delhaize.common.navtree.otto.listeners.ListsMenuListener;
import com.jalvirix.delhaize.common.navtree.otto.listeners.MainMenuListener;
import com.jalvirix.delhaize.common.navtree.otto.listeners.MyAccountMenuListener;
import com.jalvirix.delhaize.common.navtree.otto.listeners.OrdersMenuListener;
import com.jalvirix.delhaize.common.navtree.views.MainMenuView;
import com.jalvirix.delhaize.common.network.ProductListRequestData;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.DeliveryAddress;
import com.jalvirix.delhaize.common.network.api.model.catalog.FacetValue;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.Sort;
import com.jalvirix.delhaize.common.network.api.model.user.DefaultAddress;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.BaseDelhaizeEventListener;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.olp.activities.CardManagementActivity;
import com.jalvirix.delhaize.common.permission.PermissionCallback;
import com.jalvirix.delhaize.common.permission.PermissionController;
import com.jalvirix.delhaize.common.sharedprefs.PasswSharedPrefs;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.views.BasketActionBarButton;
import com.jalvirix.delhaize.common.views.BasketSlideMenuView;
import com.jalvirix.delhaize.common.views.BottomSlidingDrawer;
import com.jalvirix.delhaize.common.views.CustomActionBarView;
import com.jalvirix.delhaize.common.views.SearchAutoCompleteView;
import com.jalvirix.delhaize.common.views.WarningSignActionBarButton;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import eu.jalvirix.androidlab.ui.expandibleslidingpanel.ExpandibleSlidingPanel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.jraf.android.util.activitylifecyclecallbackscompat.ApplicationHelper;
import org.jraf.android.util.activitylifecyclecallbackscompat.MainLifecycleDispatcher;

/**
 * Subclasses supply the content layout through getActivityLayoutResource. The activity is its own
 * listener for basket, slot, search, warning-sign and filter/sort callbacks. Most of the filter
 * callbacks are left empty here, while sort selection is forwarded to the basket fragment.
 */
public abstract class BaseDelhaizeActivity extends SherlockFragmentActivity
        implements ProductFilterSortDialogFragment.OnFilterSortActionsListener,
        ProductFilterSortDialogFragment.ProductFilterDialogListener, BasketActionListener,
        ChangeDateActionListener,
        BasketActionBarButton.OnBasketButtonClickedListener,
        SearchAutoCompleteView.ISearchViewListener,
        WarningSignActionBarButton.OnWarningSignButtonClickedListener {

  /**
   * onBackPressed reads this extra from the launch intent. Any non-empty value sends the user to
   * HomeActivity, with NO_HISTORY and CLEAR_TOP, instead of going back normally.
   */
  public static final String INTENT_DEEP_LINKING = "update_deep_linking";
  public static final String SAVED_STATE_ACTION_BAR_HIDDEN = "saved_state_action_bar_hidden";
  public static final String INTENT_FORGOT_PASSWORD_TITLE =
      "com.jalvirix.delhaize.INTENT_FORGOT_PASSWORD_TITLE";
  /**
   * Fragment tag used both by displayErrorDialog and by the minimum-spend warning in
   * displayMinWarningDialog, so the two dialogs share one tag.
   */
  public static final String DIALOG_TAG_ERROR = "dialog_request_timeout";

  public static final int REQUEST_CODE_MY_LIST_SORT = 1001;
  public static final int REQUEST_CODE_RESERVATION_SORT = 1002;
  public static final int REQUEST_CODE_PRODUCT_LIST_SORT = 1003;
  public static final int REQUEST_CODE_BASKET_SORT = 1004;

  /**
   * Request codes share one space with the StoreNavUtils codes REQUEST_CODE_USE_NAV_UTILS_LOGIN,
   * REQUEST_CODE_AGE_CONFIRMATION and REQUEST_CODE_USE_NAV_UTILS handled in onActivityResult, so
   * a new code must not reuse any of them.
   */
  protected static final int REQUEST_CODE_DESTROY_ACTIVITY = 50;
  public static final String EVENT_DATA_ACTIVITY_TO_CLOSE =
      "com.jalvirix.delhaize.common.activities.EVENT_DATA_ACTIVITY_TO_CLOSE";
  protected static final int RESULT_CODE_DESTROY_ACTIVITY = 666;
  protected static final int RESULT_CODE_DESTROY_PARENT_ACTIVITY = 667;
  /**
   * onActivityResult only acts on this code when the result is RESULT_OK. It then reads the login
   * message extra and closes the left drawer and overlay after a completed login or logout.
   */
  protected static final int REQUEST_CODE_LOGIN = 25;
  /**
   * Used when an anonymous user is sent to BookSlotActivity with a stored postcode. A
   * RESULT_CANCELED for this code re-enables the login prompt on the application.
   */
  public static final int REQUEST_CODE_LAUNCH_FROM_ANONYMOUS_JOURNEY = 333;
  public static final int REQUEST_CODE_LAUNCH_FROM_CHECKOUT = 555;
  /**
   * Passed to the address book and to BookSlotActivity on logged-in delivery journeys.
   * onActivityResult here has no branch for it, so subclasses must handle it if they need the
   * result.
   */
  public static final int REQUEST_CODE_LAUNCH_FROM_LOGIN_JOURNEY = 444;

  /**
   * Selectors for closeDrawer and openDrawer. LEFT and RIGHT are also passed as the drawer ids to
   * MenuDrawer.attach. openDrawer has no case for DRAWER_BOTTOM.
   */
  public static final int DRAWER_LEFT = 0;
  public static final int DRAWER_RIGHT = 1;
  public static final int DRAWER_BOTTOM = 2;

  /**
   * Values stored through the notification-bar visibility preference. This activity itself only
   * ever writes NOTIFICATION_BAR_INVISIBLE and NOTIFICATION_BAR_VISIBLE.
   */
  public static final int NOTIFICATION_BAR_INVISIBLE = 0;
  public static final int NOTIFICATION_BAR_VISIBLE = 1;
  public static final int NOTIFICATION_BAR_DISMISSED = 2;

  protected static final String PROMOTIONS = "promotions";

  public static final String INTENT_BOOK_SLOT_STORE_FINDER_TYPE =
      "com.jalvirix.delhaize.INTENT_BOOK_SLOT_STORE_FINDER_TYPE";
  /**
   * Values for activityTypeTag. bookPickupSlot compares the tag with STORE_FINDER using equals,
   * and handleChangeStoreTypeStoreFinder compares it with BOOK_SLOT ignoring case.
   */
  protected static final String ACTIVITY_TYPE_BOOK_SLOT = "activity_type_book_slot";
  protected static final String ACTIVITY_TYPE_STORE_FINDER = "activity_type_store_finder";
  protected static final String ACTIVITY_TYPE_DEFAULT = "activity_type_default";

  static final String TAG = BaseDelhaizeActivity.class.getSimpleName();
  /**
   * Tag shared by every displayMessageDialog overload.
   */
  private static final String DIALOG_TAG = "dialog_message_ok";
  /**
   * Bundle key for the left drawer state. It is written in onSaveInstanceState from the value
   * captured in onPause, and read in onRestoreInstanceState.
   */
  protected static final String STATE_MAIN_MENU = "mainMenuState";
  /**
   * Threshold on the bottom panel's slide offset. Offsets below it fade the mini basket out and
   * offsets at or above it fade it back in. For example, 0.5 hides the mini basket and 0.99 shows
   * it again.
   */
  private static final double SLIDE_OFFSET_DRAWER_MENU_LIMIT = 0.98;

  /**
   * Reset to false in onCreate, onStart and onNewIntent, and set to true in onStop and
   * onSaveInstanceState. While it is true, every fragment add/remove/replace helper does nothing.
   */
  private boolean stateSaved = false;
  private MenuDrawer leftDrawerMenu;
  /**
   * Created only when the mini basket is displayed and the bottom mini basket is not allowed.
   * Otherwise it stays null, which is why every use is null-checked.
   */
  MenuDrawer rightDrawerMenu;
  /**
   * Created only when displayMiniBasket and canDisplayBottomMiniBasket are both true, so it and
   * rightDrawerMenu are never both set.
   */
  private BottomSlidingDrawer bottomDrawerMenu;
  /**
   * Inflated under the same condition as rightDrawerMenu: the mini basket is displayed and there
   * is no bottom basket.
   */
  BasketActionBarButton basketButton;
  /**
   * Read while initialiseUi runs inside onCreate, so a subclass must change it through
   * setDisplayBasket before that point for the change to affect the drawers and the action bar.
   */
  protected boolean displayMiniBasket = true;
  /**
   * Non-null only when both warning-sign flags are true when initialiseUi runs.
   */
  WarningSignActionBarButton warningSignButton;
  MainMenuView mMainMenuView;
  TextView menuTitleTextView;
  private ViewGroup customActionBarView;
  private CustomActionBarView actionBarRootView;
  private BasketSlideMenuView basketSlideMenuView;
  /**
   * Weak reference to this activity, checked by canPerformTransaction before fragment
   * transactions.
   */
  private WeakReference<BaseDelhaizeActivity> activityRef;
  /**
   * Snapshot of the pickup store id and slot code. onStart compares it with the current models to
   * detect a changed session.
   */
  protected SessionState mSessionState;
  boolean handleBookSlotFromLogin = false;
  protected ManageLoyaltyCardController manageLoyaltyCardController;

  /**
   * Defaults to ACTIVITY_TYPE_DEFAULT, in which case the store finder and pickup picker are
   * started for a result instead of replacing this activity.
   */
  protected String activityTypeTag = ACTIVITY_TYPE_DEFAULT;
  private DelhaizeBasicDialogFragment updateDlg;
  /**
   * The loading dialog shown by displayLoadingDialogFragment. dismissLoadingDialogFragment closes
   * only this instance, then clears the field.
   */
  private LoadingDialogFragment loadingDialogFragment;
  protected boolean isTablet;
  boolean isPlusCardMenuClicked;
  /**
   * Inflated wrapper holding the subclass layout in R.id.activity_container. The overlay is added
   * to and removed from that container.
   */
  private View mContainerWrapperView;
  private Menu mMenu;
  private View mOverlayView;
  /**
   * Read from a boolean resource in onCreate before initialiseUi, because it decides between the
   * bottom basket and the right drawer.
   */
  protected boolean canDisplayBottomMiniBasket;
  /**
   * Header inside the wrapper. refreshAmendHeaderVisibility shows it only while the client cart is
   * an amend order.
   */
  private View mAmendHeaderView;
  private BaseDelhaizeEventListener baseEventBusListener;
  /**
   * Per-activity switch for the warning sign. It only takes effect when the global phone flag
   * below is also true.
   */
  private boolean showWarningSignOnSmartphone = true;
  private boolean showWarningSignOnSmartphoneGlobal;
  /**
   * Remembers which side of the slide threshold the panel is on, so the fade animations run only
   * when the threshold is crossed and not on every slide callback.
   */
  private boolean isBottomDrawerCollapsed = true;
  private PermissionController permissionController;
  /**
   * Holds subscriptions registered through addDisposable. It is cleared in onStop and disposed in
   * onDestroy.
   */
  private CompositeDisposable disposable;

  /**
   * The sensor fields are set only when the mock service configurator is enabled. Otherwise
   * mSensorManager stays null, and onPause and onResume skip registering the shake listener.
   */
  private SensorManager mSensorManager;
  private Sensor mAccelerometer;
  private ShakeDetector mShakeDetector;

  /**
   * Setup order matters: the UI flags are read and the session snapshot is taken before
   * initialiseUi builds the drawers, and the event listener is created last so onStart can
   * register it.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Keeps the soft keyboard hidden when the activity first shows, even if the search field would
    // take focus.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

    // Must exist before any subclass calls addDisposable.
    disposable = new CompositeDisposable();

    // The controller is attached here and detached in onDestroy. All the permission request
    // methods and onRequestPermissionsResult delegate to it.
    permissionController = new PermissionController(new SparseArray<>());
    permissionController.attachActivity(this);

    manageLoyaltyCardController = new ManageLoyaltyCardController();

    isTablet = Utils.isTablet(this);
    if (!isTablet) {
      // Phones are locked to portrait. The warning sign is enabled globally only on phones.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      showWarningSignOnSmartphoneGlobal = true;
    }
    // On pre-ICS devices the compat library cannot observe lifecycle events by itself, so every
    // lifecycle method of this activity forwards its event manually.
    if (ApplicationHelper.PRE_ICS) {
      MainLifecycleDispatcher.get().onActivityCreated(this, savedInstanceState);
    }

    activityRef = new WeakReference<>(this);
    stateSaved = false;
    // Must be read before initialiseUi, which uses it to choose the bottom mini basket or the
    // right drawer.
    canDisplayBottomMiniBasket = getResources().getBoolean(R.bool.display_bottom_mini_basket);
    // Takes the baseline snapshot that hasSessionChanged compares against in onStart.
    updateSessionState();
    // Before setting any UI components we need to change the Locale manually to pick up any text changes.
    Utils.changeLocaleManually(this);
    initialiseFacebook();
    initialiseUi();

    // Request the user details unless they are cached.
    UserModel userModel =
        (UserModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(UserModel.class);
    // The user model keeps the retrieved user across activities, so only the first screen without
    // cached details triggers a request.
    if (userModel.getRetrievedUser() == null) {
      Log.d(TAG, "Requesting User details as it is null");
      requestUserDetails();
    } else {
      Log.d(TAG, "NOT requesting User details as it is cached");
    }

    initialiseEventBusListener();

    // The shake detector is only built in mock-service builds. In other builds the sensor fields
    // stay null.
    if (DelhaizeModule.hasMockServiceConfiguratorEnabled(this)) {
      initialiseShakeDetector();
    }
  }

  /**
   * When a session exists with a username but no session key, the user is logged in again with the
   * stored password, passing false as the third argument. In every other case, including a null
   * session, only the user details are requested.
   */
  protected void requestUserDetails() {
    UserModel userModel =
        (UserModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(UserModel.class);
    if (userModel.getSession() != null && userModel.getSession().getSessionKey() == null
        && userModel.getSession().getUsername() != null) {
      userModel.login(userModel.getSession().getUsername(), PasswSharedPrefs.getPassword(this),
          false);
    } else {
      userModel.requestUserDetails();
    }
  }

  /**
   * Changes how bookPickupSlot and handleChangeStoreTypeStoreFinder start their screens.
   */
  protected void setActivityTypeTag(String activityTag) {
    this.activityTypeTag = activityTag;
  }

  /**
   * Layout inflated into R.id.activity_container of the wrapper by getWrapperContainerView.
   */
  protected abstract @LayoutRes int getActivityLayoutResource();

  /**
   * Called from onCreate just before initialiseUi. It is empty here.
   */
  public void initialiseFacebook() {
    // implemented in those derived activities that support facebook
  }

  /**
   * leftDrawerMenu already exists here because onCreate built it. Only a saved OPEN or OPENING
   * state reopens the menu; any other saved value leaves it closed.
   */
  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Reopen the main menu if it was open when the state was saved.
    if (savedInstanceState != null) {
      final int previousMainMenuState = savedInstanceState.getInt(STATE_MAIN_MENU);
      if (previousMainMenuState == MenuDrawer.STATE_OPEN
          || previousMainMenuState == MenuDrawer.STATE_OPENING) {
        leftDrawerMenu.openMenu();
      }
    }
  }

  public boolean isTablet() {
    return isTablet;
  }

  /**
   * Resolves the resource and delegates to setTitle(String), so both overloads set the support
   * action bar's title.
   */
  @Override public void setTitle(final int titleResId) {
    setTitle(this.getString(titleResId));
  }

  public void setTitle(final String title) {
    getSupportActionBar().setTitle(title);
  }

  /**
   * Creates the base event handler here; onStart registers it on the bus and onStop unregisters
   * it.
   */
  private void initialiseEventBusListener() {
    baseEventBusListener = new BaseDelhaizeEventHandler(this);
  }

  /**
   * A cart counts as empty when it is null, has null entries or has zero entries. In that case the
   * bar is stored as INVISIBLE and hidden if the fragment is present. A cart with entries leaves
   * the bar unchanged.
   */
  final void hideNotificationBarEmptyCart(Cart cart) {
    if (cart == null || cart.getEntries() == null || cart.getEntries().length == 0) {
      // Hide the notification bar anyway
      DelhaizePreferences.setKeyNotificationBarVisibility(BaseDelhaizeActivity.this,
          NOTIFICATION_BAR_INVISIBLE);

      NotificationBarFragment fragment = (NotificationBarFragment) getSupportFragmentManager()
          .findFragmentById(R.id.search_scan_fragment_wrapper);

      if (fragment != null) {
        fragment.setNotificationBarVisibility(View.GONE);
      }
    }
  }

  /**
   * Only builds the detector and its listener. Sensor registration happens in onResume with
   * SENSOR_DELAY_UI and unregistration in onPause.
   */
  private void initialiseShakeDetector() {
    // ShakeDetector initialization
    mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    mShakeDetector = new ShakeDetector();
    mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
      @Override public void onShake(int count) {
        handleShakeEvent();
      }
    });
  }

  /**
   * Opens the configurator only after the mock configurations have been loaded. Before that,
   * shakes are ignored.
   */
  private void handleShakeEvent() {
    // Check if mock services has been loaded
    MockServiceModel mockServiceModle =
        (MockServiceModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(
            MockServiceModel.class);
    if (mockServiceModle.getMockServiceConfigurations() != null) {
      Intent intent = new Intent(this, MockServiceConfiguratorActivity.class);
      startActivity(intent);
    }
  }

  /**
   * True only for a logged-in user when neither the cart's delivery address nor the user's default
   * address is applicable for home delivery, with a null cart, user or address counting as not
   * applicable. For example, a logged-in user with no cart address but an applicable default
   * address gives false.
   */
  private boolean isUserWithInvalidAddress() {
    CartModel cartModel =
        (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
    Cart cart = cartModel.getClientCart();
    UserModel userModel =
        (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
    User user = userModel.getRetrievedUser();

    return userModel.isLoggedIn() && (cart == null
        || cart.getDeliveryAddress() == null || !cart.getDeliveryAddress()
        .isApplicableForHomeDelivery()) && (user == null
        || user.getDefaultAddress() == null || !user.getDefaultAddress()
        .isApplicableForHomeDelivery());
  }

  private void trackAddressSelectionFromMyAccount() {
    TrackingHelper.trackDeliverySuperHelper(this, "delivery address selection", null);
  }

  /**
   * Shows a dialog box prompting the user to log in or to continue anonymously.
   */
  protected void showLoginPromptDialog() {
    ((BaseDelhaizeApplication) getApplication()).setCanShowLoginPrompt(true);
    final DelhaizeBasicDialogFragment loginPromptDialog =
        DialogFragmentFactory.getLoginPromptDialog(this);

    View.OnClickListener negativeClickListener = v -> {
      loginPromptDialog.dismiss();
      // navigate to Login Register page.
      Intent intent = new Intent(BaseDelhaizeActivity.this, LoginActivity.class);
      // REORDER_TO_FRONT reuses an existing LoginActivity in the task instead of stacking a second
      // one.
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
    };

    View.OnClickListener positiveClickListener = v -> {
      loginPromptDialog.dismiss();
      // Using anonymous journey.
      if (DelhaizeModule.showLoyaltyWarningDialog(this)) {
        // When the loyalty warning is enabled, the controller decides whether a popup is needed
        // and runs onPositiveLoginDialogClick through the callback.
        manageLoyaltyCardController.showPopupIfNeeded(() -> onPositiveLoginDialogClick());
      } else {
        onPositiveLoginDialogClick();
      }
    };
    loginPromptDialog.setPositiveButtonOnClickListener(positiveClickListener);
    loginPromptDialog.setNegativeButtonOnClickListener(negativeClickListener);
    loginPromptDialog.show(getSupportFragmentManager(),
        loginPromptDialog.getClass().getSimpleName());
  }

  /**
   * With both services it goes to handleBookSlotClick. With home delivery only it asks for a
   * postcode, and with pickup only it also goes to handleBookSlotClick. With neither service
   * nothing happens.
   */
  final void onPositiveLoginDialogClick() {
    if (DelhaizeModule.hasHomeDelivery(BaseDelhaizeActivity.this) && DelhaizeModule.hasPickUpStore(
        BaseDelhaizeActivity.this)) {
      handleBookSlotClick();
    } else if (DelhaizeModule.hasHomeDelivery(BaseDelhaizeActivity.this)) {
      PostcodeDeliveryAddressActivity.startActivityForResult(BaseDelhaizeActivity.this, true);
    } else if (DelhaizeModule.hasPickUpStore(BaseDelhaizeActivity.this)) {
      handleBookSlotClick();
    }
  }

  /**
   * Shows a dialog box with a instruction to go and add a new address which will be followed after.
   */
  protected void showAddNewAddressPromptDialog() {
    ((BaseDelhaizeApplication) getApplication()).setCanShowLoginPrompt(true);
    final DelhaizeBasicDialogFragment loginPromptDialog =
        DialogFragmentFactory.getAddNewAddressPromptDialog(this);

    View.OnClickListener negativeClickListener = v -> {
      loginPromptDialog.dismiss();
      // navigate to add new address.
      AddressBookActivity.startActivityForResult(this, REQUEST_CODE_LAUNCH_FROM_LOGIN_JOURNEY);
    };

    View.OnClickListener positiveClickListener = v -> {
      loginPromptDialog.dismiss();
      // Using anonymous journey.
    };
    loginPromptDialog.setPositiveButtonOnClickListener(positiveClickListener);
    loginPromptDialog.setNegativeButtonOnClickListener(negativeClickListener);

    // A RuntimeException from show is swallowed, so the prompt is simply not shown, for example
    // after state has been saved.
    try {
      loginPromptDialog.show(getSupportFragmentManager(),
          loginPromptDialog.getClass().getSimpleName());
    } catch (RuntimeException re) {
      // The dialog can't be shown in the current activity state.
    }
  }

  /**
   * Shows a dialog box with a instruction to switch to the SlotBooking screen
   */
  protected void showStorePromptDialog() {
    // Only the negative button gets a listener. It dismisses the dialog and starts booking for the
    // cart's current service by passing a null event.
    final DelhaizeBasicDialogFragment slotPromptDialog =
        DialogFragmentFactory.getSlotPromptDialog(this);

    View.OnClickListener negativeClickListener = v -> {
      slotPromptDialog.dismiss();
      BaseDelhaizeActivity.this.handleChangeStoreTypeBookSlot(null);
    };

    slotPromptDialog.setNegativeButtonOnClickListener(negativeClickListener);
    slotPromptDialog.show(getSupportFragmentManager(), slotPromptDialog.getClass().getSimpleName());
  }

  /**
   * The context is cast to FragmentActivity, so callers must pass one. Any loading dialog is
   * dismissed first, and the dialog cannot be cancelled; its button closes the app through
   * finishAndCloseApp.
   */
  protected void showMaintenanceDialog(Context context, final String message, String title) {

    dismissLoadingDialogFragment();

    final DelhaizeBasicDialogFragment updateDlg =
        DelhaizeBasicDialogFragment.newInstance(title, message, 1,
            R.string.mobile___ok___text, android.R.string.cancel);
    updateDlg.setCancelable(false);
    updateDlg.setPositiveButtonOnClickListener(v -> finishAndCloseApp());
    updateDlg.show(((FragmentActivity) context).getSupportFragmentManager(), updateDlg.getClass().getSimpleName());
  }

  /**
   * Only OPTIONAL_UPDATE and FORCE_UPDATE show a dialog. Every other status falls through the
   * switch and does nothing.
   */
  protected void showUpdateDialog(final AWSStatus result, final String message, String title) {
    switch (result) {
      case OPTIONAL_UPDATE:
        showOptionalUpdateDialog(message, title);
        break;
      case FORCE_UPDATE:
        showForceUpdateDialog(message, title);
        break;
    }
  }

  /**
   * Cancelable. The positive button opens the app store and the negative button just dismisses.
   */
  private void showOptionalUpdateDialog(final String message, String title) {
    final DelhaizeBasicDialogFragment updateDlg =
        DelhaizeBasicDialogFragment.newInstance(title, message, 2,
            R.string.mobile___parse___update_btn_title, android.R.string.cancel);
    updateDlg.setCancelable(true);
    updateDlg.setPositiveButtonOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        updateDlg.dismiss();
        AWSHelper.goToAppStore(BaseDelhaizeActivity.this);
      }
    });

    updateDlg.setNegativeButtonOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        updateDlg.dismiss();
      }
    });

    updateDlg.show(getSupportFragmentManager(), updateDlg.getClass().getSimpleName());
  }

  protected void showForceUpdateDialog(final String message, String title) {

    // A null or empty message is replaced by a single space before the dialog is built.
    final DelhaizeBasicDialogFragment updateDlg = DelhaizeBasicDialogFragment.newInstance(title,
        message != null && !message.equals("") ? message : " ", 2,
        R.string.mobile___parse___update_btn_title, android.R.string.cancel);
    // Not cancelable, so the user must either open the store (positive) or close the app
    // (negative).
    updateDlg.setCancelable(false);
    updateDlg.setPositiveButtonOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        updateDlg.dismiss();
        AWSHelper.goToAppStore(BaseDelhaizeActivity.this);
      }
    });

    updateDlg.setNegativeButtonOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finishAndCloseApp();
      }
    });

    updateDlg.show(getSupportFragmentManager(), updateDlg.getClass().getSimpleName());
  }

  /**
   * Brings HomeActivity to the top of the stack with CLEAR_TOP and the closing_app extra set to
   * true, then finishes this activity. What HomeActivity does with the extra is up to it.
   */
  private void finishAndCloseApp() {
    Intent intent = new Intent(BaseDelhaizeActivity.this, HomeActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("closing_app", true);
    startActivity(intent);
    finish();
  }

  /**
   * Refreshes the menu, then replaces the whole task with a fresh HomeActivity (NEW_TASK and
   * CLEAR_TASK), so every open screen is rebuilt in the new language.
   */
  protected void updateUiOnLanguageChange() {
    Log.d(TAG, "updateUiOnLanguageChange()");
    // at now only main menu refresh is implemented
    mMainMenuView.refresh();

    // restart HomeActivity
    Intent i = new Intent(BaseDelhaizeActivity.this, HomeActivity.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(i);
    finish();
  }

  private void showNotificationBar() {
    showNotificationBar(false);
  }

  /**
   * Decides the bar from the login state and the cart's dispatch type, and pushes the temporary
   * product quantities into the cart when a service is usable. The cart from the model must be
   * non-null. Logged-in calls pass isFromList; anonymous calls use the no-argument update.
   */
  final void showNotificationBar(boolean isFromList) {
    UserModel userModel =
        (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
    NotificationBarFragment fragment = (NotificationBarFragment) getSupportFragmentManager()
        .findFragmentById(R.id.search_scan_fragment_wrapper);
    CartModel cartModel =
        (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
    Cart clientCart = cartModel.getClientCart();

    if (userModel.isLoggedIn()) {
      // No service chosen yet: quantities are only applied once the user has put off the service
      // selection.
      if (clientCart.getDispatchType() == null) { // No Service Selected
        if (DelhaizePreferences.isServiceSelectionPageDismissedByUser(
            BaseDelhaizeActivity.this)) { // User Choose to select service later, so we can update the cart
          cartModel.updateClientCartQuantitiesFromTempProduct(isFromList);
        }
        notificationBarNoServiceDisplayRules(clientCart, fragment);
      } else if (clientCart.getDispatchType().equals("CLICK_AND_COLLECT")) {
        if (clientCart.getGrocerySlot() != null) {
          cartModel.updateClientCartQuantitiesFromTempProduct(isFromList);
        }
        notificationBarPUPDisplayRules(clientCart, fragment);
      } else if (clientCart.getDispatchType().equals("HOME_DELIVERY")) {
        if (!isUserWithInvalidAddress()) {
          cartModel.updateClientCartQuantitiesFromTempProduct(isFromList);
        }
        notificationBarHDDisplayRules(clientCart, fragment, isFromList);
      }
    } else {
      // Anonymous user without a service: the bar shows only if service selection was put off, no
      // valid anonymous slot exists and the user has not dismissed the bar.
      if (Utils.isEmpty(clientCart.getDispatchType())) { // No Service Selected
        if (DelhaizePreferences.isServiceSelectionPageDismissedByUser(
            BaseDelhaizeActivity.this)) { // User Choose to select service later, so we can update the cart
          cartModel.updateClientCartQuantitiesFromTempProduct();
        }
        if (fragment != null) {
          if (DelhaizePreferences.isServiceSelectionPageDismissedByUser(BaseDelhaizeActivity.this)
              && !DelhaizePreferences.isKeyValidAnonymousSlot(BaseDelhaizeActivity.this)
              && !DelhaizePreferences.isNotificationBarDismissed(BaseDelhaizeActivity.this)) {
            fragment.setNotificationBarVisibility(View.VISIBLE);
            DelhaizePreferences.setKeyNotificationBarVisibility(BaseDelhaizeActivity.this,
                NOTIFICATION_BAR_VISIBLE);
          } else {
            fragment.setNotificationBarVisibility(View.GONE);
          }
        }
      } else if ("CLICK_AND_COLLECT".equals(clientCart.getDispatchType())) {
        cartModel.updateClientCartQuantitiesFromTempProduct();
        if (fragment != null) {
          if (DelhaizePreferences.isStoreListPageOpened(BaseDelhaizeActivity.this)
              && !DelhaizePreferences.isKeyValidAnonymousSlot(BaseDelhaizeActivity.this)
              && !DelhaizePreferences.isNotificationBarDismissed(BaseDelhaizeActivity.this)) {
            fragment.setNotificationBarVisibility(View.VISIBLE);
            DelhaizePreferences.setKeyNotificationBarVisibility(BaseDelhaizeActivity.this,
                NOTIFICATION_BAR_VISIBLE);
          } else {
            fragment.setNotificationBarVisibility(View.GONE);
          }
        }
      } else if ("HOME_DELIVERY".equals(clientCart.getDispatchType())) {
        notificationBarHDAnonymousDisplayRules(fragment);
      }
    }
  }

  private void showNotificationBarHDOnly() {
    showNotificationBarHDOnly(false);
  }

  /**
   * Used when only home delivery is supported. It skips the dispatch-type checks and applies the
   * home-delivery rules for the current login state.
   */
  final void showNotificationBarHDOnly(boolean isFromList) {
    UserModel userModel =
        (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);

    NotificationBarFragment fragment = (NotificationBarFragment) getSupportFragmentManager()
        .findFragmentById(R.id.search_scan_fragment_wrapper);
    CartModel cartModel =
        (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);

    if (userModel.isLoggedIn()) {
      final Cart cart = cartModel.getClientCart();
      notificationBarHDDisplayRules(cart, fragment, isFromList);
    } else {
      notificationBarHDAnonymousDisplayRules(fragment);
    }
  }

  /**
   * Shows the bar only if the fragment is present, service selection was put off, the bar was not
   * dismissed and the cart has items. Otherwise it hides the bar without writing to the
   * preference.
   */
  private void notificationBarNoServiceDisplayRules(Cart cart, NotificationBarFragment fragment) {
    if (fragment != null) {
      if (DelhaizePreferences.isServiceSelectionPageDismissedByUser(BaseDelhaizeActivity.this)
          && !DelhaizePreferences.isNotificationBarDismissed(BaseDelhaizeActivity.this)
          && cart != null
          && !cart.isEmpty()) {
        fragment.setNotificationBarVisibility(View.VISIBLE);
        DelhaizePreferences.setKeyNotificationBarVisibility(BaseDelhaizeActivity.this,
            NOTIFICATION_BAR_VISIBLE);
      } else {
        fragment.setNotificationBarVisibility(View.GONE);
      }
    }
  }

  private void notificationBarHDDisplayRules(final Cart cart, NotificationBarFragment fragment) {
    notificationBarHDDisplayRules(cart, fragment, false);
  }

  /**
   * With an invalid address, the bar becomes VISIBLE for a non-empty, undismissed cart and is
   * otherwise left as it is. With a valid address, quantities are applied first, then the bar is
   * hidden and stored INVISIBLE when a slot exists or the cart is empty. Example: valid address,
   * three entries, no slot, not dismissed gives VISIBLE.
   */
  private void notificationBarHDDisplayRules(final Cart cart, NotificationBarFragment fragment,
      boolean isFromList) {
    if (isUserWithInvalidAddress()) {
      if (fragment != null
          && cart != null
          && !cart.isEmpty()
          && !DelhaizePreferences.isNotificationBarDismissed(BaseDelhaizeActivity.this)) {
        fragment.setNotificationBarVisibility(View.VISIBLE);
        DelhaizePreferences.setKeyNotificationBarVisibility(BaseDelhaizeActivity.this,
            NOTIFICATION_BAR_VISIBLE);
      }
    } else {
      CartModel cartModel =
          (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
      cartModel.updateClientCartQuantitiesFromTempProduct(isFromList);
      if (fragment != null && cart != null && (cart.getGrocerySlot() != null
          || cart.isEmpty())) {
        fragment.setNotificationBarVisibility(View.GONE);
        DelhaizePreferences.setKeyNotificationBarVisibility(BaseDelhaizeActivity.this,
            NOTIFICATION_BAR_INVISIBLE);
      } else if (fragment != null && !DelhaizePreferences.isNotificationBarDismissed(
          BaseDelhaizeActivity.this)) {
        fragment.setNotificationBarVisibility(View.VISIBLE);
        DelhaizePreferences.setKeyNotificationBarVisibility(BaseDelhaizeActivity.this,
            NOTIFICATION_BAR_VISIBLE);
      } else if (fragment != null) {
        fragment.setNotificationBarVisibility(View.GONE);
      }
    }
  }

  /**
   * Shows the bar only for a non-empty cart without a grocery slot that the user has not
   * dismissed. Every other case hides it.
   */
  private void notificationBarPUPDisplayRules(Cart cart, NotificationBarFragment fragment) {
    if (fragment != null) {
      if (cart != null && !cart.isEmpty() && cart.getGrocerySlot() == null
          && !DelhaizePreferences.isNotificationBarDismissed(BaseDelhaizeActivity.this)) {
        fragment.setNotificationBarVisibility(View.VISIBLE);
        DelhaizePreferences.setKeyNotificationBarVisibility(BaseDelhaizeActivity.this,
            NOTIFICATION_BAR_VISIBLE);
      } else {
        fragment.setNotificationBarVisibility(View.GONE);
      }
    }
  }

  /**
   * Quantities are applied up front when a valid anonymous slot exists or the bar was dismissed.
   * The bar shows when there is no valid slot, a postcode is stored and the bar is not dismissed.
   */
  private void notificationBarHDAnonymousDisplayRules(NotificationBarFragment fragment) {
    CartModel cartModel =
        (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
    if (DelhaizePreferences.isKeyValidAnonymousSlot(BaseDelhaizeActivity.this) || DelhaizePreferences
        .isNotificationBarDismissed(BaseDelhaizeActivity.this)) {
      cartModel.updateClientCartQuantitiesFromTempProduct();
    }
    if (fragment != null) {
      if (!DelhaizePreferences.isKeyValidAnonymousSlot(BaseDelhaizeActivity.this) && !Utils.isEmpty(
          DelhaizePreferences.getKeyAnonymousPostcode(BaseDelhaizeActivity.this))
          && !DelhaizePreferences.isNotificationBarDismissed(BaseDelhaizeActivity.this)) {
        cartModel.updateClientCartQuantitiesFromTempProduct();
        fragment.setNotificationBarVisibility(View.VISIBLE);
        DelhaizePreferences.setKeyNotificationBarVisibility(BaseDelhaizeActivity.this,
            NOTIFICATION_BAR_VISIBLE);
      } else {
        fragment.setNotificationBarVisibility(View.GONE);

        // Writing INVISIBLE is skipped for a dismissed bar so the dismissal stays recorded.
        if (!DelhaizePreferences.isNotificationBarDismissed(BaseDelhaizeActivity.this)) {
          DelhaizePreferences.setKeyNotificationBarVisibility(BaseDelhaizeActivity.this,
              NOTIFICATION_BAR_INVISIBLE);
        }
      }
    }
  }

  /**
   * The request-code checks below are separate ifs, not else-ifs, so one result can trigger more
   * than one branch, such as the login handling followed by the generic navigation result.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getApplication()).getModel(CartModel.class);
    Cart cart = cartModel.getClientCart();
    Log.d(TAG, "requestCode: " + requestCode);
    Log.d(TAG, "resultCode: " + resultCode);
    // handleProceedToCheckoutClick starts LoginActivity with this request code. Checkout
    // resumes only when login was not cancelled and the cart already has a grocery slot. Otherwise
    // the notification bar is shown again if the cart has entries.
    if (requestCode == StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS_LOGIN) {
      if (resultCode != RESULT_CANCELED && cart != null && cart.getGrocerySlot() != null) {
        handleProceedToCheckoutClick();
      } else {
        NotificationBarFragment fragment = (NotificationBarFragment) getSupportFragmentManager()
            .findFragmentById(R.id.search_scan_fragment_wrapper);
        if (fragment != null && cart != null && cart.getEntries() != null
            && cart.getEntries().length > 0) {
          fragment.setNotificationBarVisibility(View.VISIBLE);
          DelhaizePreferences.setKeyNotificationBarVisibility(BaseDelhaizeActivity.this,
              NOTIFICATION_BAR_VISIBLE);
        }
      }
    }

    if (requestCode == REQUEST_CODE_LOGIN) {
      if (resultCode == RESULT_OK) {
        // A RESULT_OK for REQUEST_CODE_LOGIN is expected to carry this message extra. Only the
        // login-complete and logout-complete values close the drawer and overlay.
        String result = data.getStringExtra("com.jalvirix.delhaize.common.models.user.MESSAGE_LOGIN");
        if (result.equals("com.jalvirix.delhaize.common.models.user.MESSAGE_LOGIN_COMPLETE")
            || result.equals("com.jalvirix.delhaize.common.models.user.MESSAGE_LOGOUT_COMPLETE")) {
          closeDrawer(DRAWER_LEFT, true);
          hideOverlay();
        }
      }
    }

    // Checked for every request code, not only REQUEST_CODE_USE_NAV_UTILS, whatever started the
    // child. data must be non-null here. Its extras are merged into this activity's own launch
    // intent before StoreNavUtils.navigateBack forwards it.
    if (resultCode == StoreNavUtils.RESULT_CODE_USE_NAV_UTILS) {
      Intent returnIntent = getIntent().putExtras(data.getExtras());
      StoreNavUtils.navigateBack(BaseDelhaizeActivity.this, returnIntent);
    }

    // Cancelling the anonymous booking allows the login prompt to be offered again.
    if (requestCode == REQUEST_CODE_LAUNCH_FROM_ANONYMOUS_JOURNEY) {
      BaseDelhaizeApplication app = (BaseDelhaizeApplication) getApplication();
      if (resultCode == RESULT_CANCELED) {
        app.setCanShowLoginPrompt(true);
      }
    }

    // REQUEST_CODE_AGE_CONFIRMATION leads to onLegalAgeConfirmed, which by default goes to tablet
    // checkout.
    if (requestCode == StoreNavUtils.REQUEST_CODE_AGE_CONFIRMATION && resultCode == RESULT_OK) {
      onLegalAgeConfirmed();
    }
  }

  /**
   * Refreshes whichever basket views exist: the action bar button when there is no bottom basket,
   * the slide menu when the right drawer exists, and the price on the bottom drawer in bottom
   * mode.
   */
  protected void updateBasket() {
    if (!canDisplayBottomMiniBasket) {
      if (basketButton != null) {
        basketButton.updateBasket();
      }
    }
    if (rightDrawerMenu != null) {
      basketSlideMenuView.updateBasket();
    }
    if (canDisplayBottomMiniBasket) {
      if (bottomDrawerMenu != null) {
        bottomDrawerMenu.updatePriceView();
      }
    }
  }

  /**
   * Requires a non-null client cart whenever the header exists.
   */
  protected void refreshAmendHeaderVisibility() {
    if (mAmendHeaderView != null) {
      // check the visibility of the amend order header layout
      CartModel cartModel =
          (CartModel) ((BaseDelhaizeApplication) getApplication()).getModel(CartModel.class);
      int visibility = cartModel.getClientCart().isAmendOrder() ? View.VISIBLE : View.GONE;
      mAmendHeaderView.setVisibility(visibility);
    }
  }

  /**
   * Applies the retrieved user's language ISO code through the user model. Without a retrieved
   * user nothing changes.
   */
  final void useUserLanguage() {
    UserModel userModel =
        (UserModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(UserModel.class);
    final User user = userModel.getRetrievedUser();

    if (user != null) {
      String languageCode = user.getLanguage().getIsocode();
      userModel.changeLanguage(languageCode);
    }
  }

  protected void displayErrorDialog(String title, String errorMessage) {

    // Tagged DIALOG_TAG_ERROR, the same tag the minimum-spend warning uses.
    DelhaizeBasicDialogFragment frag = DelhaizeBasicDialogFragment.getInstance(title, errorMessage);
    frag.show(getSupportFragmentManager(), DIALOG_TAG_ERROR);
  }

  /**
   * The overloads all delegate to the five-argument form, which defaults to no dismiss listener
   * and a cancelable dialog.
   */
  protected void displayMessageDialog(String title, String message,
      View.OnClickListener onClickListener) {
    displayMessageDialog(title, message, onClickListener, null, true);
  }

  protected void displayMessageDialog(String title, String message,
      View.OnClickListener onClickListener, DialogInterface.OnDismissListener onDismissListener) {
    displayMessageDialog(title, message, onClickListener, onDismissListener, true);
  }

  protected void displayMessageDialog(String title, String message,
      View.OnClickListener onClickListener, boolean cancelable) {
    displayMessageDialog(title, message, onClickListener, null, cancelable);
  }

  /**
   * The dismiss listener is only set when one is given. Each dialog is shown under DIALOG_TAG.
   */
  protected void displayMessageDialog(String title, String message,
      View.OnClickListener onClickListener, DialogInterface.OnDismissListener onDismissListener,
      boolean cancelable) {
    final DelhaizeBasicDialogFragment dialogFragment =
        DelhaizeBasicDialogFragment.getInstance(title, message, 1);

    dialogFragment.setPositiveButtonOnClickListener(onClickListener);
    if (onDismissListener != null) {
      dialogFragment.setOnDismissClickListener(onDismissListener);
    }
    dialogFragment.setCancelable(cancelable);
    dialogFragment.show(getSupportFragmentManager(), DIALOG_TAG);
  }

  /**
   * While a LoadingDialogFragment is already registered under dialog_loading, further calls do
   * nothing and their message is ignored.
   */
  public void displayLoadingDialogFragment(String message) {
    final Fragment dialog = getSupportFragmentManager().findFragmentByTag("dialog_loading");
    if (!(dialog instanceof LoadingDialogFragment)) {
      loadingDialogFragment = LoadingDialogFragment.getInstance(message);
      loadingDialogFragment.show(getSupportFragmentManager(), "dialog_loading");
    }
  }

  /**
   * Safe to call when nothing is shown, because the field is null in that case. Clearing it lets
   * the next display call create a fresh dialog.
   */
  protected void dismissLoadingDialogFragment() {
    if (loadingDialogFragment != null) {
      loadingDialogFragment.dismiss();
      loadingDialogFragment = null;
    }
  }

  @Override protected void onStart() {
    super.onStart();

    if (ApplicationHelper.PRE_ICS) {
      MainLifecycleDispatcher.get().onActivityStarted(this);
    }

    stateSaved = false;
    Bus bus = BusProvider.getInstance();
    bus.register(this);
    bus.register(baseEventBusListener);
    bus.register(mMainMenuListener);
    bus.register(mMyAccountMenuListener);
    bus.register(mListsMenuListener);
    bus.register(mReservationsMenuListener);
    bus.register(mHelpMenuListener);
    // The warning sign and the basket views exist only in some layouts, so each one is registered
    // only if it was created.
    if (warningSignButton != null) {
      bus.register(warningSignButton);
    }
    if (basketButton != null) {
      bus.register(basketButton);
    }

    if (bottomDrawerMenu != null) {
      bus.register(bottomDrawerMenu);
    }
    if (basketSlideMenuView != null) {
      bus.register(basketSlideMenuView);
    }

    // Gives the basket fragment, present only in bottom mode, the current cart each time the
    // activity starts.
    loadCartOnBasketListFragment();

    // Covers changes made while another activity was on top. The snapshot is refreshed before
    // onSessionChanged runs, so the hook receives the new values.
    if (hasSessionChanged()) {
      updateSessionState();
      onSessionChanged(mSessionState);
    }
  }

  @Override protected void onStop() {
    super.onStop();

    if (ApplicationHelper.PRE_ICS) {
      MainLifecycleDispatcher.get().onActivityStopped(this);
    }

    // From here until the next onStart or onNewIntent, the fragment helpers refuse to run
    // transactions.
    stateSaved = true;
    Bus bus = BusProvider.getInstance();
    bus.unregister(this);
    bus.unregister(baseEventBusListener);
    bus.unregister(mMainMenuListener);
    bus.unregister(mMyAccountMenuListener);
    bus.unregister(mListsMenuListener);
    bus.unregister(mReservationsMenuListener);
    bus.unregister(mHelpMenuListener);
    if (warningSignButton != null) {
      bus.unregister(warningSignButton);
    }
    if (basketButton != null) {
      bus.unregister(basketButton);
    }
    if (bottomDrawerMenu != null) {
      bus.unregister(bottomDrawerMenu);
    }

    if (basketSlideMenuView != null) {
      bus.unregister(basketSlideMenuView);
    }

    // clear rather than dispose, so the container stays usable and subscriptions can be added
    // again after the next onStart.
    if (disposable != null && !disposable.isDisposed()) {
      disposable.clear();
    }
  }

  /**
   * Left drawer state captured in onPause before the drawers are closed, so onSaveInstanceState
   * stores the state the user last saw.
   */
  private int mainMenuLastState;

  @Override protected void onPause() {
    super.onPause();

    // Paired with onAttach in onResume, so the loyalty controller is only attached while the
    // activity is in the foreground.
    manageLoyaltyCardController.onDetach();

    if (mSensorManager != null) {
      mSensorManager.unregisterListener(mShakeDetector);
    }

    // Must be read before closeDrawer runs, otherwise the saved state would always be closed.
    mainMenuLastState = leftDrawerMenu.getDrawerState();
    closeDrawer(DRAWER_LEFT, false);
    closeDrawer(DRAWER_RIGHT, false);
    closeDrawer(DRAWER_BOTTOM, false);
    clearFocusFromSearch();
    if (ApplicationHelper.PRE_ICS) {
      MainLifecycleDispatcher.get().onActivityPaused(this);
    }
    if (bottomDrawerMenu != null) {
      bottomDrawerMenu.onPause();
    }

    // Pushes cart changes through the cart model before the activity leaves the foreground.
    // Subclasses can override it.
    syncOnPause();

    if (bottomDrawerMenu != null) {
      bottomDrawerMenu.dismissPopups();
    }

    // Pauses the analytics lifecycle collection that onResume starts again with
    // collectLifecycleData.
    Config.pauseCollectingLifecycleData();
  }

  @Override protected void onResume() {
    super.onResume();

    manageLoyaltyCardController.onAttach(this);

    if (mSensorManager != null) {
      mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }
    if (ApplicationHelper.PRE_ICS) {
      MainLifecycleDispatcher.get().onActivityResumed(this);
    }

    // Runs before the locale and views are refreshed, so the basket slide menu shows the current
    // login state.
    checkLoginStatus();
    // Applied again on every resume, so a language changed in another screen shows up when
    // returning here.
    Utils.changeLocaleManually(this);

    if (bottomDrawerMenu != null) {
      bottomDrawerMenu.onResume();
    }

    syncOnResume();

    mMainMenuView.refresh();

    // Both drawers are closed without animation so the screen always resumes with its content
    // visible.
    if (rightDrawerMenu != null) {
      rightDrawerMenu.closeMenu(false);
    }

    if (leftDrawerMenu != null) {
      leftDrawerMenu.closeMenu(false);
    }

    if (bottomDrawerMenu != null) {
      bottomDrawerMenu.resumed();
      bottomDrawerMenu.updateSlotView();
    }

    updateBasket();
    refreshAmendHeaderVisibility();

    // The bar rules depend on which services the stored preferences say are supported. With pickup
    // only, nothing is shown.
    if (DelhaizePreferences.isServiceHDSupported(this) && DelhaizePreferences.isServicePUPSupported(
        this)) {
      showNotificationBar();
    } else if (DelhaizePreferences.isServiceHDSupported(this)) {
      showNotificationBarHDOnly();
    } else if (DelhaizePreferences.isServicePUPSupported(this)) {
      // pup notification bar
    }

    Config.collectLifecycleData(this);
  }

  /**
   * A different pickup store id counts as a change straight away. Otherwise a slot change counts
   * only when both the old and the new slot codes are non-null and differ. Example: old "S1" and
   * cart slot "S2" gives true, while an old null slot gives false.
   */
  protected boolean hasSessionChanged() {
    boolean changed;
    StoreModel storeModel =
        (StoreModel) ((BaseDelhaizeApplication) getApplication()).getModel(StoreModel.class);
    String newStoreId = storeModel.getSelectedPickUpStoreId();
    if (!mSessionState.storeId.equals(newStoreId)) {
      changed = true;
    } else {
      CartModel cartModel =
          (CartModel) ((BaseDelhaizeApplication) getApplication()).getModel(CartModel.class);
      changed = mSessionState.slotCode != null
          && cartModel.getClientCart() != null
          && cartModel.getClientCart().getGrocerySlot() != null
          && cartModel.getClientCart().getGrocerySlot().getSlotCode() != null
          && !mSessionState.slotCode.equals(cartModel.getClientCart().getGrocerySlot().getSlotCode());
    }
    return changed;
  }

  /**
   * Builds a new snapshot each time. The slot code is null whenever the cart or its grocery slot
   * is missing.
   */
  protected void updateSessionState() {
    StoreModel storeModel =
        (StoreModel) ((BaseDelhaizeApplication) getApplication()).getModel(StoreModel.class);
    CartModel cartModel =
        (CartModel) ((BaseDelhaizeApplication) getApplication()).getModel(CartModel.class);
    mSessionState = new SessionState();
    mSessionState.storeId = storeModel.getSelectedPickUpStoreId();
    if (cartModel.getClientCart() != null && cartModel.getClientCart().getGrocerySlot() != null) {
      mSessionState.slotCode = cartModel.getClientCart().getGrocerySlot().getSlotCode();
    } else {
      mSessionState.slotCode = null;
    }
  }

  /**
   * Hook called from onStart after the snapshot has been refreshed. It is empty here.
   */
  protected void onSessionChanged(SessionState sessionState) {
  }

  protected void syncOnPause() {
    CartModel cartModel =
        (CartModel) ((BaseDelhaizeApplication) getApplication()).getModel(CartModel.class);
    cartModel.syncCart();
  }

  protected void syncOnResume() {
    // onResume calls updateBasket again right after this hook, so overrides only need to add their
    // own work.
    updateBasket();
  }

  /**
   * The basket button and warning sign are created before the drawers and action bar, and
   * onCreateOptionsMenu later attaches them as action views. The font pass runs after the views
   * are in place.
   */
  protected void initialiseUi() {
    initialiseBasketActionbarView();
    initialiseWarningSignView();
    initialiseMenuDrawers();
    initialiseActionBar();
    setCustomFont();
    setTitle(getString(R.string.mobile___mobile___menu___icon));
  }

  /**
   * Only takes effect if called before initialiseUi runs in onCreate.
   */
  protected void setDisplayBasket(boolean displayBasket) {
    displayMiniBasket = displayBasket;
  }

  /**
   * Combined with the global phone flag. Like setDisplayBasket, it must be called before
   * initialiseUi.
   */
  protected void setDisplayWarningSign(boolean showWarningSign) {
    showWarningSignOnSmartphone = showWarningSign;
  }

  private void setCustomFont() {
    View root = getWindow().getDecorView();
    FontManager fontManager = ((BaseDelhaizeApplication) getApplication()).getFontManager();
    fontManager.setFont(root);
  }

  /**
   * Home-as-up is enabled so android.R.id.home reaches onOptionsItemSelected, which toggles the
   * left drawer. The custom view holds the search field with its suggestion adapter.
   */
  protected void initialiseActionBar() {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(getString(R.string.mobile___mobile___menu___icon));
    actionBar.setLogo(R.drawable.icn_topbar_logo);

    // Initialising the CustomActionBarView and setting the adapter.
    actionBar.setDisplayShowCustomEnabled(true);
    actionBarRootView = new CustomActionBarView(this);
    SearchListAdapter autoCompleteAdapter = new SearchListAdapter(getApplicationContext());
    actionBarRootView.setSuggestionAdapter(autoCompleteAdapter);

    // Without the mini basket, the custom bar's icons are hidden.
    if (!displayMiniBasket) {
      actionBarRootView.hideIcons();
    }

    actionBarRootView.setISearchViewListener(BaseDelhaizeActivity.this);
    actionBarRootView.setCustomActionBarListener(new BaseDelhaizeActivityActionBarListener(this));
    customActionBarView = actionBarRootView.getActionBarView();
    menuTitleTextView = (TextView) customActionBarView.findViewById(R.id.menu_title);
    // The title text acts as a second toggle for the left menu.
    menuTitleTextView.setClickable(true);
    menuTitleTextView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // toggle menustate
        toggleMenu();
      }
    });
    ViewGroup.LayoutParams params =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    customActionBarView.setLayoutParams(params);
    actionBar.setCustomView(customActionBarView);
  }

  /**
   * The left drawer must be built first, because initialiseBottomMenuView looks up the sliding
   * layout inside its content container.
   */
  private void initialiseMenuDrawers() {
    initialiseLeftMenuView(); // Has all the options (home, stores..) not the basket
    if (displayMiniBasket) {
      if (canDisplayBottomMiniBasket) {
        initialiseBottomMenuView();
      } else {
        initialiseRightMenuView(); // Only the Basket
      }
    }
  }

  /**
   * Closes the keyboard, then opens ProductListActivity in search mode, passing the term in the
   * category name extra. CLEAR_TOP reuses an existing list screen in the task.
   */
  public void runSearch(String searchTerm) {
    ViewUtils.closeKeyboard(BaseDelhaizeActivity.this);
    final Intent intent = new Intent(this, ProductListActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("com.jalvirix.delhaize.INTENT_SEARCHING", true);
    intent.putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", searchTerm);
    startActivity(intent);
  }

  final void launchBarCodeScanner() {
    ScanditSDKBarcodeActivity.startScanProductMode(BaseDelhaizeActivity.this);
  }

  /**
   * In bottom mode the drawer content is the sliding_drawer layout, and initialiseBottomMenuView
   * places the wrapper into it later. Otherwise the wrapper becomes the content directly.
   */
  protected void initialiseLeftMenuView() {
    // Creating the left slideout menu view.
    mMainMenuView = new MainMenuView(this);

    leftDrawerMenu = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.LEFT, DRAWER_LEFT);
    leftDrawerMenu.setMenuView(mMainMenuView);
    if (canDisplayBottomMiniBasket && displayMiniBasket) {
      leftDrawerMenu.setContentView(R.layout.sliding_drawer);
    } else {
      View containerWrapperView = getWrapperContainerView();
      leftDrawerMenu.setContentView(containerWrapperView);
    }
    leftDrawerMenu.setSlideDrawable(R.drawable.actionbar_hamburger);
    leftDrawerMenu.setDrawerIndicatorEnabled(true);

    // While the left menu is open, the right drawer's touch mode is set to none so it cannot be
    // dragged. Closing the left menu restores bezel touches.
    leftDrawerMenu.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
      @Override public void onDrawerStateChange(int oldState, int newState) {
        if (newState == MenuDrawer.STATE_OPEN) {
          // close the keyboard to see the menu items in the second level.
          // Neded when back from search results to home screen, with a search term already
          // introduced in the search box (searchview text field)
          ViewUtils.closeKeyboard(BaseDelhaizeActivity.this);
          clearFocusFromSearch();

          if (rightDrawerMenu != null) {
            rightDrawerMenu.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
          }
        } else if (newState == MenuDrawer.STATE_CLOSED) {
          if (rightDrawerMenu != null) {
            rightDrawerMenu.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
          }
        }
      }

      @Override public void onDrawerSlide(float openRatio, int offsetPixels) {
      }
    });
  }

  // Initialize the drawer slide-out layout.
  protected void initialiseRightMenuView() {
    // Set up the new sliding menu with basket elements.
    ChangeDateActionListener changeDateActionListener = new ChangeDateActionListener() {
      @Override public void onChangeTimeClicked(String collectionPointCode, String collectionPointName) {
        handleChangeSlotClicked(collectionPointCode, collectionPointName);
      }

        @Override
        public void onBookSlotClicked() {
            handleBookSlotClick();
        }
    };
    basketSlideMenuView = new BasketSlideMenuView(this, changeDateActionListener);
    basketSlideMenuView.setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // refresh user status to show or hide login button
    UserModel userModel =
        (UserModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(UserModel.class);
    // Only an anonymous user gets setLoginButton(false).
    if (!userModel.isLoggedIn()) {
      basketSlideMenuView.setLoginButton(false); // The logic is inside this method
    }

    basketSlideMenuView.setOnBasketClickListener(new BasketSlideMenuView.OnBasketClickListener() {

      @Override public void onProductCartItemClicked(Product product) {
        handleProductDetailsClicked(product);
      }

      @Override public void onProceedToCheckoutClicked() {
        handleProceedToCheckoutClick();
      }

      @Override public void onBookSlotClicked() {
        handleBookSlotClick();
      }
    });

    rightDrawerMenu = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.RIGHT, DRAWER_RIGHT);
    // The drawer width comes from getBasketSlideMenuWidth, which caps it at a resource dimension.
    rightDrawerMenu.setMenuSize(getBasketSlideMenuWidth());
    rightDrawerMenu.setMenuView(basketSlideMenuView);

    rightDrawerMenu.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
      @Override public void onDrawerStateChange(int oldState, int newState) {
        if (newState == MenuDrawer.STATE_OPEN) {
          // close the keyboard to see the menu items in the second level
          // Neded when back from search results to home screen, with a search term already
          // introduced in the search box (searchview text field)
          ViewUtils.closeKeyboard(BaseDelhaizeActivity.this);
          clearFocusFromSearch();
          // Each full opening of the basket drawer is reported to tracking with the current
          // entries.
          trackBasketView();
        }
      }

      @Override public void onDrawerSlide(float openRatio, int offsetPixels) {
      }
    });
  }

  /**
   * Requires a non-null client cart, because its entries are read directly.
   */
  private void trackBasketView() {
    CartModel cartModel =
        (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
    CartEntry[] cartEntries = cartModel.getClientCart().getEntries();
    TrackingHelper.trackIntermediateBasketPage(getApplicationContext(), cartEntries);
  }

  /**
   * It will show an overlay on top of the original layout, that is used to block the pahe to be used when the left slide out menu is active.
   */
  public void showOverlay() {

    mOverlayView = new View(this);
    mOverlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    mOverlayView.setBackgroundColor(getResources().getColor(R.color.bg_overlay));
    mOverlayView.setClickable(true);

    // Tapping the overlay closes the keyboard and drops focus from the search field.
    mOverlayView.setOnClickListener(v -> {
            ViewUtils.closeKeyboard(BaseDelhaizeActivity.this);
            clearFocusFromSearch();
    });

    if (mOverlayView != null) {
      mOverlayView.startAnimation(ViewUtils.getFadeInAnimation());
      ((ViewGroup) mContainerWrapperView.findViewById(R.id.activity_container)).addView(mOverlayView);
    }
  }

  public void hideOverlay() {
    if (mOverlayView != null) {
      mOverlayView.startAnimation(ViewUtils.getFadeOutAnimation());
      ((ViewGroup) mContainerWrapperView.findViewById(R.id.activity_container)).removeView(mOverlayView);
    }
  }

  /**
   * Places the wrapper in the top area of the sliding layout, finds the bottom drawer and sets up
   * the basket fragment. It then sets the drag handle, panel height and slide behaviour. Only
   * called in bottom mode, after the left drawer exists.
   */
  protected void initialiseBottomMenuView() {
    View containerWrapperView = getWrapperContainerView();
    final ViewGroup slidingPanelRoot = leftDrawerMenu.getContentContainer();
    ViewGroup viewGroup = ((ViewGroup) slidingPanelRoot.findViewById(R.id.slidinglayoutTop));

    viewGroup.addView(containerWrapperView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    bottomDrawerMenu = (BottomSlidingDrawer) slidingPanelRoot.findViewById(R.id.drawer);
    initialiseBottomBasketListFragment();

    BottomSlidingDrawer.BottomSlidingDrawerListener bottomSlidingDrawerListener =
        new BottomSlidingDrawer.BottomSlidingDrawerListener() {
      @Override public void onCheckoutClick() {
        handleProceedToCheckoutClick();
      }

      @Override public void onChangeSlotClick() {
        handleBookSlotClick();
      }
    };

    bottomDrawerMenu.setBottomSlidingDrawerListener(bottomSlidingDrawerListener);
    bottomDrawerMenu.setBasketActionListener(this);

    View dragView = bottomDrawerMenu.findViewById(R.id.handle);
    bottomDrawerMenu.setDragView(dragView);
    bottomDrawerMenu.setOverlayed(false);
    bottomDrawerMenu.setShadowHeight(0);
    bottomDrawerMenu.setEnableDragViewTouchEvents(true);
    // The panel height is the collapsed handle height, so only the handle shows until the user
    // drags it.
    bottomDrawerMenu.setPanelHeight((int) getResources().getDimension(R.dimen.mini_basket_handle_height));
    bottomDrawerMenu.setPanelSlideListener(new ExpandibleSlidingPanel.PanelSlideListener() {
      @Override public void onPanelSlide(View panel, float slideOffset) {
        if (slideOffset < SLIDE_OFFSET_DRAWER_MENU_LIMIT) {
          if (isBottomDrawerCollapsed) {
            Log.d(TAG, "onPanelSlide - should obscure minibasket.");
            isBottomDrawerCollapsed = false;
            bottomDrawerMenu.startAnimationFadeOutMiniBasket();
            bottomDrawerMenu.showMiniBasketGallery(isBottomDrawerCollapsed);
          }
        } else {
          if (!isBottomDrawerCollapsed) {
            Log.d(TAG, "onPanelSlide - should show minibasket.");
            isBottomDrawerCollapsed = true;
            bottomDrawerMenu.startAnimationFadeInMiniBasket();
            bottomDrawerMenu.showMiniBasketGallery(isBottomDrawerCollapsed);
          }
        }
      }

      // A fully expanded basket triggers a cart sync so the list shows server data.
      @Override public void onPanelExpanded(View panel) {
        Log.d(TAG, "onPanelExpanded - EXPANDED - should obscuring minibasket.");
        CartModel cartModel =
            (CartModel) ((BaseDelhaizeApplication) BaseDelhaizeActivity.this.getApplication())
                .getModel(CartModel.class);
        cartModel.syncCart();
      }

      @Override public void onPanelCollapsed(View panel) {
        Log.d(TAG, "onPanelCollapsed - COLLAPSED - should showing minibasket.");
      }

      @Override public void onPanelAnchored(View panel) {
        Log.d(TAG, "onPanelAnchored - ANCHORED - should obscuring minibasket! ");
      }
    });
  }

  /**
   * Overridable wrapper layout. A replacement must keep activity_container, header and
   * checkout_in_amend_order_btn, because getWrapperContainerView looks all three up.
   */
  @LayoutRes
  protected int getWrapperId() {
    return R.layout.contain_wrapper;
  }

  /**
   * Inflates the wrapper, inflates the subclass layout into its activity_container, keeps the
   * amend header and wires its checkout button. It is always called once during onCreate, from
   * either the left or the bottom drawer setup.
   */
  private View getWrapperContainerView() {

    mContainerWrapperView = View.inflate(this, getWrapperId(), null);

    View activityContent = View.inflate(this, getActivityLayoutResource(), null);

    ((ViewGroup) mContainerWrapperView.findViewById(R.id.activity_container)).addView(activityContent);

    // get the header layout view that will be show/hide when the cart in amend
    mAmendHeaderView = mContainerWrapperView.findViewById(R.id.header);

    // set up the action when the user click on the header CHECKOUT button
    mContainerWrapperView.findViewById(R.id.checkout_in_amend_order_btn)
        .setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            handleProceedToCheckoutClick();
          }
        });

    return mContainerWrapperView;
  }

  /**
   * The cast requires a BasketFragment at R.id.content_basket in the sliding layout. Continue
   * shopping collapses the bottom basket; store and slot changes reuse the shared handlers.
   */
  private void initialiseBottomBasketListFragment() {
    BasketFragment basketFragment = (BasketFragment) getSupportFragmentManager()
        .findFragmentById((R.id.content_basket));
    basketFragment.setBasketEventsListener(new BasketFragment.BasketEventsListener() {
      @Override public void proceedToCheckout() {
        handleProceedToCheckoutClick();
      }

      @Override public void listUpdated() {
        // Do nothing.
      }

      @Override public void continueShopping() {
        bottomDrawerMenu.closeBasket();
      }

      @Override public void changeStoreClicked() {
        handleChangeStoreTypeBookSlot(null);
      }

      @Override public void changeSlotClicked(String collectionPointCode,
          String collectionPointName) {
        handleChangeSlotClicked(collectionPointCode, collectionPointName);
      }
    });
  }

  /**
   * Does nothing outside bottom mode, where no basket fragment is present.
   */
  private void loadCartOnBasketListFragment() {
    BasketFragment basketFragment = (BasketFragment) getSupportFragmentManager()
        .findFragmentById((R.id.content_basket));
    if (basketFragment != null) {

      CartModel cartModel =
          (CartModel) ((BaseDelhaizeApplication) getApplication()).getModel(CartModel.class);
      Cart cart = cartModel.getClientCart();
      basketFragment.setCart(cart);
    }
  }

  /**
   * On Honeycomb MR2 and later the full window width is used, and earlier devices use 80 percent;
   * either way it is capped at the dimension. Example: a 1080 px window with a 900 px cap gives
   * 900, and a 600 px window on an older device gives 480 if the cap is larger.
   */
  private int getBasketSlideMenuWidth() {
    int width;

    if (Utils.isHoneycombMr2OrAbove()) {
      width = Utils.getWindowWidth(this);
    } else {
      width = (int) (Utils.getWindowWidth(this) * 0.80);
    }

    int maxWidth = (int) getResources().getDimension(R.dimen.basket_sliding_menu_width);

    return width > maxWidth ? maxWidth : width;
  }

  protected void disableDrawerIndicator() {
    leftDrawerMenu.setDrawerIndicatorEnabled(false);
  }

  /**
   * Each drawer is closed only if it exists. The bottom drawer is collapsed only when it is
   * expanded.
   */
  public void closeDrawer(int whichDrawer, boolean animate) {
    if (whichDrawer == DRAWER_LEFT) {
      if (leftDrawerMenu != null) {
        leftDrawerMenu.closeMenu(animate);
      }
    } else if (whichDrawer == DRAWER_RIGHT) {
      if (rightDrawerMenu != null) {
        rightDrawerMenu.closeMenu(animate);
      }
    } else if (whichDrawer == DRAWER_BOTTOM) {
      // Try to close the bottom drawer if it's open.
      if (bottomDrawerMenu != null && bottomDrawerMenu.isExpanded()) {
        bottomDrawerMenu.collapsePane();
      }
    }
  }

  /**
   * Only the left and right drawers can be opened here; DRAWER_BOTTOM is ignored.
   */
  public void openDrawer(int whichDrawer) {
    // close the keyboard to see the menu items in the second level.
    // Neded when back from search results to home screen, with a search term already
    // introduced in the search box (searchview text field)
    clearFocusFromSearch();

    if (whichDrawer == DRAWER_LEFT) {
      if (leftDrawerMenu != null) {
        leftDrawerMenu.openMenu();
      }
    } else if (whichDrawer == DRAWER_RIGHT) {
      if (rightDrawerMenu != null) {
        rightDrawerMenu.openMenu();
      }
    }
  }

  /**
   * Focus is cleared only when opening, so the search keyboard does not cover the menu.
   */
  public void toggleMenu() {
    if (leftDrawerMenu.isMenuVisible()) {
      leftDrawerMenu.closeMenu();
    } else {
      clearFocusFromSearch();
      leftDrawerMenu.openMenu();
    }
  }

  /**
   * Move the focus outside the search.
   */
  public void clearFocusFromSearch() {
    // Posted 100 ms later on a Handler bound to the calling thread, so it must be called from a
    // thread with a Looper. customActionBarView must exist by the time it runs.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        View view = customActionBarView.findViewById(R.id.actionbar_search_edittext);
        if (view != null) {
          view.clearFocus();
        }
      }
    }, 100);
  }

  /**
   * Waits 500 ms, then forces a soft input toggle on the search field's window. It does not call
   * requestFocus on the field.
   */
  public void requestFocusFromSearch() {
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        View view = customActionBarView.findViewById(R.id.actionbar_search_edittext);
        if (view != null) {
          InputMethodManager inputMethodManager =
              (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          inputMethodManager.toggleSoftInputFromWindow(view.getApplicationWindowToken(),
              InputMethodManager.SHOW_FORCED, 0);
        }
      }
    }, 500);
  }

  /**
   * Same condition as the right drawer. The button is refreshed immediately and reports clicks to
   * onBasketButtonClicked.
   */
  private void initialiseBasketActionbarView() {
    // Prepare the view that will hold the basket icon.
    if (displayMiniBasket && !canDisplayBottomMiniBasket) {
      basketButton = (BasketActionBarButton) View.inflate(this, R.layout.basket_action_bar_button, null);
      basketButton.updateBasket();
      basketButton.setOnBasketButtonClickedListener(this);
    }
  }

  /**
   * The global flag is set only on phones in onCreate, before initialiseUi calls this method.
   */
  private void initialiseWarningSignView() {
    // Only show the warning sign for mobiles as well as global value
    if (showWarningSignOnSmartphone && showWarningSignOnSmartphoneGlobal) {
      warningSignButton =
          (WarningSignActionBarButton) View.inflate(this, R.layout.warning_sign_action_bar_button, null);
      warningSignButton.setupWarningSign();
      warningSignButton.setOnWarningSignButtonClickedListener(this);
    }
  }

  /**
   * The menu resource must contain menu_warning_sign and menu_basket_button when their views are
   * shown. When a view is not shown, its item is hidden if present.
   */
  @Override public boolean onCreateOptionsMenu(final Menu menu) {
    mMenu = menu;
    getSupportMenuInflater().inflate(R.menu.menu_base_activity, menu);

    // Warning sign item, this shouldn't be present for tablets and that's why we
    // hide it if the application is running on a tablet
    if (showWarningSignOnSmartphone && showWarningSignOnSmartphoneGlobal) {
      menu.findItem(R.id.menu_warning_sign).setActionView(warningSignButton);
    } else if (menu.findItem(R.id.menu_warning_sign) != null) {
      menu.findItem(R.id.menu_warning_sign).setVisible(false);
    }

    // Basket item, hidden when the basket button isn't displayed
    if (displayMiniBasket && !canDisplayBottomMiniBasket) {
      menu.findItem(R.id.menu_basket_button).setActionView(basketButton);
    } else if (menu.findItem(R.id.menu_basket_button) != null) {
      menu.findItem(R.id.menu_basket_button).setVisible(false);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * On phones the action views and their listeners are bound again every time the menu is
   * prepared. In bottom mode every item, including the warning sign, is hidden while the bottom
   * basket is expanded.
   */
  @Override public boolean onPrepareOptionsMenu(final Menu menu) {

    if (!isTablet) {
      // Warning sign item, this shouldn't be present for tablets
      if (showWarningSignOnSmartphone && showWarningSignOnSmartphoneGlobal) {
        menu.findItem(R.id.menu_warning_sign).setActionView(warningSignButton);
        warningSignButton.setupWarningSign();
        warningSignButton.setOnWarningSignButtonClickedListener(this);
      }

      // Basket item
      if (displayMiniBasket && !canDisplayBottomMiniBasket) {
        menu.findItem(R.id.menu_basket_button).setActionView(basketButton);
        updateBasket();
        basketButton.setOnBasketButtonClickedListener(this);
      } else if (canDisplayBottomMiniBasket && bottomDrawerMenu != null) {
        // Hide all the icons besides hamburger if MiniBasket is open
        boolean isVisible = !bottomDrawerMenu.isExpanded();

        for (int i = 0; i < menu.size(); i++) {
          menu.getItem(i).setVisible(isVisible);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * True while the weak reference still resolves and the activity is not finishing. The fragment
   * helpers also require stateSaved to be false.
   */
  protected boolean canPerformTransaction() {
    return activityRef != null && activityRef.get() != null && activityRef != null && !activityRef
        .get()
        .isFinishing();
  }

  @Override protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keep the main menu state to restore it later.
    outState.putInt(STATE_MAIN_MENU, this.mainMenuLastState);

    if (ApplicationHelper.PRE_ICS) {
      MainLifecycleDispatcher.get().onActivitySaveInstanceState(this, outState);
    }

    // Set after the state is saved, so later fragment transactions are skipped until onStart or
    // onNewIntent resets the flag.
    stateSaved = true;
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Fragment transactions are allowed again once a new intent is delivered.
    stateSaved = false;
  }

  /**
   * Detaches whatever fragment is in the container, then adds a LoadingFragment with the message.
   * After state has been saved, or while finishing, nothing happens.
   */
  synchronized void addLoadingFragment(final @IdRes int containerId, final String message) {
    Log.d(TAG, "adding loading fragment");
    if (canPerformTransaction() && !stateSaved) {
      Log.d(TAG, "transaction can be performed");
      removeFragmentFromContainer(containerId);
      LoadingFragment loadingFragment = LoadingFragment.getInstance(message);
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.add(containerId, loadingFragment);
      fragmentTransaction.commit();
    }
  }

  /**
   * Uses detach, so the old fragment stays in the manager and addFragmentToContainer can attach it
   * again later.
   */
  synchronized void removeFragmentFromContainer(final @IdRes int containerId) {
    // search result container defines in which container fragments will added, findFragmentByTag will not work as we don't use tag here !
    Fragment existingFragment = getSupportFragmentManager().findFragmentById(containerId);
    if (canPerformTransaction() && !stateSaved && existingFragment != null) {
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.detach(existingFragment);
      fragmentTransaction.commit();
    }
  }

  /**
   * Acts only when the fragment is not yet added or is detached. A detached instance is attached
   * again; otherwise it is added with its Class.toString() as tag. An already attached fragment
   * causes no transaction.
   */
  public synchronized void addFragmentToContainer(final @IdRes int containerId, Fragment newFragment) {
    if ((canPerformTransaction() && !stateSaved && !newFragment.isAdded()) || canPerformTransaction() && !stateSaved
        && newFragment.isDetached()) {
      removeFragmentFromContainer(containerId);
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      if (newFragment.isDetached()) {
        fragmentTransaction.attach(newFragment);
      } else {
        fragmentTransaction.add(containerId, newFragment, newFragment.getClass().toString());
      }
      fragmentTransaction.commit();
    }
  }

  /**
   * Replaces whatever is in the container. A null fragment, saved state or a finishing activity
   * means no transaction.
   */
  synchronized void replaceFragmentToContainer(final @IdRes int containerId, Fragment newFragment) {
    if (canPerformTransaction() && !stateSaved && newFragment != null) {
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.replace(containerId, newFragment);
      fragmentTransaction.commit();
    }
  }

  /**
   * Toggles the right basket drawer. In bottom mode there is no right drawer, so nothing happens.
   */
  @Override public void onBasketButtonClicked() {
    if (rightDrawerMenu != null) {
      rightDrawerMenu.toggleMenu();
    }
  }

  /**
   * Opens the same right basket drawer as the basket button.
   */
  @Override public void onWarningSignButtonClicked() {
    if (rightDrawerMenu != null) {
      rightDrawerMenu.toggleMenu();
    }
  }

  /**
   * Compares canonical class names. A different target is started and this activity finishes; the
   * same target only closes the left drawer.
   */
  private void startActivity(Class<?> activity) {
    // Shouldn't allow to start a new activity that is the same that in
    // foreground (already started)
    if (!this.getClass().getCanonicalName().equals(activity.getCanonicalName())) {
      startActivity(new Intent(this, activity));
      finish(); // Finishing this activity since another activity is started and not needed anymore
    } else {
      closeLeftDrawer();
    }
  }

  /**
   * The intent must name an explicit component, because its class name is compared with this
   * activity's. Matching classes only close the left drawer.
   */
  public void startActivity(Intent intent, int requestCode) {
    // Avoid start the same activity
    if (!this.getClass().getCanonicalName().equals(intent.getComponent().getClassName())) {
      startActivityForResult(intent, requestCode);
    } else {
      closeLeftDrawer();
    }
  }

  private void closeLeftDrawer() {
    // Posted to the UI thread so callers on other threads can close the menu.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        leftDrawerMenu.closeMenu();
      }
    });
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        leftDrawerMenu.toggleMenu();
        break;
    }
    // On tablets any options item also closes the bottom basket.
    if (isTablet && bottomDrawerMenu != null) {
      bottomDrawerMenu.closeBasket();
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Back is handled in priority order: a deep-link launch goes home, then expanded search is
   * reset, then the left menu steps back a level or closes. After that an open right drawer
   * closes, then an expanded bottom basket collapses, and otherwise the default back runs.
   */
  @Override public void onBackPressed() {
    int state = leftDrawerMenu.getDrawerState();

    if (getIntent() != null) {
      final String deepLinking = getIntent().getStringExtra(INTENT_DEEP_LINKING);
      if (!Utils.isEmpty(deepLinking)) {
        Intent intent = new Intent(BaseDelhaizeActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return;
      }
    }

    if (customActionBarView != null && actionBarRootView.isExpanded()) { // Expanded when search is visible
      actionBarRootView.reset();
    } else if (state == MenuDrawer.STATE_OPEN || state == MenuDrawer.STATE_OPENING) {
      // navigateBack returns false at the top level of the menu, and only then does the drawer
      // close.
      boolean stateUpdated = mMainMenuView.navigateBack();
      if (!stateUpdated) {
        leftDrawerMenu.closeMenu();
      }
    } else {
      if (rightDrawerMenu != null) {
        int rightState = rightDrawerMenu.getDrawerState();
        if (rightState == MenuDrawer.STATE_OPEN || rightState == MenuDrawer.STATE_OPENING) {
          rightDrawerMenu.closeMenu();
          return;
        }
      }

      if (bottomDrawerMenu != null && bottomDrawerMenu.isExpanded()) {
        bottomDrawerMenu.collapsePane();
      } else {
        super.onBackPressed();
        // The explicit finish and transition keep the exit animation consistent with the enter
        // animation set in onCreate.
        finish();
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
      }
    }
  }

  /**
   * Proceeds to checkout, asking for login or warning about the minimum spend first when needed.
   */
  private void handleProceedToCheckoutClick() {

    CartModel cartModel;
    Cart cart;

    UserModel userModel =
        (UserModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(UserModel.class);
    boolean isLoggedIn = userModel.isLoggedIn();

    // Anonymous users go to login with REQUEST_CODE_USE_NAV_UTILS_LOGIN, and onActivityResult
    // resumes checkout from there.
    if (isLoggedIn) {
      if (DelhaizeModule.hasHomeDelivery(this)) {
        cartModel =
            (CartModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(CartModel.class);
        cart = cartModel.getClientCart();
        // With the minimum-spend flag on, only home delivery carts are checked, using the cart's
        // own isMinimumSpendReached.
        if (DelhaizeModule.isAttributeMinimumSpendReachedEnable(this)) {

          // check if the hd minimum value is reach
          if ("HOME_DELIVERY".equals(cart.getDispatchType())) {
            if (cart.isMinimumSpendReached()) {
              proceedCheckout();
            } else {
              displayMinWarningDialog(cart);
            }
          } else {
            proceedCheckout();
          }
        } else if (cart.getDeliveryAddress() != null
            && cart.getDeliveryAddress().getMinimumOrderAmount() != null
            && ("HOME_DELIVERY".equals(
            cart.getDispatchType())
            || !DelhaizeModule.hasPickUpStore(this))) {

          float minValue = cart.getDeliveryAddress().getMinimumOrderAmount().getValue();
          float basketValue = cart.getTotalPrice().getValue();
          if (basketValue < minValue) {
            displayMinWarningDialog(cart);
          } else {
            proceedCheckout();
          }
        } else {
          proceedCheckout();
        }
      } else {
        proceedCheckout();
      }
    } else {
      Intent intent = new Intent(this, LoginActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS_LOGIN);
    }
  }

  /**
   * Nothing is shown when the cart has no delivery address. When one exists, its minimum order
   * amount must be non-null. commitAllowingStateLoss lets the warning appear even after state has
   * been saved.
   */
  protected void displayMinWarningDialog(Cart cart) {
    if (cart.getDeliveryAddress() != null) {

      DelhaizeBasicDialogFragment frag = DelhaizeBasicDialogFragment.getInstance(
          getString(R.string.mobile___text___headertext___error),
          String.format(getString(R.string.mobile___basket___min___spend),
              cart.getDeliveryAddress().getMinimumOrderAmount().getFormattedValue()));

      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.add(frag, DIALOG_TAG_ERROR);
      ft.commitAllowingStateLoss();
    }
  }

  private void proceedCheckout() {

    // Tablets go straight to CheckoutActivity, and phones first go to BasketActivity.
    if (isTablet) {
      proceedTabletCheckout();
    } else {
      proceedPhoneCheckout();
    }
  }

  private void proceedPhoneCheckout() {

    Intent intent = new Intent();
    // All current extras are copied only when this screen carries an order number, so an amend
    // order keeps its context through checkout.
    if (getIntent().hasExtra(OrderDetailActivity.INTENT_ORDER_NUMBER)) {
      intent.putExtras(getIntent().getExtras());
    }

    intent.setClass(this, BasketActivity.class);
    startActivity(intent);
  }

  private void proceedTabletCheckout() {
    Intent intent = new Intent();
    if (getIntent().hasExtra(OrderDetailActivity.INTENT_ORDER_NUMBER)) {
      intent.putExtras(getIntent().getExtras());
    }

    intent.setClass(this, CheckoutActivity.class);
    startActivity(intent);
  }

  /**
   * Opens the details of a product clicked in the cart, allowing navigation through the cart products.
   *
   * @param product The clicked product
   */
  private void handleProductDetailsClicked(Product product) {

    String productCode = product.getCode();
    String[] products = getNavigationProductFromCart();
    String categoryID = product.getCategoryIDName();

    ProductDetailActivity.startProductDetailActivity(this, categoryID, productCode, products);
  }

  /**
   * Product codes in cart order, used to page through products from the detail screen. The cart
   * and its entries must be non-null, and zero entries give an empty array.
   */
  private String[] getNavigationProductFromCart() {
    CartModel cartModel =
        (CartModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(CartModel.class);
    Cart cart = cartModel.getClientCart();
    CartEntry[] cartEntries = cart.getEntries();
    String[] products = new String[cartEntries.length];
    for (int i = 0, size = cartEntries.length; i < size; i++) {
      CartEntry cartEntry = cartEntries[i];
      products[i] = cartEntry.getProduct().getCode();
    }
    return products;
  }


  /**
   * The context is used only to reach the models. The cart's slot collection point is preferred
   * over the selected store. With both code and name known it changes the slot; otherwise it
   * starts the booking journey.
   */
  public void bookSlot(Context context) {
    String collectionPointCode;
    String collectionPointName;

    CartModel cartModel =
        (CartModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(CartModel.class);
    Cart cart = cartModel.getClientCart();

    // get collection point from cart or storemodel
    if (cart.getGrocerySlot() != null) {
      collectionPointCode = cart.getGrocerySlot().getCollectionPointCode();
      collectionPointName = cart.getGrocerySlot().getCollectionPointName();
    } else {
      StoreModel storeModel =
          (StoreModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(StoreModel.class);
      collectionPointCode = storeModel.getSelectedPickUpStoreId();
      collectionPointName = storeModel.getSelectedPickUpStoreName();
    }
    if (collectionPointCode != null && collectionPointName != null) {
      handleChangeSlotClicked(collectionPointCode, collectionPointName);
    } else {
      handleBookSlotClick();
    }
  }

  /**
   * The code and the name each fall back to the selected pickup store independently when null or
   * empty. The result comes back with request code
   * StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS.
   */
  public void handleChangeSlotClicked(String collectionPointCode, String collectionPointName) {
    StoreModel storeModel =
        (StoreModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(StoreModel.class);

    Intent intentBookSlot = StoreNavUtils.bookSlot(this,
        TextUtils.isEmpty(collectionPointCode) ? storeModel.getSelectedPickUpStoreId() : collectionPointCode,
        TextUtils.isEmpty(collectionPointName) ? storeModel.getSelectedPickUpStoreName()
            : collectionPointName);

    // CLEAR_TOP reuses an existing booking screen in the task instead of stacking a new one.
    intentBookSlot.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivityForResult(intentBookSlot, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
  }

  /**
   * Starts the booking journey for the current service of the cart, or for the service given by the event.
   *
   * @param event the service switch event, or null to use the cart service
   */
  public void handleChangeStoreTypeBookSlot(SwitchServiceToBookSlotEvent event) {
    CartModel cartModel =
        (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
    Cart cart = cartModel.getClientCart();

    // The event's service type overrides the cart's only when both services are offered. If
    // neither the cart nor the event names a service, nothing starts. With a single service the
    // event is ignored.
    if (DelhaizeModule.hasHomeDelivery(this) && DelhaizeModule.hasPickUpStore(this)) {
      if (("HOME_DELIVERY".equals(cart.getDispatchType()) && event == null)
          || (event != null && event.getServiceType().equals("HOME_DELIVERY"))) {
        bookHomeDelivery();
      } else if (("CLICK_AND_COLLECT".equals(cart.getDispatchType())
          && event == null)
          || (event != null && event.getServiceType().equals(
          "CLICK_AND_COLLECT"))) {
        bookPickupSlot();
      }
    } else if (DelhaizeModule.hasPickUpStore(this)) {
      bookPickupSlot();
    } else if (DelhaizeModule.hasHomeDelivery(this)) {
      bookHomeDelivery();
    }
  }

  /**
   * From a store finder screen the picker replaces this activity instead of stacking on it.
   * Elsewhere it goes through the guarded startActivity with request code
   * StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS, which does nothing if this is already the target
   * class.
   */
  private void bookPickupSlot() {
    Intent intentBookSlot =
        StoreNavUtils.pickStoreAndSlot(this, StoreListActivity.LIST_TYPE_BOOK_SLOT);

    if (activityTypeTag.equals(ACTIVITY_TYPE_STORE_FINDER)) {
      finish();
      startActivity(intentBookSlot);
    } else {
      intentBookSlot.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // The anonymous_journey extra is set on every non store-finder launch, whatever the login
      // state.
      intentBookSlot.putExtra("anonymous_journey", true);
      startActivity(intentBookSlot, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
    }
  }

  /**
   * Tries the cart's delivery address, then the user's default address, for one applicable to home
   * delivery. Without either it opens the address book. Only the address uid is passed to booking.
   */
  private void bookHomeDelivery() {
    CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(
            CartModel.class);
    Cart cart = cartModel.getClientCart();
    UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(
            UserModel.class);
    User user = userModel.getRetrievedUser();

    if (cart.getDeliveryAddress() != null && cart.getDeliveryAddress().isApplicableForHomeDelivery()) {

      // update cart address selected
      BookSlotActivity.startActivity(BaseDelhaizeActivity.this, cart.getDeliveryAddress().getAddressUid(), null,
              null, null);
    } else if (user != null
            && user.getDefaultAddress() != null
            && user.getDefaultAddress().isApplicableForHomeDelivery()) {

      // update user address selected
      BookSlotActivity.startActivity(BaseDelhaizeActivity.this, user.getDefaultAddress().getAddressUid(), null, null,
              null);
    } else {
      // go to my delivery address if no delivery address has been selected yet
      AddressBookActivity.startActivity(BaseDelhaizeActivity.this);
    }
  }

  /**
   * From a book-slot screen the store finder replaces this activity; otherwise it is reordered to
   * front with request code StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS.
   */
  public void handleChangeStoreTypeStoreFinder() {
    Intent intentStoreFinder =
        StoreNavUtils.pickStoreAndSlot(this, StoreListActivity.LIST_TYPE_STORE_FINDER);

    // The store finder replaces a book-slot screen, so the two never stack on each other.
    if (activityTypeTag.equalsIgnoreCase(ACTIVITY_TYPE_BOOK_SLOT)) {
      finish();
      startActivity(intentStoreFinder);
    } else {
      intentStoreFinder.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intentStoreFinder, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
    }
  }

  /**
   * Resets the from-login flag. When the supported-services call is enabled, this method only
   * requests the services and starts no screen itself.
   */
  public void handleBookSlotClick() {
    handleBookSlotFromLogin = false;

    if (DelhaizeModule.isGetServicesEnable(this)) {
      UserModel userModel =
          (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
      userModel.getSupportedServices();
    } else {
      handleBookSlotJourney(handleBookSlotFromLogin, null);
    }
  }

  /**
   * Skips the services request and goes straight into the journey marked as coming from login.
   */
  public void handleLoginJourney() {
    handleBookSlotFromLogin = true;
    handleBookSlotJourney(handleBookSlotFromLogin, null);
  }

  /**
   * A non-null event wins over the cart: a logged-in user with a CLICK_AND_COLLECT cart and a
   * HOME_DELIVERY event takes the home delivery branch, because && binds tighter than ||. Without
   * a dispatch type, service selection opens first.
   */
  protected void handleBookSlotJourney(boolean fromLogin, SwitchServiceToBookSlotEvent event) {
    CartModel cartModel =
        (CartModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(CartModel.class);
    Cart cart = cartModel.getClientCart();
    UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(
        UserModel.class);

    if (DelhaizeModule.hasHomeDelivery(this) && DelhaizeModule.hasPickUpStore(this)) {
      if (userModel.isLoggedIn()) {
        if (Utils.isEmpty(cart.getDispatchType())) {
          SelectionServicesActivity.startActivity(this, fromLogin);
        } else if (cart.getDispatchType().equals("HOME_DELIVERY") && event == null
            || (event != null && event.getServiceType()
            .equals("HOME_DELIVERY"))) {
          changeHDSlot(cart, fromLogin);
        } else if (cart.getDispatchType().equals("CLICK_AND_COLLECT") && event == null
            || (event != null && event.getServiceType()
            .equals("CLICK_AND_COLLECT"))) {
          changePUPSlot(event);
        }
      } else {
        if (Utils.isEmpty(cart.getDispatchType())) {
          SelectionServicesActivity.startActivityForResult(this, true);
        } else if (cart.getDispatchType().equals("HOME_DELIVERY") && event == null
            || (event != null && event.getServiceType()
            .equals("HOME_DELIVERY"))) {
          // Anonymous home delivery needs a stored postcode. Without one the user is asked for it;
          // with one, booking opens for that postcode under the anonymous request code.
          if (Utils.isEmpty(DelhaizePreferences.getKeyAnonymousPostcode(this))) {
            PostcodeDeliveryAddressActivity.startActivityForResult(this, true);
          } else {
            BookSlotActivity.startActivityForResult(this, null,
                DelhaizePreferences.getKeyAnonymousPostcode(this), null, null,
                REQUEST_CODE_LAUNCH_FROM_ANONYMOUS_JOURNEY);
          }
        } else if (cart.getDispatchType().equals("CLICK_AND_COLLECT") && event == null
            || (event != null && event.getServiceType()
            .equals("CLICK_AND_COLLECT"))) {
          bookPickupSlot();
        }
      }
    } else if (DelhaizeModule.hasPickUpStore(this)) {
      // With pickup only, the login state is not checked.
      changePUPSlot(null);
    } else if (DelhaizeModule.hasHomeDelivery(this)) {
      if (userModel.isLoggedIn()) {
        changeHDSlot(cart, fromLogin);
      } else {
        if (Utils.isEmpty(DelhaizePreferences.getKeyAnonymousPostcode(this))) {
          PostcodeDeliveryAddressActivity.startActivityForResult(this, true);
        } else {

          BookSlotActivity.startActivityForResult(this, null,
              DelhaizePreferences.getKeyAnonymousPostcode(this), null, null,
              REQUEST_CODE_LAUNCH_FROM_ANONYMOUS_JOURNEY);
        }
      }
    }
  }

  /**
   * A store counts as chosen when its name is non-null. Without one it falls back to
   * handleChangeStoreTypeBookSlot with the same event, which leads to the store picker.
   */
  private void changePUPSlot(SwitchServiceToBookSlotEvent event) {
    StoreModel storeModel =
        (StoreModel) ((BaseDelhaizeApplication) getApplication()).getModel(StoreModel.class);
    boolean isStoreChosen = storeModel.getSelectedPickUpStoreName() != null ? true : false;
    if (isStoreChosen) {
      handleChangeSlotClicked(storeModel.getSelectedPickUpStoreId(),
          storeModel.getSelectedPickUpStoreName());
    } else {
      handleChangeStoreTypeBookSlot(event);
    }
  }

  /**
   * Checks the same cart-then-default address order as bookHomeDelivery. When a lift is mandatory
   * and the address used has no floor, the address editor opens in SET_FLOOR state instead of
   * booking.
   */
  private void changeHDSlot(Cart cart, boolean fromLogin) {
    UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(
        UserModel.class);
    User user = userModel.getRetrievedUser();

    // In case user has a delivery address applicable for home delivery
    if ((cart != null
        && cart.getDeliveryAddress() != null
        && cart.getDeliveryAddress().isApplicableForHomeDelivery()) || (user != null
        && user.getDefaultAddress() != null
        && user.getDefaultAddress().isApplicableForHomeDelivery())) {
      if (DelhaizeModule.isLiftMandatory(BaseDelhaizeActivity.this)
          && cart != null
          && cart.getDeliveryAddress() != null
          && Utils.isEmpty(cart.getDeliveryAddress().getFloor())) {
        // The floor is mandatory, so the address must be edited to fill it in.
        String addressId = getHomeDeliveryAddress(cart, user);

        forceUpdateAddressWithFloor(addressId);
      } else if (DelhaizeModule.isLiftMandatory(BaseDelhaizeActivity.this)
          && (cart == null
          || cart.getDeliveryAddress() == null
          || !cart.getDeliveryAddress().isApplicableForHomeDelivery()) && user != null
          && user.getDefaultAddress() != null && Utils.isEmpty(user.getDefaultAddress().getFloor())) {
        forceUpdateAddressWithFloor(user.getDefaultAddress().getAddressUid());
      } else {
        String addressUid;
        String postCode;
        // The cart address is preferred. In the else branch the user and default address are
        // non-null, as the outer condition requires.
        if (cart != null
            && cart.getDeliveryAddress() != null
            && cart.getDeliveryAddress().isApplicableForHomeDelivery()) {
          DeliveryAddress address = cart.getDeliveryAddress();
          addressUid = address.getAddressUid();
          postCode = address.getPostalCode();
        } else {
          DefaultAddress address = user.getDefaultAddress();
          addressUid = address.getAddressUid();
          postCode = address.getPostalCode();
        }
        BookSlotActivity.startActivityForResult(BaseDelhaizeActivity.this, addressUid, postCode,
            null, null, REQUEST_CODE_LAUNCH_FROM_LOGIN_JOURNEY);
      }
    } else { // If address doesn't exists
      // No applicable address: a login journey goes straight to the address book, and any other
      // journey shows the add-address prompt first.
      if (fromLogin) {
        AddressBookActivity.startActivityForResult(BaseDelhaizeActivity.this,
            REQUEST_CODE_LAUNCH_FROM_LOGIN_JOURNEY);
      } else {
        showAddNewAddressPromptDialog();
      }
    }
  }

  /***
   * Determines which address, from the cart or from the user, needs to be updated with the floor number.
   *
   * @param cart - The current cart data
   * @param user - The user that logged into the APP
   *
   * @return - The addressUid that needs to be updated for mandatory floor fields
   */
  private String getHomeDeliveryAddress(Cart cart, User user) {
    String addressUid;
    if (!cart.getDeliveryAddress().isApplicableForHomeDelivery()
        && user != null
        && user.getDefaultAddress() != null) {
      addressUid = user.getDefaultAddress().getAddressUid();
    } else {
      addressUid = cart.getDeliveryAddress().getAddressUid();
    }
    return addressUid;
  }

  /**
   * NEW_TASK with CLEAR_TASK discards every screen in the task before HomeActivity starts.
   */
  protected void finishAndGoHome() {
    Intent intent = new Intent(this, HomeActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    finish();
  }

  private void forceUpdateAddressWithFloor(final String addressId) {

    // Opens the address editor in SET_FLOOR state for that address.
    AddressEditActivity.startActivity(BaseDelhaizeActivity.this, addressId, null, null,
        true, AddressEditFragment.AddressEditState.SET_FLOOR);
  }

  /**
   * Refreshes the login status shown in the basket slide menu.
   */
  final void checkLoginStatus() {
    // Only the right drawer mode has a basket slide menu to refresh.
    if (basketSlideMenuView != null) {
      basketSlideMenuView.refreshLoginStatus();
    }
  }

  public View getAmendHeaderView() {
    return mAmendHeaderView;
  }

  /**
   * The activity's own slot-change callback opens booking from the basket. Its result comes back
   * with REQUEST_CODE_USE_NAV_UTILS.
   */
  @Override public void onChangeTimeClicked(String storeId, String storeName) {
    changeSlot(storeId, storeName);
  }

  @Override public void onBookSlotClicked() {
    changeStore();
  }

  protected void openBottomMenu() {
    if (bottomDrawerMenu != null) {
      bottomDrawerMenu.expandPane();
    }
  }

  /**
   * Opens the store and slot picker from the basket with check_store_selected set to false. The
   * result comes back with REQUEST_CODE_USE_NAV_UTILS.
   */
  public void changeStore() {
    Intent intent = StoreNavUtils.pickStoreAndSlotFromBasket(this);
    intent.putExtra("check_store_selected", false);
    startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
  }

  public void changeSlot(String storeId, String storeName) {
    Intent intent = StoreNavUtils.bookSlotFromBasket(this, storeId, storeName);
    startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
  }

  /**
   * Forwards the new quantity for the product to the cart model.
   */
  @Override public void onUpdateBasket(Product product, int totalProducts) {
    BaseDelhaizeApplication dApp = (BaseDelhaizeApplication) getApplication();
    CartModel cartModel = (CartModel) dApp.getModel(CartModel.class);
    cartModel.updateClientCartQuantities(product, totalProducts);
  }

  /**
   * The menu listener fields are cleared here, after onStop has already unregistered them, and
   * super.onDestroy runs last.
   */
  @Override protected void onDestroy() {
    if (ApplicationHelper.PRE_ICS) {
      MainLifecycleDispatcher.get().onActivityDestroyed(this);
    }

    // Unregistering listeners
    mMainMenuListener = null;
    mMyAccountMenuListener = null;
    mListsMenuListener = null;
    mReservationsMenuListener = null;
    mHelpMenuListener = null;
    mMainMenuView.reset();

    // Disposes every subscription still held, so the container no longer accepts new ones
    // afterwards.
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }

    permissionController.detachActivity();

    super.onDestroy();
  }

  /**
   * Brings HomeActivity forward with REORDER_TO_FRONT without finishing this activity.
   */
  protected void startHomeActivity() {
    Intent intent = new Intent(this, HomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent);
  }

  /**
   * Plain holder compared field by field in hasSessionChanged. Either field may be null.
   */
  protected static class SessionState {

    String slotCode;
    String storeId;
  }

  /**
   * Routes the selections of the main menu.
   */
  private MainMenuListener mMainMenuListener = new BaseDelhaizeActivityMainMenuListener(this);

  /**
   * Opens the given lists screen and finishes this activity.
   */
  void launchShoppingListActivity(Class<? extends BaseDelhaizeActivity> listsActivityClass) {
    Intent intentListsAllWithFav = new Intent();
    intentListsAllWithFav.setClass(BaseDelhaizeActivity.this, listsActivityClass);
    intentListsAllWithFav.putExtra("myList_num", -1);
    startActivity(intentListsAllWithFav);
    finish();
  }

  /**
   * Logs the user out; the logout events then update the screen.
   */
  void onLogoutPressed() {
    UserModel userModel =
        (UserModel) ((BaseDelhaizeApplication) getApplication()).getModel(UserModel.class);
    userModel.logout();
  }

  /**
   * Routes the selections of the "my account" menu.
   */
  private MyAccountMenuListener mMyAccountMenuListener = new MyAccountMenuListener() {
    @Subscribe @Override
    public void onMyAccountItemSelected(MyAccountItemSelectedEvent menuItemSelectedEvent) {
      AppMenu.MyAccount selectedItem = menuItemSelectedEvent.getItemSelected();
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

      if (selectedItem == AppMenu.MyAccount.CHANGE_PASSWORD) {

        intent.setClass(BaseDelhaizeActivity.this, ChangePasswordActivity.class);
        startActivity(intent);
      } else if (selectedItem == AppMenu.MyAccount.UPDATE_EMAIL) {

        intent.setClass(BaseDelhaizeActivity.this, UpdateEmailActivity.class);
        startActivity(intent);
      } else if (selectedItem == AppMenu.MyAccount.UPDATE_DETAILS) {

        intent.setClass(BaseDelhaizeActivity.this, UpdateDetailsActivity.class);
        startActivity(intent);
      } else if (selectedItem == AppMenu.MyAccount.COMM_PREFERENCES) {

        intent.setClass(BaseDelhaizeActivity.this, CommunicationPrefsActivity.class);
        startActivity(intent);
      } else if (selectedItem == AppMenu.MyAccount.CHANGE_LANG) {
        intent.setClass(BaseDelhaizeActivity.this, LanguagePrefsActivity.class);
        startActivity(intent);
      } else if (selectedItem == AppMenu.MyAccount.FAV_PICK_UP_STORE) {

        intent.setClass(BaseDelhaizeActivity.this, FavouriteStoresActivity.class);
        startActivity(intent);
      } else if (selectedItem == AppMenu.MyAccount.NOTIFICATION_PREFERENCE) {

        intent.setClass(BaseDelhaizeActivity.this, NotificationPrefsActivity.class);
        startActivity(intent);
      } else if (selectedItem == AppMenu.MyAccount.MY_DELIVERY_ADDRESSES) {

        trackAddressSelectionFromMyAccount();
        AddressBookActivity.startActivityForResult(BaseDelhaizeActivity.this,
            REQUEST_CODE_LAUNCH_FROM_LOGIN_JOURNEY);
      } else if (selectedItem == AppMenu.MyAccount.MY_CARD) {
        intent.setClass(BaseDelhaizeActivity.this, CardManagementActivity.class);
        startActivity(intent);
      }
    }
  };

  private ListsMenuListener mListsMenuListener = new ListsMenuListener() {
    @Subscribe @Override public void onListsItemSelected(ListItemSelectedEvent listsItemSelectedEvent) {
      AppMenu.Lists selectedItem = listsItemSelectedEvent.getItemSelected();

      if (selectedItem == AppMenu.Lists.NOTES) {
        Intent intent = new Intent(BaseDelhaizeActivity.this, NotesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
      } else if (selectedItem == AppMenu.Lists.CREATE_LIST) {
        Intent intent = new Intent(BaseDelhaizeActivity.this, ListsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

      } else if (selectedItem == AppMenu.Lists.SHOW_LIST) {
        // A null list id does nothing.
        String listId = listsItemSelectedEvent.getListName();
        if (listId != null) {

          Intent intent = new Intent(BaseDelhaizeActivity.this, ListDetailActivity.class);
          intent.putExtra("USER_LIST_ID_EXTRA", listId);

          String from = BaseDelhaizeActivity.this.getClass().getCanonicalName();
          String to = ListDetailActivity.class.getCanonicalName();
          // When this is already ListDetailActivity, it finishes and a new instance starts without
          // REORDER_TO_FRONT, so the requested list shows instead of the old one.
          if (from.equals(to)) {
            BaseDelhaizeActivity.this.finish();
          } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          }

          startActivity(intent);
        }
      }
    }
  };

  private OrdersMenuListener mReservationsMenuListener = new OrdersMenuListener() {

    @Subscribe @Override
    public void onOrderItemSelected(OrderItemSelectedEvent orderItemSelectedEvent) {
      String orderNumber = orderItemSelectedEvent.getOrderNumber();

      // A null order number only logs a warning, and no screen opens.
      if (orderNumber != null) {
        startActivity(OrderDetailActivity.getIntent(BaseDelhaizeActivity.this, orderNumber,
            orderItemSelectedEvent.getOrderValue()));
      } else {
        Log.w(TAG, "Order detail requested but parameter orderNumber is null");
      }
    }
  };

  private HelpMenuListener mHelpMenuListener = new HelpMenuListener() {
    // Each recognised item sets the target class. Terms and privacy choose the dynamic display
    // screen when the module flag allows it, and privacy adds the PRIVACY_POLICY extra.
    @Subscribe @Override public void onHelpItemSelected(HelpItemSelectedEvent menuItemSelectedEvent) {
      AppMenu.Help selectedItem = menuItemSelectedEvent.getItemSelected();
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

      if (selectedItem == AppMenu.Help.FAQ) {
        intent.setClass(BaseDelhaizeActivity.this, HelpFaqsActivity.class);

      } else if (selectedItem == AppMenu.Help.CONTACT_US) {
        intent.setClass(BaseDelhaizeActivity.this, HelpContactUsActivity.class);

      } else if (selectedItem == AppMenu.Help.GENERAL_SALES_CONDITIONS) {

        // Display dynamic terms and conditions.
        if (DelhaizeModule.hasDynamicTermsAndPreferences(BaseDelhaizeActivity.this)) {
          intent.setClass(BaseDelhaizeActivity.this, DisplayTermsActivity.class);
        } else {
          intent.setClass(BaseDelhaizeActivity.this, HelpTermsAndConditionsActivity.class);
        }

      } else if (selectedItem == AppMenu.Help.COMPANY_INFORMATION) {
        intent.setClass(BaseDelhaizeActivity.this, HelpCompanyInfoActivity.class);

      } else if (selectedItem == AppMenu.Help.PRIVACY) {
        // Display dynamic privacy policy.
        if (DelhaizeModule.hasDynamicPrivacyPolicy(BaseDelhaizeActivity.this)) {
          intent.putExtra(DisplayTermsActivity.PRIVACY_POLICY, true);
          intent.setClass(BaseDelhaizeActivity.this, DisplayTermsActivity.class);
        } else {
          intent.setClass(BaseDelhaizeActivity.this, HelpPrivacyActivity.class);
        }
      }

      startActivity(intent);
    }
  };

  /**
   * Forwards the chosen sort and position to the basket fragment when one is present. The request
   * code is not used here.
   */
  @Override public void onSortSelected(Sort sort, int position, int requestCode) {
    BasketFragment basketFragment = (BasketFragment) getSupportFragmentManager()
        .findFragmentById((R.id.content_basket));
    if (basketFragment != null) {
      basketFragment.setSelectedSort(sort, position);
    }
  }

  /**
   * The filter callbacks below are left empty here. Screens that show filters override them.
   */
  @Override
  public void onFilterSet(Context context, String facetCode, String facetValue, int requestcode) {
  }

  @Override
  public void clearFilters(Context context, ProductListRequestData data, int requestCode) {
  }

  @Override public void onFilterClick(FacetValue facetValue, String facetCode, boolean on, int requestcode) {

  }

  @Override public void clearAllFilters(int requestcode) {

  }

  @Override public void closeDialog(int requestCode, Map<String, List<String>> facetTracking) {

  }

  @Override public void enableSortButton(int requestCode) {

  }

  /**
   * Called when back is pressed inside the search field: it closes the keyboard and clears focus.
   */
  @Override public void onBackKeyPressedOnSearchView() {
    ViewUtils.closeKeyboard(this);
    clearFocusFromSearch();
  }

  /**
   * Default result of a confirmed age check, reached through REQUEST_CODE_AGE_CONFIRMATION.
   * Subclasses may override it.
   */
  protected void onLegalAgeConfirmed() {
    proceedTabletCheckout();
  }

  /**
   * Subscriptions added here end at the next onStop, when the container is cleared.
   */
  protected void addDisposable(Disposable disposable) {
    this.disposable.add(disposable);
  }

  /**
   * Decides after a product is added whether to show the notification bar or start the booking
   * journey. Example: with both services, an invisible bar, service selection put off, a
   * HOME_DELIVERY cart and an invalid address, every show condition fails and booking starts.
   */
  final void onAddProductEventComplete() {
    CartModel cartModel =
        (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
    Cart cartFromServer = cartModel.getClientCart();
    if (DelhaizeModule.hasPickUpStore(BaseDelhaizeActivity.this) && DelhaizeModule.hasHomeDelivery(
        BaseDelhaizeActivity.this)) {
      if (!DelhaizePreferences.isNotificationbarInvisible(BaseDelhaizeActivity.this)) {
        showNotificationBar();
      } else if (DelhaizePreferences.isServiceSelectionPageDismissedByUser(
          BaseDelhaizeActivity.this)
          && (cartFromServer == null
          || Utils.isEmpty(cartFromServer.getDispatchType())
          || !cartFromServer.getDispatchType().equals("HOME_DELIVERY")
          || !isUserWithInvalidAddress())) {
        showNotificationBar();
      } else {
        handleBookSlotClick();
      }
    } else if (DelhaizeModule.hasHomeDelivery(BaseDelhaizeActivity.this)) {
      if (DelhaizePreferences.isNotificationbarInvisible(BaseDelhaizeActivity.this)
          || isUserWithInvalidAddress()) {
        handleBookSlotClick();
      }
    } else if (DelhaizeModule.hasPickUpStore(BaseDelhaizeActivity.this)
        && DelhaizePreferences.isNotificationbarInvisible(BaseDelhaizeActivity.this)) {
      handleBookSlotClick();
    }
  }

  /**
   * Request camera permission.
   *
   * @param callback the permission callback
   */
  public void requestCameraPermission(PermissionCallback callback) {
    permissionController.requestCamera(callback);
  }

  /**
   * Request the location permission.
   *
   * @param callback the permission callback
   */
  public void requestLocationPermission(PermissionCallback callback) {
    permissionController.requestLocation(callback);
  }

  /**
   * Request the account permission.
   *
   * @param callback the permission callback
   */
  public void requestAccountPermission(PermissionCallback callback) {
    permissionController.requestAccount(callback);
  }

  /**
   * Request the storage permission.
   *
   * @param callback the permission callback
   */
  public void requestStoragePermission(PermissionCallback callback) {
    permissionController.requestStorage(callback);
  }

  /**
   * Every permission result goes to the controller unfiltered, so it matches the request code to
   * the callback.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    permissionController.handleResult(requestCode, permissions, grantResults);
  }
}
