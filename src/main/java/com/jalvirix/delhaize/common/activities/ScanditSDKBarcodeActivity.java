package com.jalvirix.delhaize.common.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.dialogs.BarcodeRecogniseErrorDialog;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.LoadingDialogFragment;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.catalog.GetProductListCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;
import com.scandit.barcodepicker.BarcodePicker;
import com.scandit.barcodepicker.OnScanListener;
import com.scandit.barcodepicker.ScanSession;
import com.scandit.barcodepicker.ScanSettings;
import com.scandit.barcodepicker.ScanditLicense;
import com.scandit.recognition.Barcode;
import com.squareup.otto.Subscribe;

/**
 * Barcode scanner screen with two modes chosen at launch: product lookup by EAN, or plus card
 * capture returned as a result to the caller.
 */
public class ScanditSDKBarcodeActivity extends FragmentActivity implements BarcodeRecogniseErrorDialog.OnBarcodeRecogniseErrorListener, OnScanListener {

	private static final String DIALOG_TAG_ERROR = "DIALOG_TAG_ERROR";

	// Intent data extra keys
	public static final String INTENT_DATA_BARCODE = "INTENT_DATA_BARCODE";
	public static final String INTENT_DATA_SYMBOLOGY = "INTENT_DATA_SYMBOLOGY";
	private static final String SCAN_MODE_PLUSCARD_EXTRA = "SCAN_MODE_PLUSCARD_EXTRA";

	private BarcodePicker mBarcodePicker;
	private DialogFragment mLoadingDialogFragment;
	private final Handler mHandler = new Handler();
	/**
	 * Set on the first scan callback; onPause reads it to decide whether leaving the screen counts
	 * as a cancel.
	 */
	private boolean mDidScan;

	/**
	 * Non-null only when launched from the easy registration flow; the scanned plus card is then
	 * written into it and sent back.
	 */
	private Registration registration;

	/**
	 * This method shows the Product scan Mode of the scanner activity.
	 * 
	 */
	public static void startScanProductMode(Context context) {
		Intent intent = new Intent(context, ScanditSDKBarcodeActivity.class);
		intent.putExtra(SCAN_MODE_PLUSCARD_EXTRA, false);
		context.startActivity(intent);
	}

	/**
	 * This method shows the plus card Mode of the scanner activity.
	 * 
	 */
	public static void startScanPlusCardMode(Activity context, int requestCode) {
		Intent intent = new Intent(context, ScanditSDKBarcodeActivity.class);
		intent.putExtra(SCAN_MODE_PLUSCARD_EXTRA, true);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * This method shows the plus card Mode of the scanner activity from the Easy Registration.
	 * 
	 */
	public static void startScanPlusCardModeFromRegistration(Activity context, Registration registration) {
		Intent intent = new Intent(context, ScanditSDKBarcodeActivity.class);
		intent.putExtra(SCAN_MODE_PLUSCARD_EXTRA, true);
		intent.putExtra(EasyRegistrationActivity.EXTRA_BUNDLE, registration);
		// Fixed request code REQUEST_CODE_SCAN_PLUSCARD; the caller must match it in
		// onActivityResult.
		context.startActivityForResult(intent, PlusCardEditActivity.REQUEST_CODE_SCAN_PLUSCARD);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get the registration bundle if existing
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle b = getIntent().getExtras();
			if (b.getParcelable(EasyRegistrationActivity.EXTRA_BUNDLE) != null) {
				registration = b.getParcelable(EasyRegistrationActivity.EXTRA_BUNDLE);
			}

		}

		initializeAndStartBarcodeScanning();
		TrackingHelper.trackOpenScanner(getApplicationContext());
	}

	@Override
	protected void onPause() {
		// If nothing was scanned, the caller still gets a result: the unchanged registration, or
		// RESULT_CANCELED. In the registration case this also finishes the activity.
		mBarcodePicker.stopScanning();
		if (!mDidScan) {
			if (registration != null) {
				returnToRegistrationPage();
			} else {
				setResult(RESULT_CANCELED);
			}
		}

		// Bus events are only received while resumed, so a product lookup finishing while paused
		// is not handled here.
		BusProvider.getInstance().unregister(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		BusProvider.getInstance().register(this);
		mBarcodePicker.startScanning();
		super.onResume();
	}

	/**
	 * This method returns true when it's for plus card scan 
	 */
	private boolean isPlusCardScanMode() {
		// Assumes the launch intent has extras. All three start methods put
		// SCAN_MODE_PLUSCARD_EXTRA, so the extras are present when launched through them.
		return getIntent().getExtras().getBoolean(SCAN_MODE_PLUSCARD_EXTRA, false);
	}

	public void initializeAndStartBarcodeScanning() {
		// The app key is set before the BarcodePicker below is constructed.
		ScanditLicense.setAppKey("YOUR_SCANDIT_APP_KEY");

		// Create and configure the ScanSettings
		ScanSettings settings = ScanSettings.create();
		
		// Retail product codes, used by the EAN lookup.
		settings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN13, true);
		settings.setSymbologyEnabled(Barcode.SYMBOLOGY_UPCA, true);
		settings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN8, true);
		settings.setSymbologyEnabled(Barcode.SYMBOLOGY_UPCE, true);

		// Further linear and 2D formats, for plus cards and other codes.
		settings.setSymbologyEnabled(Barcode.SYMBOLOGY_CODE39, true);
		settings.setSymbologyEnabled(Barcode.SYMBOLOGY_CODE128, true);
		settings.setSymbologyEnabled(Barcode.SYMBOLOGY_INTERLEAVED_2_OF_5, true);
		settings.setSymbologyEnabled(Barcode.SYMBOLOGY_QR, true);
		settings.setSymbologyEnabled(Barcode.SYMBOLOGY_DATA_MATRIX, true);
		
		// Init BarcodePicker
    	mBarcodePicker = new BarcodePicker(this, settings);

		// Set the OnScanListener
		mBarcodePicker.setOnScanListener(this);

		// Set contentView..
		setContentView(mBarcodePicker);
	}

	@Override
	public void didScan(ScanSession scanSession) {
		// Set even when no code is recognized, so onPause will not report a cancel after any scan
		// callback.
		mDidScan = true;
		// Only one scan is handled per session. Retry and the error handlers call startScanning
		// again.
		scanSession.stopScanning();
		if (scanSession.getAllRecognizedCodes().size() > 0) {
			// When several codes are recognized, only the first is used.
			Barcode barcode = scanSession.getAllRecognizedCodes().get(0);
			if (isPlusCardScanMode()) {
				processPlusCardScannedBarcode(barcode.getData(), barcode.getSymbologyName());
			} else {
				processProductScannedBarcode(barcode.getData(), barcode.getSymbologyName());
			}
		}
	}

	private void processProductScannedBarcode(String barcodeData, String symbology) {
		// Remove any control character from the barcodeData
		String cleanedBarcode = "";
		for (int i = 0; i < barcodeData.length(); i++) {
			char ch = barcodeData.charAt(i);
			if (ch > 30) {
				cleanedBarcode += barcodeData.charAt(i);
			}
		}

		// Search product by EAN
		CatalogModel catalogModel = ((BaseDelhaizeApplication) getApplication()).getModel(CatalogModel.class);
		// The lookup is asynchronous. The result arrives as GetProductListCompleteEvent or as one
		// of the error events, and each of them dismisses the loading dialog.
		catalogModel.searchForProductViaEanNumber(cleanedBarcode);
		displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));

	}

	private void processPlusCardScannedBarcode(String barcodeData, String symbology) {
		// In registration mode the normalised number is stored. Otherwise the raw data and
		// symbology are returned.
		if (registration != null) {
			// Normalise the plus card number
			UserModel userModel = ((BaseDelhaizeApplication) getApplication()).getModel(UserModel.class);
			String plusCardNumber = userModel.normalisedPlusCardNumber(barcodeData);

			registration.setBonusCardNumber(plusCardNumber);

			returnToRegistrationPage();
		} else {
			// Send scan identifier back to previous activity
			Intent data = getIntent();
			data.putExtra(INTENT_DATA_BARCODE, barcodeData);
			data.putExtra(INTENT_DATA_SYMBOLOGY, symbology);
			setResult(RESULT_OK, data);
			finish();
		}

	}

	private void returnToRegistrationPage() {
		Intent intent = new Intent(this, EasyRegistrationActivity.class);
		// This intent is only passed to setResult, not started. It carries the registration,
		// updated if a card was scanned.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(EasyRegistrationActivity.EXTRA_BUNDLE, registration);
		intent.putExtra(EasyRegistrationActivity.EXTRA_STEP, EasyRegistrationActivity.STEP_1);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Display a dialog with a custom message
	 * 
	 * @param errorMessage
	 */
	protected void displayErrorDialog(final String errorMessage) {
		DelhaizeBasicDialogFragment dialogFragment = DelhaizeBasicDialogFragment.getInstance(
				getString(R.string.mobile___text___headertext___error), errorMessage);
		dialogFragment.show(getSupportFragmentManager(), DIALOG_TAG_ERROR);

	}

	/**
	 * Display a dialog with a custom message
	 * 
	 * @param errorMessage
	 */
	protected void displayNoProductErrorDialog(final String errorMessage) {
		DelhaizeBasicDialogFragment dialogFragment = DelhaizeBasicDialogFragment.getInstance(
				getString(R.string.mobile___barcodescanner___error___title), errorMessage);
		dialogFragment.show(getSupportFragmentManager(), DIALOG_TAG_ERROR);
	}

	private void displayProductDetail(Product product, String categoryCode) {
		// Pass product code to detail activity
		String productCode = product.getCode();

		// The navigation list holds only the scanned product
		String[] productCodes = new String[1];
		// The detail screen's navigation list holds just the scanned product.
		productCodes[0] = productCode;

		// Goto detail activity with category and via product codes list
		ProductDetailActivity.startProductDetailActivity(this, categoryCode, productCode, productCodes);
		TrackingHelper.trackScannerAction(getApplicationContext(), true);
	}

	/**
	 * Called when the web service returns a list of products
	 * 
	 */
	@Subscribe
	public void getProductListFromNetwork(final GetProductListCompleteEvent event) {

		// Check that we have some content

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialogFragment();
				// If the event or its product array is null, the no-products message is shown and
				// scanning is restarted.
				if (event != null && event.getProductList() != null && event.getProductList().getProducts() != null) {
					int numberOfProduct = event.getProductList().getProducts().length;
					if (numberOfProduct > 0) {
						// Display the first product
						Product productCode = event.getProductList().getProducts()[0];
						
						displayProductDetail(productCode, event.getProductList().getCategoryCode());
						// Finishing after opening the detail screen keeps the scanner out of the
						// back stack.
						finish();
					} else {
						// No product found, display the error dialog
						DialogFragment dialogFragment = BarcodeRecogniseErrorDialog.newInstance();
						dialogFragment.show(getSupportFragmentManager(), "BARCODE_RECOGNISE_ERROR_DIALOG_FRAGMENT_TAG");
						TrackingHelper.trackScannerAction(getApplicationContext(), false);
					}
				} else {
					displayNoProductErrorDialog(getString(R.string.mobile___barcodescanner___ipad___noproductsfound));
					mBarcodePicker.startScanning();
				}
			}
		});
	}

	/**
	 * User is not connected to the internet. We can't do anything so handle this
	 * here.
	 */
	@Subscribe
	public void noInternetError(final NoInternetErrorEvent errorEvent) {
		// Dismissed for every event of this type, even one from another request. The dialog and
		// restart follow only for product-list errors.
		dismissLoadingDialogFragment();
		if (Utils.checkErrorEventClassesMatch(errorEvent, GetProductListCompleteEvent.class)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Display the no internet dialog
					displayErrorDialog(getString(R.string.mobile___search___nointernet___message));

					// Start the scanning
					mBarcodePicker.startScanning();
				}
			});
		}
	}

	/**
	 * We can not serve the request at the moment so handle this here.
	 */
	@Subscribe
	public void requestTimeoutError(final RequestTimeoutErrorEvent errorEvent) {
		dismissLoadingDialogFragment();
		if (Utils.checkErrorEventClassesMatch(errorEvent, GetProductListCompleteEvent.class)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Display the no internet dialog
					displayErrorDialog(getString(R.string.mobile___search___nointernet___message));

					// Start the scanning
					mBarcodePicker.startScanning();
				}
			});
		}
	}

	/**
	 * Handle less common errors from here.
	 */
	@Subscribe
	public void unknownError(final UnknownErrorEvent errorEvent) {
		dismissLoadingDialogFragment();
		if (Utils.checkErrorEventClassesMatch(errorEvent, GetProductListCompleteEvent.class)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A response code of ERROR_CLIENT_NO_INTERNET gets the no-internet message. Any
					// other code is shown as "no products found" and tracked as a failed scan.
					if (errorEvent.getResponse().getCode() == NetworkRequest.Response.ERROR_CLIENT_NO_INTERNET) {
						displayErrorDialog(getString(R.string.mobile___search___nointernet___message));

					} else {
						displayNoProductErrorDialog(getString(R.string.mobile___barcodescanner___ipad___noproductsfound));
						TrackingHelper.trackScannerAction(getApplicationContext(), false);
					}

					// Start the scanning
					mBarcodePicker.startScanning();

				}
			});
		}
	}

	/**
	 * Display the loading network dialog
	 */
	public void displayLoadingDialog(String message) {
		// Replaces the previous reference, so only the most recent loading dialog can be
		// dismissed.
		mLoadingDialogFragment = LoadingDialogFragment.getInstance(message);
		if (mLoadingDialogFragment != null) {
			mLoadingDialogFragment.show(getSupportFragmentManager(), "dialog_loading");
		}
	}

	/**
	 * Dismiss the loading network dialog
	 */
	protected void dismissLoadingDialogFragment() {
		// The null check plus reset lets several handlers call this without dismissing twice.
		if (mLoadingDialogFragment != null) {
			mLoadingDialogFragment.dismiss();
			mLoadingDialogFragment = null;
		}
	}

	@Override
	public void onRetryBarcodeRecogniseClick() {
		// mDidScan stays true, so a later pause will not report a cancel.
		mBarcodePicker.startScanning();
	}

	@Override
	public void onCloseBarcodeRecogniseErrorDialog() {
		// Only plus card mode sets a result explicitly. Product mode just closes.
		if (isPlusCardScanMode()) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

}
