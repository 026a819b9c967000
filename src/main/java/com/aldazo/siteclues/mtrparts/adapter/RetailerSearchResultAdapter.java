/*
 * Shows a list of retailer users in a RecyclerView and turns the buttons on each row into actions
 * for that retailer. Each row stores its User as the tag of its buttons. The adapter is the click
 * listener of those buttons and reads the tag back to know which retailer was tapped. The coupon,
 * moments and transaction buttons open a confirmation dialog, which then opens a fragment in
 * SalesMainActivity with the retailer id. The bonus button runs three steps: enter points, confirm
 * and post them, then enter an OTP that is posted with the same values; the dialogs and OTP views
 * of that flow live in fields shared with the nested network listeners.
 */
package com.aldazo.siteclues.mtrparts.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.User;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.activity.SalesMainActivity;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;
import com.aldazo.siteclues.mtrparts.views.fragment.AddCouponScanningFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.AddMomentsFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.CouponClaimHistoryFragment;
import com.aldazo.siteclues.mtrparts.widget.CustomProgressDialog;

import java.util.List;

import org.json.JSONObject;

public final class RetailerSearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private ActionMode actionMode = null;
    /**
     * Set once in the constructor and read by getItemViewType, so every row in one adapter uses
     * the same layout.
     */
    private boolean isSalesUser = false;
    /**
     * The OTP dialog most recently built by showBonusPoints; OtpVerificationListener dismisses
     * whichever dialog this field holds when its answer arrives.
     */
    private Dialog dialog = null;
    /**
     * Views of the current OTP dialog, reassigned on each showBonusPoints call;
     * ResendOtpClickListener and OtpVerificationListener clear etOtp, so they rely on
     * showBonusPoints having run first.
     */
    private TextView resendOtp = null, tvValidateOtp = null, otpMessage = null;
    private EditText etOtp = null;
    /**
     * The bonus-point entry dialog opened from a row; AddBonusPointListener dismisses this field
     * when the post returns, so it must still refer to the dialog whose request is in flight.
     */
    private Dialog mDialog = null;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy; after changing it the caller must call one of
     * RecyclerView's notify methods before the rows redraw.
     */
    public List<User> userList;
    /**
     * One progress dialog shared by the three requests; it is shown before each post and dismissed
     * by the listeners' timeout, no-data and success callbacks.
     */
    private CustomProgressDialog progressDialog;

    public RetailerSearchResultAdapter(Context context, List<User> user) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        userList = user;

        progressDialog = new CustomProgressDialog(context);
        // Reads the logged-in user from the application singleton, so that user must be set before
        // the adapter is built; a type ID of 5 sets isSalesUser.
        if (MyApplication.getInstance().user.user_typeID == 5) {
            isSalesUser = true;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type: 0 when isSalesUser is true, 1 otherwise.
        if (isSalesUser) return 0;
        else return 1;
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates element_retailer_search_row into a ViewHolder, which has a bonus button;
        // type 1 inflates the _sales layout into a SalesViewHolder, which has none, so the bonus
        // flow can only start from type 0 rows.
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.element_retailer_search_row, parent, false);

            return new ViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.element_retailer_search_row_sales, parent, false);

            return new SalesViewHolder(itemView);
        }
    }

    /* Binding data to each row */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final RecyclerView.ViewHolder vh = holder;
        final User user = userList.get(position);

        // The holder class decides which views exist; both branches fill the same text views, and
        // only ViewHolder also tags btnAddBonus.
        if (vh instanceof ViewHolder) {
            ((ViewHolder) vh).tvName.setText(user.username);
            ((ViewHolder) vh).tvMobile.setText(user.primary_mobile);
            ((ViewHolder) vh).tvCompanyName.setText(user.businessDetails != null ? user.businessDetails.firmName : "");
            // With no business details, city and state start as empty strings, which the steps
            // below turn into "--".
            String city = user.businessDetails != null ? user.businessDetails.city : "";
            String state = user.businessDetails != null ? user.businessDetails.stateName : "";
            // City is forced to be non-empty, so the next test only depends on state: "Pune" and
            // "Goa" give "Pune, Goa"; an empty city and "Goa" give "--, Goa"; "Pune" and an empty
            // state give "Pune"; both empty give "--".
            if (city.length() <= 0) {
                city = "--";
            }
            if (state.length() > 0 && city.length() > 0) {
                state = city + ", " + state;
            } else if (state.length() <= 0) {
                state = city;
            }
            ((ViewHolder) vh).tvLocation.setText(state);
            ((ViewHolder) vh).tvMenu.setTag(user);
            ((ViewHolder) vh).btnAddCoupon.setTag(user);
            ((ViewHolder) vh).btnAddMoments.setTag(user);
            ((ViewHolder) vh).btnViewTransaction.setTag(user);
            ((ViewHolder) vh).btnAddBonus.setTag(user);

        } else {
            ((SalesViewHolder) vh).tvName.setText(user.username);
            ((SalesViewHolder) vh).tvMobile.setText(user.primary_mobile);
            ((SalesViewHolder) vh).tvCompanyName.setText(user.businessDetails != null ? user.businessDetails.firmName : "");
            // Same location rule as the ViewHolder branch above, with "--" for an empty city.
            String city = user.businessDetails != null ? user.businessDetails.city : "";
            String state = user.businessDetails != null ? user.businessDetails.stateName : "";
            if (city.length() <= 0) {
                city = "--";
            }
            if (state.length() > 0 && city.length() > 0) {
                state = city + ", " + state;
            } else if (state.length() <= 0) {
                state = city;
            }
            ((SalesViewHolder) vh).tvLocation.setText(state);
            ((SalesViewHolder) vh).tvMenu.setTag(user);
            ((SalesViewHolder) vh).btnAddCoupon.setTag(user);
            ((SalesViewHolder) vh).btnAddMoments.setTag(user);
            ((SalesViewHolder) vh).btnViewTransaction.setTag(user);


        }


    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    @Override
    public final void onClick(View view) {
        Bundle args;
        // Every button that reaches here was tagged with its row's User in onBindViewHolder.
        final User user = (User) view.getTag();
        // The first three cases share one dialog and differ only in the action id, which
        // showConfirmationDialog maps to a fragment.
        switch (view.getId()) {
            case R.id.btn_add_coupon:
                showConfirmationDialog(user, R.id.action_add_coupon);
                break;
            case R.id.btn_add_moments:
                showConfirmationDialog(user, R.id.action_moments);
                break;
            case R.id.btn_view_transaction:
                showConfirmationDialog(user, R.id.action_view_transaction);
                break;
            case R.id.btn_add_bonus:
                args = new Bundle();
                args.putInt("retailerId", user.id);

                // Stored in the mDialog field rather than a local, because AddBonusPointListener
                // closes it when the server answers.
                mDialog = new Dialog(mContext);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(R.layout.dialog_add_bonus_point);
                mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Not cancelable, so the back key does not close it; Cancel or a server response
                // does.
                mDialog.setCancelable(false);
                final TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
                final TextView tvSubmit = (TextView) mDialog.findViewById(R.id.tv_submit);
                final TextView tvMobileNumber = (TextView) mDialog.findViewById(R.id.tv_mobile_number);
                final TextView tvCompanyName = (TextView) mDialog.findViewById(R.id.tv_company_name);
                final TextView tvLocation = (TextView) mDialog.findViewById(R.id.tv_location);
                TextView tvName = (TextView) mDialog.findViewById(R.id.tv_name);
                tvName.setText(user.username);
                tvMobileNumber.setText(user.primary_mobile);
                tvCompanyName.setText(user.businessDetails != null ? user.businessDetails.firmName : "");
                String city = user.businessDetails != null ? user.businessDetails.city : "";
                String state = user.businessDetails != null ? user.businessDetails.stateName : "";
                // Unlike the row text, there is no "--" placeholder here: "Pune" with an empty
                // state shows "Pune, ", and a user with no business details shows ", ".
                tvLocation.setText(city + ", " + state);

                final EditText etBonusPoint = (EditText) mDialog.findViewById(R.id.et_bonus_point);

                tvCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });

                tvSubmit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {
                        // The text is trimmed before the check, so a field holding only spaces
                        // counts as empty and the entry dialog stays open.
                        if (TextUtils.isEmpty(etBonusPoint.getText().toString().trim())) {
                            Utility.setAnimation(etBonusPoint, mContext.getString(R.string.enter_bonus));
                        } else {
                            // The trimmed text is sent as a string and is not parsed as a number
                            // here.
                            final String bonusPoint = etBonusPoint.getText().toString().trim();
                            // A second dialog opens on top of the entry dialog; the entry dialog
                            // stays open behind it until the request returns.
                            final Dialog dialog = new Dialog(mContext);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_confirmation);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.setCancelable(false);
                            final TextView tvYes = (TextView) dialog.findViewById(R.id.tv_yes);
                            TextView tvNo = (TextView) dialog.findViewById(R.id.tv_no);
                            tvNo.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            tvYes.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    progressDialog.show();
                                    final JSONObject jobject = new JSONObject();

                                    try {
                                        // ho_id is the logged-in user's id from the application
                                        // singleton, and retailer_id is the tapped row's user.
                                        jobject.put("ho_id", MyApplication.getInstance().user.id);
                                        jobject.put("retailer_id", user.id);
                                        jobject.put("bonus_point", bonusPoint);
                                        // The listener receives the retailer id and the points, so
                                        // on success the OTP step can post the same values again.
                                        NetworkTransaction.getInstance()
                                                .sendRequest(TransactionType.POST,
                                                        "https://backend.example/soft/barcode-app-api/addbonuspoints", jobject,
                                                        new AddBonusPointListener(user.id, bonusPoint), false);
                                    } catch (Throwable e) {
                                        // Any throwable from building the body or starting the
                                        // request is logged and reported with the internal-error
                                        // string.
                                        e.printStackTrace();
                                        Utility.showSnackBar(mContext, mContext.getString(R.string.internal_error_code1001));
                                    }
                                }
                            });
                            dialog.show();
                        }

                    }
                });
                // Shown only after both buttons are wired, so they respond from the first tap.
                mDialog.show();
                break;

        }

    }

    /**
     * Builds a confirmation card for the retailer and, on Proceed, maps viewId to a fragment. args
     * is built first so the Proceed listener can capture it.
     */
    private void showConfirmationDialog(User user, final int viewId) {

        final Bundle args = new Bundle();
        args.putInt("retailerId", user.id);
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_retailer_selection_confirmation);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so Cancel or Proceed is how the user leaves it.
        dialog.setCancelable(false);
        final TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        final TextView proceed = (TextView) dialog.findViewById(R.id.tv_proceed);

        final TextView mobileNo = (TextView) dialog.findViewById(R.id.tv_mobile_number);
        final TextView companyName = (TextView) dialog.findViewById(R.id.tv_company_name);
        final TextView tvLocation = (TextView) dialog.findViewById(R.id.tv_location);
        TextView tvName = (TextView) dialog.findViewById(R.id.tv_name);
        tvName.setText(user.username);
        mobileNo.setText(user.primary_mobile);
        if (user.businessDetails != null) {
            companyName.setText(user.businessDetails.firmName);
        } else {
            companyName.setText("");
        }

        String city = user.businessDetails != null ? user.businessDetails.city : "";
        String state = user.businessDetails != null ? user.businessDetails.stateName : "";

        // Same location rule as the rows, with "--" standing in for an empty city.
        if (city.length() <= 0) {
            city = "--";
        }
        if (state.length() > 0 && city.length() > 0) {
            state = city + ", " + state;
        } else if (state.length() <= 0) {
            state = city;
        }

        tvLocation.setText(state);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });
        proceed.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Dismissed before navigation so the card does not stay over the new fragment.
                dialog.dismiss();
                // mContext is cast to SalesMainActivity in each case, so the adapter must be built
                // with that activity for Proceed to navigate; any other viewId does nothing.
                switch (viewId) {
                    case R.id.action_add_coupon:
                        ((SalesMainActivity) mContext).setFragment(AddCouponScanningFragment.class, true, false, args);
                        break;
                    case R.id.action_moments:
                        ((SalesMainActivity) mContext).setFragment(AddMomentsFragment.class, true, false, args);
                        break;
                    case R.id.action_view_transaction:
                        ((SalesMainActivity) mContext).setFragment(CouponClaimHistoryFragment.class, true, false, args);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Row holder for view type 0; it binds its four buttons, including bonus, to the adapter's
     * onClick once, at creation.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tvName, tvMobile, tvCompanyName, tvLocation, tvMenu;
        Button btnAddCoupon, btnAddMoments, btnAddBonus, btnViewTransaction;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv_main_container);
            tvName = itemView.findViewById(R.id.tv_name);
            tvMobile = itemView.findViewById(R.id.tv_mobile_number);
            tvCompanyName = itemView.findViewById(R.id.tv_company_name);
            tvLocation = itemView.findViewById(R.id.tv_location);
            tvMenu = itemView.findViewById(R.id.tv_menu);
            btnAddCoupon = itemView.findViewById(R.id.btn_add_coupon);
            btnAddCoupon.setOnClickListener(RetailerSearchResultAdapter.this);
            btnAddMoments = itemView.findViewById(R.id.btn_add_moments);
            btnAddMoments.setOnClickListener(RetailerSearchResultAdapter.this);
            btnAddBonus = itemView.findViewById(R.id.btn_add_bonus);
            btnAddBonus.setOnClickListener(RetailerSearchResultAdapter.this);
            btnViewTransaction = itemView.findViewById(R.id.btn_view_transaction);
            btnViewTransaction.setOnClickListener(RetailerSearchResultAdapter.this);

        }
    }

    /**
     * Row holder for view type 1; it has no bonus button, so its rows cannot open the bonus
     * dialog.
     */
    class SalesViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tvName, tvMobile, tvCompanyName, tvLocation, tvMenu;
        Button btnAddCoupon, btnAddMoments, btnViewTransaction;

        public SalesViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv_main_container);
            tvName = itemView.findViewById(R.id.tv_name);
            tvMobile = itemView.findViewById(R.id.tv_mobile_number);
            tvCompanyName = itemView.findViewById(R.id.tv_company_name);
            tvLocation = itemView.findViewById(R.id.tv_location);
            tvMenu = itemView.findViewById(R.id.tv_menu);
            btnAddCoupon = itemView.findViewById(R.id.btn_add_coupon);
            btnAddCoupon.setOnClickListener(RetailerSearchResultAdapter.this);
            btnAddMoments = itemView.findViewById(R.id.btn_add_moments);
            btnAddMoments.setOnClickListener(RetailerSearchResultAdapter.this);
            btnViewTransaction = itemView.findViewById(R.id.btn_view_transaction);
            btnViewTransaction.setOnClickListener(RetailerSearchResultAdapter.this);
        }
    }

    /**
     * Carries the retailer id and points from the confirmed request, so onSuccess can pass them to
     * the OTP step.
     */
    class AddBonusPointListener implements NetworkTransactionListener<String> {
        final int retailerId;
        final String bonusPoint;

        AddBonusPointListener(int id, String bonus) {
            retailerId = id;
            bonusPoint = bonus;
        }

        @Override
        public final void onAuthError(String data) {
            // Session expiry goes to one shared dialog, shown only if it is not already visible,
            // so several failing requests produce a single dialog.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, data);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public final void onTimeOut(String data) {
            // Timeout and no-data both close the entry dialog and show the server's text, so the
            // user must start the bonus flow again from the row.
            mDialog.dismiss();
            Utility.showSnackBar(mContext, data);
            progressDialog.dismiss();
        }

        @Override
        public final void onNoData(String data) {
            mDialog.dismiss();
            Utility.showSnackBar(mContext, data);
            progressDialog.dismiss();
        }

        @Override
        public final void onSuccess(String data) {
            // On success the entry dialog is replaced by the OTP dialog for the same retailer and
            // points.
            mDialog.dismiss();
            progressDialog.dismiss();
            showBonusPoints(retailerId, bonusPoint);
        }
    }

    /**
     * Builds the OTP dialog and stores it and its views in fields, replacing any earlier ones,
     * because ResendOtpClickListener and OtpVerificationListener reach them through those fields.
     */
    private void showBonusPoints(final int retailerId, final String bonusPoint) {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_enter_otp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        final TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        resendOtp = (TextView) dialog.findViewById(R.id.tv_resend_otp);
        tvValidateOtp = (TextView) dialog.findViewById(R.id.tv_validate_otp);
        otpMessage = (TextView) dialog.findViewById(R.id.tv_otp_message);
        etOtp = (EditText) dialog.findViewById(R.id.et_otp);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Resend keeps this dialog open and only clears the OTP field.
        resendOtp.setOnClickListener(new ResendOtpClickListener());
        tvValidateOtp.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                progressDialog.show();
                final JSONObject jobject = new JSONObject();

                try {
                    // The body repeats ho_id, retailer_id and bonus_point from the first request
                    // and adds the trimmed OTP; an empty field is sent as an empty string.
                    jobject.put("ho_id", MyApplication.getInstance().user.id);
                    jobject.put("retailer_id", retailerId);
                    jobject.put("bonus_point", bonusPoint);
                    jobject.put("otp_val", etOtp.getText().toString().trim());
                    NetworkTransaction.getInstance()
                            .sendRequest(TransactionType.POST,
                                    "https://backend.example/soft/barcode-app-api/addBonusPointOTPVerification", jobject,
                                    new OtpVerificationListener(), false);
                } catch (Throwable e) {
                    Utility.showSnackBar(mContext, mContext.getString(R.string.internal_error_code1001));
                }

            }
        });
        dialog.show();
    }


    class ResendOtpClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // Clears any typed OTP so the field is empty for the newly sent code.
            etOtp.setText("");
            progressDialog.show();
            final JSONObject jobject = new JSONObject();

            try {
                // Sends the logged-in user's own mobile number, not the retailer's.
                jobject.put("mobile", MyApplication.getInstance().user.primary_mobile);
                NetworkTransaction.getInstance()
                        .sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/resendOTP", jobject,
                                new ResendOtpListener(), false);
            } catch (Throwable e) {
                Utility.showSnackBar(mContext, mContext.getString(R.string.internal_error_code1001));
            }
        }
    }

    private class ResendOtpListener implements NetworkTransactionListener<String> {
        @Override
        public final void onAuthError(String data) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, data);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public final void onTimeOut(String data) {
            // Reports through the application's current activity instead of mContext; the OTP
            // dialog stays open so the user can retry.
            Utility.showSnackBar(MyApplication.getInstance().mActivity, data);
            progressDialog.dismiss();
        }

        @Override
        public final void onNoData(String data) {
            Utility.showSnackBar(MyApplication.getInstance().mActivity, data);
            progressDialog.dismiss();
        }

        @Override
        public final void onSuccess(String data) {
            // Success keeps the OTP dialog open and shows a long toast; an exception from the
            // dismiss or the toast is only logged.
            try {
                progressDialog.dismiss();
                Toast.makeText(mContext, mContext.getString(R.string.otp_resent), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class OtpVerificationListener implements NetworkTransactionListener<String> {
        @Override
        public final void onAuthError(String data) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, data);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public final void onTimeOut(String data) {
            // Timeout and no-data clear the field and close the OTP dialog, so a retry means
            // starting again from the bonus button.
            etOtp.setText("");
            dialog.dismiss();
            Utility.showSnackBar(mContext, data);
            progressDialog.dismiss();
        }

        @Override
        public final void onNoData(String data) {
            etOtp.setText("");
            dialog.dismiss();
            Utility.showSnackBar(mContext, data);
            progressDialog.dismiss();
        }

        @Override
        public final void onSuccess(String data) {
            // The success snackbar shows the message that JSONParser.getMessage takes from the
            // response body.
            progressDialog.dismiss();
            dialog.dismiss();
            Utility.showSnackBar(mContext, JSONParser.getMessage(data));
        }
    }


}
