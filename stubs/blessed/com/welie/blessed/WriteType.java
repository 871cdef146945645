// Stand-in for the BLE library com.welie.blessed, which no registry here serves: a small
// replacement written from this app's calls, over Android's own Bluetooth classes.
package com.welie.blessed;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * How a characteristic is written: with or without the device's response.
 */
public enum WriteType {
    WITH_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT),
    WITHOUT_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

    final int writeType;

    WriteType(int writeType) {
        this.writeType = writeType;
    }
}
