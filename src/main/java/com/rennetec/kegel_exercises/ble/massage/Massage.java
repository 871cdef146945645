/*
 * Holds one massage program: a type plus an ordered array of (time, strength) pairs. Every
 * constructor is package-private, so programs are built by MassageCreator in this package.
 */
package com.rennetec.kegel_exercises.ble.massage;

import androidx.core.util.Pair;

public class Massage {
    private MassageType type;
    private Pair<Short, Integer>[] timeStrength;

    /**
     * Leaves the pairs null, as the EMPTY program does.
     */
    Massage(MassageType type) {
        this.type = type;
    }

    Massage(MassageType type, short time, int strength) {
        this.type = type;
        this.timeStrength = new Pair[]{new Pair<>(time, strength)};
    }

    Massage(MassageType type, Pair<Short, Integer>[] timeStrength) {
        this.type = type;
        this.timeStrength = timeStrength;
    }

    public MassageType getType() {
        return type;
    }

    public Pair<Short, Integer>[] getTimeStrength() {
        return timeStrength;
    }
}
