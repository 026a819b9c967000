/*
 * Carries one user's profile, contact, type, point and registration data between Android
 * components as a Parcelable. The protected constructor and writeToParcel form a pair: the
 * constructor reads back exactly the sequence of values and types that writeToParcel writes, and
 * CREATOR hands incoming Parcel data to that constructor. Nested Points, Coupon, FamilyDetails and
 * BusinessDetails objects travel as Parcelables inside the same parcel, and the id and url
 * inherited from Base go last.
 */
package com.aldazo.siteclues.mtrparts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class User extends Base {

    /**
     * Android rebuilds a User from a Parcel through this static CREATOR; createFromParcel calls
     * the protected constructor, and newArray returns an array of the given size filled with
     * nulls.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    public Points user_points;
    public Coupon user_coupon;
    /**
     * These two private values are used only by the parcel pair: parcelTextA is the first value
     * written and parcelTextB the eighteenth, so both must keep those positions.
     */
    private String parcelTextA;
    private String parcelTextB;

    public String primary_mobile;

    public String secondary_mobile;
    public String username;

    public String first_name;

    public String last_name;

    public String primary_email;

    public String secondary_email;
    public String city;

    public String p_operator;

    public String p_connection_type;

    public String s_operator;

    public String s_connection_type;

    public String date_of_birth;

    public String stateId;

    public String user_type;

    /**
     * Apart from the inherited id, this is the only primitive in the parcel; it is written with
     * writeInt, read with readInt, and is 0 when never set.
     */
    public int user_typeID;

    public FamilyDetails familyDetails;

    public String maritalStatus;

    public BusinessDetails businessDetails;

    public String points_earned_by_members;

    public String points_redeemed;

    public String status;

    public String members_registered;

    public String pending_registration;

    public User() {
    }

    /**
     * Reads the values back in the order writeToParcel writes them.
     */
    protected User(Parcel in) {
        // Each read must match the write at the same position in type as well as order; a
        // readString where writeInt was used would misalign every later value. Null strings and
        // null nested objects come back as null.
        parcelTextA = in.readString();
        username = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        date_of_birth = in.readString();
        primary_mobile = in.readString();
        p_connection_type = in.readString();
        p_operator = in.readString();
        secondary_mobile = in.readString();
        s_connection_type = in.readString();
        s_operator = in.readString();
        primary_email = in.readString();
        secondary_email = in.readString();
        city = in.readString();
        stateId = in.readString();
        user_type = in.readString();
        user_typeID = in.readInt();
        parcelTextB = in.readString();
        maritalStatus = in.readString();
        status = in.readString();
        // Each nested object is rebuilt with its own class's loader, so the Parcel can find that
        // class's CREATOR.
        user_points = in.readParcelable(Points.class.getClassLoader());
        user_coupon = in.readParcelable(Coupon.class.getClassLoader());
        familyDetails = in.readParcelable(FamilyDetails.class.getClassLoader());
        businessDetails = in.readParcelable(BusinessDetails.class.getClassLoader());
        points_earned_by_members = in.readString();
        points_redeemed = in.readString();
        members_registered = in.readString();
        pending_registration = in.readString();
        this.id = in.readInt();
        this.url = in.readString();
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared final so no subclass can change the layout the constructor expects; a new field
     * must be added here and in the constructor at the same position.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parcelTextA);
        dest.writeString(username);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(date_of_birth);
        dest.writeString(primary_mobile);
        dest.writeString(p_connection_type);
        dest.writeString(p_operator);
        dest.writeString(secondary_mobile);
        dest.writeString(s_connection_type);
        dest.writeString(s_operator);
        dest.writeString(primary_email);
        dest.writeString(secondary_email);
        dest.writeString(city);
        dest.writeString(stateId);
        dest.writeString(user_type);
        dest.writeInt(user_typeID);
        dest.writeString(parcelTextB);
        dest.writeString(maritalStatus);
        dest.writeString(status);
        dest.writeParcelable(user_points, flags);
        dest.writeParcelable(user_coupon, flags);
        dest.writeParcelable(familyDetails, flags);
        dest.writeParcelable(businessDetails, flags);
        dest.writeString(points_earned_by_members);
        dest.writeString(points_redeemed);
        dest.writeString(members_registered);
        dest.writeString(pending_registration);
        // id and url come from Base and close the parcel, matching the last two reads in the
        // constructor.
        dest.writeInt(id);
        dest.writeString(url);
    }
}
