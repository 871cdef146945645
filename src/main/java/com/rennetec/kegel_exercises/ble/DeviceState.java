/*
 * Connection phases that BleClient records and reports through setDeviceState.
 */
package com.rennetec.kegel_exercises.ble;

public enum DeviceState {
    CONNECTED,
    CONNECTING,
    SCANNING,
    NOT_CONNECTED;
}
