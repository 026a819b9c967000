/*
 * Holds a business profile and moves it through Android Parcels. The profile has a segment, a firm
 * name, shop address parts, a pincode, two landlines and a nested BankDetails. The Parcel
 * constructor and writeToParcel must keep the same order: eleven strings, then the bank details
 * last.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class BusinessDetails implements Parcelable{

    public String businessSegment;
    public String firmName;
    public String shopNo;
    public String market;
    public String area;
    public String landmark;
    public String city;
    public String stateName;
    public String pincode;
    public String landline1;
    public String landline2;
    public BankDetails userBankDetails;

    public BusinessDetails(){

    }
    protected BusinessDetails(Parcel in) {
        this.businessSegment = in.readString();
        this.firmName = in.readString();
        this.shopNo = in.readString();
        this.market = in.readString();
        this.area = in.readString();
        this.landmark = in.readString();
        this.city = in.readString();
        this.stateName = in.readString();
        this.pincode = in.readString();
        this.landline1 = in.readString();
        this.landline2 = in.readString();
        // Passes BankDetails' class loader so its CREATOR can be found. writeParcelable records
        // the class name, so a null userBankDetails round-trips as null.
        this.userBankDetails = in.readParcelable(BankDetails.class.getClassLoader());
    }

    public static final Parcelable.Creator<BusinessDetails> CREATOR = new Parcelable.Creator<BusinessDetails>() {
        @Override
        public BusinessDetails createFromParcel(Parcel in) {
            return new BusinessDetails(in);
        }

        @Override
        public BusinessDetails[] newArray(int size) {
            return new BusinessDetails[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.businessSegment);
        dest.writeString(this.firmName);
        dest.writeString(this.shopNo);
        dest.writeString(this.market);
        dest.writeString(this.area);
        dest.writeString(this.landmark);
        dest.writeString(this.city);
        dest.writeString(this.stateName);
        dest.writeString(this.pincode);
        dest.writeString(this.landline1);
        dest.writeString(this.landline2);
        // Passes flags through so the nested object is written in the same context as its parent.
        dest.writeParcelable(this.userBankDetails, flags);

    }
}
