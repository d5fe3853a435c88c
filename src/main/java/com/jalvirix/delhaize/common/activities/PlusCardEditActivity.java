package com.jalvirix.delhaize.common.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.PlusCardEditFragment;

/**
 * Add PlusCard user interface.
 *
 * @see BaseDelhaizeActivity
 */
public class PlusCardEditActivity extends BaseDelhaizeActivity {

  /**
   * The request code of barcode scanner.
   */
  public static final int REQUEST_CODE_SCAN_PLUSCARD = 100;

  /**
   * The barcode from barcode scanner.
   */
  private String barcode;

  /**
   * The symbology to know barcode belongs to scanned object.
   */
  private String symbology;

  /**
   * Indicates if barcode scanner returns a result
   */
  boolean isScanSuccessful = false;

  /**
   * Indicates if barcode scanner returns an error
   */
  boolean isScanError = false;

  public static void startActivityClearTop(Context context) {
    // CLEAR_TOP closes activities above an existing instance instead of stacking a new one.
    final Intent intent = new Intent(context, PlusCardEditActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  /**
   * Start this activity from deep linking component.
   *
   * @param context     the context to start the activity.
   * @param deepLinking the parameter to determine the action is need to do or not
   */
  public static void startActivityFromDeepLink(Context context, String deepLinking) {
    final Intent intent = new Intent(context, PlusCardEditActivity.class);
    // REORDER_TO_FRONT moves an existing instance forward rather than creating another.
    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    intent.putExtra("update_deep_linking", deepLinking);
    context.startActivity(intent);
  }

  @Override
  protected int getActivityLayoutResource() {
    return R.layout.activity_pluscard_edit;
  }

  /**
   *
   * @param requestCode the scan request code
   * @param resultCode the scan result code
   * @param intent the data of the scan
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Both flags are cleared on every result, so an outcome is only acted on once per scan.
    isScanSuccessful = false;
    isScanError = false;
    if (requestCode == REQUEST_CODE_SCAN_PLUSCARD) {
      // Expects the scanner to return data with RESULT_OK; any other result, including cancel,
      // counts as an error.
      if (resultCode == Activity.RESULT_OK) {
        Bundle extras = intent.getExtras();
        barcode = extras.getString("INTENT_DATA_BARCODE");
        symbology = extras.getString("INTENT_DATA_SYMBOLOGY");
        isScanSuccessful = true;
      } else {
        isScanError = true;
      }
    } else {
      // Results for other request codes go to the base class untouched.
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  /**
   * Handles the scan result stored by onActivityResult once the activity has resumed.
   */
  @Override
  protected void onPostResume() {
    super.onPostResume();
    // Handled after resume rather than in onActivityResult so the fragment and dialogs act on a
    // resumed activity.
    if (isScanSuccessful) {
      isScanSuccessful = false;
      PlusCardEditFragment plusCardEditFragment = findPlusCardEditFragment();
      // The scan result is dropped when the layout holds no edit fragment.
      if (plusCardEditFragment != null) {
        plusCardEditFragment.processPlusCardScanBarcodeSuccess(barcode, symbology);
      }
    }

    if (isScanError) {
      isScanError = false;
      onPlusCardScanBarcodeError();
    }
  }

  /**
   * Get PlusCardEditFragment if it exists, or null if not found.
   *
   * @return the PlusCardEditFragment, or null
   */
  private PlusCardEditFragment findPlusCardEditFragment() {
    return (PlusCardEditFragment) getSupportFragmentManager().findFragmentById(R.id.pluscard_edit_fragment);
  }

  /**
   * Displays a dialog for scan error.
   */
  private void onPlusCardScanBarcodeError() {
    displayErrorDialog(
        getString(R.string.mobile___text___headertext___error),
        getString(R.string.mobile___barcodescanner___noproductmessage)
    );
  }

}
