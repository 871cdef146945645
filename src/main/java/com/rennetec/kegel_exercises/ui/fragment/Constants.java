/*
 * Preference-style keys for contraction time, rest time and contraction count.
 */
package com.rennetec.kegel_exercises.ui.fragment;

public class Constants {

    public static String CONTR_TIME_KEY = "contr_time";
    public static String REST_TIME_KEY = "rest_time";
    public static String CONTR_COUNT_KEY = "contr_count";
}
