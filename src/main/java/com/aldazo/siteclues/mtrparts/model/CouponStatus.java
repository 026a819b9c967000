/*
 * String-only holder for a coupon's status, product, points and submitter details; it is not
 * Parcelable.
 */
package com.aldazo.siteclues.mtrparts.model;

public final class CouponStatus {
    public String id;
    public String couponStatus;
    public String productName;
    public String mode;
    public String points;
    public String primaryMobile;
    public String name;
    public String firmName;
    public String createdAt;

}
