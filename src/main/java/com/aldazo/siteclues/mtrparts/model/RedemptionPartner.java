/*
 * A redemption brand carried through Parcels. It holds terms, usage notes, contact, address,
 * website and a list of denomination strings, plus Base's id and url.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class RedemptionPartner extends Base {
    public String brandName;
    public String termsConditions;
    private String partnerContact;
    private String partnerAddress;
    public String howToUse;
    private String partnerWebsite;
    public List<String> denominationList;

    public RedemptionPartner() {

    }

    protected RedemptionPartner(Parcel in) {
        brandName = in.readString();
        this.termsConditions = in.readString();
        this.partnerContact = in.readString();
        this.partnerAddress = in.readString();
        this.howToUse = in.readString();
        this.partnerWebsite = in.readString();
        // readList adds into an existing list, so one is created first. After parceling,
        // denominationList is therefore a non-null list.
        this.denominationList = new ArrayList<>();
        // String's class loader is enough here because writeList wrote plain string elements.
        in.readList(this.denominationList, String.class.getClassLoader());
        // The inherited id and url are read last, matching the end of writeToParcel.
        this.id = in.readInt();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<RedemptionPartner> CREATOR = new Parcelable.Creator<RedemptionPartner>() {
        @Override
        public RedemptionPartner createFromParcel(Parcel in) {
            return new RedemptionPartner(in);
        }

        @Override
        public RedemptionPartner[] newArray(int size) {
            return new RedemptionPartner[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.brandName);
        dest.writeString(this.termsConditions);
        dest.writeString(this.partnerContact);
        dest.writeString(this.partnerAddress);
        dest.writeString(this.howToUse);
        dest.writeString(this.partnerWebsite);
        dest.writeList(this.denominationList);
        dest.writeInt(this.id);
        dest.writeString(this.url);
    }

}
