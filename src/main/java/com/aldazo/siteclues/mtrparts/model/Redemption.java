/*
 * A voucher record carried through Parcels. It holds a code, pin, status, expiry, value, note and
 * type, plus Base's id and url. The voucher fields are private, and the only constructor takes a
 * Parcel, so values reach an instance through parceling.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Redemption extends Base {
    private String voucherCode;
    private String voucherPin;
    private String voucherStatus;
    private String voucherExpiry;
    private String voucherValue;
    private String voucherNote;
    private String voucherType;

    /**
     * Reads the seven voucher strings and then the inherited id and url. writeToParcel writes the
     * same nine values in the same order, so any field change must touch both methods.
     */
    protected Redemption(Parcel in) {
        voucherCode = in.readString();
        voucherPin = in.readString();
        voucherStatus = in.readString();
        voucherExpiry = in.readString();
        voucherValue = in.readString();
        voucherNote = in.readString();
        voucherType = in.readString();
        this.id = in.readInt();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<Redemption> CREATOR = new Parcelable.Creator<Redemption>() {
        @Override
        public Redemption createFromParcel(Parcel in) {
            return new Redemption(in);
        }

        @Override
        public Redemption[] newArray(int size) {
            return new Redemption[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.voucherCode);
        dest.writeString(this.voucherPin);
        dest.writeString(this.voucherStatus);
        dest.writeString(this.voucherExpiry);
        dest.writeString(this.voucherValue);
        dest.writeString(this.voucherNote);
        dest.writeString(this.voucherType);
        dest.writeInt(this.id);
        dest.writeString(this.url);
    }
}
