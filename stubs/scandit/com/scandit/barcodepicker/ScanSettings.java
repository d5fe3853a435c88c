// Stand-in for Scandit's ScanSettings: the symbologies a picker looks for.
package com.scandit.barcodepicker;

import java.util.Set;
import java.util.TreeSet;

public class ScanSettings {

    private final Set<Integer> mEnabledSymbologies = new TreeSet<>();

    private ScanSettings() {
    }

    public static ScanSettings create() {
        return new ScanSettings();
    }

    /**
     * Symbologies are only recorded here; no picker reads them.
     */
    public void setSymbologyEnabled(int symbology, boolean enabled) {
        if (enabled) {
            mEnabledSymbologies.add(symbology);
        } else {
            mEnabledSymbologies.remove(symbology);
        }
    }
}
