/*
 * Wraps one private SharedPreferences file holding the paired device address, massage intensity,
 * workout settings and first-run flags. Every setter edits and calls apply, which updates memory
 * at once and writes to disk in the background, and every getter supplies a default when its key
 * is absent.
 */
package com.rennetec.kegel_exercises.datastore;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    /**
     * Name of the preferences file shared by every accessor here.
     */
    private static final String PREFS_KEY = "preferences";
    private static final String DEVICE_MAC_KEY = "mac";
    private static final String MSG_INTENSITY_KEY = "massage_intensity";
    private static final String GRIP_NUM_KEY = "grip_num";
    private static final String GRIP_TIME_KEY = "grip_time";
    private static final String REST_TIME_KEY = "rest_time";
    public static final String IS_FIRST_KEY = "is_first";
    public static final String SHOW_PERM_HELP_KEY = "show_perm_help";
    public static final String FROM_HELP_KEY = "from_help";
    
    public static void saveMac(Context ctx, String mac) {
        SharedPreferences.Editor edt = getPrefs(ctx).edit();
        edt.putString(PrefUtils.DEVICE_MAC_KEY, mac);
        edt.apply();
    }
    
    public static String getMac(Context ctx) {
        return getPrefs(ctx).getString(DEVICE_MAC_KEY, null);
    }
    
    public static void saveMsgIntensity(Context ctx, short intensity) {
        SharedPreferences.Editor edt = getPrefs(ctx).edit();
        // Stored as an int; the short widens without loss.
        edt.putInt(MSG_INTENSITY_KEY, intensity);
        edt.apply();
    }
    
    public static short getMsgIntensity(Context ctx) {
        // Returns -1 when nothing is saved; the stored int is narrowed back to short.
        return (short) getPrefs(ctx).getInt(MSG_INTENSITY_KEY, -1);
    }
    
    /**
     * A null Integer throws NullPointerException when unboxed for putInt.
     */
    public static void saveGripCount(Context ctx, Integer gripCount) {
        SharedPreferences.Editor edt = getPrefs(ctx).edit();
        edt.putInt(GRIP_NUM_KEY, gripCount);
        edt.apply();
    }
    
    public static Integer getGripCount(Context ctx) {
        // Falls back to 45 when never saved or after clearWorkoutInfo.
        return getPrefs(ctx).getInt(GRIP_NUM_KEY, 45);
    }
    
    public static void saveGripTime(Context ctx, Integer gripTimeInSec) {
        SharedPreferences.Editor edt = getPrefs(ctx).edit();
        edt.putInt(GRIP_TIME_KEY, gripTimeInSec);
        edt.apply();
    }
    
    public static Integer getGripTime(Context ctx) {
        // Seconds; falls back to 5 when absent.
        return getPrefs(ctx).getInt(GRIP_TIME_KEY, 5);
    }
    
    public static void saveRestTime(Context ctx, Integer restTimeInSec) {
        SharedPreferences.Editor edt = getPrefs(ctx).edit();
        edt.putInt(REST_TIME_KEY, restTimeInSec);
        edt.apply();
    }
    
    /**
     * Removes only the three workout keys, so the grip count, grip time and rest time getters
     * return their defaults (45, 5, 3) again while the device address, intensity and flags
     * survive.
     */
    public static void clearWorkoutInfo(Context ctx) {
        SharedPreferences.Editor edt = getPrefs(ctx).edit();
        edt.remove(REST_TIME_KEY);
        edt.remove(GRIP_NUM_KEY);
        edt.remove(GRIP_TIME_KEY);
        edt.apply();
    }
    
    public static Integer getRestTime(Context ctx) {
        return getPrefs(ctx).getInt(REST_TIME_KEY, 3);
    }
    
    public static Boolean isFirstTime(Context ctx) {
        // True until setNotFirstTime runs, since the default is true.
        return getPrefs(ctx).getBoolean(IS_FIRST_KEY, true);
    }
    
    public static void setNotFirstTime(Context ctx) {
        SharedPreferences.Editor edt = getPrefs(ctx).edit();
        edt.putBoolean(IS_FIRST_KEY, false);
        edt.apply();
    }
    
    public static void setShowPermHelp(Context ctx, boolean shouldExplain) {
        SharedPreferences.Editor edt = getPrefs(ctx).edit();
        edt.putBoolean(SHOW_PERM_HELP_KEY, shouldExplain);
        edt.apply();
    }
    
    public static Boolean shouldShowPermHelp(Context ctx) {
        // Defaults to true, so help is shown until setShowPermHelp(false) is saved.
        return getPrefs(ctx).getBoolean(SHOW_PERM_HELP_KEY, true);
    }
    
    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    }
}
