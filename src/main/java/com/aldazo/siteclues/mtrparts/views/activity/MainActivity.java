/*
 * Runs the signed-in main screen: a toolbar with a navigation drawer, a bottom navigation bar and
 * a content area whose fragments are swapped through the inherited setFragment. onCreate fills the
 * drawer header from the application's current user, links the drawer rows and bottom tabs to
 * fragment switches or outside intents, and posts a state-list request whose reply StateListener
 * saves to preferences. Each onResume posts a survey request for the current user unless the
 * survey dialog is already visible. QuestionAnswerListener then stores the parsed survey and opens
 * SurveyFragmentDialog when a pending survey has questions. Logout posts a request whose success
 * clears preferences and returns to LoginActivity, and all three listeners send auth errors to the
 * shared SessionExpiredDialog.
 */
package com.aldazo.siteclues.mtrparts.views.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.Survey;
import com.aldazo.siteclues.mtrparts.model.User;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.PrefKey;
import com.aldazo.siteclues.mtrparts.utility.PrefManager;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;
import com.aldazo.siteclues.mtrparts.views.dialog.SurveyFragmentDialog;
import com.aldazo.siteclues.mtrparts.views.fragment.AddCouponScanningFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.AddMomentsFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.CouponClaimHistoryFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.FeedbackFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.HomeFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.MyAccountFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.RedemptionPartnerFragment;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as the click listener for every drawer menu row registered in onCreate, and onClick
 * dispatches on the clicked view's id.
 */
public class MainActivity extends AbstractActivity implements View.OnClickListener {
    private DrawerLayout drawerLayout = null;
    private Toolbar toolbar = null;
    private BottomNavigationView bottomNavigationView = null;
    private TextView userName = null;
    private TextView phoneNumber = null;
    private TextView availablePoint = null;
    private TextView role = null;
    /**
     * Kept so onResume can see whether a survey dialog is on screen and skip asking for another
     * one.
     */
    private SurveyFragmentDialog surveyFragmentDialog = null;
    /**
     * The helpdesk call dialog is held in a field so its inner button listeners can dismiss it,
     * and a fresh one is built on each call-row click.
     */
    private Dialog dialog = null;
    /**
     * Last survey parsed by QuestionAnswerListener, handed to the dialog in
     * openSurveyQuestionDialog.
     */
    private Survey survey;
    /**
     * Caption retitled by the bottom navigation listener to match the selected tab.
     */
    private TextView message;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Publishes this activity as the application-wide context that other code reads through
        // MyApplication.
        MyApplication.getInstance().mContext = MainActivity.this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.ic_humburger);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigateUp();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation button, and syncState brings its
        // indicator in line with whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        userName = findViewById(R.id.tv_name);
        phoneNumber = findViewById(R.id.tv_phone_number);
        availablePoint = findViewById(R.id.tv_available_point);
        role = findViewById(R.id.tv_role);
        // With no user the header keeps its layout defaults. Each missing field shows as an empty
        // string, so a null user_type gives "Role: ", and the points line is set only when
        // user_points is present.
        User user = MyApplication.getInstance().user;
        if (user != null) {

            String name = "";
            String num = "";
            String type = "";
            if (user.username != null) {
                name = user.username;
            }
            if (user.primary_mobile != null) {
                num = user.primary_mobile;
            }
            if (user.user_type != null) {
                type = user.user_type;
            }
            userName.setText(name);
            phoneNumber.setText(num);
            role.setText("Role: "+type);
            if (user.user_points != null)
                availablePoint.setText("Points: " + user.user_points.currentPoints);

        }

        // Every menu row shares this activity as its listener, so adding a row needs both a
        // registration here and a matching case in onClick.
        LinearLayout home_menu = findViewById(R.id.ll_home_menu);
        home_menu.setOnClickListener(this);
        LinearLayout account_menu = findViewById(R.id.ll_your_account_menu);
        account_menu.setOnClickListener(this);
        LinearLayout claim_history = findViewById(R.id.ll_claim_history);
        claim_history.setOnClickListener(this);
        LinearLayout add_coupon = findViewById(R.id.ll_add_coupon);
        add_coupon.setOnClickListener(this);
        LinearLayout redemption = findViewById(R.id.ll_redemption);
        redemption.setOnClickListener(this);
        LinearLayout add_moment = findViewById(R.id.ll_add_moment);
        add_moment.setOnClickListener(this);
        LinearLayout feedback = findViewById(R.id.ll_feedback);
        feedback.setOnClickListener(this);
        LinearLayout call = findViewById(R.id.ll_call);
        call.setOnClickListener(this);
        LinearLayout rate_us = findViewById(R.id.ll_rate_us);
        rate_us.setOnClickListener(this);
        LinearLayout share_app = findViewById(R.id.ll_share_app);
        share_app.setOnClickListener(this);
        LinearLayout tnc = findViewById(R.id.ll_tnc);
        tnc.setOnClickListener(this);
        LinearLayout ll_logout = findViewById(R.id.ll_logout);
        ll_logout.setOnClickListener(this);

        try {
            // The state list is asked for once per creation with an empty JSON body, and
            // StateListener stores the reply under PrefKey.STATES_LIST. Any Throwable from
            // building or sending the request ends as the internal error snackbar.
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/statelist", new JSONObject(), new StateListener(), false);

        } catch (Throwable e) {
            e.printStackTrace();
            Utility.showSnackBar(MyApplication.getInstance().mActivity, getString(R.string.internal_error_code1001));
        }

        message = (TextView) findViewById(R.id.message);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);
        // Shows the home fragment at start with the (false, true) flags that every home switch
        // uses, while every other destination passes (true, false).
        setFragment(HomeFragment.class, false, true, null);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updated on every resume so the listeners' snackbars and session dialog attach to this
        // activity while it is in front.
        MyApplication.getInstance().mActivity = this;
        // Returning here keeps a resume over the open survey dialog from stacking a second request
        // and dialog.
        if (surveyFragmentDialog != null && surveyFragmentDialog.isVisible()) {
            return;
        }
        JSONObject surveyParam = new JSONObject();
        try {
            // A null application user makes reading id throw, and the Throwable catch turns that
            // into the internal error snackbar instead of a crash.
            surveyParam.put("user_id", MyApplication.getInstance().user.id);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/listquestionanswer", surveyParam, new QuestionAnswerListener(), true);

        } catch (Throwable e) {
            e.printStackTrace();
            Utility.showSnackBar(this, getString(R.string.internal_error_code1001));
        }
    }

    @Override
    public void onClick(View v) {
        // The drawer is closed first so the chosen screen or dialog is not left behind it.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        switch (v.getId()) {
            case R.id.ll_home_menu:
                setFragment(HomeFragment.class, false, true, null);
                break;
            case R.id.ll_your_account_menu:
                setFragment(MyAccountFragment.class, true, false, null);
                break;
            case R.id.ll_claim_history:
                setFragment(CouponClaimHistoryFragment.class, true, false, null);
                break;
            case R.id.ll_add_coupon:
                setFragment(AddCouponScanningFragment.class, true, false, null);
                break;
            case R.id.ll_add_moment:
                setFragment(AddMomentsFragment.class, true, false, null);
                break;
            case R.id.ll_redemption:
                setFragment(RedemptionPartnerFragment.class, true, false, null);
                break;
            case R.id.ll_feedback:
                setFragment(FeedbackFragment.class, true, false, null);
                break;
            case R.id.ll_call:

                final String helpDeskNumber = getString(R.string.help_desk_number);
                // The dialog is not cancelable, so only the cancel or dial buttons close it; the
                // window layout is set after setContentView to span the full width.
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_call_helpdesk);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(false);
                TextView tvDial = (TextView) dialog.findViewById(R.id.tv_dial);
                ((TextView) dialog.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                tvDial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + helpDeskNumber));

                        // A null resolveActivity means no app handles ACTION_DIAL, so only the
                        // snackbar is shown and the dialog is then dismissed at the end of the
                        // handler.
                        if (callIntent.resolveActivity(getPackageManager()) == null) {
                            Utility.showSnackBar(MainActivity.this, getString(R.string.dialer_not_installed));
                        } else {
                            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                startActivity(callIntent);
                                dialog.dismiss();
                                return;
                            } else {
                                dialog.dismiss();
                                startActivity(callIntent);
                            }
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.ll_rate_us:
                // Opens this package's store listing through the market scheme, or on the web
                // where no store app is installed.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.ll_share_app:
                // Sends the store link, built from this package's name, as HTML-styled text, and
                // the chooser lets the user pick the target app.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/html");
                share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>Please get this application and earn reward on MTR Parts purchase.</p> <a href='https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en'>" + "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en</a>"));
                startActivity(Intent.createChooser(share, "Share using"));
                break;
            case R.id.ll_tnc:
                // Opens the terms URL from resources in a Custom Tab whose toolbars use the app's
                // primary colour.
                Uri url_tnc = Uri.parse(getString(R.string.tnc_url));
                CustomTabsIntent.Builder builder_tnc = new CustomTabsIntent.Builder();
                int color_tnc = ContextCompat.getColor(this, R.color.colorPrimary);
                builder_tnc.setToolbarColor(color_tnc);
                builder_tnc.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                CustomTabsIntent customTabsIntent_tnc = builder_tnc.build();
                customTabsIntent_tnc.launchUrl(this, url_tnc);
                break;
            case R.id.ll_logout:
                // Local data is not cleared here; LogOutListener clears preferences only after the
                // server reports success.
                JSONObject logout = new JSONObject();
                try {
                    logout.put("user_id", MyApplication.getInstance().user.id);
                    NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/logout", logout, new LogOutListener(), true);
                } catch (Throwable e) {
                    e.printStackTrace();
                    Utility.showSnackBar(this, getString(R.string.internal_error_code1001));
                }
                break;
        }
    }

    /**
     * Returning true marks the tapped tab as selected, and any item id not listed returns false so
     * the selection does not move. Each handled tab also updates the caption before swapping the
     * fragment.
     */
    BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

         @Override
         public boolean onNavigationItemSelected(@NonNull MenuItem item) {
             Timber.d("onNavigationItemSelected ");
             switch (item.getItemId()) {
                 case R.id.navigation_home:
                     message.setText(R.string.title_home);
                     setFragment(HomeFragment.class, false, true, null);
                     return true;
                 case R.id.navigation_redemption:
                     message.setText(R.string.title_redemptions);
                     setFragment(RedemptionPartnerFragment.class, true, false, null);
                     return true;
                 case R.id.navigation_add_coupon:
                     message.setText(R.string.title_add_coupons);
                     setFragment(AddCouponScanningFragment.class, true, false, null);
                     return true;
             }
             return false;
         }
     };


    /**
     * Set by a first back press on the root screen and cleared two seconds later by a posted
     * Runnable.
     */
    private boolean isBackBtnPressed = false;

    @Override
    public void onBackPressed() {
        // Back presses are handled in order: close an open drawer, else pop the fragment back
        // stack, else apply the double-press exit.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            super.onBackPressed();
        } else {
            // A second back press within two seconds exits the app
            if (isBackBtnPressed)
                super.onBackPressed();
            else {
                isBackBtnPressed = true;
                Utility.showSnackBar(this, getString(R.string.double_press_to_exit));
                // The delayed reset sets the exit window: presses at 0 s and 1.5 s exit, while
                // presses at 0 s and 2.5 s show the snackbar again because the flag was cleared at
                // 2 s.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isBackBtnPressed = false;
                    }
                }, 2000);

            }
        }
    }

    @Override
    public void setTitle(String title) {
        // Forwards String titles to the support action bar set from the toolbar in onCreate, so it
        // relies on onCreate having run.
        getSupportActionBar().setTitle(title);
    }

    /**
     * Builds a new dialog around the current survey each time and keeps it in the field that
     * onResume checks for visibility.
     */
    void openSurveyQuestionDialog() {

        try {
            surveyFragmentDialog = new SurveyFragmentDialog();
            surveyFragmentDialog.survey = survey;
            surveyFragmentDialog.show(getSupportFragmentManager().beginTransaction(), SurveyFragmentDialog.TAG);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Handles the logout reply: errors are reported to the user, and success wipes stored
     * preferences before leaving for the login screen.
     */
    class LogOutListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String error_message) {
            // The shared dialog is given the current activity and message, then shown only if not
            // already up, so several requests failing auth together produce one dialog.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, error_message);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }


        @Override
        public void onTimeOut(String error_message) {
            Utility.showSnackBar(MyApplication.getInstance().mActivity, error_message);
        }

        @Override
        public void onNoData(String no_data_message) {
            Utility.showSnackBar(MyApplication.getInstance().mActivity, no_data_message);
        }

        @Override
        public void onSuccess(String success_message) {
            PrefManager.getInstance(MainActivity.this);
            // The login screen is opened, and this activity finished so back cannot return to it,
            // only when clear reports success; otherwise the user stays here.
            if (PrefManager.clear()) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                MainActivity.this.finish();
            }
        }
    }

    /**
     * Handles the survey query sent on each resume and decides whether the user must be shown the
     * survey.
     */
    class QuestionAnswerListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String error_message) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, error_message);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }


        @Override
        public void onTimeOut(String error_message) {
            Utility.showSnackBar(MyApplication.getInstance().mActivity, error_message);
        }

        @Override
        public void onNoData(String no_data_message) {
            Utility.showSnackBar(MyApplication.getInstance().mActivity, no_data_message);
        }

        @Override
        public void onSuccess(String success_message) {
            survey = JSONParser.getSurvey(success_message);
            // The dialog is wanted only for an active survey the user has not yet submitted; a
            // null parse result or a finished survey ends here silently.
            if (survey != null && survey.surveyStatus && !survey.userSubmissionStatus) {
                // A pending survey with a null or empty question list cannot be shown, so the user
                // gets a snackbar instead of an empty dialog.
                if (survey.questionOptions != null && survey.questionOptions.size() > 0) {
                    openSurveyQuestionDialog();
                } else
                    Utility.showSnackBar(MyApplication.getInstance().mActivity, "Not able to get survey questions");
            }
        }
    }

    /**
     * Handles the state-list request from onCreate, keeping the raw reply string in preferences
     * for later reads.
     */
    class StateListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String error_message) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, error_message);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }


        /**
         * Timeouts and empty replies are passed over without a message, leaving any previously
         * saved state list in place.
         */
        @Override
        public void onTimeOut(String timeout_message) {

        }

        @Override
        public void onNoData(String no_data_message) {

        }

        @Override
        public void onSuccess(String success_message) {
            PrefManager.getInstance(MainActivity.this);
            // Stores the unparsed response text as-is, so whoever reads STATES_LIST must parse it.
            PrefManager.putString(PrefKey.STATES_LIST, success_message);
        }
    }
}
