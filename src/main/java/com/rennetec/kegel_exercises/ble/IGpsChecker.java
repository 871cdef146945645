/*
 * Result of the GPS check that gates scanning in BleClient.
 */
package com.rennetec.kegel_exercises.ble;

public interface IGpsChecker {
    void onGpsEnable();

    void onGpsDisable();
}
