/*
 * Wraps one private SharedPreferences file for the whole app behind static setters and getters
 * keyed by PrefKey. getInstance must run once before any other method, because every static method
 * uses the file that it opens.
 */
package com.aldazo.siteclues.mtrparts.utility;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefManager {

    private static SharedPreferences sharedPreferences;
    private static Context mContext = null;

    private static PrefManager prefManager = null;

    /**
     * Stores the given context on every call, but opens the file and creates the instance only on
     * the first call.
     */
    public static PrefManager getInstance(Context context) {
        mContext = context;
        if (sharedPreferences == null && prefManager == null) {
            sharedPreferences = mContext.getSharedPreferences("test_pref", Context.MODE_PRIVATE);
            prefManager = new PrefManager();
        }

        return prefManager;
    }

    public static void putString(PrefKey key, String str) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // the call already sees the new value.
        sharedPreferences.edit().putString(key.prefKey, str).apply();
    }

    public static void putInt(PrefKey key, int integer) {
        sharedPreferences.edit().putInt(key.prefKey, integer).apply();
    }

    public static void putBoolean(PrefKey key, boolean bool) {
        sharedPreferences.edit().putBoolean(key.prefKey, bool).apply();
    }

    public static String getString(PrefKey key, String defaultValue) {
        return sharedPreferences.getString(key.prefKey, defaultValue);
    }

    public static Integer getInt(PrefKey key) {
        // An absent key reads as 0, so use hasKey to tell it apart from a stored 0.
        return sharedPreferences.getInt(key.prefKey, 0);
    }

    public static Boolean getBoolean(PrefKey key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key.prefKey, defaultValue);
    }

    public static boolean hasKey(PrefKey key) {
        return sharedPreferences.contains(key.prefKey);
    }

    public static boolean clear() {
        // Unlike the setters, commit writes synchronously and returns whether the write succeeded.
        return sharedPreferences.edit().clear().commit();
    }
}
