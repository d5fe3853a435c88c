/*
 * Hosts dialog content through a shared BaseFragmentHelper, so this dialog can show content,
 * loading and error states in the same way as other helper-backed fragments. Nearly every
 * FragmentHelper method is passed to that helper, using getView() when the caller gives no parent
 * view. The fragment registers with the Otto bus in onCreate and onStart and unregisters in
 * onStop, so the network error handlers get bus events only while it is registered. Each handler
 * moves its work onto the UI thread before calling the matching helper method.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.jalvirix.delhaize.common.fragments.BaseFragmentHelper;
import com.jalvirix.delhaize.common.fragments.FragmentHelper;
import com.jalvirix.delhaize.common.listeners.ExitFromCheckoutListener;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.views.ErrorView;

public class BaseDialogFragment extends DialogFragment implements
        FragmentHelper {

    /**
     * The helper is built with this fragment as its host and keeps the layout resources and error
     * view given through the setters below, so those setters must run before the display methods
     * use them.
     */
    private final BaseFragmentHelper baseFragmentHelper = new BaseFragmentHelper(
            this);

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Keeps DialogFragment's default dialog; subclasses override this to supply their own.
        return super.onCreateDialog(savedInstanceState);
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        BusProvider.getInstance().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Registers again on each start, after onStop has unregistered, so events arrive again
        // once the fragment becomes visible.
        BusProvider.getInstance().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Once unregistered, events posted while the fragment is stopped are not delivered to it.
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }
    
    @Override
    public void setErrorViewLayoutResource(final int res) {
        baseFragmentHelper.setErrorViewLayoutResource(res);
    }

    @Override
    public void setLoadingViewLayoutResource(final int res) {
        baseFragmentHelper.setLoadingViewLayoutResource(res);
    }

    @Override
    public void setContentViewLayoutResource(final int res) {
        baseFragmentHelper.setContentViewLayoutResource(res);
    }

    @Override
    public void setContentViewLayoutResource(final int... res) {
        baseFragmentHelper.setContentViewLayoutResource(res);
    }

    @Override
    public void displayErrorView(final int errorMessage) {
        // Resolves the string resource, then takes the String path, which draws the error into
        // this fragment's root view.
        displayErrorView(getString(errorMessage));
    }

    @Override
    public void displayErrorView(final String errorMessage) {
        baseFragmentHelper.displayErrorView(getView(), errorMessage);
    }
    
    @Override
    public boolean isLoadingDialogVisible() {
        // Reports the helper's own loading-dialog state.
        return baseFragmentHelper.isLoadingDialogVisble();
    }

    @Override
    public void displayErrorView(final View parent) {
        // Shows the error layout in the given parent with an empty message, for callers that have
        // no text to show.
        baseFragmentHelper.displayErrorView(parent, "");
    }

    @Override
    public void displayContentView(final View parent) {
        baseFragmentHelper.displayContentView(parent);
    }

    @Override
    public void displayLoadingView(final View parent) {
        baseFragmentHelper.displayLoadingView(parent);
    }

    @Override
    public void displayLoadingView(final int loadingMessage) {
        // The resource-id overload shows the loading layout inline in the root view, while the
        // String overload below opens the helper's loading dialog.
        baseFragmentHelper.displayLoadingView(getView(), loadingMessage);
    }

    @Override
    public void displayLoadingView(final String loadingMessage) {
        baseFragmentHelper.displayLoadingDialog(loadingMessage);
    }

    /**
     * Shows and hide the view.
     */
    @Override
    public View showView(final View parent, final int id, final boolean show) {
        return baseFragmentHelper.showView(parent, id, show);
    }

    /**
     * Shows and hide the view.
     */
    @Override
    public void showView(final View parent, final int[] id, final boolean show) {
        baseFragmentHelper.showView(parent, id, show);
    }

    /**
     * Left empty so that subclasses with a retry action can override it.
     */
    @Override
    public void onErrorViewRetryClick() {
        // do nothing
    }

    @Override
    public void dismissLoadingDialogFragment() {
        // do nothing
    }

    @Override
    public void displayLoadingDialog(final String loadingMessage) {
    }
    
    @Override
    public void displayErrorDialogAndExit(String title, String message, ExitFromCheckoutListener exitListener) {
        // The exit listener is handed to the helper along with the text, which decides when to
        // call it.
        baseFragmentHelper.displayErrorDialog(title, message, exitListener);
        
    }
    
    @Override
    public void displayErrorDialog(String title, String message) {
        baseFragmentHelper.displayErrorDialog(title, message);
        
    }

    @Override
    public void handleNoInternetError(final NoInternetErrorEvent errorEvent) {
        // The helper changes views, which must happen on the UI thread whatever thread delivered
        // the event; getActivity() is only non-null while the fragment is attached.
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
    public void setErrorView(final ErrorView errorView) {
        // Replaces the error view the helper draws into for later displayErrorView calls.
        baseFragmentHelper.setErrorView(errorView);

    }

}
