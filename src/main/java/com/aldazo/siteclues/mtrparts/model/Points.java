/*
 * Summarises a loyalty points account and carries it through Parcels. It holds totals, current
 * balance, redeemed, expiring, reward and bonus amounts as doubles, three date strings and a
 * per-product breakdown. The Parcel constructor and writeToParcel walk the same sequence of
 * doubles and strings and both end with the ProductWisePoint list.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldazo.siteclues.mtrparts.utility.Utility;

import java.util.Date;
import java.util.List;

public final class Points implements Parcelable {

    public double totalPoints;
    public double currentPoints;
    /**
     * Each date string defaults to Utility.getDate applied to the current time in milliseconds.
     * The Parcel constructor also runs these initialisers and then overwrites them with the
     * parceled values.
     */
    private String pointsEarnedBy = Utility.getDate(new Date().getTime());
    public double redeemedPoint;
    public String pointsRedeemedBy = Utility.getDate(new Date().getTime());
    public double pointsExpiring;
    public String pointsExpiringBy = Utility.getDate(new Date().getTime());
    public double rewardAchieved;
    public double nextReward;
    public double bonusPoints;
    public List<ProductWisePoint> productWisePoints;

    public Points(){
    }

    protected Points(Parcel in) {
        totalPoints = in.readDouble();
        currentPoints = in.readDouble();
        pointsEarnedBy = in.readString();
        redeemedPoint = in.readDouble();
        pointsRedeemedBy = in.readString();
        pointsExpiring = in.readDouble();
        pointsExpiringBy = in.readString();
        rewardAchieved = in.readDouble();
        nextReward = in.readDouble();
        bonusPoints = in.readDouble();
        // readArrayList finds each element's CREATOR through ProductWisePoint's class loader.
        // writeList stores each element with its class name, so a null list comes back as null.
        productWisePoints = in.readArrayList(ProductWisePoint.class.getClassLoader());
    }

    public static final Parcelable.Creator<Points> CREATOR = new Parcelable.Creator<Points>() {
        @Override
        public Points createFromParcel(Parcel in) {
            return new Points(in);
        }

        @Override
        public Points[] newArray(int size) {
            return new Points[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.totalPoints);
        dest.writeDouble(this.currentPoints);
        dest.writeString(this.pointsEarnedBy);
        dest.writeDouble(this.redeemedPoint);
        dest.writeString(this.pointsRedeemedBy);
        dest.writeDouble(this.pointsExpiring);
        dest.writeString(this.pointsExpiringBy);
        dest.writeDouble(this.rewardAchieved);
        dest.writeDouble(this.nextReward);
        dest.writeDouble(this.bonusPoints);
        dest.writeList(this.productWisePoints);
    }

}
