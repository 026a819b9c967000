/*
 * Points for a single product, with the product name and its total both kept as strings, carried
 * through Parcels. Points holds a list of these.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductWisePoint implements Parcelable {

    public String totalPoint;
    public String productName;

    public ProductWisePoint() {
    }

    /**
     * Reads productName before totalPoint, the reverse of the field declaration order. This
     * matches the order of the writes in writeToParcel.
     */
    protected ProductWisePoint(Parcel in) {
        productName = in.readString();
        totalPoint = in.readString();
    }

    public static final Creator<ProductWisePoint> CREATOR = new Creator<ProductWisePoint>() {
        @Override
        public ProductWisePoint createFromParcel(Parcel in) {
            return new ProductWisePoint(in);
        }

        @Override
        public ProductWisePoint[] newArray(int size) {
            return new ProductWisePoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeString(totalPoint);
    }
}
