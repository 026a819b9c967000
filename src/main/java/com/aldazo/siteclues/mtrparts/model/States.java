/*
 * Plain holder of a state name and numeric id, which StatesAdapter displays and filters.
 */
package com.aldazo.siteclues.mtrparts.model;

public final class States {
    public String name;
    public int id;
}
