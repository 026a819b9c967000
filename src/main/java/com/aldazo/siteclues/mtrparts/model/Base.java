/*
 * Shared id and url fields for the Parcelable models that extend it.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcelable;

public abstract class Base implements Parcelable {
    public int id;
    public String url;
}
