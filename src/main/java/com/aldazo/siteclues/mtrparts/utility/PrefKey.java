/*
 * Names the preference entries that PrefManager stores; each constant's string is the key actually
 * saved, so changing a string leaves older stored values unreachable.
 */
package com.aldazo.siteclues.mtrparts.utility;

public enum PrefKey {

    IS_FIRST_TIME_LAUNCH("first_launch"),

    IS_LOGGED_IN("is_logged_in"),

    LOG_IN_DATA("login_data"),

    USER_ROLE("user_role"),

    USER_ROLE_ID("user_role_id"),

    USER_POINTS("user_points"),

    STATES_LIST("states_list"),

    LATITUED("latitude"),

    LONGITUED("longitude");

    final String prefKey;

    PrefKey(String s) {
        prefKey = s;
    }
}
