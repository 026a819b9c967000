/*
 * String fields for a response's error, status, message and data.
 */
package com.aldazo.siteclues.mtrparts.model;

public final class Status {
   public String error;
   public String status;
   public String message;
   public String data;
}
