/*
 * An offer with an active flag and a description, added to Base's id and url and carried through
 * Parcels.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Offers extends Base {
    /**
     * An int rather than a boolean, so it is parceled with writeInt and readInt.
     */
    public int isActive;
    public String description;

    public Offers() {

    }

    /**
     * Reads the subclass fields first and the inherited id and url after them, matching the write
     * order in writeToParcel.
     */
    protected Offers(Parcel in) {
        isActive = in.readInt();
        description = in.readString();
        this.id = in.readInt();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<Offers> CREATOR = new Parcelable.Creator<Offers>() {
        @Override
        public Offers createFromParcel(Parcel in) {
            return new Offers(in);
        }

        @Override
        public Offers[] newArray(int size) {
            return new Offers[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isActive);
        dest.writeString(this.description);
        dest.writeInt(this.id);
        dest.writeString(this.url);
    }

}
