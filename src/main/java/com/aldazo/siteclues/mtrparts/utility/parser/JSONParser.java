/*
 * Turns JSON response bodies from the server into the app's model objects. Every public method
 * takes the raw response text and builds an org.json JSONObject from it. It then reads keys with
 * the opt getters, so a missing key gives that getter's default (empty string, 0, NaN or null)
 * instead of an exception. Parse errors and null dereferences are caught and printed, so callers
 * get an empty list, a partly filled object or null rather than an exception, except where noted.
 * The class keeps no state of its own; getUserDetails alone writes into the application-wide user,
 * and toStringArray and getEmptyStringIfNull are helpers shared by several parsers.
 */
package com.aldazo.siteclues.mtrparts.utility.parser;

import android.text.TextUtils;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.model.BankDetails;
import com.aldazo.siteclues.mtrparts.model.Banners;
import com.aldazo.siteclues.mtrparts.model.BusinessDetails;
import com.aldazo.siteclues.mtrparts.model.City;
import com.aldazo.siteclues.mtrparts.model.Coupon;
import com.aldazo.siteclues.mtrparts.model.CouponClaimHistory;
import com.aldazo.siteclues.mtrparts.model.CouponConfirmation;
import com.aldazo.siteclues.mtrparts.model.CouponStatus;
import com.aldazo.siteclues.mtrparts.model.FamilyDetails;
import com.aldazo.siteclues.mtrparts.model.Offers;
import com.aldazo.siteclues.mtrparts.model.Points;
import com.aldazo.siteclues.mtrparts.model.PreviousUploads;
import com.aldazo.siteclues.mtrparts.model.ProductWisePoint;
import com.aldazo.siteclues.mtrparts.model.Question;
import com.aldazo.siteclues.mtrparts.model.RedemptionPartner;
import com.aldazo.siteclues.mtrparts.model.States;
import com.aldazo.siteclues.mtrparts.model.Status;
import com.aldazo.siteclues.mtrparts.model.Survey;
import com.aldazo.siteclues.mtrparts.model.User;
import com.aldazo.siteclues.mtrparts.network.STATUS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Stateless holder of static parsing methods; it is final and has no fields, so every call depends
 * only on its argument, except getUserDetails, which also reads and mutates MyApplication's user.
 */
public final class JSONParser {

    /**
     * Maps the numeric "status" code of a response onto a STATUS constant name. For example,
     * {"status":"2"} gives NODATA, and both "3" and "9" give NOMOREDATA. Android's getString
     * coerces a numeric value, so {"status":1} is read as "1" and gives SUCCESS.
     */
    public static STATUS getApiStatus(String json) {
        // Starting value, kept when the text does not parse or has no "status" key, so such
        // responses come back as UNKNOWNERROR.
        String s = "UNKNOWNERROR";
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("status")) {
                s = object.getString("status");
                try {
                    if ("1".equalsIgnoreCase(s)) {
                        s = "SUCCESS";
                    } else if ("0".equalsIgnoreCase(s)) {
                        s = "FAIL";
                    } else if ("2".equalsIgnoreCase(s)) {
                        s = "NODATA";
                    } else if ("3".equalsIgnoreCase(s)) {
                        s = "NOMOREDATA";
                    } else if ("4".equalsIgnoreCase(s)) {
                        s = "DUPLICATE";
                    } else if ("5".equalsIgnoreCase(s)) {
                        s = "INTERNAL_SERVER_ERROR";
                    } else if ("6".equalsIgnoreCase(s)) {
                        s = "INVALID_AUTH_TOKEN";
                    } else if ("9".equalsIgnoreCase(s)) {
                        s = "NOMOREDATA";
                    } else {
                        s = "UNKNOWNERROR";
                    }


                } catch (Throwable w) {
                    // If the mapping step throws, the raw status text is restored, so valueOf
                    // below then receives the server's own value.
                    s = object.getString("status");
                    w.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // valueOf runs outside both try blocks and throws IllegalArgumentException for a name that
        // is not a STATUS constant, so every string assigned to s above must match a constant
        // exactly.
        return STATUS.valueOf(s);

    }

    /**
     * Copies the four top-level fields status, error, data and message as strings into a new
     * Status. A key that is absent leaves that field at the Status default. getString coerces
     * non-string values, so a nested "data" object or number arrives as its text.
     */
    public static Status getStatus(String json) {
        Status data = new Status();
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("status")) {
                data.status = object.getString("status");
            }
            if (object.has("error")) {
                data.error = object.getString("error");
            }
            if (object.has("data")) {
                data.data = object.getString("data");
            }
            if (object.has("message")) {
                data.message = object.getString("message");
            }
        } catch (Throwable local) {
            local.printStackTrace();
        }
        return data;
    }

    /**
     * Logs the full response at debug level, then returns its top-level "message". The result is
     * an empty string when the key is missing or the text does not parse.
     */
    public static String getMessage(String json){
        Timber.d(json);
        String data="";
        try {
            JSONObject object = new JSONObject(json);
            data = object.optString("message");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns the top-level "data" as an int. optInt gives 0 when the key is missing or not
     * numeric, and coerces numeric text, so "12" gives 12. A caller therefore cannot tell a real 0
     * from a missing value.
     */
    public static int getData(String json){
        int data=0;
        try {
            JSONObject object = new JSONObject(json);
           data = object.optInt("data");

        } catch (Throwable local) {
            local.printStackTrace();
        }
        return data;
    }

    /*** Method to parse UserDetails ****/
    public static User getUser(String json) {
        // Builds a fresh User from data.user_data and then from the sibling objects user_points,
        // user_coupon, user_busniess_detail and users_bank_detail. If data or user_data is
        // missing, the User is returned with no field set. The sibling objects are each optional
        // and are read only after user_data was found.
        User pckUser = new User();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject optobject = jsonObject.optJSONObject("data");

            if (optobject != null) {
                JSONObject userData = optobject.optJSONObject("user_data");

                if (userData != null) {
                    BusinessDetails businessDetails = new BusinessDetails();
                    FamilyDetails familyDetails = new FamilyDetails();
                    BankDetails bankDetails = new BankDetails();
                    Points points = new Points();
                    Coupon coupon = new Coupon();
                    pckUser.id = userData.optInt("id");
                    pckUser.first_name = userData.optString("first_name");
                    pckUser.last_name = userData.optString("last_name");
                    // The display name joins the two optString results with a space. A missing
                    // last name gives "Ravi " and a JSON null gives "Ravi null", since optString
                    // turns JSON null into the text "null".
                    pckUser.username = userData.optString("first_name") + " " + userData.optString("last_name");
                    pckUser.primary_email = userData.optString("primary_email");
                    pckUser.secondary_email = userData.optString("secondary_email");
                    pckUser.primary_mobile = userData.optString("primary_mobile");
                    pckUser.p_connection_type = userData.optString("p_connection_type");
                    pckUser.p_operator = userData.optString("p_operator");
                    pckUser.secondary_mobile = userData.optString("secondary_mobile");
                    pckUser.s_connection_type = userData.optString("s_connection_type");
                    pckUser.s_operator = userData.optString("s_operator");
                    pckUser.date_of_birth = userData.optString("date_of_birth");
                    pckUser.user_type = userData.optString("user_type");
                    pckUser.user_typeID = userData.optInt("user_typeID");
                    pckUser.city = userData.optString("city");
                    pckUser.stateId = userData.optString("stateId");
                    pckUser.status = userData.optString("status");
                    pckUser.maritalStatus = userData.optString("marital_status");
                    familyDetails.spouseName = userData.optString("spouse_name");
                    familyDetails.spouseDob = userData.optString("spouse_date_of_birth");
                    familyDetails.spouseDateOfAnniversary = userData.optString("spouse_date_of_aniversary");
                    familyDetails.iLoveTo = userData.optString("i_love_to");
                    pckUser.familyDetails = familyDetails;

                    //user points
                    userData = optobject.optJSONObject("user_points");
                    if (userData != null) {
                        points.totalPoints = userData.optDouble("total_points");
                        points.currentPoints = userData.optDouble("current_points");

                        points.bonusPoints = userData.optDouble("bonus_point");
                        points.redeemedPoint = userData.optDouble("redeemed_point");

                        // Points is attached only when user_points exists; otherwise user_points
                        // keeps whatever the User model starts with.
                        pckUser.user_points = points;
                    }


                    userData = optobject.optJSONObject("user_coupon");
                    if (userData != null) {
                        coupon.couponAlreadyUsed = userData.optLong("coupon_already_used");
                        coupon.couponNotInOffer = userData.optLong("coupon_not_in_offer");
                        coupon.couponClaimAccepted = userData.optLong("coupon_claim_accepted");
                        coupon.couponUnderProcess = userData.optLong("coupon_under_process");
                        coupon.couponError = userData.optLong("coupon_error");
                        coupon.couponScanned = userData.optLong("coupon_scanned");
                        coupon.couponReprocess = userData.optLong("coupon_re_process");

                        // Coupon counts use optLong, so each missing count reads as 0.
                        pckUser.user_coupon = coupon;
                    }

                    // The key is spelled "user_busniess_detail" as it must appear in the response.
                    userData = optobject.optJSONObject("user_busniess_detail");
                    if (userData != null) {
                        businessDetails.firmName = userData.optString("business_name");
                        businessDetails.shopNo = userData.optString("shop_no");
                        businessDetails.market = userData.optString("market");
                        businessDetails.area = userData.optString("area");
                        businessDetails.landmark = userData.optString("landmark");
                        businessDetails.city = userData.optString("city");
                        // Here stateName is read from the "stateId" key, while getUserDetails and
                        // getUserList read "state_name".
                        businessDetails.stateName = userData.optString("stateId");
                        businessDetails.pincode = userData.optString("pincode");
                        businessDetails.landline1 = userData.optString("landline1");
                        businessDetails.landline2 = userData.optString("landline2");
                    }
                    userData = optobject.optJSONObject("users_bank_detail");
                    if (userData != null) {
                        bankDetails.accountType = userData.optString("acc_type");
                        bankDetails.accountName = userData.optString("acc_name");
                        bankDetails.accountNumber = userData.optString("acc_no");
                        bankDetails.bankName = userData.optString("bank_name");
                        bankDetails.branch = userData.optString("branch");
                        bankDetails.ifscCode = userData.optString("ifsc_code");
                        // Bank details hang off BusinessDetails, not User, and are attached only
                        // when users_bank_detail is present.
                        businessDetails.userBankDetails = bankDetails;
                    }
                    // BusinessDetails is attached even when user_busniess_detail is absent, so
                    // callers always find a non-null object here once user_data existed.
                    pckUser.businessDetails = businessDetails;
                    // These four totals sit directly under data, not under user_data.
                    // getEmptyStringIfNull turns a JSON null, which optString reports as "null",
                    // into "".
                    pckUser.points_earned_by_members = getEmptyStringIfNull(optobject.optString("points_earned_by_members"));
                    pckUser.points_redeemed = getEmptyStringIfNull(optobject.optString("points_redeemed"));
                    pckUser.members_registered = getEmptyStringIfNull(optobject.optString("members_registered"));
                    pckUser.pending_registration = getEmptyStringIfNull(optobject.optString("pending_registration"));
                }
            }
        } catch (Throwable local) {
            local.printStackTrace();
        }
        return pckUser;
    }

    /**
     * Writes the fields of each element of the "data" array into the shared MyApplication user and
     * returns that same instance. The method therefore changes app-wide state instead of making a
     * copy. Each element overwrites the previous one, so with several entries the last one wins.
     * Unlike getUser, it reads business and bank fields flat from the element, and it does not
     * touch points or coupon data.
     */
    public static User getUserDetails(String json) {
        // If this shared user were null, the first field write would throw inside the try, and the
        // method would return null.
        User pckUser = MyApplication.getInstance().user;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray optobject = jsonObject.optJSONArray("data");

            if (optobject != null) {
                for (int i = 0; i < optobject.length(); i++) {

                    // optJSONObject returns null for a non-object entry, and the next dereference
                    // then throws. The catch ends the loop, leaving earlier entries already
                    // applied.
                    JSONObject userData = optobject.optJSONObject(i);

                    BusinessDetails businessDetails = new BusinessDetails();
                    FamilyDetails familyDetails = new FamilyDetails();
                    BankDetails bankDetails = new BankDetails();
                    Points points = new Points();
                    Coupon coupon = new Coupon();
                    pckUser.id = userData.optInt("id");
                    pckUser.user_type = userData.optString("user_type");
                    pckUser.user_typeID = userData.optInt("user_typeID");
                    pckUser.first_name = userData.optString("first_name");
                    pckUser.last_name = userData.optString("last_name");
                    pckUser.username = userData.optString("first_name") + " " + userData.optString("last_name");
                    pckUser.primary_email = userData.optString("primary_email");
                    pckUser.secondary_email = userData.optString("secondary_email");
                    pckUser.primary_mobile = userData.optString("primary_mobile");
                    pckUser.p_connection_type = userData.optString("p_connection_type");
                    pckUser.p_operator = userData.optString("p_operator");
                    pckUser.secondary_mobile = userData.optString("secondary_mobile");
                    pckUser.s_connection_type = userData.optString("s_connection_type");
                    pckUser.s_operator = userData.optString("s_operator");
                    pckUser.date_of_birth = userData.optString("date_of_birth");
                    pckUser.user_type = userData.optString("user_type");
                    pckUser.user_typeID = userData.optInt("user_typeID");
                    pckUser.city = userData.optString("city");
                    pckUser.stateId = userData.optString("stateId");
                    pckUser.status = userData.optString("status");
                    pckUser.maritalStatus = userData.optString("marital_status");
                    familyDetails.spouseName = userData.optString("spouse_name");
                    familyDetails.spouseDob = userData.optString("spouse_date_of_birth");
                    familyDetails.spouseDateOfAnniversary = userData.optString("spouse_date_of_aniversary");
                    familyDetails.iLoveTo = userData.optString("i_love_to");
                    pckUser.familyDetails = familyDetails;

                    // Business fields go through getEmptyStringIfNull, so a JSON null shows as an
                    // empty string; the bank fields below do not, and keep the literal "null".
                    businessDetails.firmName = getEmptyStringIfNull(userData.optString("business_name"));
                    businessDetails.shopNo = getEmptyStringIfNull(userData.optString("shop_no"));
                    businessDetails.market = getEmptyStringIfNull(userData.optString("market"));
                    businessDetails.area = getEmptyStringIfNull(userData.optString("area"));
                    businessDetails.landmark = getEmptyStringIfNull(userData.optString("landmark"));
                    businessDetails.city = getEmptyStringIfNull(userData.optString("city"));
                    businessDetails.stateName = getEmptyStringIfNull(userData.optString("state_name"));
                    businessDetails.pincode = getEmptyStringIfNull(userData.optString("pincode"));
                    businessDetails.landline1 = getEmptyStringIfNull(userData.optString("landline1"));
                    businessDetails.landline2 = getEmptyStringIfNull(userData.optString("landline2"));

                    bankDetails.accountType = userData.optString("acc_type");

                    bankDetails.accountName = userData.optString("acc_name");
                    bankDetails.accountNumber = userData.optString("acc_no");
                    bankDetails.bankName = userData.optString("bank_name");
                    bankDetails.branch = userData.optString("branch");
                    bankDetails.ifscCode = userData.optString("ifsc_code");

                    businessDetails.userBankDetails = bankDetails;
                    pckUser.businessDetails = businessDetails;

                }
            }
        } catch (Throwable local) {
            local.printStackTrace();
        }
        return pckUser;
    }
    /*** End ****/


    /*** Method to parse UserList ****/
    public static List<User> getUserList(String json) {
        // Builds one new User per element of the "data" array, in response order, with business
        // and bank fields read flat from the same element. The list is created outside the try, so
        // a failure part-way returns the users parsed before it instead of an empty list.
        List<User> userList = new ArrayList<User>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray dataJsonArray = jsonObject.optJSONArray("data");

            if (dataJsonArray != null) {


                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        JSONObject optobject = dataJsonArray.optJSONObject(i);
                        User pckUser = new User();

                        /** Add User details to Object **/
                        BusinessDetails businessDetails = new BusinessDetails();
                        FamilyDetails familyDetails = new FamilyDetails();
                        BankDetails bankDetails = new BankDetails();
                        Points points = new Points();
                        Coupon coupon = new Coupon();
                        // In list responses the id comes from "retailerID", not "id".
                        pckUser.id = optobject.optInt("retailerID");
                        pckUser.first_name = optobject.optString("first_name");
                        pckUser.last_name = optobject.optString("last_name");
                        pckUser.username = optobject.optString("first_name") + " " + optobject.optString("last_name");
                        pckUser.primary_mobile = optobject.optString("primary_mobile");
                        pckUser.user_type = optobject.optString("user_type");
                        pckUser.user_typeID = optobject.optInt("user_typeID");
                        pckUser.city = optobject.optString("city");
                        pckUser.stateId = optobject.optString("stateId");
                        pckUser.status = optobject.optString("status");


                        pckUser.primary_email = optobject.optString("primary_email");
                        pckUser.secondary_email = optobject.optString("secondary_email");
                        pckUser.primary_mobile = optobject.optString("primary_mobile");
                        pckUser.p_connection_type = optobject.optString("p_connection_type");
                        pckUser.p_operator = optobject.optString("p_operator");
                        pckUser.secondary_mobile = optobject.optString("secondary_mobile");
                        pckUser.s_connection_type = optobject.optString("s_connection_type");
                        pckUser.s_operator = optobject.optString("s_operator");
                        pckUser.date_of_birth = optobject.optString("date_of_birth");
                        pckUser.user_type = optobject.optString("user_type");
                        pckUser.user_typeID = optobject.optInt("user_typeID");
                        pckUser.city = optobject.optString("city");
                        pckUser.stateId = optobject.optString("stateId");
                        pckUser.status = optobject.optString("status");
                        pckUser.maritalStatus = optobject.optString("marital_status");
                        familyDetails.spouseName = optobject.optString("spouse_name");
                        familyDetails.spouseDob = optobject.optString("spouse_date_of_birth");
                        familyDetails.spouseDateOfAnniversary = optobject.optString("spouse_date_of_aniversary");
                        familyDetails.iLoveTo = optobject.optString("i_love_to");
                        pckUser.familyDetails = familyDetails;
                        // The firm name key is "firm_name" here but "business_name" in getUser and
                        // getUserDetails.
                        businessDetails.firmName = getEmptyStringIfNull(optobject.optString("firm_name"));
                        businessDetails.shopNo = getEmptyStringIfNull(optobject.optString("shop_no"));
                        businessDetails.market = getEmptyStringIfNull(optobject.optString("market"));
                        businessDetails.area = getEmptyStringIfNull(optobject.optString("area"));
                        businessDetails.landmark = getEmptyStringIfNull(optobject.optString("landmark"));
                        businessDetails.city = getEmptyStringIfNull(optobject.optString("city"));
                        businessDetails.stateName = getEmptyStringIfNull(optobject.optString("state_name"));
                        businessDetails.pincode = getEmptyStringIfNull(optobject.optString("pincode"));
                        businessDetails.landline1 = getEmptyStringIfNull(optobject.optString("landline1"));
                        businessDetails.landline2 = getEmptyStringIfNull(optobject.optString("landline2"));
                        bankDetails.accountType = optobject.optString("acc_type");
                        bankDetails.accountName = optobject.optString("acc_name");
                        bankDetails.accountNumber = optobject.optString("acc_no");
                        bankDetails.bankName = optobject.optString("bank_name");
                        bankDetails.branch = optobject.optString("branch");
                        bankDetails.ifscCode = optobject.optString("ifsc_code");
                        businessDetails.userBankDetails = bankDetails;
                        pckUser.businessDetails = businessDetails;

                        userList.add(pckUser);

                    }

            }
        } catch (Throwable local) {
            local.printStackTrace();
        }
        return userList;
    }
    /*** End ****/

    /*** Method to parse previous uploads ****/
    public static List<PreviousUploads> getPreviousUploadList(String json) {
        // Builds up to three upload groups from data.productDisplay, data.signage and data.other.
        // They are added in that fixed order, each with a display label. A group whose object or
        // images array is missing is left out, so the list can hold zero to three entries.
        List<PreviousUploads> imagesList = new ArrayList<PreviousUploads>();

        try {

            JSONObject jsonObject = new JSONObject(json);
            JSONObject rollList = jsonObject.optJSONObject("data");
            if (rollList != null) {


                JSONObject jsObjproductDisplay = rollList.optJSONObject("productDisplay");

                PreviousUploads previousUploads = new PreviousUploads();
                // An absent section is skipped, like one without images.
                JSONArray url = jsObjproductDisplay == null ? null : jsObjproductDisplay.optJSONArray("images");
                if (url != null) {
                    previousUploads.images = toStringArray(url);
                    previousUploads.productDisplay = "Product Display";
                    // count is read from the response's own "count" key, so it need not equal
                    // images.length.
                    previousUploads.count = jsObjproductDisplay.optInt("count");
                    imagesList.add(previousUploads);
                }


                JSONObject jsObjSignage = rollList.optJSONObject("signage");

                previousUploads = new PreviousUploads();
                JSONArray urlSignage = jsObjSignage == null ? null : jsObjSignage.optJSONArray("images");
                if (urlSignage != null) {
                    previousUploads.images = toStringArray(urlSignage);
                    previousUploads.productDisplay = "Signage";
                    previousUploads.count = jsObjSignage.optInt("count");
                    imagesList.add(previousUploads);
                }


                JSONObject jsObjOther = rollList.optJSONObject("other");

                // A separate object is used for this group. Each group gets a fresh
                // PreviousUploads before it is filled, so the entries already added to the list
                // are not changed.
                PreviousUploads previousUploadsOther = new PreviousUploads();
                JSONArray urlother = jsObjOther == null ? null : jsObjOther.optJSONArray("images");
                if (urlother != null) {
                    previousUploadsOther.images = toStringArray(urlother);
                    previousUploadsOther.productDisplay = "Miscellaneous";
                    previousUploadsOther.count = jsObjOther.optInt("count");
                    imagesList.add(previousUploadsOther);
                }
            }
        } catch (Throwable w) {
            w.printStackTrace();
        }
        return imagesList;

    }

    /**
     * Copies a JSON array into a String array of the same length using optString. A JSON null
     * entry becomes "null" and nested values become their JSON text.
     */
    private static String[] toStringArray(JSONArray array){
        String[] results=new String[array.length()];
        for(int i=0; i<array.length(); i++)
            results[i]=array.optString(i);

        return results;
    }

    /**
     * True only when "data" is an array with at least one element. A "data" object, an empty array
     * or unparseable text all give false.
     */
    public static boolean isDataAvailable(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray rollList = jsonObject.optJSONArray("data");
            return rollList != null && rollList.length() > 0;
        } catch (Throwable local) {
            local.printStackTrace();
        }
        return false;
    }

    /*** Method to parse Points ****/
    public static Points getPoints(String json) {
        // Reads the point totals from the "data" object and the optional product_wise_points
        // array. optDouble gives NaN for a missing total, not 0, so callers that format these
        // numbers will see NaN. When data is missing, the Points comes back with no field set.
        Points points = new Points();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject jsonData = jsonObject.optJSONObject("data");
            if (jsonData != null) {
                points.totalPoints = jsonData.optDouble("total_points");
                points.currentPoints = jsonData.optDouble("current_points");
                points.bonusPoints = jsonData.optDouble("bonus_point");
                points.redeemedPoint = jsonData.optDouble("redeemed_point");

                JSONArray productWisePoint = jsonData.optJSONArray("product_wise_points");
                List<ProductWisePoint> productWisePointList = new ArrayList<>();
                if (productWisePoint != null && productWisePoint.length() > 0) {
                    for (int i = 0; i < productWisePoint.length(); i++) {
                        ProductWisePoint wisePoint = new ProductWisePoint();
                        // getJSONObject throws on a non-object entry. The catch then skips the
                        // assignment below, so productWisePoints stays as the model left it while
                        // the totals are kept.
                        JSONObject object = productWisePoint.getJSONObject(i);

                        wisePoint.productName = object.optString("productName");
                        wisePoint.totalPoint = object.optString("totalPoint");
                        productWisePointList.add(wisePoint);
                    }
                }
                // When data exists, productWisePoints is always set, to an empty list if the array
                // is missing or empty.
                points.productWisePoints = productWisePointList;
            }
        } catch (Throwable local) {
            local.printStackTrace();
        }
        return points;
    }
    /*** End ****/

    /*** Method to parse Coupon ****/
    public static Coupon getCoupon(String json) {
        // Copies the seven coupon counters from the "data" object; optLong makes each missing
        // counter 0, and a missing data object leaves every counter at the Coupon default.
        Coupon coupon = new Coupon();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject jsonData = jsonObject.optJSONObject("data");
            if (jsonData != null) {
                coupon.couponAlreadyUsed = jsonData.optLong("coupon_already_used");
                coupon.couponNotInOffer = jsonData.optLong("coupon_not_in_offer");
                coupon.couponClaimAccepted = jsonData.optLong("coupon_claim_accepted");
                coupon.couponUnderProcess = jsonData.optLong("coupon_under_process");
                coupon.couponError = jsonData.optLong("coupon_error");
                coupon.couponScanned = jsonData.optLong("coupon_scanned");
                coupon.couponReprocess = jsonData.optLong("coupon_re_process");
            }
        } catch (Throwable local) {
            local.printStackTrace();
        }
        return coupon;
    }
    /*** End ****/

    /*** Method to parse coupon claim history ****/
    public static List<CouponClaimHistory> getCouponClaimHistory(String json) {
        // Builds one history entry per object in the "data" array and skips non-object entries. If
        // data is missing, jsonArray is null and the loop's length call throws, so the caught
        // exception yields an empty list.
        List<CouponClaimHistory> couponClaimHistoryList = new ArrayList<CouponClaimHistory>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonData = jsonArray.optJSONObject(i);
                if (jsonData != null) {
                    CouponClaimHistory couponClaimHistory = new CouponClaimHistory();
                    couponClaimHistory.id = jsonData.optString("id");
                    couponClaimHistory.userId = jsonData.optString("user_id");
                    couponClaimHistory.createdAt = jsonData.optString("created_at");
                    couponClaimHistory.couponCode = jsonData.optString("coupon_code");
                    // Only productName and pointsEarned are mapped from a JSON null to ""; the
                    // other fields keep the literal "null".
                    couponClaimHistory.productName = getEmptyStringIfNull(jsonData.optString("productName"));
                    couponClaimHistory.mode = jsonData.optString("mode");
                    couponClaimHistory.createdBy = jsonData.optString("created_by");
                    couponClaimHistory.processStatus = jsonData.optString("process_status");
                    couponClaimHistory.pointsEarned = getEmptyStringIfNull(jsonData.optString("points_earned"));
                    couponClaimHistoryList.add(couponClaimHistory);
                }
            }

        } catch (Throwable local) {
            local.printStackTrace();
        }
        return couponClaimHistoryList;
    }
    /*** End ****/

    /*** Method to get coupon confirmation ****/
    public static List<CouponConfirmation> getCouponConfirmation(String json) {
        // Reads the top-level "coupon" array, not "data", giving one confirmation per object with
        // its number and message. A missing array gives an empty list through the caught
        // exception.
        List<CouponConfirmation> couponConfirmationList = new ArrayList<CouponConfirmation>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("coupon");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonData = jsonArray.optJSONObject(i);
                if (jsonData != null) {
                    CouponConfirmation couponConfirmation = new CouponConfirmation();
                    couponConfirmation.coupon = getEmptyStringIfNull(jsonData.optString("coupon_no"));
                    couponConfirmation.couponMessage = getEmptyStringIfNull(jsonData.optString("coupon_message"));

                    couponConfirmationList.add(couponConfirmation);
                }
            }

        } catch (Throwable local) {
            local.printStackTrace();
        }
        return couponConfirmationList;
    }
    /*** End ****/


    /*** Method to get coupon Status ****/
    public static CouponStatus getCouponStatus(String json) {
        // Returns null when "data" is missing or the text does not parse, and otherwise returns a
        // CouponStatus whose string fields are never "null".
        CouponStatus couponStatus = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject couponData = jsonObject.optJSONObject("data");
            if (couponData == null) return null;
            else {
                couponStatus = new CouponStatus();

                // The id key here is uppercase "ID".
                couponStatus.id = getEmptyStringIfNull(couponData.optString("ID"));
                // The name is always first and last joined by a space. Both missing gives " ", and
                // first "Asha" with last null gives "Asha ".
                couponStatus.name = getEmptyStringIfNull(couponData.optString("first_name")) + " " + getEmptyStringIfNull(couponData.optString("last_name"));
                couponStatus.couponStatus = getEmptyStringIfNull(couponData.optString("coupon_status"));
                couponStatus.firmName = getEmptyStringIfNull(couponData.optString("firm_name"));
                couponStatus.primaryMobile = getEmptyStringIfNull(couponData.optString("primary_mobile"));
                couponStatus.points = getEmptyStringIfNull(couponData.optString("points"));
                couponStatus.productName = getEmptyStringIfNull(couponData.optString("productName"));
                couponStatus.createdAt = getEmptyStringIfNull(couponData.optString("created_at"));
                couponStatus.mode = getEmptyStringIfNull(couponData.optString("mode"));

            }
        } catch (Throwable local) {
            // Reset so a failure after the object was created still returns null, not a
            // half-filled status.
            couponStatus = null;
            local.printStackTrace();
        }
        return couponStatus;
    }
    /*** End ****/


    /*** Method to get offer ****/
    public static Offers getOffers(String json) {

        // Parses the top-level "offer" object, not "data". It returns null when that object is
        // missing or the text fails to parse. isActive uses optInt, so a missing flag reads as 0.
        Offers offers = null;
        try {

             JSONObject jsonObject = new JSONObject(json);
             JSONObject couponData = jsonObject.optJSONObject("offer");

            if (couponData == null) return null;
            else {
                offers = new Offers();
                offers.isActive = couponData.optInt("isActive");
                offers.url = getEmptyStringIfNull(couponData.optString("bannerUrl"));
                offers.description= getEmptyStringIfNull(couponData.optString("description"));



            }
        } catch (Throwable local) {
            offers = null;
            local.printStackTrace();
        }
        return offers;
    }
    /*** End ****/

    /*** Method to get stateList ****/
    public static List<States> getStatesList(String json) {
        // Lists the states from data.statelist, skipping non-object entries. The chained lookup
        // throws when data is absent, and the array read throws when statelist is absent; either
        // way the result is an empty list.
        List<States> statesList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray rollList = jsonObject.optJSONObject("data").optJSONArray("statelist");
            for (int i = 0; i < rollList.length(); i++) {
                JSONObject jsObj = rollList.optJSONObject(i);
                if (jsObj != null) {
                    States source = new States();
                    source.id = jsObj.optInt("stateID");
                    source.name = jsObj.optString("stateName");
                    statesList.add(source);
                }
            }
        } catch (Throwable local) {
            local.printStackTrace();
        }
        return statesList;
    }
    /*** End ****/

    /*** Method to get City ****/
    public static List<City> getCityList(String json) {
        // Same shape as getStatesList, reading cityID and cityName from data.citylist; a missing
        // data object or list gives an empty list.
        List<City> cityList = new ArrayList<City>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray rollList = jsonObject.optJSONObject("data").optJSONArray("citylist");
            for (int i = 0; i < rollList.length(); i++) {
                JSONObject jsObj = rollList.optJSONObject(i);
                if (jsObj != null) {
                    City source = new City();
                    source.cityID = jsObj.optInt("cityID");
                    source.cityName = jsObj.optString("cityName");
                    cityList.add(source);
                }
            }
        } catch (Throwable local) {
            local.printStackTrace();
        }
        return cityList;
    }
    /*** End ****/

    /*** Method to get RedemptionPartner List****/
    public static List<RedemptionPartner> getRedemptionPartnerList(String json) {
        // Lists the redemption partners from data.partnerslist. A partner is kept only if at least
        // one denomination was read. For example, a partner with "p_denomination":[] is dropped,
        // while one with [{"denomination":"500"}] is kept with the list ["500"].
        List<RedemptionPartner> redemptionPartnerList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray partnerList = jsonObject.optJSONObject("data").optJSONArray("partnerslist");

            for (int i = 0; i < partnerList.length(); i++) {
                JSONObject jsObj = partnerList.optJSONObject(i);
                if (jsObj != null) {
                    RedemptionPartner partner = new RedemptionPartner();
                    partner.id = jsObj.optInt("id");
                    partner.brandName = jsObj.optString("brand_name");
                    partner.url = jsObj.optString("brand_img");
                    // A partner without a p_denomination array has no denominations, and entries
                    // that are not objects are skipped.
                    JSONArray denominations = jsObj.optJSONArray("p_denomination");

                    List<String> denominationList = new ArrayList<>();
                    for (int j = 0; denominations != null && j < denominations.length(); j++) {
                        JSONObject object = denominations.optJSONObject(j);
                        if (object != null) {
                            String denomination = object.optString("denomination");
                            denominationList.add(denomination);
                        }
                    }
                    // Terms and usage text are only read for partners that survive the
                    // denomination check.
                    if (denominationList.size() != 0) {
                        partner.denominationList = denominationList;
                        partner.termsConditions = jsObj.optString("terms_conditions");
                        partner.howToUse = jsObj.optString("how_to_use");
                        redemptionPartnerList.add(partner);
                    }
                }
            }
        } catch (Throwable local) {
            local.printStackTrace();
        }
        return redemptionPartnerList;
    }
    /*** End ****/

    public static String[] getRedemptionDataArray(String json) {
        // Returns a fixed five-slot array; callers rely on the positions: reward code, voucher
        // pin, redeemed points, claim reference, remaining points. If "data" is missing, the first
        // read throws and all five slots stay null. Missing keys inside data give "".
        String[] data = new String[5];
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject jsObj = jsonObject.optJSONObject("data");
            data[0] = jsObj.optString("reward_code");
            data[1] = jsObj.optString("voucher_pin");
            data[2] = jsObj.optString("redeem_points");
            data[3] = jsObj.optString("claim_reference");
            data[4] = jsObj.optString("remaining_point");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }

    /*** Method to get user types ****/
    public static List<States> getUserType(String json) {
        // Reads the role list from data.rolelist into States objects, reusing their id and name
        // fields for roleID and roleName. A missing list gives an empty result.
        List<States> userTypeList = new ArrayList<States>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray rollList = jsonObject.optJSONObject("data").optJSONArray("rolelist");
            for (int i = 0; i < rollList.length(); i++) {
                JSONObject jsObj = rollList.optJSONObject(i);
                if (jsObj != null) {
                    States source = new States();
                    source.id = jsObj.optInt("roleID");
                    source.name = jsObj.optString("roleName");
                    userTypeList.add(source);
                }
            }
        } catch (Throwable local) {
            local.printStackTrace();
        }
        return userTypeList;
    }

    /**
     * Builds a Survey from top-level keys rather than a "data" object. The two flags are true only
     * when their value reads as "1", ignoring case, and optString turns a numeric 1 into "1". If
     * questionoptions is missing, the loop throws. Then questionOptions is never assigned, but the
     * flags and header already set are kept.
     */
    public static Survey getSurvey(String json) {
        Survey survey = new Survey();
        List<Question> questions = new ArrayList<Question>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optString("user_submission_status").equalsIgnoreCase("1")){
               survey.userSubmissionStatus =true;
            }else {
                survey.userSubmissionStatus =false;
            }

            if (jsonObject.optString("survey_status").equalsIgnoreCase("1")){
                survey.surveyStatus =true;
            }else {
                survey.surveyStatus =false;
            }

            survey.surveyHeader =jsonObject.optString("survey_header");


            JSONArray  jsonArray = jsonObject.optJSONArray("questionoptions");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsObj = jsonArray.optJSONObject(i);
                if (jsObj != null) {
                    Question question = new Question();
                    question.questionId = jsObj.optString("question_id");
                    question.question = jsObj.optString("question");
                    question.type = jsObj.optString("type");
                    question.weight = jsObj.optString("weight");
                    // Options arrive as one comma-separated string and are split without trimming.
                    // "Yes,No" gives ["Yes","No"], while "A, B" gives ["A"," B"].
                    String options = jsObj.optString("options");
                    // Blank or whitespace-only options leave question.options unset, which usually
                    // means a question without choices.
                    if (!TextUtils.isEmpty(options.trim()))
                    question.options = options.split(",");
                    questions.add(question);
                }
            }
          survey.questionOptions =questions;

        } catch (Throwable local) {
            local.printStackTrace();
        }
        return survey;
    }

    /* get banners */
    public static List<Banners> getBannerList(String jsonString) {
        // Lists the banners from data.bannerlist with their id and url, skipping non-object
        // entries. A missing data object or list gives an empty list through the caught exception.
        List<Banners> bannersList = new ArrayList<>();
        try {
            JSONObject jSonObj = new JSONObject(jsonString);
            JSONArray bannerList = jSonObj.optJSONObject("data").optJSONArray("bannerlist");
            for(int i=0;i<bannerList.length();i++){
                JSONObject object = bannerList.optJSONObject(i);
                if(object!=null){
                    Banners banners = new Banners();
                    banners.id = object.optInt("id");
                    banners.url = object.optString("url");
                    bannersList.add(banners);
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return bannersList;
    }

    /**
     * Turns the text "null", in any letter case, into "" and returns anything else unchanged. This
     * undoes optString's rendering of JSON null: "null" gives "", "NULL" gives "", and "Pune"
     * stays "Pune". The argument must not be null; the callers pass optString results, which are
     * never null.
     */
    private static String getEmptyStringIfNull(String msg) {
        return msg.equalsIgnoreCase("null") ? "" : msg;
    }
}
