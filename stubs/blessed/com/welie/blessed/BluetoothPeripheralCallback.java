// Stand-in for the BLE library com.welie.blessed, which no registry here serves: a small
// replacement written from this app's calls, over Android's own Bluetooth classes.
package com.welie.blessed;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Events of one connected peripheral, called on its manager's Handler. Override the ones you need.
 */
public abstract class BluetoothPeripheralCallback {
    /**
     * The peripheral is connected and its services are known.
     */
    public void onServicesDiscovered(BluetoothPeripheral peripheral) {
    }

    /**
     * A notification of a characteristic whose notifications were switched on with setNotify.
     */
    public void onCharacteristicUpdate(BluetoothPeripheral peripheral, byte[] value,
                                       BluetoothGattCharacteristic characteristic, GattStatus status) {
    }

    public void onCharacteristicWrite(BluetoothPeripheral peripheral, byte[] value,
                                      BluetoothGattCharacteristic characteristic, GattStatus status) {
    }
}
