package com.jalvirix.delhaize.common.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.LoadingDialogFragment;
import com.jalvirix.delhaize.common.listeners.ExitFromCheckoutListener;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.views.ErrorView;
import com.jalvirix.delhaize.common.views.LoadingView;

public class BaseFragmentHelper {
    /**
     * This tag is shared by every error dialog, whatever its cause.
     */
    private static final String DIALOG_TAG_ERROR = "dialog_request_timeout";
    private static final String DIALOG_TAG_LOADING = "dialog_loading";

    private final Fragment fragment;

    // Loading view
    private int loadingLayoutResource = -1;
    private LoadingView loadingView;

    // Error view
    private int errorLayoutResource = -1;

    private ErrorView errorView;

    /**
     * Null means no content views; the array overload of showView then does nothing.
     */
    private int[] contentLayoutResource;

    private LoadingDialogFragment loadingDialogFragment;

    public BaseFragmentHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Method called when no result or an error has been received and the retry button has been
     *
     * pressed. It hands the click to the fragment, whose override reloads the data.
     */
    protected void onErrorViewRetryClick() {
        ((FragmentHelper) fragment).onErrorViewRetryClick();
    }

    /**
     * Set the id of the layout which should be displayed when there is an error. If a retry button
     *
     * is available, calling onErrorViewRetryClick will trigger an action on view click.
     *
     * @param errorViewLayoutResource
     *         Id of the layout resource.
     */
    public void setErrorViewLayoutResource(int errorViewLayoutResource) {
        this.errorLayoutResource = errorViewLayoutResource;
    }

    /**
     * Set the id of the layout for the page loading view. This layout is displayed to indicate the
     *
     * user that the content of the page is being loaded.
     *
     * @param loadingViewLayoutResource
     *         Id of the layout resource.
     */
    public void setLoadingViewLayoutResource(int loadingViewLayoutResource) {
        this.loadingLayoutResource = loadingViewLayoutResource;
    }

    /**
     * Set the id of the layout from the page content view. This layout is displayed to indicate
     *
     * the user that the content has successfully been loaded.
     *
     * @param contentViewLayoutResource
     *         Id of the layout resource.
     */
    public void setContentViewLayoutResource(int contentViewLayoutResource) {
        this.contentLayoutResource = new int[]{contentViewLayoutResource};
    }

    /**
     * Set the ids of the layouts from the page content view. This layouts are displayed to
     *
     * indicate the user that the content has successfully been loaded.
     *
     * @param contentViewLayoutResource
     *         Layout ids array
     */
    public void setContentViewLayoutResource(int[] contentViewLayoutResource) {
        this.contentLayoutResource = contentViewLayoutResource;
    }

    public void setErrorView(ErrorView errorView) {
        this.errorView = errorView;
    }

    /**
     * Display error view on top of all the other views.
     *
     * @param parent
     *         View parent of page views.
     */
    protected void displayErrorView(View parent) {
        displayErrorView(parent, "");
    }

    /**
     * Hide loading view content and display content view.
     */
    public void displayContentView(View parent) {
        if (parent != null) {
            initialiseErrorView(parent);
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            // Hide loading view
            showView(parent, loadingLayoutResource, false);
            //Display content
            showView(parent, contentLayoutResource, true);
        }
    }

    /**
     * Hide content view and display loading view on top of other views. Loading message is
     *
     * optional to be displayed.
     */
    public void displayLoadingView(View parent) {
        if (parent != null) {
            initialiseErrorView(parent);
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            // Hide content view
            showView(parent, contentLayoutResource, false);
            // Display loading view
            View view = showView(parent, loadingLayoutResource, true);
            // Set loading view current object
            if (view != null && view instanceof LoadingView) {
                loadingView = (LoadingView) view;
            }
        }
    }
    /**
     * Hides the content view and displays the loading view with an optional message text.
     */
    public void displayLoadingView(View parent, int loadingMessage) {
        displayLoadingView(parent);

        // Set loading view text
        if (loadingView != null) {
            // loadingMessage is a string resource id, resolved through the loading view's context.
            loadingView.setLoadingText(loadingView.getContext().getString(loadingMessage));
        }
    }

    /**
     * Hides the content view and displays the loading view with an optional message text.
     */
    public void displayLoadingView(View parent, String loadingMessage) {
        displayLoadingView(parent);

        // Set loading view text
        if (loadingView != null) {
            loadingView.setLoadingText(loadingMessage);
        }
    }

    /**
     * Displays the loading dialog with an optional message text.
     */
    public void displayLoadingDialog(String loadingMessage) {
        // Reuses the cached dialog or one already held by the FragmentManager under the loading
        // tag, so a second loading dialog is not stacked on top. If one already exists, the new
        // message is not applied. A fragment under that tag that is not a LoadingDialogFragment
        // makes the cast throw ClassCastException.
        loadingDialogFragment = loadingDialogFragment == null ?
                                (LoadingDialogFragment) fragment.getFragmentManager()
                                        .findFragmentByTag(DIALOG_TAG_LOADING) :
                                loadingDialogFragment;

        if (loadingDialogFragment == null) {
            loadingDialogFragment = LoadingDialogFragment.getInstance(loadingMessage);
            loadingDialogFragment.show(fragment.getFragmentManager(), DIALOG_TAG_LOADING);
        }
    }

    /**
     * Remove the loading.
     */
    protected void dismissLoadingDialogFragment() {
        // Look up an existing dialog by its tag
        if (loadingDialogFragment == null) {
            // Recovers a dialog that the FragmentManager holds but this helper has not cached. If
            // nothing is found, the method does nothing.
            Fragment fragment = this.fragment.getFragmentManager()
                    .findFragmentByTag(DIALOG_TAG_LOADING);
            if (fragment instanceof LoadingDialogFragment) {
                loadingDialogFragment = (LoadingDialogFragment) fragment;
            }
        }
        if (loadingDialogFragment != null) {
            loadingDialogFragment.dismiss();
            // Clearing the reference makes isLoadingDialogVisble report false and lets the next
            // displayLoadingDialog create a new dialog.
            loadingDialogFragment = null;
        }

    }

    public boolean isLoadingDialogVisble() {
        // Reflects only the cached reference: it is true from displayLoadingDialog until
        // dismissLoadingDialogFragment runs through this helper.
        return loadingDialogFragment != null;
    }

    /**
     * Initialise the error view and set the retry button click listener.
     */
    void initialiseErrorView(View parent) {
        if (parent != null) {
            // The error view is looked up once per layout and then cached. A view supplied through
            // setErrorView skips the lookup. The view found by the id must be an ErrorView, or the
            // cast throws ClassCastException. The lookup also makes it visible, so callers that
            // want it hidden hide it afterwards.
            if (errorView == null || errorView.getRootView() != parent.getRootView()) {
                // Display error view
                errorView = (ErrorView) showView(parent, errorLayoutResource, true);
                // Add the retry button listener
                if (errorView != null) {
                    errorView.setOnRetryClickListener(new ErrorView.OnRetryClickListener() {
                        @Override
                        public void onRetryClick() {
                            onErrorViewRetryClick();
                        }
                    });
                }
            }
        }
    }

    /**
     * Set page view visibility.
     *
     * @param parentView
     *         Parent of the page view.
     * @param viewToShow
     *         Layout resource that should be displayed.
     * @param show
     *         True to display, False to hide.
     * @return View if found otherwise null.
     */
    public View showView(View parentView, int viewToShow, boolean show) {
        View view = null;
        if (viewToShow != -1) {
            // parentView must be non-null. The view is returned whether it was shown or hidden;
            // the result is null for -1 or an id not found under the parent.
            view = parentView.findViewById(viewToShow);
            if (view != null) {
                if (show) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    /**
     * Set page views visibility.
     *
     * @param parentView
     *         Parent of the page views.
     * @param viewsToShow
     *         Layout resources that should be displayed.
     * @param show
     *         True to display, False to hide.
     */
    public void showView(View parentView, int[] viewsToShow, boolean show) {
        if (viewsToShow != null) {
            for (int id : viewsToShow) {
                showView(parentView, id, show);
            }
        }
    }

    /**
     * Display error message on the error view.
     */
    public void displayErrorView(View parentView, String errorMessage) {
        if (parentView != null) {
            initialiseErrorView(parentView);

            if (errorView != null) {
                errorView.setMessage(errorMessage);
                // The error view is shown first, then content and loading are hidden, so only the
                // error remains visible.
                errorView.setVisibility(View.VISIBLE);
            }

            // Hide content view
            showView(parentView, contentLayoutResource, false);
            // Hide loading view
            showView(parentView, loadingLayoutResource, false);
        }
    }

    public void displayErrorDialog(String errorTitle, String errorMessage) {
        // Every call creates and shows a new dialog; nothing checks for one already showing under
        // the tag.
        DelhaizeBasicDialogFragment fragment = DelhaizeBasicDialogFragment
                .getInstance(errorTitle, errorMessage);
        fragment.show(this.fragment.getFragmentManager(), DIALOG_TAG_ERROR);
    }

    public void displayErrorDialog(String errorTitle, String errorMessage,
            ExitFromCheckoutListener exitFromCheckoutListenerener) {
        DelhaizeBasicDialogFragment fragment = DelhaizeBasicDialogFragment
                .getInstance(errorTitle, errorMessage);
        fragment.setExitFromCheckoutListener(exitFromCheckoutListenerener);
        fragment.show(this.fragment.getFragmentManager(), DIALOG_TAG_ERROR);
    }

    // Handle the networkEvents

    public void baseHandleNoInternetError(
            NoInternetErrorEvent noInternetErrorEvent) {
        // The loading dialog is dismissed first so it does not stay up alongside the error dialog.
        // Only the event's type matters; its contents are not read. getString needs the fragment
        // to be attached.
        dismissLoadingDialogFragment();
        displayErrorDialog(
                fragment.getString(R.string.mobile___text___headertext___error),
                fragment.getString(R.string.mobile___android___checkconnection));

    }

    public void baseHandleRequestTimeoutError(
            RequestTimeoutErrorEvent requestTimeoutErrorEvent) {
        dismissLoadingDialogFragment();
        // Timeout and generic errors use the check-connection text, the same as no-internet.
        displayErrorDialog(
                fragment.getString(R.string.mobile___text___headertext___error),
                fragment.getString(R.string.mobile___android___checkconnection));

    }

    public void baseHandleUnknownError(
            UnknownErrorEvent unknownErrorEvent) {
        dismissLoadingDialogFragment();
        // Unknown and unauthorized errors share the connection-error text.
        displayErrorDialog(
                fragment.getString(R.string.mobile___text___headertext___error),
                fragment.getString(R.string.mobile___android___connection___error));

    }

    public void baseHandleUnauthorizedError(
            UnauthorizedErrorEvent unauthorizedErrorEvent) {
        dismissLoadingDialogFragment();
        displayErrorDialog(
                fragment.getString(R.string.mobile___text___headertext___error),
                fragment.getString(R.string.mobile___android___connection___error));

    }

    //TODO: verifies usages, this may be not sufficient
    public void baseHandleGenericUnknownError(
            NetworkErrorEvent unknownErrorEvent) {
        dismissLoadingDialogFragment();
        displayErrorDialog(
                fragment.getString(R.string.mobile___text___headertext___error),
                fragment.getString(R.string.mobile___android___checkconnection));

    }

}
