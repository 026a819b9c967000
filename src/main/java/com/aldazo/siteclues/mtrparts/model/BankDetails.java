/*
 * Holds the six bank account fields as strings and carries them across Android Parcels so they can
 * travel in Intents or Bundles. The Parcel constructor reads the strings in exactly the order
 * writeToParcel writes them. Adding or reordering a field means changing both methods together, or
 * values land in the wrong fields.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BankDetails implements Parcelable {
   public String accountType;
   public String accountName;
   public String accountNumber;
   public String bankName;
   public String branch;
   public String ifscCode;

   public BankDetails(){

    }
    protected BankDetails(Parcel in) {
        accountType = in.readString();
        accountName = in.readString();
        accountNumber = in.readString();
        bankName = in.readString();
        branch = in.readString();
        ifscCode = in.readString();
    }

    /**
     * Parcel readers use this to rebuild instances, including when BusinessDetails reads its
     * nested bank details.
     */
    public static final Parcelable.Creator<BankDetails> CREATOR = new Parcelable.Creator<BankDetails>() {
        @Override
        public BankDetails createFromParcel(Parcel in) {
            return new BankDetails(in);
        }

        @Override
        public BankDetails[] newArray(int size) {
            return new BankDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountType);
        dest.writeString(accountName);
        dest.writeString(accountNumber);
        dest.writeString(bankName);
        dest.writeString(branch);
        dest.writeString(ifscCode);
    }

}
