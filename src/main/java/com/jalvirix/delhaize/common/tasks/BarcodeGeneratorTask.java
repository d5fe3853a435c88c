package com.jalvirix.delhaize.common.tasks;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;

/**
 * Draws the EAN-13 barcode of a loyalty card number (13 digits, valid check digit) as a black on
 * white bitmap of the given size, off the main thread. The listener is called on the main thread:
 * onBarcodeGeneratedError when the number cannot be encoded.
 */
public class BarcodeGeneratorTask extends MultiThreadAsyncTask<Void, Void, Bitmap> {

    public interface OnBarcodeGeneratorListener {
        void onBarcodeGeneratedSuccess(Bitmap barcodeBitmap);

        void onBarcodeGeneratedError();
    }

    // Left-hand digit patterns with odd parity (L); even parity (G) is the reverse of R.
    private static final String[] L_CODES = {
            "0001101", "0011001", "0010011", "0111101", "0100011",
            "0110001", "0101111", "0111011", "0110111", "0001011"};
    // Right-hand digit patterns (R), the complement of L.
    private static final String[] R_CODES = {
            "1110010", "1100110", "1101100", "1000010", "1011100",
            "1001110", "1010000", "1000100", "1001000", "1110100"};
    // Parity of the six left-hand digits, chosen by the first digit of the number.
    private static final String[] PARITY_BY_FIRST_DIGIT = {
            "LLLLLL", "LLGLGG", "LLGGLG", "LLGGGL", "LGLLGG",
            "LGGLLG", "LGGGLL", "LGLGLG", "LGLGGL", "LGGLGL"};

    private static final String START_END_GUARD = "101";
    private static final String CENTRE_GUARD = "01010";
    private static final int LEFT_QUIET_ZONE_MODULES = 11;
    private static final int RIGHT_QUIET_ZONE_MODULES = 7;

    private final String code;
    private final int width;
    private final int height;
    private final OnBarcodeGeneratorListener listener;

    public BarcodeGeneratorTask(String code, int width, int height, OnBarcodeGeneratorListener listener) {
        this.code = code;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        String modules = encodeEan13(code);
        if (modules == null || height <= 0) {
            return null;
        }
        return drawModules(modules);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (listener == null) {
            return;
        }
        if (bitmap != null) {
            listener.onBarcodeGeneratedSuccess(bitmap);
        } else {
            listener.onBarcodeGeneratedError();
        }
    }

    /**
     * The 95 bar/space modules ('1' = bar) of a 13-digit number, or null when the number is not
     * 13 digits or its check digit is wrong.
     */
    private static String encodeEan13(String number) {
        if (number == null || !number.matches("\\d{13}")) {
            return null;
        }
        int[] digits = new int[13];
        for (int i = 0; i < 13; i++) {
            digits[i] = number.charAt(i) - '0';
        }
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += digits[i] * (i % 2 == 0 ? 1 : 3);
        }
        if ((10 - sum % 10) % 10 != digits[12]) {
            return null;
        }

        StringBuilder modules = new StringBuilder(START_END_GUARD);
        String parity = PARITY_BY_FIRST_DIGIT[digits[0]];
        for (int i = 1; i <= 6; i++) {
            String rCode = R_CODES[digits[i]];
            modules.append(parity.charAt(i - 1) == 'L'
                    ? L_CODES[digits[i]] : new StringBuilder(rCode).reverse().toString());
        }
        modules.append(CENTRE_GUARD);
        for (int i = 7; i <= 12; i++) {
            modules.append(R_CODES[digits[i]]);
        }
        modules.append(START_END_GUARD);
        return modules.toString();
    }

    private Bitmap drawModules(String modules) {
        int totalModules = LEFT_QUIET_ZONE_MODULES + modules.length() + RIGHT_QUIET_ZONE_MODULES;
        int moduleWidth = Math.max(1, width / totalModules);
        int bitmapWidth = Math.max(width, totalModules * moduleWidth);
        // The barcode with its quiet zones is centred in the bitmap.
        int left = (bitmapWidth - totalModules * moduleWidth) / 2 + LEFT_QUIET_ZONE_MODULES * moduleWidth;

        int[] row = new int[bitmapWidth];
        for (int x = 0; x < bitmapWidth; x++) {
            int module = (x - left) / moduleWidth;
            boolean bar = x >= left && module < modules.length() && modules.charAt(module) == '1';
            row[x] = bar ? Color.BLACK : Color.WHITE;
        }
        int[] pixels = new int[bitmapWidth * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(row, 0, pixels, y * bitmapWidth, bitmapWidth);
        }
        return Bitmap.createBitmap(pixels, bitmapWidth, height, Bitmap.Config.ARGB_8888);
    }
}
