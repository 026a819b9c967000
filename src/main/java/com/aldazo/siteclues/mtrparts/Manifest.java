/*
 * Holds the app's custom permission name as a single string constant.
 */
package com.aldazo.siteclues.mtrparts;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.aldazo.siteclues.mtrparts.permission.C2D_MESSAGE";
    }
}
