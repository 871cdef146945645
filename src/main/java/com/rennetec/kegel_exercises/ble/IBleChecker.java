/*
 * Result of the Bluetooth-enabled check, with one method for each outcome.
 */
package com.rennetec.kegel_exercises.ble;

public interface IBleChecker {
    void onBleEnable();

    void onBLeDisable();
}
