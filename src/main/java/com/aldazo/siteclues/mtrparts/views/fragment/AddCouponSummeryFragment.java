/*
 * Shows the signed-in user's four coupon counts (claims accepted, not in offer, already used and
 * under process), read from MyApplication's user when the view is created. The values are read
 * once, so the screen does not change if the counts change while it is open.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.User;

/**
 * A simple {@link Fragment} subclass.
 */
public class AddCouponSummeryFragment extends AbstractFragment {

    public AddCouponSummeryFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_added_coupon_summary, container, false);
        User loggedUser = MyApplication.getInstance().user;
        // When the user has no coupon summary the layout's own text is left in place; the user
        // object itself must not be null here.
        if (loggedUser.user_coupon != null) {
            ((TextView) view.findViewById(R.id.tv_coupon_claim_accepted)).setText(String.valueOf(loggedUser.user_coupon.couponClaimAccepted));
            ((TextView) view.findViewById(R.id.tv_coupons_not_in_offer)).setText(String.valueOf(loggedUser.user_coupon.couponNotInOffer));
            ((TextView) view.findViewById(R.id.tv_coupon_already_used)).setText(String.valueOf(loggedUser.user_coupon.couponAlreadyUsed));
            ((TextView) view.findViewById(R.id.tv_under_process)).setText(String.valueOf(loggedUser.user_coupon.couponUnderProcess));
        }

        return view;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return MyAccountFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.add_coupon_summary);
    }
}
