/*
 * Outcomes of a BleClient connection attempt and of a later disconnection.
 */
package com.rennetec.kegel_exercises.ble;

import com.welie.blessed.BluetoothPeripheral;
import com.welie.blessed.HciStatus;

public interface IConnectCallback {
    void onConnect(BluetoothPeripheral peripheral);
    void onConnectFailed(HciStatus status);
    void onDisconnected(HciStatus status);
}
