/*
 * One entry of a coupon claim history, carried through Parcels. It holds ids, creation time and
 * creator, coupon code, product, mode, process status and points earned, all as strings.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CouponClaimHistory implements Parcelable{

    public String id;
    public String userId;
    /**
     * Kept as the raw string; nothing here parses it as a date.
     */
    public String createdAt;
    public String createdBy;
    public String couponCode;
    public String productName;
    public String mode;
    public String processStatus;
    /**
     * A string, not a number, so callers must parse it before any arithmetic.
     */
    public String pointsEarned;

    public CouponClaimHistory() {

    }

    /**
     * Nine readString calls mirror the nine writeString calls in writeToParcel. The order must
     * match, because every field is a string and a swap would go unnoticed.
     */
    protected CouponClaimHistory(Parcel in) {
        id = in.readString();
        userId = in.readString();
        createdAt = in.readString();
        createdBy = in.readString();
        couponCode = in.readString();
        productName = in.readString();
        mode = in.readString();
        processStatus = in.readString();
        pointsEarned = in.readString();
    }

    public static final Parcelable.Creator<CouponClaimHistory> CREATOR = new Parcelable.Creator<CouponClaimHistory>() {
        @Override
        public CouponClaimHistory createFromParcel(Parcel in) {
            return new CouponClaimHistory(in);
        }

        @Override
        public CouponClaimHistory[] newArray(int size) {
            return new CouponClaimHistory[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(createdAt);
        dest.writeString(createdBy);
        dest.writeString(couponCode);
        dest.writeString(productName);
        dest.writeString(mode);
        dest.writeString(processStatus);
        dest.writeString(pointsEarned);
    }

}
