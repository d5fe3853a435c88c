/*
 * Declares operations in three groups. Setters take layout resource ids and an ErrorView. Display
 * methods switch what a parent view shows between error, loading and content, and the dialog
 * methods show or dismiss error and loading dialogs. The handle methods each take one network
 * error event type.
 */
package com.jalvirix.delhaize.common.fragments;

import android.view.View;

import com.jalvirix.delhaize.common.listeners.ExitFromCheckoutListener;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.views.ErrorView;

/**
 * Loading, error and content handling shared by BaseFragment, BaseListFragment and
 * BaseDialogFragment, which forward each call to a BaseFragmentHelper.
 */
public interface FragmentHelper {

    void setErrorViewLayoutResource(int errorViewLayoutResource);

    void setLoadingViewLayoutResource(int loadingViewLayoutResource);

    void setContentViewLayoutResource(int contentViewLayoutResource);

    /**
     * Array overload for content made of several layouts; showView has a matching array form.
     */
    void setContentViewLayoutResource(int[] contentViewLayoutResource);

    void setErrorView(ErrorView errorView);

    void displayErrorView(int errorMessage);

    void displayErrorView(String errorMessage);

    void displayErrorView(View parent);

    void displayContentView(View parent);

    void displayLoadingView(View parent);

    void displayLoadingView(int loadingMessage);

    void displayLoadingView(String loadingMessage);

    /**
     * Only the single-resource overload returns a view; the array overload returns nothing.
     */
    View showView(View parent, int resource, boolean show);

    void showView(View parent, int[] resource, boolean show);

    void displayErrorDialog(String errorTitle, String errorMessage);

    /**
     * Same as displayErrorDialog but also takes an ExitFromCheckoutListener.
     */
    void displayErrorDialogAndExit(String errorTitle, String errorMessage, ExitFromCheckoutListener listener);

    void displayLoadingDialog(String loadingMessage);

    void dismissLoadingDialogFragment();

    boolean isLoadingDialogVisible();

    void onErrorViewRetryClick();

    void handleNoInternetError(NoInternetErrorEvent errorEvent);

    void handleTimeoutError(RequestTimeoutErrorEvent errorEvent);

    void handleUnknownError(UnknownErrorEvent errorEvent);

    /**
     * Takes the base NetworkErrorEvent, so it accepts any error type, unlike the typed handlers
     * around it.
     */
    void handleGenericUnknownError(NetworkErrorEvent errorEvent);

    void handleUnauthorizedError(UnauthorizedErrorEvent errorEvent);
}
