/*
 * Shows the terms and conditions or the privacy policy as a PDF in an outside viewer app. Each
 * time the screen resumes, it checks for a PDF viewer. If one exists, it asks for storage
 * permission once, then asks HelpModel for the chosen document. The bus events that come back
 * start a download through DownloadPdfHelper, and then the viewer is opened through FileProvider.
 * Bus registration only lasts from onStart to onStop. When the viewer returns, or the no-viewer
 * dialog closes, the activity finishes, first reopening registration or setting result 77 for
 * checkout, depending on how it was launched.
 */
package com.jalvirix.delhaize.common.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.SparseArray;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DialogFragmentFactory;
import com.jalvirix.delhaize.common.models.HelpModel;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.event.PdfDownloadEvent;
import com.jalvirix.delhaize.common.network.otto.help.GetPrivacyPolicyCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.help.GetTermsAndConditionsCompleteEvent;
import com.jalvirix.delhaize.common.permission.PermissionCallback;
import com.jalvirix.delhaize.common.permission.PermissionController;
import com.jalvirix.delhaize.common.utils.DeviceUtils;
import com.jalvirix.delhaize.common.utils.DownloadPdfHelper;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DisplayTermsActivity extends SherlockFragmentActivity {

    public static String PRIVACY_POLICY = "PRIVACY_POLICY";

    // this key is used to tell this class that we are launching it from the registration module
    public static String LAUNCHED_FROM_REGISTRATION_KEY = "LAUNCHED_FROM_REGISTRATION_KEY";

    // this key is used to tell this class that we are launching it from the checkout module
    public static String LAUNCHED_FROM_CHECKOUT_KEY = "LAUNCHED_FROM_CHECKOUT_KEY";

    /**
     * Request code given to the viewer in displayPDF and checked again in onActivityResult.
     */
    private static int PDF_INTENT_REQUEST = 90;

    /**
     * Form data brought in from registration and passed back unchanged in
     * launchRegistrationActivity, so the user's entries are not lost.
     */
    private Registration bundleFormInfo;

    private boolean launchedFromRegistration;
    private boolean launchedFromCheckout;
    private boolean shouldLoadPrivacyPolicy;
    /**
     * Set only by the dialog's positive button and read by its dismiss listener to decide whether
     * to open the store link.
     */
    private boolean openPlayStore;
    /**
     * Stays true across the pause and resume caused by the permission prompt, so a second request
     * is not made.
     */
    private boolean storageRequested;

    private PermissionController permissionController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_terms);

        // Missing extras read as false; with both launch flags false, finishing just closes this
        // screen with no result and no relaunch.
        launchedFromRegistration = getIntent().getBooleanExtra(LAUNCHED_FROM_REGISTRATION_KEY, false);
        launchedFromCheckout = getIntent().getBooleanExtra(LAUNCHED_FROM_CHECKOUT_KEY, false);
        shouldLoadPrivacyPolicy = getIntent().getBooleanExtra(PRIVACY_POLICY, false);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle data = intent.getExtras();
            // If the intent has no extras, this stays null and null is what
            // launchRegistrationActivity sends back.
            bundleFormInfo = data.getParcelable(EasyRegistrationActivity.EXTRA_BUNDLE);
        }
        // Attached here and detached in onDestroy, so permission callbacks can reach this activity
        // for its whole life.
        permissionController = new PermissionController(new SparseArray<>());
        permissionController.attachActivity(this);
    }

    @Override
    protected void onDestroy() {
        permissionController.detachActivity();
        super.onDestroy();
    }

    private void showPrivacyOrTermsAndCondition() {
        if (shouldLoadPrivacyPolicy) {
            showPrivacyPolicyPDF();
        } else {
            getTermsVersion();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result is what makes the callback passed to requestStorage run.
        permissionController.handleResult(requestCode, permissions, grantResults);
    }

    private void showPrivacyPolicyPDF() {
        HelpModel model = (HelpModel) BaseDelhaizeApplication.getInstance().getModel(HelpModel.class);
        // The answer comes back later as a GetPrivacyPolicyCompleteEvent, handled in
        // privacyPolicyRetrieved.
        model.getPrivacyPolicy();
    }

    private void launchNoPdfViewerDialog() {
        final DelhaizeBasicDialogFragment dialog = DialogFragmentFactory.getErrorNoPdfViewerAvailable(this);
        dialog.setPositiveButtonOnClickListener(v -> {
            openPlayStore = true;
            dialog.dismiss();
        });
        dialog.setNegativeButtonOnClickListener(v -> dialog.dismiss());
        // Both buttons dismiss the dialog, so every way out runs this listener and finishes the
        // activity. The positive button only differs by setting openPlayStore first.
        dialog.setOnDismissClickListener(dialog1 -> {
            if (launchedFromRegistration) {
                launchRegistrationActivity();
            }
            if (openPlayStore) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_url))));
            }
            if (launchedFromCheckout) {
                setResult(77);
            }
            finish();
        });
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1; it neither closes nor flushes the
        // streams, so the caller owns them.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, so a true value left from an earlier dialog cannot open the
        // store again.
        openPlayStore = false;
        if (DeviceUtils.deviceCanDisplayPdfFile(this)) {
            // The storage request and the download start once per visit: the permission prompt
            // only pauses the activity, and onStop clears the flag.
            if (storageRequested) {
                return;
            }
            storageRequested = true;
            permissionController.requestStorage(new PermissionCallback() {
                @Override
                public void onGranted() {
                    showPrivacyOrTermsAndCondition();
                }

                @Override
                public void onDenied() {
                    // Refusing permission ends the screen with RESULT_CANCELED and skips both the
                    // registration relaunch and result 77.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        } else {
            launchNoPdfViewerDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
        storageRequested = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The viewer's own result code is ignored; only the request code matters. The activity
        // finishes for any request code.
        if (requestCode == PDF_INTENT_REQUEST && launchedFromRegistration) {
            launchRegistrationActivity();
        }
        if (requestCode == PDF_INTENT_REQUEST && launchedFromCheckout) {
            setResult(77);
        }
        finish();
    }

    private void launchRegistrationActivity() {
        Intent intent = new Intent(this, EasyRegistrationActivity.class);
        // REORDER_TO_FRONT brings an existing registration screen forward instead of stacking a
        // new one. The saved form data is passed back to it at STEP_1.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(EasyRegistrationActivity.EXTRA_BUNDLE, bundleFormInfo);
        intent.putExtra(EasyRegistrationActivity.EXTRA_STEP, EasyRegistrationActivity.STEP_1);
        startActivity(intent);
    }

    private void getTermsVersion() {
        HelpModel model = (HelpModel) BaseDelhaizeApplication.getInstance().getModel(HelpModel.class);
        model.getTermsAndConditions();
    }

    @Subscribe
    public void termsAndConditionsRetrieved(GetTermsAndConditionsCompleteEvent event) {
        // The event's contents are not used; the helper fetches the file and is expected to post a
        // PdfDownloadEvent that onSuccessfulPdfDownloadEvent handles.
        DownloadPdfHelper.getTermsAndConditionsFile(this);
    }

    @Subscribe
    public void privacyPolicyRetrieved(GetPrivacyPolicyCompleteEvent event) {
        DownloadPdfHelper.getPrivacyPolicyFile(this);
    }

    @Subscribe
    public void onSuccessfulPdfDownloadEvent(PdfDownloadEvent event) {
        // Switching to the UI thread lets the dialog and startActivityForResult run even if the
        // bus posts from a background thread.
        runOnUiThread(() -> {
            if (event.isSuccessful()) {
                displayPDF(event.getFile());
            } else {
                final DelhaizeBasicDialogFragment dialog = DialogFragmentFactory.getErrorPDFDownloadError(this);
                // A failed download only closes the screen, with no result code and no
                // registration relaunch.
                dialog.setOnDismissClickListener(dialog1 -> finish());
                dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
            }
        });
    }

    private void displayPDF(File pdf) {
        // The authority string must match a FileProvider declared in the manifest; getUriForFile
        // throws IllegalArgumentException for a file outside its configured paths.
        Uri path = FileProvider.getUriForFile(getApplicationContext(), "be.delhaize.provider", pdf);
        // The read grant lets the outside viewer open a file that is otherwise private to this
        // app.
        Intent targetIntent = new Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setDataAndType(path, "application/pdf");

        startActivityForResult(targetIntent, PDF_INTENT_REQUEST);
    }
}
