/*
 * Names the massage presets, EMPTY meaning a program without steps.
 */
package com.rennetec.kegel_exercises.ble.massage;

public enum MassageType {
    EMPTY, STEADY, WAVE, INTERMITTENT, CRESCENDO
}
