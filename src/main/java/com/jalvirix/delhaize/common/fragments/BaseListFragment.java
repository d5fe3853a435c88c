/*
 * Mirrors the plain base fragment for list screens built on SherlockListFragment: it requires a
 * BaseDelhaizeActivity host, caches isTablet from it, and forwards layout switching, loading
 * dialogs and network error handling to its own BaseFragmentHelper. Bus registration starts in
 * onCreate as well as onStart and ends in onStop. Error events are handled on the UI thread, where
 * the helper dismisses any loading dialog and shows an error dialog.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockListFragment;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.listeners.ExitFromCheckoutListener;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.views.ErrorView;

public class BaseListFragment extends SherlockListFragment implements FragmentHelper {

    protected BaseDelhaizeActivity baseDelhaizeActivity;
    protected boolean isTablet;
    /**
     * Bound to this fragment at construction; it holds the layout ids, cached error view and
     * loading dialog, so that state is shared across all delegating calls.
     */
    private final BaseFragmentHelper baseFragmentHelper = new BaseFragmentHelper(this);

    public boolean isTablet() {
        return isTablet;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked before the cast, so a host of another type fails here with a named message
        // rather than a ClassCastException.
        if (!(activity instanceof BaseDelhaizeActivity)) {
            throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a " + "BaseDelhaizeActivity.");
        }
        baseDelhaizeActivity = (BaseDelhaizeActivity) activity;
        isTablet = baseDelhaizeActivity.isTablet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subscribes from creation onward, before onStart, so bus events can reach the fragment
        // before its view is built.
        BusProvider.getInstance().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Subscribes again after each stop and start, since onStop removes the fragment from the
        // bus.
        BusProvider.getInstance().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    //TODO:verify if this is needed as well

    @Override
    public void setErrorViewLayoutResource(int errorViewLayoutResource) {
        baseFragmentHelper.setErrorViewLayoutResource(errorViewLayoutResource);
    }

    @Override
    public void setLoadingViewLayoutResource(int loadingViewLayoutResource) {
        baseFragmentHelper.setLoadingViewLayoutResource(loadingViewLayoutResource);
    }

    @Override
    public void setContentViewLayoutResource(int contentViewLayoutResource) {
        baseFragmentHelper.setContentViewLayoutResource(contentViewLayoutResource);
    }

    @Override
    public void setContentViewLayoutResource(int[] contentViewLayoutResource) {
        baseFragmentHelper.setContentViewLayoutResource(contentViewLayoutResource);
    }

    @Override
    public boolean isLoadingDialogVisible() {
        // Reports whether the helper still holds a loading dialog, that is after
        // displayLoadingDialog and before dismissLoadingDialogFragment.
        return baseFragmentHelper.isLoadingDialogVisble();
    }
    @Override
    public void onErrorViewRetryClick(){

    }

    @Override
    public void displayErrorView(int errorMessage) {
        // Turns the resource id into text and uses getView() as parent; the helper ignores a null
        // parent, so nothing shows before the view is created.
        displayErrorView(getString(errorMessage));
    }

    @Override
    public void displayErrorView(String errorMessage) {
        baseFragmentHelper.displayErrorView(getView(), errorMessage);
    }

    @Override
    public void displayErrorView(View parent) {
        baseFragmentHelper.displayErrorView(parent, "");
    }

    @Override
    public void displayContentView(View parent) {
        baseFragmentHelper.displayContentView(parent);
    }

    @Override
    public void displayLoadingView(View parent) {
        baseFragmentHelper.displayLoadingView(parent);
    }

    @Override
    public void displayLoadingView(int loadingMessage) {
        // Shows the in-layout loading view under the root view; the text is set only when the view
        // found by the loading layout id is a LoadingView.
        baseFragmentHelper.displayLoadingView(getView(), loadingMessage);
    }

    @Override
    public void displayLoadingView(String loadingMessage) {
        // Opens the loading dialog instead of the in-layout view, and reuses a dialog already
        // found by its tag, keeping the earlier message.
        baseFragmentHelper.displayLoadingDialog(loadingMessage);
    }

    @Override
    public View showView(View parent, int resource, boolean show) {
        return baseFragmentHelper.showView(parent, resource, show);
    }

    @Override
    public void showView(View parent, int[] resource, boolean show) {
        baseFragmentHelper.showView(parent, resource, show);
    }

    @Override
    public void displayErrorDialog(String errorTitle, String errorMessage) {
        baseFragmentHelper.displayErrorDialog(errorTitle, errorMessage);
    }
    @Override
    public void displayErrorDialogAndExit(String errorTitle, String errorMessage, ExitFromCheckoutListener listener) {

    }

    @Override
    public void displayLoadingDialog(String loadingMessage) {
        baseFragmentHelper.displayLoadingDialog(loadingMessage);
    }

    @Override
    public void dismissLoadingDialogFragment() {
        baseFragmentHelper.dismissLoadingDialogFragment();
    }

    @Override
    public void handleNoInternetError(final NoInternetErrorEvent errorEvent) {
        // getActivity() is dereferenced, so this must run while attached; the work is posted to
        // the UI thread because the dialog calls run there, whatever thread delivered the event.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                baseFragmentHelper.baseHandleNoInternetError(errorEvent);
            }
        });
    }

    @Override
    public void handleTimeoutError(final RequestTimeoutErrorEvent errorEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                baseFragmentHelper.baseHandleRequestTimeoutError(errorEvent);
            }
        });
    }
    @Override
    public void handleUnknownError(final UnknownErrorEvent errorEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                baseFragmentHelper.baseHandleUnknownError(errorEvent);
            }
        });
    }

    @Override
    public void handleGenericUnknownError(final NetworkErrorEvent errorEvent) {
        // Accepts the base NetworkErrorEvent, so any subtype routed here gets the same dialog text
        // as the no-internet case.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                baseFragmentHelper.baseHandleGenericUnknownError(errorEvent);
            }
        });
    }

    @Override
    public void handleUnauthorizedError(final UnauthorizedErrorEvent errorEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                baseFragmentHelper.baseHandleUnauthorizedError(errorEvent);
            }
        });
    }
    @Override
    public void setErrorView(ErrorView errorView){
        // The given view is used until a parent from another view hierarchy is passed, which makes
        // the helper look the error view up again.
        baseFragmentHelper.setErrorView(errorView);
    }

}
