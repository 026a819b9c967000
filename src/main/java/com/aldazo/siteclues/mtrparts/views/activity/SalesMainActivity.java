/*
 * Runs the sales user's main screen: a toolbar with a drawer toggle, a navigation drawer whose
 * header shows the signed-in user from MyApplication, and a content frame whose fragment
 * setFragment swaps. On creation it also posts a state-list request, and StateListener stores the
 * raw reply in preferences under PrefKey.STATES_LIST. Drawer taps reach onClick, which closes the
 * drawer and then either swaps the fragment or starts an outside action: store page, share
 * chooser, custom tab, help-desk dialog or logout. A toolbar search submit goes to searchUser,
 * which posts the query and, when the reply carries data, opens RetailerSearchResultFragment with
 * the reply and the query in a bundle. onResume records this activity in MyApplication.mActivity,
 * which both auth-error handlers read.
 */
package com.aldazo.siteclues.mtrparts.views.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.PrefKey;
import com.aldazo.siteclues.mtrparts.utility.PrefManager;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;
import com.aldazo.siteclues.mtrparts.views.fragment.FeedbackFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.sales.AddRetailerFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.sales.CheckCouponStatusFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.sales.RetailerSearchResultFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.sales.SalesHomeFragment;

import org.json.JSONObject;

public class SalesMainActivity extends AbstractActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout = null;
    private Toolbar toolbar = null;
    private TextView tvName = null, tvMobile = null, tvAvailablePoints = null, tvUserType = null;
    private FrameLayout frameLayout = null;

    /**
     * Stays null until onCreateOptionsMenu inflates the search menu, so any code reading it
     * earlier gets null.
     */
    public SearchView searchView = null;

    private TextView tvMessage;
    /**
     * Replaced by a new Dialog on every help-desk tap; the button listeners dismiss through this
     * field, so they close whichever dialog was built last.
     */
    private Dialog mDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sales_main);

        frameLayout = findViewById(R.id.frame_contents);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.ic_humburger);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onNavigateUp();
            }

        });

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle is built with the toolbar so the toolbar's navigation button drives the
        // drawer; syncState then matches the indicator to whether the drawer is open.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // Throwable is swallowed, so a null user or a missing view stops filling the header at
        // that point and leaves the later fields with their layout text, but onCreate carries on.
        try {

            tvName = findViewById(R.id.tv_name);
            tvName.setText(MyApplication.getInstance().user.username);
            tvMobile = findViewById(R.id.tv_phone_number);
            tvMobile.setText(MyApplication.getInstance().user.primary_mobile);

            tvAvailablePoints = findViewById(R.id.tv_available_point);
            // Points are shown only when user_points exists; otherwise the view keeps whatever the
            // layout set.
            if (MyApplication.getInstance().user.user_points != null)
                tvAvailablePoints.setText("Points: " + MyApplication.getInstance().user.user_points.currentPoints);

            tvUserType = findViewById(R.id.tv_role);
            tvUserType.setText("Role: " + MyApplication.getInstance().user.user_type);

        } catch (Throwable ignored) {

        }

        findViewById(R.id.ll_home_menu).setOnClickListener(this);
        findViewById(R.id.ll_add_retailer_menu).setOnClickListener(this);
        findViewById(R.id.ll_add_coupon).setOnClickListener(this);
        findViewById(R.id.ll_check_coupon).setOnClickListener(this);
        findViewById(R.id.ll_add_moment).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_call).setOnClickListener(this);
        findViewById(R.id.ll_rate_us).setOnClickListener(this);
        findViewById(R.id.ll_share_app).setOnClickListener(this);
        findViewById(R.id.ll_tnc).setOnClickListener(this);
        findViewById(R.id.ll_logout).setOnClickListener(this);

        //hit api to get state list
        try {
            // Sent on every onCreate with an empty JSON body; StateListener handles the reply, and
            // the catch only covers failures thrown while sending.
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/statelist", new JSONObject(), new StateListener(), false);

        } catch (Throwable ignored) {
            Utility.showSnackBar(SalesMainActivity.this, getString(R.string.internal_error_code1001));
        }

        tvMessage = findViewById(R.id.message);

        // The home fragment is loaded on every creation, whether or not savedInstanceState holds
        // an earlier state.
        setFragment(SalesHomeFragment.class, false, true, null);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The session-expired handlers below build their dialog on mActivity, so it must point at
        // the visible activity.
        MyApplication.getInstance().mActivity = this;

    }


    @Override
    public void onClick(View view) {

        // The drawer is closed first so it is shut whichever item was tapped, including items that
        // leave this activity.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }

        switch (view.getId()) {

            case R.id.ll_home_menu: {
                // Home passes false, true to setFragment, while every other drawer fragment passes
                // true, false.
                setFragment(SalesHomeFragment.class, false, true, null);
            }
            break;

            case R.id.ll_add_retailer_menu: {
                setFragment(AddRetailerFragment.class, true, false, null);
            }
            break;

            case R.id.ll_add_coupon: {
                setFragment(RetailerSearchResultFragment.class, true, false, null);
            }
            break;

            case R.id.ll_check_coupon: {
                setFragment(CheckCouponStatusFragment.class, true, false, null);
            }
            break;

            case R.id.ll_add_moment: {
                setFragment(RetailerSearchResultFragment.class, true, false, null);
            }
            break;

            case R.id.ll_feedback: {
                setFragment(FeedbackFragment.class, true, false, null);
            }
            break;

            case R.id.ll_rate_us: {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            }
            break;

            case R.id.ll_share_app: {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/html");
                // Html.fromHtml turns the markup into styled text; the package name goes in twice,
                // once in the link target and once as the visible link text.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        Html.fromHtml("<p>Please get this application and earn reward on FMMP purchase.</p> <a href='https://play.google.com/store/apps/details?id=" +
                                getPackageName() + "&hl=en'>https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en</a>"));
                startActivity(Intent.createChooser(sendIntent, "Share using"));
            }
            break;

            case R.id.ll_tnc: {
                // The terms address comes from string resources and opens in a Custom Tab whose
                // main and secondary toolbars both use colorPrimary.
                Uri uri = Uri.parse(getString(R.string.tnc_url));
                CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                customTabsIntent.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                customTabsIntent.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                customTabsIntent.build().launchUrl(this, uri);
            }
            break;

            case R.id.ll_call: {

                final String helpDeskNumber = getString(R.string.help_desk_number);

                mDialog = new Dialog(SalesMainActivity.this);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(R.layout.dialog_call_helpdesk);
                mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Not cancelable, so Back or an outside tap does not close it; only the Dial and
                // Cancel buttons do.
                mDialog.setCancelable(false);

                TextView tvCall = mDialog.findViewById(R.id.tv_dial);
                TextView tvCancel = mDialog.findViewById(R.id.tv_cancel);

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });

                tvCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        dialIntent.setData(Uri.parse("tel:" + helpDeskNumber));

                        //CHECK DIALER APP
                        if (dialIntent.resolveActivity(getPackageManager()) == null) {
                            Utility.showSnackBar(SalesMainActivity.this, getString(R.string.dialer_not_installed));
                        } else {
                            // ACTION_DIAL opens the dialer with the number filled in; both
                            // branches start the same intent and then dismiss the dialog.
                            if (ContextCompat.checkSelfPermission(SalesMainActivity.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                startActivity(dialIntent);
                                mDialog.dismiss();
                                return;
                            }
                            //SHOW DIALER APP DIRECTLY
                            startActivity(dialIntent);
                        }

                        mDialog.dismiss();
                    }
                });
                mDialog.show();

            }
            break;

            case R.id.ll_logout: {
                // getInstance is called only to set up the preference store with a context before
                // the static clear runs.
                PrefManager.getInstance(this);
                boolean isDeleted = PrefManager.clear();

                // The login screen opens and this activity finishes only when clear reports
                // success; otherwise the user stays here.
                if (isDeleted) {
                    startActivity(new Intent(SalesMainActivity.this, LoginActivity.class));
                    finish();
                }
            }
            break;

        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.menu_sales_home_search, menu);

        searchView = (SearchView) menu.findItem(R.id.action_search_home).getActionView();
        searchView.setQueryHint(getString(R.string.search_retailer));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // An empty submit only shows a hint; the search view stays open with nothing sent.
                if (TextUtils.isEmpty(s)) {
                    Utility.showSnackBar(SalesMainActivity.this, getString(R.string.enter_search_key));
                    return false;
                } else {

                    //null the search view text
                    searchView.setQuery(null, false);

                    //Call API to search retailers
                    searchUser(s);

                    //collapse the search view
                    searchView.setIconified(true);
                    searchView.clearFocus();

                    // Collapsing the menu item folds the search view back into its toolbar icon
                    // after a search starts.
                    if (menu != null) {
                        menu.findItem(R.id.action_search_home).collapseActionView();
                    }
                    return false;
                }
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning true marks every keystroke as handled, so nothing happens while
                // typing; only a submit searches.
                return true;
            }
        });

        return true;
    }

    @Override
    public final void setTitle(String message) {

        // Relies on the action bar set from the toolbar in onCreate; before that
        // getSupportActionBar returns null and this call would throw.
        getSupportActionBar().setTitle(message);
    }


    /**
     * Timeouts and no-data replies for the state list are ignored without a message; only auth
     * errors and success do anything.
     */
    private class StateListener implements NetworkTransactionListener<String> {
        @Override
        public void onAuthError(String message) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
            // The isShowing check keeps a second session dialog from stacking when more than one
            // request fails auth.
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String message) {
        }

        @Override
        public void onNoData(String message) {
        }

        @Override
        public void onSuccess(String response) {

            PrefManager.getInstance(getApplicationContext());
            // The raw reply string is stored unparsed and replaces any list saved earlier.
            PrefManager.putString(PrefKey.STATES_LIST, response);
        }

    }


    /**
     * Builds the search body, for example the query "shop" gives
     * {"search_data":"shop","page_id":"0","user_id":<current user id>}, and posts it; the reply
     * arrives in the listener below.
     */
    void searchUser(final String searchQuery) {

        JSONObject jObj = new JSONObject();
        try {

            jObj.put("search_data", searchQuery);
            // page_id is the string "0", so this always asks for the first page.
            jObj.put("page_id", "0");
            jObj.put("user_id", MyApplication.getInstance().user.id);

            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/searchuser", jObj, new NetworkTransactionListener<String>() {
                @Override
                public void onAuthError(String message) {
                    SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
                    if (!SessionExpiredDialog.isShowing()) {
                        SessionExpiredDialog.show();
                    }
                }

                @Override
                public void onTimeOut(String error) {
                    Utility.showSnackBar(SalesMainActivity.this, error);
                }

                @Override
                public void onNoData(String error) {
                    Utility.showSnackBar(SalesMainActivity.this, error);
                }

                @Override
                public void onSuccess(String response) {

                    // The result fragment opens only when the reply is non-empty and JSONParser
                    // finds data in it; any other reply shows the parser's message as a snackbar.
                    if (!TextUtils.isEmpty(response) && JSONParser.isDataAvailable(response)) {

                        Bundle bundle = new Bundle();
                        // The raw reply and the query go to RetailerSearchResultFragment under the
                        // keys "searchResult" and "searchQuery".
                        bundle.putString("searchResult", response);
                        bundle.putString("searchQuery", searchQuery);
                        setFragment(RetailerSearchResultFragment.class, true, false, bundle);
                    } else {
                        Utility.showSnackBar(SalesMainActivity.this, JSONParser.getMessage(response));

                    }

                }
            }, true);

        } catch (Throwable e) {
            Utility.showSnackBar(SalesMainActivity.this, getString(R.string.internal_error_code1001));
        }
    }

}
