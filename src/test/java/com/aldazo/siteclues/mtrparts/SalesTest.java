/*
 * Covers the app as sales officers and the head office see it: the home figures and drawer links,
 * retailer search with paging, acting for a retailer (adding a coupon, viewing its claim, adding a
 * moment), coupon status checks, bonus points with an OTP and registering a retailer. search sets
 * and submits a toolbar query, rows waits for the result list to fill, and actFor taps a first-row
 * button and proceeds past the dialog naming the retailer. Steps within a test build on each
 * other: the coupon scanned for Ravi Kumar is the one whose status is checked at the end.
 */
package com.aldazo.siteclues.mtrparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.aldazo.siteclues.mtrparts.views.activity.LoginActivity;
import com.aldazo.siteclues.mtrparts.views.activity.MainActivity;
import com.aldazo.siteclues.mtrparts.views.activity.SalesMainActivity;
import com.aldazo.siteclues.mtrparts.views.fragment.AddCouponScanningFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.AddMomentsFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.CaptureMomentFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.CouponClaimHistoryFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.FeedbackFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.sales.AddRetailerFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.sales.CheckCouponStatusFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.sales.RetailerSearchResultFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.sales.SalesHomeFragment;

import org.junit.Test;

public class SalesTest extends AppTestBase {

    /** Submits a query in the toolbar's search of this menu item. */
    private static void search(SalesMainActivity sales, int item, String query) {
        Toolbar toolbar = sales.findViewById(R.id.toolbar);
        // waitFor returns the menu item once findItem stops yielding null, so the helper also
        // works right after a screen change.
        MenuItem searchItem = waitFor(() -> toolbar.getMenu().findItem(item));
        ((SearchView) searchItem.getActionView()).setQuery(query, true);
        idle();
    }

    /** The rows of the retailer search, once it shows at least this many. */
    private static RecyclerView rows(SalesMainActivity sales, int count) {
        fragment(sales, RetailerSearchResultFragment.class);
        RecyclerView rows = sales.findViewById(R.id.rv_retailer_search_result);
        // The adapter is null-checked first, and a child count above zero lets callers read views
        // of the first row.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= count && rows.getChildCount() > 0);
        return rows;
    }

    /** Taps a button of the first row and proceeds. */
    private static void actFor(SalesMainActivity sales, RecyclerView rows, int button) {
        click(rows.getChildAt(0).findViewById(button));
        Dialog confirmation = waitForDialog(R.id.tv_proceed);
        // Each use of this helper acts for Ravi Kumar, so the name in the dialog is fixed.
        assertEquals("Ravi Kumar", text(confirmation, R.id.tv_name));
        click(confirmation, R.id.tv_proceed);
    }

    @Test
    public void salesHomeShowsTheFiguresAndTheDrawer() {
        SalesMainActivity sales = login(SALES_MOBILE, "sales123", SalesMainActivity.class);
        fragment(sales, SalesHomeFragment.class);
        // The figures arrive after the screen opens, so the member total is awaited and the rest
        // are then read directly.
        waitFor(() -> text(sales, R.id.tv_tot_member_registered).equals("4"));
        assertEquals("600", text(sales, R.id.tv_points_earned_by_member));
        assertEquals("0", text(sales, R.id.tv_points_redeemed_by_member));
        // A dialog with a close button covers the home screen and is closed before the drawer is
        // read.
        click(waitForDialog(R.id.iv_close), R.id.iv_close);
        assertEquals("Sunil Mehta", text(sales, R.id.tv_name));
        assertEquals("Role: Sales Officer", text(sales, R.id.tv_role));

        click(sales, R.id.cv_add_coupon);
        // The add-coupon card expands the toolbar search instead of opening a new screen.
        assertFalse(sales.searchView.isIconified());
        click(sales, R.id.cv_check_coupon);
        fragment(sales, CheckCouponStatusFragment.class);
        click(sales, R.id.ll_add_coupon);
        fragment(sales, RetailerSearchResultFragment.class);
        click(sales, R.id.ll_feedback);
        fragment(sales, FeedbackFragment.class);
        click(sales, R.id.ll_add_moment);
        fragment(sales, RetailerSearchResultFragment.class);
        click(sales, R.id.ll_call);
        // Call opens a dialog with a cancel button, which is used here to close it.
        click(waitForDialog(R.id.tv_cancel), R.id.tv_cancel);
        click(sales, R.id.ll_rate_us);
        // Rate-us opens a market link to the app's own package id.
        assertEquals("market://details?id=com.aldazo.siteclues.mtrparts", started(sales).getDataString());
        click(sales, R.id.ll_share_app);
        // Share goes through a chooser, whose wrapped intent sits in EXTRA_INTENT.
        assertTrue(started(sales).getParcelableExtra(android.content.Intent.EXTRA_INTENT) != null);
        click(sales, R.id.ll_tnc);
        assertEquals(sales.getString(R.string.tnc_url), started(sales).getDataString());
        click(sales, R.id.ll_logout);
        next(sales, LoginActivity.class);
    }

    @Test
    public void aSalesUserFindsRetailersAndActsForThem() {
        MomentsTest.installCamera();
        SalesMainActivity sales = login(SALES_MOBILE, "sales123", SalesMainActivity.class);
        fragment(sales, SalesHomeFragment.class);
        search(sales, R.id.action_search_home, "zzz");
        waitForSnackbar(sales, "No retailer matches \"zzz\".");
        search(sales, R.id.action_search_home, "k");
        // "k" matches at least three retailers on the first page.
        RecyclerView rows = rows(sales, 3);
        assertEquals("Ravi Kumar", text(sales, R.id.tv_name));
        assertEquals("Ravi Auto Parts", text(sales, R.id.tv_company_name));
        assertEquals("New Delhi, Delhi", text(sales, R.id.tv_location));
        // A sales officer's rows have no bonus button, unlike the head office's rows in the bonus
        // test.
        assertNull(sales.findViewById(R.id.btn_add_bonus));
        // Each pass scrolls down 2000 pixels to load the next page, until the "No more data."
        // snackbar shows; the list then holds four retailers.
        waitFor(() -> {
            rows.scrollBy(0, 2000);
            return snackbars(sales).contains("No more data.");
        });
        assertEquals(4, rows.getAdapter().getItemCount());
        // The result screen has its own search item, separate from the home one.
        search(sales, R.id.action_search, "ravi");
        RecyclerView ravi = rows(sales, 1);
        // rows waits for at least one match, so the exact single match is awaited here.
        waitFor(() -> ravi.getAdapter().getItemCount() == 1);

        actFor(sales, ravi, R.id.btn_add_coupon);
        AddCouponScanningFragment scanner = fragment(sales, AddCouponScanningFragment.class);
        // Scanning CLT13579 for Ravi Kumar adds that coupon; the same code is checked for status
        // at the end.
        CouponTest.scan(scanner, "CLT13579");
        // The scan-more dialog is found by its scan-more button but left with cancel.
        click(waitForDialog(R.id.tv_scan_more), R.id.tv_cancel);
        actFor(sales, rows(sales, 1), R.id.btn_view_transaction);
        fragment(sales, CouponClaimHistoryFragment.class);
        // The coupon view is null until a history row is bound, so it is checked before its text
        // is read.
        waitFor(() -> sales.findViewById(R.id.tv_coupon_code) != null && text(sales, R.id.tv_coupon_code).equals("CLT13579"));
        // The claim is recorded as made in sales mode by the officer who scanned it.
        assertEquals("Sales", text(sales, R.id.tv_mode));
        assertEquals("Sunil Mehta", text(sales, R.id.tv_added_by));
        waitForReplies();
        sales.onBackPressed();

        // Back on the result screen, the list is looked up afresh before acting for Ravi Kumar
        // again.
        actFor(sales, rows(sales, 1), R.id.btn_add_moments);
        fragment(sales, AddMomentsFragment.class);
        click(sales, R.id.container_product_display);
        fragment(sales, CaptureMomentFragment.class);
        MomentsTest.takePhoto(sales, R.id.iv_product_display1);
        // One product-display photo gives a single album, named Product Display.
        RecyclerView albums = MomentsTest.upload(sales, "1 photos uploaded.");
        waitFor(() -> albums.getChildCount() == 1);
        assertEquals("Product Display", text(sales, R.id.tv_cat_name));

        click(sales, R.id.ll_check_coupon);
        fragment(sales, CheckCouponStatusFragment.class);
        search(sales, R.id.action_coupon_search, "CLT");
        // "CLT" alone is rejected with the valid-coupon message.
        waitForSnackbar(sales, sales.getString(R.string.enter_valid_coupon));
        search(sales, R.id.action_coupon_search, "CLT24680");
        // The answer stays in the status field; its snackbar waits for the one before it to go
        waitFor(() -> text(sales, R.id.tv_claim_status).equals("Coupon CLT24680 has not been claimed yet."));
        search(sales, R.id.action_coupon_search, "CLT13579");
        // CLT13579, scanned earlier in this test, now reads as accepted, with its claimant, points
        // and product.
        waitFor(() -> text(sales, R.id.tv_claim_status).equals("Accepted"));
        assertEquals("Ravi Kumar", text(sales, R.id.tv_claimed_by));
        assertEquals(RETAILER_MOBILE, text(sales, R.id.tv_mobile_number));
        assertEquals("120", text(sales, R.id.tv_points));
        assertEquals("Clutch plate", text(sales, R.id.tv_product_name));
    }

    @Test
    public void theHeadOfficeGrantsBonusPointsWithAnOtp() {
        SalesMainActivity head = login(HEAD_MOBILE, "head123", SalesMainActivity.class);
        fragment(head, SalesHomeFragment.class);
        search(head, R.id.action_search_home, "ravi");
        RecyclerView rows = rows(head, 1);
        // Unlike a sales officer's rows, the head office's row carries the bonus button.
        click(rows.getChildAt(0).findViewById(R.id.btn_add_bonus));
        Dialog bonus = waitForDialog(R.id.et_bonus_point);
        // Submitting with the field empty sets an error on it and goes no further.
        click(bonus, R.id.tv_submit);
        assertEquals(head.getString(R.string.enter_bonus), ((EditText) bonus.findViewById(R.id.et_bonus_point)).getError().toString());
        ((EditText) bonus.findViewById(R.id.et_bonus_point)).setText("75");
        click(bonus, R.id.tv_submit);
        click(waitForDialog(R.id.tv_yes), R.id.tv_yes);
        // The OTP for a bonus goes to the head office's own number, which is read below.
        Dialog otp = waitForDialog(R.id.tv_resend_otp);
        click(otp, R.id.tv_resend_otp);
        // The outbox holds the first OTP and the resent one; waiting for both means the resend has
        // gone out before the code is read.
        waitFor(() -> backend.outbox.size() == 2);
        ((EditText) otp.findViewById(R.id.et_otp)).setText(smsCode(HEAD_MOBILE));
        click(otp, R.id.tv_validate_otp);
        // The snackbar names both the points and the retailer who got them.
        waitForSnackbar(head, "75 bonus points added to Ravi Kumar.");

        click(head, R.id.ll_logout);
        LoginActivity login = next(head, LoginActivity.class);
        MainActivity retailer = logIn(login, RETAILER_MOBILE, "retail123", MainActivity.class);
        // The grant must show in the retailer's balance, which reads 675.0 once it has loaded.
        waitFor(() -> text(retailer, R.id.tv_available_point).equals("675.0"));
    }

    @Test
    public void aRetailerAddedBySalesCanBeFoundAndLogsIn() {
        SalesMainActivity sales = login(SALES_MOBILE, "sales123", SalesMainActivity.class);
        click(sales, R.id.ll_add_retailer_menu);
        fragment(sales, AddRetailerFragment.class);
        // errorAfterClick taps sign-up and returns the error of the named field; with no user type
        // picked, that field is the one that fails.
        assertEquals(sales.getString(R.string.select_user_type), errorAfterClick(sales, R.id.btn_signup, R.id.et_usertype));
        pick(sales, R.id.et_usertype, 0);
        type(sales, R.id.et_firstname, "Arjun");
        type(sales, R.id.et_lastname, "Nair");
        type(sales, R.id.et_mobile, "9876500077");
        // "arjun@" has no domain, so the email check fails.
        type(sales, R.id.et_email, "arjun@");
        assertEquals(sales.getString(R.string.enter_valid_email), errorAfterClick(sales, R.id.btn_signup, R.id.et_email));
        type(sales, R.id.et_email, "arjun@example.com");
        type(sales, R.id.et_firmname, "Nair Autos");
        type(sales, R.id.et_password, "arjun1234");
        // With the confirm field still empty, the passwords don't match.
        assertEquals(sales.getString(R.string.passwords_do_not_match), errorAfterClick(sales, R.id.btn_signup, R.id.et_confirm_password));
        type(sales, R.id.et_confirm_password, "arjun1234");
        pick(sales, R.id.et_state, 0);
        choose(0);
        ((android.widget.CheckBox) sales.findViewById(R.id.chk_tnc)).setChecked(true);
        click(sales, R.id.btn_signup);
        // Registration ends by verifying the new number, after which the sales home screen
        // returns.
        verifyRegistration(sales, "9876500077");
        fragment(sales, SalesHomeFragment.class);

        search(sales, R.id.action_search_home, "Nair");
        rows(sales, 1);
        assertEquals("Arjun Nair", text(sales, R.id.tv_name));
        // A retailer added by sales shows the add-moments button in the search results.
        assertEquals(View.VISIBLE, sales.findViewById(R.id.btn_add_moments).getVisibility());
        click(sales, R.id.ll_logout);
        LoginActivity login = next(sales, LoginActivity.class);
        // The new retailer logs in with the password set at registration and reaches the
        // retailer's main screen.
        logIn(login, "9876500077", "arjun1234", MainActivity.class);
    }
}
