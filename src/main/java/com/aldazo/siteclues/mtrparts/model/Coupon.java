/*
 * Counts coupons by outcome (already used, not in offer, accepted, under process, error, reprocess
 * and scanned) and carries the seven counts across Parcels as longs.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Coupon implements Parcelable{

    public long couponAlreadyUsed;
    public long couponNotInOffer;
    public long couponClaimAccepted;
    public long couponUnderProcess;
    public long couponError;
    public long couponReprocess;
    public long couponScanned;

    /**
     * Every count starts at zero until a caller sets it.
     */
    public Coupon() {

    }

    /**
     * Reads the seven longs in the order writeToParcel writes them. Because every field has the
     * same type, a mismatch would raise no error and would silently shift counts into the wrong
     * fields.
     */
    protected Coupon(Parcel in) {
        couponAlreadyUsed = in.readLong();
        couponNotInOffer = in.readLong();
        couponClaimAccepted = in.readLong();
        couponUnderProcess = in.readLong();
        couponError = in.readLong();
        couponReprocess = in.readLong();
        couponScanned = in.readLong();
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(couponAlreadyUsed);
        dest.writeLong(couponNotInOffer);
        dest.writeLong(couponClaimAccepted);
        dest.writeLong(couponUnderProcess);
        dest.writeLong(couponError);
        dest.writeLong(couponReprocess);
        dest.writeLong(couponScanned);
    }
}
