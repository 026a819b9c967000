/*
 * Builds the home dashboard: a possible offer popup, an auto-rotating banner pager and a points
 * summary. onAttach requests the offer banner, onCreateView restores banners from the points
 * response cached in preferences, and each onResume requests fresh points. On success
 * UserPointsListener caches the response, stores points and coupon on the shared user, preloads
 * banner images, fills the pager if nothing was restored from cache, and draws the summary. A
 * Handler runs BannerRunnable every three seconds between onResume and onPause.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.adapter.BannerAdapter;
import com.aldazo.siteclues.mtrparts.adapter.ProductWisePointsAdapter;
import com.aldazo.siteclues.mtrparts.model.Banners;
import com.aldazo.siteclues.mtrparts.model.Coupon;
import com.aldazo.siteclues.mtrparts.model.Offers;
import com.aldazo.siteclues.mtrparts.model.Points;
import com.aldazo.siteclues.mtrparts.model.User;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.PrefKey;
import com.aldazo.siteclues.mtrparts.utility.PrefManager;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.OfferDialog;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;

import java.util.Collections;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONObject;

public class HomeFragment extends AbstractFragment {

    private View view = null;
    private ViewPager bannerViewPager;
    private CircleIndicator bannerIndicator;
    private Handler handler;
    private BannerAdapter bannerAdapter;
    /**
     * Banners restored from the cached points response. It starts as an empty list so
     * UserPointsListener can tell whether a cached set is already on screen.
     */
    private List<Banners> bannersList = Collections.emptyList();
    /**
     * A single runnable instance lets onPause and onDestroy remove exactly what onResume and the
     * runnable itself posted.
     */
    private Runnable runnable = new BannerRunnable();
    /**
     * BannerRunnable advances pages only while this is false.
     */
    private boolean isLastElement = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The offer request starts as soon as the fragment attaches, before any view exists;
        // OfferBannerListener checks isAdded before acting. Exceptions here are dropped, so a
        // failed offer request shows nothing.
        JSONObject vParams = new JSONObject();
        try {
            vParams.put("user_id", MyApplication.getInstance().user.id);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/offerbanner", vParams, new OfferBannerListener(), false);
        } catch (Throwable th) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.layout_home, container, false);
        bannerViewPager = view.findViewById(R.id.bannerViewPager);
        bannerIndicator = view.findViewById(R.id.indicator);
        handler = new Handler();

        // Show banners from the last cached points response until fresh data arrives
        PrefManager.getInstance(getActivity());
        // An empty default means nothing is cached; the pager then gets no adapter until
        // UserPointsListener supplies one.
        String pointsReponse = PrefManager.getString(PrefKey.USER_POINTS, "");
        if (!pointsReponse.isEmpty()) {
            bannersList = JSONParser.getBannerList(pointsReponse);
            bannerAdapter = new BannerAdapter(getActivity(), bannersList);
            bannerViewPager.setAdapter(bannerAdapter);
            bannerViewPager.setCurrentItem(0);
            bannerIndicator.setViewPager(bannerViewPager);
        }

        return view;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        // Home is the top screen, so Up leads nowhere.
        return null;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.home);
    }

    class UserPointsListener implements NetworkTransactionListener<String> {
        @Override
        public void onAuthError(String errorMessage) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, errorMessage);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        @Override
        public void onTimeOut(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), message);
        }

        @Override
        public void onNoData(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), message);
        }

        @Override
        public void onSuccess(String response) {
            if (!isAdded()) return;
            PrefManager.getInstance(getActivity());
            // The raw response is cached whole so that the next onCreateView can rebuild banners
            // from it before the network answers.
            PrefManager.putString(PrefKey.USER_POINTS, response);

            Points points = JSONParser.getPoints(response);
            Coupon coupon = JSONParser.getCoupon(response);
            // Points and coupon are stored on the application-wide user, which showUserPoints
            // reads back.
            MyApplication.getInstance().user.user_points = points;
            MyApplication.getInstance().user.user_coupon = coupon;

            List<Banners> bannerList = JSONParser.getBannerList(response);
            for (Banners banners : bannerList) {
                // Images are preloaded through the application context, so the loads are not tied
                // to this fragment.
                Glide.with(MyApplication.getInstance()).load(banners.url).preload();
            }

            // This checks the cached list field, not the fresh list. Fresh banners go into the
            // pager only when nothing was restored from cache; otherwise the cached set stays
            // until the next onCreateView.
            if (bannersList.isEmpty()) {
                bannerAdapter = new BannerAdapter(getActivity(), bannerList);
                bannerViewPager.setAdapter(bannerAdapter);
                bannerViewPager.setCurrentItem(0);
                bannerIndicator.setViewPager(bannerViewPager);
            }
            showUserPoints();
        }
    }

    class OfferBannerListener implements NetworkTransactionListener<String> {
        @Override
        public void onAuthError(String errorMessage) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, errorMessage);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        /**
         * Timeouts and empty results are not shown to the user for the offer request.
         */
        @Override
        public void onTimeOut(String message) {

        }

        @Override
        public void onNoData(String message) {

        }

        @Override
        public void onSuccess(String response) {
            if (!isAdded()) return;
            Offers offer = JSONParser.getOffers(response);
            // The offer dialog is built only when the offer parses, is flagged active with 1, has
            // a URL and the fragment still has a context; any exception from the dialog is
            // ignored.
            if (offer != null && offer.isActive == 1 && !TextUtils.isEmpty(offer.url) && getContext() != null) {
                try {
                    new OfferDialog(getActivity(), offer.url);
                } catch (Throwable ex) {}
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points are fetched on every resume, so returning to home refreshes the summary.
        JSONObject vParams = new JSONObject();
        try {
            vParams.put("user_id", MyApplication.getInstance().user.id);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://api.example/soft/barcode-app-api/userpoints", vParams, new UserPointsListener(), false);
        } catch (Throwable th) {
            Utility.showSnackBar(getActivity(), getString(R.string.internal_error_code1001));
        }

        // The first banner step comes three seconds after resume. Since onPause removes the
        // runnable, each resume and pause pair leaves at most one pending loop.
        handler.postDelayed(runnable, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner loop while the screen is away; onResume starts it again.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the loop again in case a post is still queued when the fragment is destroyed.
        handler.removeCallbacks(runnable);
    }

    /**
     * Reads the points object that UserPointsListener stored on the shared user, so it must run
     * after that assignment. Each figure is written as plain text, and the two "by" values are
     * wrapped as "(By: ...)".
     */
    private void showUserPoints() {
        User user = MyApplication.getInstance().user;

        TextView tvTotPtsEarned = view.findViewById(R.id.tv_tot_point_earned);
        tvTotPtsEarned.setText(String.valueOf(user.user_points.totalPoints));

        TextView tvAvailablePts = view.findViewById(R.id.tv_available_point);
        tvAvailablePts.setText(String.valueOf(user.user_points.currentPoints));

        TextView tvPtsRedeemed = view.findViewById(R.id.tv_points_redeemed);
        tvPtsRedeemed.setText(String.valueOf(user.user_points.redeemedPoint));

        TextView tvRedeemedBy = view.findViewById(R.id.tv_points_redeemed_by);
        tvRedeemedBy.setText("(By: " + user.user_points.pointsRedeemedBy + ")");

        TextView tvPtsExpiring = view.findViewById(R.id.tv_points_expiring);
        tvPtsExpiring.setText(String.valueOf(user.user_points.pointsExpiring));

        TextView tvPtsExpiringBy = view.findViewById(R.id.tv_points_expiring_by);
        tvPtsExpiringBy.setText("(By: " + user.user_points.pointsExpiringBy + ")");

        TextView tvRewardAchieved = view.findViewById(R.id.tv_reward_achieved);
        tvRewardAchieved.setText(String.valueOf(user.user_points.rewardAchieved));

        TextView tvNextReward = view.findViewById(R.id.tv_next_reward);
        tvNextReward.setText(String.valueOf(user.user_points.nextReward));

        // The product list is bound only when it has entries; a null or empty list leaves the list
        // view as it was.
        if (user.user_points.productWisePoints != null && user.user_points.productWisePoints.size() > 0) {
            RecyclerView rcvProductWisePoints = view.findViewById(R.id.rcv_productwise_points);
            rcvProductWisePoints.setLayoutManager(new LinearLayoutManager(getActivity()));
            ProductWisePointsAdapter adapter = new ProductWisePointsAdapter(getActivity(), user.user_points.productWisePoints);
            rcvProductWisePoints.setAdapter(adapter);
            rcvProductWisePoints.setNestedScrollingEnabled(false);
        }
    }

    // Advances the banner pager every 3 seconds, wrapping back to the first page
    class BannerRunnable implements Runnable {
        @Override
        public final void run() {

            if (!isLastElement && bannerViewPager.getAdapter() != null) {
                // Example with 4 pages: on page 3 the next index is 4, which reaches the count and
                // wraps to 0.
                int currentPage = bannerViewPager.getCurrentItem() + 1;
                if (currentPage >= bannerViewPager.getAdapter().getCount()) {
                    currentPage = 0;
                }
                bannerViewPager.setCurrentItem(currentPage);
            }
            // Re-posts itself every time, even with no adapter, so the loop keeps running and
            // starts paging once an adapter is set.
            handler.postDelayed(runnable, 3000);

        }
    }
}
