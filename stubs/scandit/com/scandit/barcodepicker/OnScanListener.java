// Stand-in for Scandit's OnScanListener: told of each scan session that recognised codes.
package com.scandit.barcodepicker;

public interface OnScanListener {

    void didScan(ScanSession session);
}
