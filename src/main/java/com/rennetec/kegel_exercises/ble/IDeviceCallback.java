/*
 * Receives each device state that BleClient records in setDeviceState.
 */
package com.rennetec.kegel_exercises.ble;

public interface IDeviceCallback {
    void onDeviceStateChanged(DeviceState state);
}
