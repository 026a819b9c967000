/*
 * Account menu screen that, each time its view is built, posts the current user's id to fetch that
 * user's details. Taps on seven rows reach onClick, which maps each row id to its screen through
 * setFragment. UserDetailsListener passes any parsed details to setUserAnalytics. Timeout and
 * no-data replies show a snackbar only while the fragment is attached, and auth errors open the
 * shared session-expired dialog. Up leads to HomeFragment.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.User;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;

import org.json.JSONObject;

/**
 * Account menu. Every row opens its screen on the back stack, so Back returns here.
 */
public class MyAccountFragment extends AbstractFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_my_account, container, false);
        // Every row uses this fragment as its listener; onClick tells them apart by view id.
        view.findViewById(R.id.container_point_summary).setOnClickListener(this);
        view.findViewById(R.id.container_add_coupon_summary).setOnClickListener(this);
        view.findViewById(R.id.container_my_profile).setOnClickListener(this);
        view.findViewById(R.id.container_personl_details).setOnClickListener(this);
        view.findViewById(R.id.container_family_details).setOnClickListener(this);
        view.findViewById(R.id.container_business_details).setOnClickListener(this);
        view.findViewById(R.id.container_bank_details).setOnClickListener(this);
        // Runs inside onCreateView, so the details request is sent again whenever this view is
        // rebuilt.
        JSONObject jsonObject = new JSONObject();
        try {
            // If the application's user is null, the resulting NullPointerException is caught
            // below and the internal-error snackbar is shown.
            jsonObject.put("user_id", MyApplication.getInstance().user.id);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://parts-api.example/soft/barcode-app-api/viewuserdetails", jsonObject,
                    new UserDetailsListener(), false);
        } catch (Throwable th) {
            // requireActivity() is fine here because onCreateView only runs while attached; it
            // would throw if the fragment were detached.
            Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
        }
        return view;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return HomeFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.my_account);
    }

    @Override
    public void onClick(View v) {
        // Every row pushes onto the back stack without popping this screen and without a bundle.
        // An id not listed does nothing.
        switch (v.getId()) {
            case R.id.container_point_summary:
                setFragment(PointSummaryFragment.class, true, false, null);
                break;
            case R.id.container_add_coupon_summary:
                setFragment(AddCouponSummeryFragment.class, true, false, null);
                break;
            case R.id.container_my_profile:
                setFragment(MyProfileFragment.class, true, false, null);
                break;
            case R.id.container_personl_details:
                setFragment(PersonalDetailsFragment.class, true, false, null);
                break;
            case R.id.container_family_details:
                setFragment(FamilyDetailsFragment.class, true, false, null);
                break;
            case R.id.container_business_details:
                setFragment(BusinessDetailsFragment.class, true, false, null);
                break;
            case R.id.container_bank_details:
                setFragment(BankDetailsFragment.class, true, false, null);
                break;
        }
    }

    class UserDetailsListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String reason) {
            // Uses the application's current activity, so it works whether or not this fragment is
            // still attached.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, reason);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String reason) {
            if (!isAdded()) return;
            // A reply that comes after the user has left the screen has nowhere to show, and is
            // dropped above.
            Utility.showSnackBar(requireActivity(), reason);
        }

        @Override
        public void onNoData(String reason) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), reason);
        }

        @Override
        public void onSuccess(String json) {
            // A null result stores nothing. No UI is touched, so this runs even after the user has
            // left the screen.
            User user = JSONParser.getUserDetails(json);
            if (user != null) {
                MyApplication.getInstance().setUserAnalytics(user);
            }
        }
    }
}
