/*
 * Receives pressure values parsed from device notifications, already multiplied by 6.
 */
package com.rennetec.kegel_exercises.ble;

public interface IPressureCallback {
    void onPressureChanged(long pressure);
}
