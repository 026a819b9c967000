/*
 * Shows the signed-in user's points as read-only text. onCreateView reads user_points from the
 * application-wide User and writes nine values into the layout; the two "by" values are wrapped as
 * "(By: …)". The values are read once at inflation, so later changes to the stored user are not
 * shown until the view is recreated.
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

public class PointSummaryFragment extends AbstractFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_point_summary, container, false);
        // Both the User and its user_points must already be set when this view is built, since
        // they are read without any check.
        User mUser = MyApplication.getInstance().user;
        // One TextView variable is reused for each target view in turn.
        TextView tv = view.findViewById(R.id.tv_tot_point_earned);
        tv.setText(String.valueOf(mUser.user_points.totalPoints));

        tv = view.findViewById(R.id.tv_available_point);
        tv.setText(String.valueOf(mUser.user_points.currentPoints));

        tv = view.findViewById(R.id.tv_points_redeemed);
        tv.setText(String.valueOf(mUser.user_points.redeemedPoint));
        tv = view.findViewById(R.id.tv_points_redeemed_by);
        // The value is joined as text, so a pointsRedeemedBy of X shows as "(By: X)".
        tv.setText("(By: " + mUser.user_points.pointsRedeemedBy + ")");

        tv = view.findViewById(R.id.tv_points_expiring);
        tv.setText(String.valueOf(mUser.user_points.pointsExpiring));
        tv = view.findViewById(R.id.tv_points_expiring_by);
        tv.setText("(By: "+mUser.user_points.pointsExpiringBy+")");

        tv = view.findViewById(R.id.tv_reward_achieved);
        tv.setText(String.valueOf(mUser.user_points.rewardAchieved));

        tv = view.findViewById(R.id.tv_next_reward);
        tv.setText(String.valueOf(mUser.user_points.nextReward));

        tv = view.findViewById(R.id.tv_bonus_points);
        tv.setText(String.valueOf(mUser.user_points.bonusPoints));
        return view;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return MyAccountFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.point_summary);
    }
}
