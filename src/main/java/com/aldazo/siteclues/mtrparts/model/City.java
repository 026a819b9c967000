/*
 * Plain holder pairing a city name with its numeric ID; it is not Parcelable.
 */
package com.aldazo.siteclues.mtrparts.model;

public final class City {
   public String cityName;
   public int cityID;
}
