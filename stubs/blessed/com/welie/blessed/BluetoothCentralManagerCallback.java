// Stand-in for the BLE library com.welie.blessed, which no registry here serves: a small
// replacement written from this app's calls, over Android's own Bluetooth classes.
package com.welie.blessed;

import android.bluetooth.le.ScanResult;

/**
 * Scan and connection events of a BluetoothCentralManager, called on its Handler. Override the
 * ones you need.
 */
public abstract class BluetoothCentralManagerCallback {
    public void onDiscoveredPeripheral(BluetoothPeripheral peripheral, ScanResult scanResult) {
    }

    /**
     * The peripheral could not be connected.
     */
    public void onConnectionFailed(BluetoothPeripheral peripheral, HciStatus status) {
    }

    /**
     * A connected peripheral was disconnected, by either side.
     */
    public void onDisconnectedPeripheral(BluetoothPeripheral peripheral, HciStatus status) {
    }
}
