// Stand-in for Scandit's Barcode: a recognised code, its data and its symbology.
package com.scandit.recognition;

public class Barcode {

    public static final int SYMBOLOGY_EAN13 = 1;
    public static final int SYMBOLOGY_UPCA = 2;
    public static final int SYMBOLOGY_EAN8 = 3;
    public static final int SYMBOLOGY_UPCE = 4;
    public static final int SYMBOLOGY_CODE39 = 5;
    public static final int SYMBOLOGY_CODE128 = 6;
    public static final int SYMBOLOGY_INTERLEAVED_2_OF_5 = 7;
    public static final int SYMBOLOGY_QR = 8;
    public static final int SYMBOLOGY_DATA_MATRIX = 9;

    private final int mSymbology;
    private final String mData;

    /**
     * Unlike Scandit's SDK, which creates Barcode objects itself from recognised codes, this stub
     * lets any code build one from a symbology and data.
     */
    public Barcode(int symbology, String data) {
        mSymbology = symbology;
        mData = data;
    }

    public String getData() {
        return mData;
    }

    /**
     * The symbology as a lower-case name, e.g. "ean13", "code128", "qr"; "unknown" for other values.
     */
    public String getSymbologyName() {
        switch (mSymbology) {
            case SYMBOLOGY_EAN13:
                return "ean13";
            case SYMBOLOGY_UPCA:
                return "upca";
            case SYMBOLOGY_EAN8:
                return "ean8";
            case SYMBOLOGY_UPCE:
                return "upce";
            case SYMBOLOGY_CODE39:
                return "code39";
            case SYMBOLOGY_CODE128:
                return "code128";
            case SYMBOLOGY_INTERLEAVED_2_OF_5:
                return "itf";
            case SYMBOLOGY_QR:
                return "qr";
            case SYMBOLOGY_DATA_MATRIX:
                return "data-matrix";
            default:
                return "unknown";
        }
    }
}
