/*
 * Parcelable banner record that holds only the id and url inherited from Base.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Banners extends Base {

    /**
     * Reads id and then url, the same order writeToParcel writes them, so the two methods must
     * stay in step.
     */
    protected Banners(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
    }

    public Banners() {

    }

    /**
     * A raw Creator type, though createFromParcel and newArray still return Banners.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Banners createFromParcel(Parcel in) {
            return new Banners(in);
        }

        @Override
        public Banners[] newArray(int size) {
            return new Banners[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.url);
    }
}
