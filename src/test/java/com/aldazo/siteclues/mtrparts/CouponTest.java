/*
 * Tests of claiming coupons as a logged-in retailer, driven through the real screens by scanning,
 * by typing codes and through the claim history. scan feeds a decoded barcode straight into the
 * scanner's reader fragment, and typeCodes walks from the drawer to the manual screen and fills
 * one field per code. The tests then read dialogs, snackbars and the home screen's point totals.
 * Point checks rest on a starting balance of 600.0, and on A1B2C3D and K7L8M9N each being worth 50
 * points, as the confirmations assert.
 */
package com.aldazo.siteclues.mtrparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.aldazo.siteclues.mtrparts.scanner.view.BarcodeReader;
import com.aldazo.siteclues.mtrparts.views.activity.MainActivity;
import com.aldazo.siteclues.mtrparts.views.fragment.AddCouponManually;
import com.aldazo.siteclues.mtrparts.views.fragment.AddCouponScanningFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.AddCouponSummeryFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.CouponClaimHistoryFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.HomeFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.MyAccountFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.PointSummaryFragment;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

public class CouponTest extends AppTestBase {

    /** What the camera and the detector do: hand a barcode to the reader. */
    static void scan(AddCouponScanningFragment scanner, String code) {
        // Only displayValue is set; it is the code that the confirmation and refusal messages echo
        // back.
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        SparseArray<Barcode> barcodes = new SparseArray<>();
        // One barcode under key 0 makes a single detection per call.
        barcodes.put(0, barcode);
        ((BarcodeReader) scanner.getChildFragmentManager().findFragmentById(R.id.barcode_fragment))
                .receiveDetections(new Detector.Detections<>(barcodes, new Frame.Metadata(), true));
        // Idling lets the main looper run the work the detection posts before the caller waits on
        // its outcome.
        idle();
    }

    /** Opens the manual screen from the scanner and types the codes, a field each. */
    static AddCouponManually typeCodes(MainActivity main, String... codes) {
        // Each call starts again from the drawer item, so it works from any screen that shows the
        // drawer and opens the manual screen afresh.
        click(main, R.id.ll_add_coupon);
        fragment(main, AddCouponScanningFragment.class);
        shadowOf(main).clickMenuItem(R.id.action_add_coupon_manually);
        AddCouponManually manual = fragment(main, AddCouponManually.class);
        LinearLayout fields = main.findViewById(R.id.ll_coupon_layout_container);
        // Field i exists because the screen opens with a first field and each later pass adds one
        // with the button before typing; an empty codes array types nothing.
        for (int i = 0; i < codes.length; i++) {
            if (i > 0) {
                click(main, R.id.fab_add_more_coupons);
            }
            ((EditText) fields.getChildAt(i).findViewById(R.id.et_coupon1)).setText(codes[i]);
        }
        return manual;
    }

    @Test
    public void scanningAddsCouponsAndGoesOnAfterARefusedOne() {
        MainActivity main = login(RETAILER_MOBILE, "retail123", MainActivity.class);
        click(main, R.id.ll_add_coupon);
        AddCouponScanningFragment scanner = fragment(main, AddCouponScanningFragment.class);
        // The first scan is accepted, taking the balance from 600 to 650.
        scan(scanner, "A1B2C3D");
        Dialog confirmation = waitForDialog(R.id.tv_scan_more);
        assertEquals("Coupon A1B2C3D accepted: 50 points for Brake pad.", text(confirmation, R.id.tv_message));
        // Scan more keeps the scanner open for the next codes.
        click(confirmation, R.id.tv_scan_more);

        // ABC is refused with scan_valid_coupon; each refusal is dismissed through its snackbar
        // action before the next scan.
        scan(scanner, "ABC");
        waitForSnackbar(main, main.getString(R.string.scan_valid_coupon));
        clickSnackbarAction(main);
        // Scanning an already accepted code a second time is refused as claimed.
        scan(scanner, "A1B2C3D");
        waitForSnackbar(main, "Coupon A1B2C3D has already been claimed.");
        clickSnackbarAction(main);
        // After two refusals scanning still works, and a third code is accepted.
        scan(scanner, "K7L8M9N");
        Dialog again = waitForDialog(R.id.tv_scan_more);
        waitFor(() -> text(again, R.id.tv_message).equals("Coupon K7L8M9N accepted: 50 points for Brake pad."));
        click(again, R.id.tv_cancel);
        fragment(main, HomeFragment.class);
        // 600 + 50 + 50 = 700.0 after the two accepted scans; the refusals add nothing.
        waitFor(() -> text(main, R.id.tv_available_point).equals("700.0"));
    }

    @Test
    public void manualEntryClaimsSeveralCodesAndRaisesThePoints() {
        MainActivity main = login(RETAILER_MOBILE, "retail123", MainActivity.class);
        // A single empty field, when claimed, gives the snackbar asking for at least one coupon.
        typeCodes(main, "");
        click(main, R.id.fab_claim_coupons);
        waitForSnackbar(main, main.getString(R.string.enter_atleast_a_coupon));

        // Three fields; the last holds a two-character code that the screen rejects.
        typeCodes(main, "CLT24680", "MTR000000000000001", "XY");
        LinearLayout fields = main.findViewById(R.id.ll_coupon_layout_container);
        // Hints count from 1, so the field at index 1 reads Coupon 2.
        assertEquals("Coupon 2", ((TextInputLayout) fields.getChildAt(1)).getHint().toString());
        click(main, R.id.fab_claim_coupons);
        // The rejected field gets an error, yet the claim still goes out with the other two codes,
        // which is why the status dialog lists 2 rows.
        assertEquals(main.getString(R.string.enter_valid_coupon), ((EditText) fields.getChildAt(2).findViewById(R.id.et_coupon1)).getError().toString());
        Dialog confirmation = waitForDialog(R.id.rcv_coupon_status);
        RecyclerView rows = confirmation.findViewById(R.id.rcv_coupon_status);
        assertEquals(2, rows.getAdapter().getItemCount());
        // After the claim the first field is cleared.
        assertEquals("", ((EditText) fields.getChildAt(0).findViewById(R.id.et_coupon1)).getText().toString());
        click(confirmation, R.id.tv_ok);
        shadowOf(main).clickMenuItem(R.id.action_scan_coupon);
        fragment(main, AddCouponScanningFragment.class);

        click(main, R.id.ll_home_menu);
        fragment(main, HomeFragment.class);
        // The two accepted codes together raise the total from 600.0 to 920.0, that is 320 points,
        // spread over the two product rows checked next.
        waitFor(() -> text(main, R.id.tv_tot_point_earned).equals("920.0"));
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rcv_productwise_points)).getAdapter().getItemCount());
        click(main, R.id.ll_your_account_menu);
        fragment(main, MyAccountFragment.class);
        click(main, R.id.container_point_summary);
        fragment(main, PointSummaryFragment.class);
        assertEquals("920.0", text(main, R.id.tv_available_point));
        main.onBackPressed();
        fragment(main, MyAccountFragment.class);
        click(main, R.id.container_add_coupon_summary);
        fragment(main, AddCouponSummeryFragment.class);
        // The summary counts match: 2 accepted and none already used.
        assertEquals("2", text(main, R.id.tv_coupon_claim_accepted));
        assertEquals("0", text(main, R.id.tv_coupon_already_used));
    }

    @Test
    public void claimsWhoseRepliesComeAfterTheUserLeftStillCount() {
        MainActivity main = login(RETAILER_MOBILE, "retail123", MainActivity.class);
        // The claim is sent and then left with back; the same is done with a scan right after.
        typeCodes(main, "A1B2C3D");
        leaveBeforeReply(() -> click(main, R.id.fab_claim_coupons), main::onBackPressed);
        AddCouponScanningFragment scanner = fragment(main, AddCouponScanningFragment.class);
        leaveBeforeReply(() -> scan(scanner, "K7L8M9N"), main::onBackPressed);
        fragment(main, HomeFragment.class);
        // The pause and resume bring the home screen back before its points are polled; 600 + 50 +
        // 50 = 700.0 shows that both late replies were applied.
        controller.pause().resume();
        waitFor(() -> text(main, R.id.tv_available_point).equals("700.0"));
    }

    @Test
    public void claimHistoryListsTheClaimsPageByPage() {
        MainActivity main = login(RETAILER_MOBILE, "retail123", MainActivity.class);
        // Four codes claimed in one go give the history four rows.
        typeCodes(main, "A1B2C3D", "K7L8M9N", "P4Q5R6S", "FLT11223");
        click(main, R.id.fab_claim_coupons);
        click(waitForDialog(R.id.rcv_coupon_status), R.id.tv_ok);
        click(main, R.id.ll_claim_history);
        fragment(main, CouponClaimHistoryFragment.class);
        RecyclerView history = main.findViewById(R.id.rcv_coupon_claim_history);
        // The user scrolls to the end of the list, for as long as pages come
        waitFor(() -> {
            // Each poll scrolls 2000 pixels further and stops once the "No more data." snackbar
            // has shown.
            history.scrollBy(0, 2000);
            return snackbars(main).contains("No more data.");
        });
        assertEquals(4, history.getAdapter().getItemCount());
        // Scrolled to the end, the last claim is the first row on screen
        assertEquals("FLT11223", text(main, R.id.tv_coupon_code));
        // The rest of that row gives type, 30 points, accepted status and Self mode; the date only
        // has to be non-empty because it follows the clock.
        assertEquals("Oil filter", text(main, R.id.tv_coupon_type));
        assertEquals("30", text(main, R.id.tv_points_earned));
        assertEquals("Accepted", text(main, R.id.tv_status));
        assertEquals("Self", text(main, R.id.tv_mode));
        assertFalse(text(main, R.id.tv_claim_date).isEmpty());
    }
}
