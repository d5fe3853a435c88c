/*
 * Sets up the app process. On creation it initializes Firebase, registers activity lifecycle
 * callbacks, builds the font manager and resets the anonymous-journey preferences. It then either
 * starts the AWS mobile client or runs initialise(), and finally starts Stetho and sets the web
 * request endpoint. initialise() loads the models from ModelStore, creates shared managers early,
 * starts data syncs and applies the saved language as the resource locale. A static instance set
 * in the constructor lets other code reach the application and its models through getInstance()
 * and getModel().
 */
package com.jalvirix.delhaize.common;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.stetho.Stetho;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.amazonaws.mobile.AWSMobileClient;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.models.HelpModel;
import com.jalvirix.delhaize.common.models.ListModel;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.navtree.TreeMenuManager;
import com.jalvirix.delhaize.common.olp.model.CardModel;
import com.jalvirix.delhaize.common.sharedprefs.CatalogPreferences;
import com.jalvirix.delhaize.common.store.StoreManager;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.LocaleUtils;
import com.jalvirix.delhaize.common.utils.Logger;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.web.WebRequestManager;

import java.util.Locale;

import org.jraf.android.util.activitylifecyclecallbackscompat.ApplicationHelper;

public class BaseDelhaizeApplication extends MultiDexApplication {
    public static final String DELHAIZE_API_KEY = "ko8:<L[==@cqs@@}eEElbw\u0081IKMotr\u0081PQS\u0087v";
    public static final int MAX_ITEMS_PRODUCT = 99;
    private static BaseDelhaizeApplication mSharedInstance;
    private FontManager fontManager;
    private ModelStore modelStore;
    private StrictMode.ThreadPolicy threadPolicy;
    private StrictMode.VmPolicy vmPolicy;
    private String languageUsed = null;
    private final LifecycleHandler mActivityLifecycleCallbacks = new LifecycleHandler();
    private boolean canShowLoginPromptDialog = true;

    public BaseDelhaizeApplication() {
        // Set in the constructor, before onCreate, so getInstance() returns this object as soon as
        // the system constructs the Application. Before that it returns null.
        mSharedInstance = this;
    }

    public static BaseDelhaizeApplication getInstance() {
        return mSharedInstance;
    }

    @Override // android.app.Application
    public void onCreate() {
        // Firebase is initialized first because the instance-id token lookup on the next line
        // needs a FirebaseApp. The token is only logged as available or not and is not kept.
        FirebaseApp.initializeApp(this);
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(BaseDelhaizeApplication.class.getSimpleName(), "onCreate: token " + (token != null ? "available" : "not available"));
        initialiseStrictMode();
        super.onCreate();
        ApplicationHelper.registerActivityLifecycleCallbacks(this, this.mActivityLifecycleCallbacks);
        initialiseFontManager();
        initialiseAnonymousJourneyState();
        // On the AWS path initialise() is not run from onCreate. getModel() still builds the
        // ModelStore on first use.
        if (DelhaizeModule.hasAWSEnabled(getApplicationContext())) {
            initAmazonWS();
        } else {
            initialise();
        }
        Stetho.initializeWithDefaults(this);
        WebRequestManager.init(getString(R.string.end_point_host));
    }

    /**
     * Order matters here. initialiseModels creates modelStore, which initialiseData and
     * initialiseDefaultLanguage read. Running those two first would dereference a null modelStore.
     */
    public void initialise() {
        Logger.setLogLevel(Logger.VERBOSE);
        initialiseModels();
        initialiseComponents();
        initialiseData();
        initialiseDefaultLanguage();
    }

    private void initialiseAnonymousJourneyState() {
        // Resets the anonymous-journey flags on each process start, so no notification bar,
        // postcode, valid slot or dismissed-page state carries over into a new process.
        DelhaizePreferences.setKeyNotificationBarVisibility(this, BaseDelhaizeActivity.NOTIFICATION_BAR_INVISIBLE);
        DelhaizePreferences.setKeyAnonymousPostcode(this, "");
        DelhaizePreferences.setKeyValidAnonymousSlot(this, false);
        DelhaizePreferences.setServiceSelectionPageDismissedByUser(this, false);
        DelhaizePreferences.setStoreListPageOpened(this, false);
        // The login prompt flag follows whether the anonymous postcode read back from preferences
        // is empty.
        if (Utils.isEmpty(DelhaizePreferences.getKeyAnonymousPostcode(this))) {
            this.canShowLoginPromptDialog = true;
        } else {
            this.canShowLoginPromptDialog = false;
        }
    }

    private void initAmazonWS() {
        // Marks first-time-open in preferences each time the AWS path runs.
        DelhaizePreferences.setFlagFirstTimeOpenApp(this, true);
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
    }

    private void initialiseComponents() {
        // These calls are made only so the shared instances are created early; their return values
        // are discarded.
        TreeMenuManager.getSharedInstance(getApplicationContext());
        StoreManager.getInstance();
    }

    private void initialiseData() {
        ListModel listModel = (ListModel) this.modelStore.getModel(ListModel.class);
        listModel.syncClientServerLists();
        final CardModel cardModel = (CardModel) this.modelStore.getModel(CardModel.class);
        // onCreate runs on the main thread, so posting to the main looper delays card-type
        // retrieval until after start-up returns instead of running it inline.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                cardModel.performSupportCardTypeRetrieving();
            }
        });
    }

    private void initialiseFontManager() {
        this.fontManager = new FontManager(getApplicationContext());
    }

    private void initialiseStrictMode() {
    }

    private void initialiseDefaultLanguage() {
        // Reads the saved language, passes it to UserModel, then forces the resource locale to
        // match it.
        this.languageUsed = DelhaizePreferences.getLanguage(this);
        ((UserModel) this.modelStore.getModel(UserModel.class)).changeLanguage(this.languageUsed);
        forceLocaleChange();
    }

    /**
     * Replaces the locale in the current Resources configuration with the one built from
     * languageUsed. This affects resources looked up through getResources() afterwards.
     * setLanguageUsed does not call this method, so a caller who changes the language must call it
     * separately.
     */
    public void forceLocaleChange() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Locale voucherLocale = LocaleUtils.localeFromLanguage(this.languageUsed);
        conf.locale = voucherLocale;
        res.updateConfiguration(conf, dm);
    }

    private void initialiseModels() {
        this.modelStore = ModelStore.getInstance(this);
        CatalogModel catalogModel = (CatalogModel) this.modelStore.getModel(CatalogModel.class);
        // Uses the cached categories when preferences say they exist. Otherwise it seeds them from
        // bundled resources.
        if (CatalogPreferences.categoriesAvailableLocally(this)) {
            catalogModel.loadCategories(true);
        } else {
            catalogModel.saveCategoriesFromResources(this);
        }
        ((CartModel) this.modelStore.getModel(CartModel.class)).initialiseCartForStartUp();
        ((StoreModel) this.modelStore.getModel(StoreModel.class)).initialisePreloadedJsonData(this);
        ((ListModel) this.modelStore.getModel(ListModel.class)).initialise();
        ((OrderModel) this.modelStore.getModel(OrderModel.class)).initialise();
        UserModel userModel = (UserModel) this.modelStore.getModel(UserModel.class);
        userModel.initialiseCountriesFromPreloadJson();
        userModel.initialiseServicesFromPreloadJson();
        ((HelpModel) this.modelStore.getModel(HelpModel.class)).initialise();
    }

    /**
     * Builds the ModelStore lazily if initialise() never ran, as on the AWS path. The model is
     * then cast to whatever type the caller assigns it to, so a wrong target type fails with a
     * ClassCastException at the call site.
     */
    public <T> T getModel(Class<?> modelClass) {
        if (this.modelStore == null) {
            initialiseModels();
        }
        return (T) this.modelStore.getModel(modelClass);
    }

    public FontManager getFontManager() {
        return this.fontManager;
    }

    public String getLanguageUsed() {
        // Falls back to Utils.getLanguageUsed only while no language has been set or loaded. The
        // result is cached in memory but not written to preferences.
        if (this.languageUsed == null) {
            this.languageUsed = Utils.getLanguageUsed(getApplicationContext());
        }
        return this.languageUsed;
    }

    public void setLanguageUsed(String language) {
        // Keeps the language in memory and persists it to preferences. The resource locale stays
        // unchanged until forceLocaleChange is called.
        this.languageUsed = language;
        DelhaizePreferences.setLanguage(this, this.languageUsed);
    }

    public boolean canShowLoginPromptDialog() {
        return this.canShowLoginPromptDialog;
    }

    public void setCanShowLoginPrompt(boolean showLoginPrompt) {
        this.canShowLoginPromptDialog = showLoginPrompt;
    }
}
