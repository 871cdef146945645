/*
 * Ends a scan: either the first matching result or a timeout with no discovery.
 */
package com.rennetec.kegel_exercises.ble;

import android.bluetooth.le.ScanResult;

public interface IScanCallback {
    void onScanResult(ScanResult scanResult);

    void onScanTimeout();
}
