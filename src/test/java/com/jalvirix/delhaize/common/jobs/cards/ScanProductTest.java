/*
 * Launches the scanner in product mode and feeds it a single EAN-13 barcode through didScan. A
 * known code finishes the scanner and opens the product detail with the matching product code. An
 * unknown code keeps the scanner open, shows the tagged not-found dialog and starts nothing.
 */
package com.jalvirix.delhaize.common.jobs.cards;

import android.content.Intent;

import com.jalvirix.delhaize.common.activities.ProductDetailActivity;
import com.jalvirix.delhaize.common.activities.ScanditSDKBarcodeActivity;
import com.scandit.barcodepicker.ScanSession;
import com.scandit.recognition.Barcode;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A scanned product barcode opens the product, an unknown one the "not found" dialog. The stand-in picker
 * scans nothing with the placeholder licence key, so the scan is handed to the scanner's own didScan.
 */
public class ScanProductTest extends CardsCase {

    private ScanditSDKBarcodeActivity scan(String code) {
        // false selects product scanning rather than loyalty-card scanning.
        Intent productMode = new Intent().putExtra("SCAN_MODE_PLUSCARD_EXTRA", false);
        ScanditSDKBarcodeActivity scanner = launch(ScanditSDKBarcodeActivity.class, productMode);
        // The session has no picker and holds exactly one barcode.
        scanner.didScan(new ScanSession(null, Collections.singletonList(new Barcode(Barcode.SYMBOLOGY_EAN13, code))));
        return scanner;
    }

    @Test
    public void knownBarcodeOpensTheProduct() {
        ScanditSDKBarcodeActivity scanner = scan("5400000010010");
        // The scanner finishes only once the lookup has succeeded, so this wait comes before
        // following to the product screen.
        waitUntil("the lookup", scanner::isFinishing);
        ProductDetailActivity detail = follow(scanner, ProductDetailActivity.class);
        // In the backend data, barcode 5400000010010 resolves to product P1001.
        assertEquals("P1001", detail.getIntent().getStringExtra(ProductDetailActivity.INTENT_PRODUCT_CODE));
        waitUntil("the apples", () -> texts(screen(detail)).contains("Apples 1kg"));
    }

    @Test
    public void unknownBarcodeSaysNotFound() {
        ScanditSDKBarcodeActivity scanner = scan("5400000099999");
        waitUntil("the not-found dialog", () -> dialog(scanner, "BARCODE_RECOGNISE_ERROR_DIALOG_FRAGMENT_TAG") != null);
        // The scanner stays open when the lookup finds nothing.
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }
}
