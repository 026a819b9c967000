/*
 * Survey question whose natural ordering follows its weight.
 */
package com.aldazo.siteclues.mtrparts.model;

public final class Question implements Comparable<Question>{

    public String questionId;
    public String question;
    public String[] options;
    public String type;
    public String weight; // Custom sorting

    public Question() {

    }

    /**
     * Compares the weights as strings, so "10" sorts before "9".
     */
    @Override
    public int compareTo(Question obj) {
     return weight.compareTo(obj.weight);
    }
}
