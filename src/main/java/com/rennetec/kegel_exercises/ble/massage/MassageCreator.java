/*
 * Builds the five preset massage programs as fresh Massage objects, each call allocating its own
 * pair array so no two callers share one. Each preset is a list of (time, strength) steps taken
 * from the constants below, and BleProvider.startMassage picks the factory by MassageType.
 */
package com.rennetec.kegel_exercises.ble.massage;

import androidx.core.util.Pair;

public class MassageCreator {
    private static final short STEADY_TIME = 600;
    private static final int STEADY_STRENGTH = 5;

    private static final short WAVE_TIME_1 = 600;
    private static final short WAVE_TIME_2 = 600;
    private static final short WAVE_TIME_3 = 600;
    private static final short WAVE_TIME_4 = 600;
    private static final short WAVE_TIME_5 = 600;
    private static final short WAVE_TIME_6 = 600;
    /**
     * The last wave step lasts six times longer than the others (3600 against 600).
     */
    private static final short WAVE_TIME_7 = 3600;

    /**
     * Wave strengths run 3, 4, 5, 4, 3, then jump to 6 before settling at 5.
     */
    private static final int WAVE_STRENGTH_1 = 3;
    private static final int WAVE_STRENGTH_2 = 4;
    private static final int WAVE_STRENGTH_3 = 5;
    private static final int WAVE_STRENGTH_4 = 4;
    private static final int WAVE_STRENGTH_5 = 3;
    private static final int WAVE_STRENGTH_6 = 6;
    private static final int WAVE_STRENGTH_7 = 5;

    /**
     * Intermittent alternates a burst at strength 5 for 500 with a pause at strength 0 for 1200.
     */
    private static final short INTER_TIME_1 = 500;
    private static final int INTER_STRENGTH_1 = 5;
    private static final short INTER_TIME_2 = 1200;
    private static final int INTER_STRENGTH_2 = 0;

    /**
     * Crescendo steps share one duration and rise by 2 each step, from 4 to 10.
     */
    private static final short CRESCENDO_TIME_1 = 600; // weak
    private static final int CRESCENDO_STRENGTH_1 = 4;
    private static final short CRESCENDO_TIME_2 = 600; // medium
    private static final int CRESCENDO_STRENGTH_2 = 6;
    private static final short CRESCENDO_TIME_3 = 600; // strong
    private static final int CRESCENDO_STRENGTH_3 = 8;
    private static final short CRESCENDO_TIME_4 = 600; // extreme
    private static final int CRESCENDO_STRENGTH_4 = 10;

    public static Massage createSteadyMsg() {
        return new Massage(MassageType.STEADY, STEADY_TIME, STEADY_STRENGTH);
    }

    public static Massage createWaveMsg() {
        // Pair order is play order; the array literal is raw-typed, so it is assigned to the
        // generic array unchecked.
        Pair<Short, Integer>[] pairs = new Pair[]{
                new Pair<>(WAVE_TIME_1, WAVE_STRENGTH_1),
                new Pair<>(WAVE_TIME_2, WAVE_STRENGTH_2),
                new Pair<>(WAVE_TIME_3, WAVE_STRENGTH_3),
                new Pair<>(WAVE_TIME_4, WAVE_STRENGTH_4),
                new Pair<>(WAVE_TIME_5, WAVE_STRENGTH_5),
                new Pair<>(WAVE_TIME_6, WAVE_STRENGTH_6),
                new Pair<>(WAVE_TIME_7, WAVE_STRENGTH_7),
        };
        return new Massage(MassageType.WAVE, pairs);
    }

    public static Massage createIntermittent() {
        Pair<Short, Integer>[] pairs = new Pair[]{
                new Pair<>(INTER_TIME_1, INTER_STRENGTH_1),
                new Pair<>(INTER_TIME_2, INTER_STRENGTH_2),
        };
        return new Massage(MassageType.INTERMITTENT, pairs);
    }

    public static Massage createCrescendo() {
        Pair<Short, Integer>[] pairs = new Pair[]{
                new Pair<>(CRESCENDO_TIME_1, CRESCENDO_STRENGTH_1),
                new Pair<>(CRESCENDO_TIME_2, CRESCENDO_STRENGTH_2),
                new Pair<>(CRESCENDO_TIME_3, CRESCENDO_STRENGTH_3),
                new Pair<>(CRESCENDO_TIME_4, CRESCENDO_STRENGTH_4),
        };
        return new Massage(MassageType.CRESCENDO, pairs);
    }

    public static Massage createEmpty() {
        // Carries no pairs, so getTimeStrength returns null for this program.
        return new Massage(MassageType.EMPTY);
    }
}
