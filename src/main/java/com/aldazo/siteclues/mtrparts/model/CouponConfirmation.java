/*
 * Pairs a coupon code with the message returned for it and carries both across Parcels.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CouponConfirmation implements Parcelable{
    public String coupon;
    public String couponMessage;

    /**
     * Both fields stay null until assigned.
     */
    public CouponConfirmation() {

    }

    /**
     * Reads coupon and then couponMessage, matching writeToParcel. Swapping the order on one side
     * only would exchange the two values without any error.
     */
    protected CouponConfirmation(Parcel in) {
        coupon = in.readString();
        couponMessage = in.readString();
    }

    public static final Parcelable.Creator<CouponConfirmation> CREATOR = new Parcelable.Creator<CouponConfirmation>() {
        @Override
        public CouponConfirmation createFromParcel(Parcel in) {
            return new CouponConfirmation(in);
        }

        @Override
        public CouponConfirmation[] newArray(int size) {
            return new CouponConfirmation[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coupon);
        dest.writeString(couponMessage);
    }

}
