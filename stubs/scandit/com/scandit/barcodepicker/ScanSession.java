// Stand-in for Scandit's ScanSession: the codes recognised in one scan, handed to OnScanListener.didScan.
// The stand-in picker makes none (see BarcodePicker); a session can be built with its codes directly.
package com.scandit.barcodepicker;

import com.scandit.recognition.Barcode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanSession {

    private final BarcodePicker mPicker;
    private final List<Barcode> mRecognizedCodes;

    /**
     * @param picker the picker the codes came from, which stopScanning() stops; may be null
     */
    public ScanSession(BarcodePicker picker, List<Barcode> recognizedCodes) {
        mPicker = picker;
        mRecognizedCodes = Collections.unmodifiableList(new ArrayList<>(recognizedCodes));
    }

    public List<Barcode> getAllRecognizedCodes() {
        return mRecognizedCodes;
    }

    public void stopScanning() {
        if (mPicker != null) {
            mPicker.stopScanning();
        }
    }
}
