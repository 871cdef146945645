/*
 * Phases of a workout in the order TrainingProvider posts them.
 */
package com.rennetec.kegel_exercises.ble.training;

public enum TrainingStepType {
    READY, SET, GO, KEEP, RELAX, FINISHED
}
