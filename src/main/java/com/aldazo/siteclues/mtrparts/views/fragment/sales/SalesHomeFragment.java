/*
 * Shows a sales user's home screen: a banner pager that auto-advances, three member counters and
 * two action cards. onCreate posts the user id to an offer-banner endpoint and may open an
 * OfferDialog from the reply. onCreateView fills the banner pager from a stored preference string
 * and draws the counters from MyApplication's user. Each onResume posts to a sales-details
 * endpoint, whose reply goes to MyApplication before the counters are redrawn. The handler,
 * runnable and inflated view fields are shared across these steps, so onCreateView must run before
 * onResume or showUserPoints.
 */
package com.aldazo.siteclues.mtrparts.views.fragment.sales;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.adapter.BannerAdapter;
import com.aldazo.siteclues.mtrparts.model.Banners;
import com.aldazo.siteclues.mtrparts.model.Offers;
import com.aldazo.siteclues.mtrparts.model.User;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.PrefKey;
import com.aldazo.siteclues.mtrparts.utility.PrefManager;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.activity.SalesMainActivity;
import com.aldazo.siteclues.mtrparts.views.dialog.OfferDialog;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;
import com.aldazo.siteclues.mtrparts.views.fragment.AbstractFragment;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONObject;

public class SalesHomeFragment extends AbstractFragment implements View.OnClickListener {

    private ViewPager viewPager, rewardsViewPager;
    private List<Banners> bannersList, rewardsBannersList;
    private BannerAdapter bannerAdapter, rewardsBannerAdapter;
    private Handler handler, rewardsHandler;
    private View view = null;
    private CircleIndicator circleIndicator, rewardsCircleIndicator;
    private Runnable runnable = new BannerRunnable();
    private boolean bannerPaused = false;

    @Override
    public final Class<? extends Fragment> getFragment() {
        return null;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.home);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the host's options menu.
        setHasOptionsMenu(true);
        JSONObject jsonObject = new JSONObject();
        try {
            // Fails if MyApplication has no user yet; any error here is swallowed, so the offer
            // check is skipped without a message.
            jsonObject.put("user_id", MyApplication.getInstance().user.id);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/offerbanner", jsonObject, new OfferBannerListener(), false);
        } catch (Throwable e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sales_layout_home, container, false);
        viewPager = view.findViewById(R.id.bannerViewPager);
        circleIndicator = view.findViewById(R.id.indicator);
        // Created on the UI thread, so the banner runnable later touches the ViewPager on that
        // thread; onResume posts to it.
        handler = new Handler();

        // Called only for its effect before the static PrefManager.getString below; the returned
        // instance is not kept.
        PrefManager.getInstance(getActivity());
        String banners = PrefManager.getString(PrefKey.USER_POINTS, "");
        // With an empty string no adapter is set, and BannerRunnable then skips paging but keeps
        // rescheduling itself.
        if (!banners.isEmpty()) {
            bannersList = JSONParser.getBannerList(banners);
            bannerAdapter = new BannerAdapter(getActivity(), bannersList);
            viewPager.setAdapter(bannerAdapter);
            viewPager.setCurrentItem(0);
            circleIndicator.setViewPager(viewPager);
        }
        // Needs the view field assigned above, since showUserPoints looks up its text views and
        // cards through it.
        showUserPoints();
        return view;
    }

    /**
     * Each resume requests the sales details again and restarts the banner timer; the pending
     * callback is removed in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", MyApplication.getInstance().user.id);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/salehodetails", jsonObject, new SaleHODetailListener(), false);
        } catch (Throwable e) {
            // Only errors while building or sending the request reach here; the timer below is
            // still started.
            Utility.showSnackBar(getContext(), getString(R.string.internal_error_code1001));
        }
        // The first page change happens 3000 ms after resume, and each run schedules the next.
        handler.postDelayed(runnable, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    /**
     * Moves the banner pager one page forward and wraps to the first page after the last.
     */
    class BannerRunnable implements Runnable {

        @Override
        public final void run() {
            // No adapter is set when there are no stored banners
            if (!bannerPaused && viewPager.getAdapter() != null) {
                int currentPage = viewPager.getCurrentItem() + 1;
                // With 3 banners and page 2 showing, currentPage becomes 3, which is not below the
                // count, so it resets to 0.
                if (currentPage >= viewPager.getAdapter().getCount()) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage);
            }
            // Reposted on every run, even when paused or without an adapter, so the loop stops
            // only through removeCallbacks in onPause.
            handler.postDelayed(runnable, 3000);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cv_add_coupon: {
                // Assumes the host activity is a SalesMainActivity; any other host gives a
                // ClassCastException.
                SalesMainActivity salesMainActivity = (SalesMainActivity) getContext();
                // Expands the activity's search view and focuses it, so adding a coupon starts
                // from search.
                salesMainActivity.searchView.setIconified(false);
                salesMainActivity.searchView.requestFocus();
            }
            break;
            case R.id.cv_check_coupon:
                setFragment(CheckCouponStatusFragment.class, true, false, null);
                break;
        }
    }


    /**
     * Handles the sales-details reply requested on every resume.
     */
    class SaleHODetailListener implements NetworkTransactionListener<String> {

        @Override
        public void onSuccess(String result) {
            // The parsed user goes to MyApplication.setUserAnalytics, and showUserPoints then
            // reads the counters from MyApplication's user.
            User user = JSONParser.getUser(result);
            MyApplication.getInstance().setUserAnalytics(user);
            showUserPoints();
        }

        @Override
        public void onAuthError(String msg) {
            // Builds the dialog for the current activity and message, and shows it only if one is
            // not already on screen, so repeated auth errors on this and the offer request don't
            // stack dialogs.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, msg);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String msg) {
            // A reply that arrives after the fragment is detached is dropped, since the snackbar
            // needs the activity.
            if (!isAdded()) return;
            Utility.showSnackBar(SalesHomeFragment.this.getActivity(), msg);
        }

        @Override
        public void onNoData(String msg) {
            if (!isAdded()) return;
            Utility.showSnackBar(SalesHomeFragment.this.getActivity(), msg);
        }
    }

    /**
     * Fills the three counters, writing "--" only for an empty string and the stored text
     * otherwise, and hooks up the two action cards.
     */
    private void showUserPoints() {
        User user = MyApplication.getInstance().user;
        TextView tvTotalMembersRegistered = view.findViewById(R.id.tv_tot_member_registered);
        // For example, members_registered "" shows "--", while "12" shows "12".
        if (null != user.members_registered && "".equalsIgnoreCase(user.members_registered)) {
            tvTotalMembersRegistered.setText("--");
        } else {
            tvTotalMembersRegistered.setText(user.members_registered);
        }

        tvTotalMembersRegistered = view.findViewById(R.id.tv_points_earned_by_member);
        if (null != user.points_earned_by_members && "".equalsIgnoreCase(user.points_earned_by_members)) {
            tvTotalMembersRegistered.setText("--");
        } else {
            tvTotalMembersRegistered.setText(user.points_earned_by_members);
        }

        tvTotalMembersRegistered = view.findViewById(R.id.tv_points_redeemed_by_member);
        if (null != user.points_redeemed && "".equalsIgnoreCase(user.points_redeemed)) {
            tvTotalMembersRegistered.setText("--");
        } else {
            tvTotalMembersRegistered.setText(user.points_redeemed);
        }

        // Listeners are set again on every redraw; setting the same listener twice has no further
        // effect.
        CardView cardView = view.findViewById(R.id.cv_add_coupon);
        cardView.setOnClickListener(this);

        cardView = view.findViewById(R.id.cv_check_coupon);
        cardView.setOnClickListener(this);
    }

    /**
     * Handles the offer-banner reply from onCreate; only a successful reply has any effect.
     */
    class OfferBannerListener implements NetworkTransactionListener<String> {

        @Override
        public void onSuccess(String result) {
            // getActivity is needed for the dialog, so a reply after detach is ignored.
            if (!isAdded()) return;
            try {
                Offers purchaseOffers = JSONParser.getOffers(result);
                if (null != purchaseOffers) {
                    // The dialog opens only when the offer is flagged active as 1 and has a
                    // non-empty url; parse errors are swallowed.
                    if (purchaseOffers.isActive == 1 && !TextUtils.isEmpty(purchaseOffers.url)) {
                        new OfferDialog(getActivity(), purchaseOffers.url);
                    }
                }
            } catch (Throwable e) {
            }
        }

        @Override
        public void onAuthError(String msg) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, msg);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String msg) {

        }

        @Override
        public void onNoData(String msg) {

        }
    }
}
