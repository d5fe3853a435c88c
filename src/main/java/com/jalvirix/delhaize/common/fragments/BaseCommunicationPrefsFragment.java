/*
 * Shows and edits the user's newsletter subscriptions as checkboxes, one per code a subclass maps
 * in createSubscriptionsMap. onCreateView binds the checkboxes and onStart requests user details,
 * whose completion event stores the user and ticks the matching boxes. Tapping the button turns
 * every mapped checkbox into a ShortSubscription, tracks the list, submits it through UserModel
 * and maps the returned status string to a confirmation, a kill-switch message or an error. Bus
 * error callbacks act only on errors whose event class matches the details request or the update
 * request. onStop releases the bus subscriber and any pending update.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.CommunicationPreferencesEventHandler;
import com.jalvirix.delhaize.common.CommunicationPreferencesEventSubscriber;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.CommunicationPrefsActivity;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.GeneralErrorHandler;
import com.jalvirix.delhaize.common.network.NetworkErrorListener;
import com.jalvirix.delhaize.common.network.api.model.user.ShortSubscription;
import com.jalvirix.delhaize.common.network.api.model.user.Subscription;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.UpdateUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseCommunicationPrefsFragment extends BaseFragment implements CommunicationPreferencesEventHandler, NetworkErrorListener {

    public static final String[] ALL_NEWSLETTERS = {"MY_DELHAIZE", "DELHAIZE_DIRECT", "MARKETING_COMMUNICATIONS", "PERSONALIZED_OFFERS"};

    protected User user;
    /**
     * Keyed by subscription code; initialiseData reads it to tick boxes and
     * updateCommunicationPrefsNew reads it to build the submitted list, so both use the same set
     * of codes.
     */
    protected HashMap<String, CheckBox> subscriptionViews = new HashMap<>();
    private TextView killSwitchMessage;
    private ScrollView contentScroll;

    /**
     * Holds the latest update chain so onStop can dispose it; each tap replaces it, so only the
     * most recent request is tracked.
     */
    private Disposable disposable;

    private UserModel userModel;
    private final CommunicationPreferencesEventSubscriber eventBusSubscriber = new CommunicationPreferencesEventSubscriber(this);

    private GeneralErrorHandler generalErrorHandler = new GeneralErrorHandler(this);

    /**
     * Returns the concrete subclass CommunicationPrefsFragment, not an instance of this abstract
     * type.
     */
    public static CommunicationPrefsFragment newInstance() {
        return new CommunicationPrefsFragment();
    }

    /**
     * Must run before initialiseData, which looks boxes up here. If a view id is not in the
     * inflated layout, findViewById yields null and null is stored under that code.
     */
    protected void initView(final View view) {
        final HashMap<String, Integer> subscriptionMap = createSubscriptionsMap();

        Set<Map.Entry<String, Integer>> subscriptionSet = subscriptionMap.entrySet();
        for (Map.Entry<String, Integer> subscription : subscriptionSet) {
            subscriptionViews.put(subscription.getKey(), (CheckBox) view.findViewById(subscription.getValue()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_communication_prefs, null);

        final Button button = (Button) view.findViewById(R.id.comm_prefs_btn);
        button.setText(button.getText().toString());
        button.setOnClickListener(v -> updateCommunicationPrefsNew());

        // Fetched here so it is set before onStart calls loadData, which depends on it.
        userModel = (UserModel) ((BaseDelhaizeApplication)getActivity().getApplication()).getModel(UserModel.class);

        killSwitchMessage = (TextView) view.findViewById(R.id.comm_prefs_kill_switch_message);
        contentScroll = (ScrollView) view.findViewById(R.id.comm_prefs_content_scroll);

        ((BaseDelhaizeApplication)getActivity().getApplication()).getFontManager().setFont(view);
        initView(view);
        // On a first creation user is still null and nothing is ticked. If the view is rebuilt
        // while this fragment already holds a user, the boxes are restored from it without waiting
        // for the reload.
        initialiseData();

        TrackingHelper.trackCommunicationPreferences(getActivity().getApplicationContext(), false, null);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onStop, so bus callbacks arrive only while the
        // fragment is started; each start triggers a fresh load.
        BusProvider.getInstance().register(eventBusSubscriber);

        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();

        BusProvider.getInstance().unregister(eventBusSubscriber);

        // Disposing cancels a pending update; the chain's doFinally still runs and dismisses its
        // loading dialog.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void cleanErrors() {
        killSwitchMessage.setVisibility(View.GONE);
    }

    /**
     * The dialog shown here is dismissed by userDetailsComplete or by an error callback matching
     * GetUserDetailsCompleteEvent.
     */
    private void loadData() {
        displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));
        userModel.requestUserDetails();
    }

    /**
     * Null entries and codes with no mapped checkbox are skipped. Boxes whose code is absent from
     * the user keep their current state.
     */
    private void initialiseData() {
        if (user != null) {
            Subscription[] subscriptions = user.getSubscriptions();
            for (final Subscription subscription : subscriptions) {
                if (subscription != null) {
                    final CheckBox checkBox = subscriptionViews.get(subscription.getCode());
                    if (checkBox != null) {
                        checkBox.setChecked(subscription.isSubscribed());
                    }
                }
            }
        }
    }

    /**
     * Does nothing until user details have loaded. subscribeOn(io) runs mapping, tracking and
     * submission off the main thread. doOnSubscribe sits below subscribeOn, so the loading dialog
     * appears on the subscribing thread, the UI thread for a click. observeOn(mainThread) sits
     * above doFinally and subscribe, so dialog dismissal and result handling run where views can
     * be touched.
     */
    private void updateCommunicationPrefsNew() {
        if (user != null) {
            disposable = Observable.fromIterable(subscriptionViews.entrySet())
                .map(checkBox -> new ShortSubscription(checkBox.getValue().isChecked(), checkBox.getKey()))
                .toList()
                .doOnSuccess(subscriptionsList -> trackSubscriptionsUpdate(subscriptionsList))
                .flatMap(subscriptionsList -> userModel.submitSubscriptions(subscriptionsList))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(subscriptionsList -> displayLoadingDialog(getString(R.string.mobile___orderinprogress_header)))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> dismissLoadingDialogFragment())
                .subscribe(
                    updateSuccessOrFailure -> handleSubscriptionsUpdateResult(updateSuccessOrFailure),
                    throwable -> generalErrorHandler.handleError(throwable));
        }
    }

    /**
     * Four success codes share one confirmation; PENDING_JOB_EXISTS uses the same activity
     * callback with another message; SERVER_IS_NOT_AVAILABLE hands null to the general error
     * handler; any other string is ignored. The host must be a CommunicationPrefsActivity or the
     * cast throws.
     */
    final void handleSubscriptionsUpdateResult(String updateSuccessOrFailure) {
        switch (updateSuccessOrFailure) {
            case "NOT_DELHAIZE_CUSTOMER":
            case "DELHAIZE_CUSTOMER":
            case "ALREADY_SUBSCRIBED":
            case "SUBSCRIPTIONS_UPDATED":
                ((CommunicationPrefsActivity) getActivity()).onUserDetailsUpdated(getString(R.string.mobile___account___confirmation___communicationpref___updatedsuccess));
                break;
            case "MARKETING_COMMUNICATION_BLOCKED":
                this.handleKillSwitchBehavior();
                break;
            case "PENDING_JOB_EXISTS":
                ((CommunicationPrefsActivity) getActivity()).onUserDetailsUpdated(getString(R.string.mobile___communication___preferences___pending___job___exist));
                break;
            case "SERVER_IS_NOT_AVAILABLE":
                generalErrorHandler.handleError(null);
                break;
            default:
        }
    }

    /**
     * The message stays visible until cleanErrors hides it on the next successful details load.
     * Scrolling to (0, 0) returns the content to its top.
     */
    private void handleKillSwitchBehavior() {
        killSwitchMessage.setText(R.string.mobile___communication___preferences___kill___switch___enabled___message);
        killSwitchMessage.setVisibility(View.VISIBLE);
        contentScroll.scrollTo(0, 0);
    }

    /**
     * The true flag marks a submitted update; the false calls with null elsewhere record a view or
     * a load.
     */
    final void trackSubscriptionsUpdate(List<ShortSubscription> subscriptionsList) {
        ShortSubscription[] subscriptionsArray = new ShortSubscription[subscriptionsList.size()];
        subscriptionsList.toArray(subscriptionsArray);
        TrackingHelper.trackCommunicationPreferences(getActivity().getApplicationContext(), true, subscriptionsArray);
    }

    @Override
    public void userDetailsComplete(final GetUserDetailsCompleteEvent getUserDetailsCompleteEvent) {
        // Runs on the UI thread because it touches views. user must be set before initialiseData,
        // which reads it; cleanErrors hides any earlier kill-switch message.
        getActivity().runOnUiThread(() -> {
            user = getUserDetailsCompleteEvent.getUser();
            dismissLoadingDialogFragment();
            cleanErrors();
            initialiseData();
            TrackingHelper.trackCommunicationPreferences(getActivity().getApplicationContext(), false, null);
        });
    }

    @Override
    public void displayError(final NetworkErrorEvent errorEvent) {
        // Failures of the update request show an error dialog. A failed user-details load only
        // dismisses its loading dialog. Errors from other requests are ignored by this fragment.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(() -> dismissLoadingDialogFragment());
        }
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(
                () -> {
                    dismissLoadingDialogFragment();
                    displayErrorDialog(getString(R.string.mobile___account___profile___communicationpreferences),
                        getString(R.string.mobile___account___confirmation___profile___updatedunsuccessful1));
                }
            );
        }
    }

    /**
     * Details failures also dismiss the loading dialog from loadData before the shared no-internet
     * handling; update failures go straight to that handling.
     */
    @Override
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            handleNoInternetError(errorEvent);
        } else if (Utils.checkErrorEventClassesMatch(errorEvent, GetUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(() -> dismissLoadingDialogFragment());
            handleNoInternetError(errorEvent);
        }
    }

    /**
     * Same split as noInternetError: only the details branch dismisses the loading dialog before
     * the shared unauthorized handling.
     */
    @Override
    public void unauthorizedError(UnauthorizedErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            handleUnauthorizedError(errorEvent);
        } else if (Utils.checkErrorEventClassesMatch(errorEvent, GetUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(() -> dismissLoadingDialogFragment());
            handleUnauthorizedError(errorEvent);
        }
    }

    /**
     * Must map each subscription code to a CheckBox id in fragment_communication_prefs; only codes
     * that equal Subscription.getCode values get ticked on load.
     */
    protected abstract HashMap<String, Integer> createSubscriptionsMap();

}
