/*
 * A past upload record carried through Parcels. It holds a product label, an array of image
 * strings and a count, plus Base's id and url.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class PreviousUploads extends Base {
    public String productDisplay;
    public String[] images;
    /**
     * Stored separately from images, so nothing here ties it to images.length.
     */
    public int count;

    public PreviousUploads() {
    }

    protected PreviousUploads(Parcel in) {
        productDisplay = in.readString();
        // createStringArray pairs with writeStringArray and returns null when a null array was
        // written.
        images = in.createStringArray();
        count = in.readInt();
        this.id = in.readInt();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<PreviousUploads> CREATOR = new Parcelable.Creator<PreviousUploads>() {
        @Override
        public PreviousUploads createFromParcel(Parcel in) {
            return new PreviousUploads(in);
        }

        @Override
        public PreviousUploads[] newArray(int size) {
            return new PreviousUploads[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productDisplay);
        dest.writeStringArray(images);
        dest.writeInt(count);
        dest.writeInt(this.id);
        dest.writeString(this.url);
    }

}
