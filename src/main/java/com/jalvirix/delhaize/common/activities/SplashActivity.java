/*
 * Shows a splash screen and decides when and how to open HomeActivity, optionally after a remote
 * version check. When AWS is enabled, onCreate queues a delayed timeout message. onResume then
 * either starts a CloudLogicInvokeTask or skips the check straight away. The @Subscribe handlers
 * receive version-check and maintenance events from the Otto bus only between onResume and
 * onPause. Those handlers, like the timeout, post messages to mAWSCheckHandler, which does the
 * actual navigation. The flags mHandleByAWS and mIgnoreAWS settle the race between the timeout and
 * a late server reply, so that at most one of them moves the user on.
 */
package com.jalvirix.delhaize.common.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.adobe.mobile.Config;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.amazonaws.mobile.event.MaintenanceInfoEvent;
import com.jalvirix.delhaize.common.amazonaws.mobile.event.VersionCheckEvent;
import com.jalvirix.delhaize.common.amazonaws.mobile.task.CloudLogicInvokeTask;
import com.jalvirix.delhaize.common.amazonaws.mobile.util.AWSHelper;
import com.jalvirix.delhaize.common.amazonaws.mobile.util.AWSStatus;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.DeviceUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

public class SplashActivity extends FragmentActivity {

    /**
     * Message codes for mAWSCheckHandler: the timeout fallback, an optional update, no update, and
     * a skipped check.
     */
    private static final int HANDLE_BY_MSG_DELAY = 0;
    private static final int HANDLE_BY_MSG_OPTIONAL_UPDATE = 1;
    private static final int HANDLE_BY_MSG_NO_UPDATE = 2;
    private static final int HANDLE_BY_MSG_WITHOUT_CHECK = 3;
    private static final String UPDATE_MESSAGE = "UPDATE_MESSAGE";
    private static final String UPDATE_TITLE = "UPDATE_TITLE";
    /**
     * Timeout in milliseconds for sendMessageDelayed, so the splash waits at most 10 seconds for a
     * version-check reply before falling back to HomeActivity.
     */
    private static final int AWS_VERSION_CHECK_TIMEOUT = 10000;

    /**
     * Set once a maintenance or forced-update dialog is shown; the timeout message then does
     * nothing, so the user stays on the dialog instead of being sent home.
     */
    private boolean mHandleByAWS;
    private ProgressBar mProgressBar;

    //using this boolean to ignore AWS call backs in case timeout expired
    private boolean mIgnoreAWS;
    /**
     * Data URI from the launching intent, or null; forwarded to HomeActivity by every handler
     * branch.
     */
    private String deepLinkingUri;

    /**
     * Latest context data from the Adobe callback; install and launch acquisition events both
     * write acquisitionData, so the most recent one wins.
     */
    private Map<String, Object> lifecycleData = null;
    private Map<String, Object> acquisitionData = null;

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so each branch can start activities and touch views directly.
     */
    private Handler mAWSCheckHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Timeout fired. It is ignored if a dialog already owns the screen; otherwise
                // mIgnoreAWS is raised first, so a reply arriving after the 10 seconds cannot show
                // a second screen.
                case HANDLE_BY_MSG_DELAY:
                    if (!mHandleByAWS) {

                        mIgnoreAWS = true;

                        BaseDelhaizeApplication app = (BaseDelhaizeApplication) getApplicationContext();
                        app.initialise();

                        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                        setIntentDeepLinkingExtras(intent, deepLinkingUri);
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.finish();
                    }
                    break;

                // Title and message come from the Bundle built in showUpdateDialog; HomeActivity
                // receives them together with show_update_dialog=true.
                case HANDLE_BY_MSG_OPTIONAL_UPDATE:

                    BaseDelhaizeApplication app = (BaseDelhaizeApplication) getApplicationContext();
                    app.initialise();

                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    setIntentDeepLinkingExtras(intent, deepLinkingUri);
                    intent.putExtra("update_release_message", msg.getData().getString(UPDATE_MESSAGE));
                    intent.putExtra("update_release_title", msg.getData().getString(UPDATE_TITLE));
                    intent.putExtra("show_update_dialog", true);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();

                    break;

                case HANDLE_BY_MSG_NO_UPDATE:
                    BaseDelhaizeApplication app_no_update = (BaseDelhaizeApplication) getApplicationContext();
                    app_no_update.initialise();

                    Intent intent_no_update = new Intent(SplashActivity.this, HomeActivity.class);
                    setIntentDeepLinkingExtras(intent_no_update, deepLinkingUri);
                    SplashActivity.this.startActivity(intent_no_update);
                    SplashActivity.this.finish();
                    break;
                // Reached when no check is needed; unlike the other branches it does not call
                // app.initialise() before starting HomeActivity.
                case HANDLE_BY_MSG_WITHOUT_CHECK:
                    Intent intent_without_check = new Intent(SplashActivity.this, HomeActivity.class);
                    setIntentDeepLinkingExtras(intent_without_check, deepLinkingUri);
                    SplashActivity.this.startActivity(intent_without_check);
                    SplashActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so it applies to the window being created.
        setTheme(R.style.AppSplashAfterTheme);
        super.onCreate(savedInstanceState);

        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build();
        // Initialize Fabric with the Crashlytics Kit
        Fabric.with(this, crashlyticsKit);

        setContentView(R.layout.activity_splash_screen);

        //DeepLinking: save uri
        if (getIntent() != null && getIntent().getData() != null) {
            deepLinkingUri = getIntent().getData().toString();
            Log.i("deepLinking", "deepLinkingUri = " + deepLinkingUri);
        }

        mProgressBar = findViewById(R.id.progressbar_splash_screen);

        // With AWS enabled the timeout is armed here, before onResume runs, so a check that never
        // answers, for example with no network, still ends in HomeActivity after 10 seconds.
        if (DelhaizeModule.hasAWSEnabled(getApplicationContext())) {
            Message msg = new Message();
            msg.what = HANDLE_BY_MSG_DELAY;
            mAWSCheckHandler.sendMessageDelayed(msg, AWS_VERSION_CHECK_TIMEOUT);
            // Resets the stored last-server-check timestamp to 0 on each AWS-enabled launch.
            DelhaizePreferences.setLastServerCheckTimestamp(this, 0);

        } else {
            // Without AWS the splash goes straight to HomeActivity and passes no deep-link extras;
            // onResume then skips the AWS block because the same flag is tested there.
            mProgressBar.setVisibility(View.GONE);
            Intent intent = new Intent(this, HomeActivity.class);
            this.startActivity(intent);
            this.finish();
        }

        //ADOBE tracking start
        TrackingHelper.setTrackingContext(this);
        // The callback only records event data in the two fields, replacing earlier values; other
        // event types are ignored.
        Config.registerAdobeDataCallback(new Config.AdobeDataCallback() {
            @Override
            public void call(Config.MobileDataEvent event, Map<String, Object> contextData) {

                switch (event) {
                    case MOBILE_EVENT_LIFECYCLE:
                        lifecycleData = contextData;
                        break;
                    case MOBILE_EVENT_ACQUISITION_INSTALL:
                        acquisitionData = contextData;
                        break;
                    case MOBILE_EVENT_ACQUISITION_LAUNCH:
                        acquisitionData = contextData;
                        break;
                    default:
                        break;
                }
            }
        });

        // NotificationChannel exists only from API 26, hence the guard matching the @TargetApi on
        // createNotificationChannels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration here is paired with unregister in onPause, so bus events are delivered only
        // while the activity is in the foreground.
        Bus bus = BusProvider.getInstance();
        bus.register(this);

        Utils.changeLocaleManually(this);

        if (DelhaizeModule.hasAWSEnabled(getApplicationContext())) {
            // The server is asked again only while a mandatory update is still stored or on first
            // launch. When offline in that case no task runs, and the pending timeout message is
            // what moves on.
            if (DelhaizePreferences.isMandatoryUpdate(this) || DelhaizePreferences.isFirstTimeOpenApp(this)) {
                if (DeviceUtils.getConnectivityStatus(this) == DeviceUtils.NETWORK_CONNECTED) {
                    CloudLogicInvokeTask task = new CloudLogicInvokeTask();
                    task.execute(this, AWSHelper.getAppInfoByJson(this));
                }
            } else {
                // The check is skipped, so the timeout is cancelled first; otherwise a second
                // HomeActivity start would follow 10 seconds later.
                mAWSCheckHandler.removeMessages(HANDLE_BY_MSG_DELAY);
                mAWSCheckHandler.sendEmptyMessage(HANDLE_BY_MSG_WITHOUT_CHECK);
            }
        }
        //ADOBE tracking
        TrackingHelper.startTracking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Bus bus = BusProvider.getInstance();
        bus.unregister(this);

        //ADOBE tracking
        TrackingHelper.pauseTracking();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timeout and any queued navigation so nothing starts HomeActivity after
        // this activity is gone.
        mAWSCheckHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe
    public void onMaintenaceInfoEventComplete(MaintenanceInfoEvent event) {

        if (event != null) {

            // Marks the screen as owned by the dialog so the timeout message does not navigate
            // away underneath it.
            mHandleByAWS = true;

            mProgressBar.setVisibility(View.GONE);
            showMaintenanceDialog(this, event.getMessage(), event.getTitle());
        }
    }

    /**
     * Does nothing for a null or empty URI. Otherwise it adds the URI as update_deep_linking, and
     * setFlags replaces any flags already on the intent.
     */
    private void setIntentDeepLinkingExtras(Intent intent, String deepLinkUri) {
        if (!Utils.isEmpty(deepLinkUri)) {
            intent.putExtra("update_deep_linking", deepLinkUri);
            //clear the activities above the target and keep it out of the history
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
    }

    /**
     * The context must be a FragmentActivity because it is cast to one to get the fragment manager
     * and to finish it. The non-cancellable dialog's OK button closes the app's splash, which
     * never reaches HomeActivity.
     */
    private void showMaintenanceDialog(final Context context, String message, String title) {

        final DelhaizeBasicDialogFragment updateDlg =
                DelhaizeBasicDialogFragment.newInstance(
                        title,
                        message,
                        1,
                        R.string.mobile___ok___text,
                        android.R.string.cancel);

        updateDlg.setCancelable(false);
        updateDlg.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });

        updateDlg.show(((FragmentActivity) context).getSupportFragmentManager(), updateDlg.getClass()
                .getSimpleName());
    }

    /**
     * Ignored after the timeout has fired. Otherwise the result is acted on and stored:
     * FORCE_UPDATE stores true, so the next onResume checks again, and any other status stores
     * false.
     */
    @Subscribe
    public void onVersionCheckEventComplete(VersionCheckEvent event) {

        if (event != null

                && !mIgnoreAWS) {
            AWSStatus status = event.getResult();
            showUpdateDialog(status, event.getMessage(), event.getTitle());

            if (status == AWSStatus.FORCE_UPDATE) {
                DelhaizePreferences.setMandatoryUpdateInfo(this, true);
            } else {
                DelhaizePreferences.setMandatoryUpdateInfo(this, false);
            }
        }
    }

    /**
     * OPTIONAL_UPDATE and any status other than FORCE_UPDATE cancel the timeout and navigate
     * through the handler. FORCE_UPDATE keeps the user here with a dialog.
     */
    private void showUpdateDialog(AWSStatus result, String updateMessage, String updateTitle) {
        switch (result) {
            case OPTIONAL_UPDATE:
                // The timeout is removed before the message is sent so only one HomeActivity start
                // happens.
                mAWSCheckHandler.removeMessages(HANDLE_BY_MSG_DELAY);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString(UPDATE_MESSAGE, updateMessage);
                bundle.putString(UPDATE_TITLE, updateTitle);
                msg.setData(bundle);

                msg.what = HANDLE_BY_MSG_OPTIONAL_UPDATE;
                mAWSCheckHandler.sendMessage(msg);
                break;
            case FORCE_UPDATE:
                //we should not redirect app to HomeActivity if it's mandatory update
                mProgressBar.setVisibility(View.GONE);
                showForceUpdateDialog(updateMessage, updateTitle);
                break;
            default: {
                mProgressBar.setVisibility(View.GONE);
                mAWSCheckHandler.removeMessages(HANDLE_BY_MSG_DELAY);
                mAWSCheckHandler.sendEmptyMessage(HANDLE_BY_MSG_NO_UPDATE);
                break;
            }

        }
    }

    /**
     * Shows nothing once the timeout has already navigated away.
     */
    private void showForceUpdateDialog(String message, String title) {

        if (!mIgnoreAWS) {
            mHandleByAWS = true;
            // A null, empty or placeholder release note is replaced by a single space, so the
            // dialog body shows blank instead of that text.
            if (message == null || message.isEmpty() || message.equals(getString(R.string.no_release_note)) || message.equals(getString(R.string.no_latest_version))) {
                message = " ";
            }

            final DelhaizeBasicDialogFragment updateDlg =
                    DelhaizeBasicDialogFragment.newInstance(
                            title,
                            message,
                            2,
                            R.string.mobile___parse___update_btn_title,
                            android.R.string.cancel);

            updateDlg.setCancelable(false);
            // Update dismisses the dialog and opens the store page, while Cancel finishes the
            // splash; the dialog cannot be dismissed any other way.
            updateDlg.setPositiveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDlg.dismiss();
                    AWSHelper.goToAppStore(SplashActivity.this);
                }
            });
            updateDlg.setNegativeButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SplashActivity.this.finish();
                }
            });

            updateDlg.show(getSupportFragmentManager(),
                    updateDlg.getClass().getSimpleName());
        }

    }

    /**
     * Registers a channel with id "default", named after the app, at default importance; the null
     * check covers a missing notification service.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannels() {
        String name = getString(R.string.app_name);
        NotificationChannel channel = new NotificationChannel("default", name, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }
}
