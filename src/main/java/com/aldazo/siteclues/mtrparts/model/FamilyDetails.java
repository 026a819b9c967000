/*
 * Holds a spouse's name, birth date and anniversary date, plus a free-text interest, all as
 * strings, and moves them through Parcels.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class FamilyDetails implements Parcelable {

    public String spouseName;
    /**
     * Dates are plain strings, and no format is enforced here.
     */
    public String spouseDob;
    public String spouseDateOfAnniversary;
    public String iLoveTo;

    public FamilyDetails() {

    }

    /**
     * The order must equal writeToParcel's: spouseName, spouseDob, spouseDateOfAnniversary,
     * iLoveTo.
     */
    protected FamilyDetails(Parcel in) {
        spouseName = in.readString();
        spouseDob = in.readString();
        spouseDateOfAnniversary = in.readString();
        iLoveTo = in.readString();
    }

    public static final Parcelable.Creator<FamilyDetails> CREATOR = new Parcelable.Creator<FamilyDetails>() {
        @Override
        public FamilyDetails createFromParcel(Parcel in) {
            return new FamilyDetails(in);
        }

        @Override
        public FamilyDetails[] newArray(int size) {
            return new FamilyDetails[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.spouseName);
        dest.writeString(this.spouseDob);
        dest.writeString(this.spouseDateOfAnniversary);
        dest.writeString(this.iLoveTo);
    }
}
