// Stand-in for Scandit's ScanditLicense: holds the app key the picker would be licensed with.
package com.scandit.barcodepicker;

public class ScanditLicense {

    private static String sAppKey;

    private ScanditLicense() {
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }
}
