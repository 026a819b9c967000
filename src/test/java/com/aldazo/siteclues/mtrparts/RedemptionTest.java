/*
 * Walks a retailer through redeeming points for a partner voucher: picking a partner from a
 * two-column grid, passing the denomination and terms checks, failing one OTP and then entering
 * the code sent by SMS. The confirm helper repeats the Redeem and Yes steps because a rejected OTP
 * closes its dialog, so each attempt needs a fresh one.
 */
package com.aldazo.siteclues.mtrparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldazo.siteclues.mtrparts.views.activity.MainActivity;
import com.aldazo.siteclues.mtrparts.views.fragment.HomeFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.RedemptionFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.RedemptionPartnerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RedemptionTest extends AppTestBase {

    /** Redeem, Yes: the OTP dialog of the redemption. */
    private Dialog confirm(MainActivity main) {
        click(main, R.id.btn_redeem);
        // The confirmation dialog is found by its Yes button and the OTP dialog by its resend
        // button.
        Dialog confirmation = waitForDialog(R.id.tv_yes);
        assertEquals("Redeem a voucher of 500 points?", text(confirmation, R.id.tv_message));
        click(confirmation, R.id.tv_yes);
        return waitForDialog(R.id.tv_resend_otp);
    }

    @Test
    public void pointsAreRedeemedForAPartnersVoucherWithAnOtp() {
        MainActivity main = login(RETAILER_MOBILE, "retail123", MainActivity.class);
        click(main, R.id.ll_redemption);
        fragment(main, RedemptionPartnerFragment.class);
        RecyclerView partners = main.findViewById(R.id.rcv_redemption);
        waitFor(() -> partners.getAdapter().getItemCount() == 2 && partners.getChildCount() == 2);
        assertEquals(2, ((GridLayoutManager) partners.getLayoutManager()).getSpanCount());
        click(partners.getChildAt(0).findViewById(R.id.cv_partner_container));
        fragment(main, RedemptionFragment.class);
        // The retailer starts with 600.0 points, and the 500 voucher will leave 100.
        assertEquals("600.0", text(main, R.id.tv_available_point));

        // The checks fire in turn: no denomination chosen, then the fourth entry rejected as
        // invalid points to redeem, then terms not accepted, each with its own snackbar.
        click(main, R.id.btn_redeem);
        waitForSnackbar(main, main.getString(R.string.pls_select_coupon_denom));
        click(main, R.id.tv_denomination);
        choose(3);
        waitForSnackbar(main, main.getString(R.string.invalid_points_to_redeem));
        click(main, R.id.tv_denomination);
        choose(2);
        assertEquals("500", text(main, R.id.tv_denomination));
        click(main, R.id.btn_redeem);
        waitForSnackbar(main, main.getString(R.string.accept_tnc));
        ((CheckBox) main.findViewById(R.id.chk_tnc)).setChecked(true);

        Dialog otp = confirm(main);
        click(otp, R.id.tv_resend_otp);
        waitFor(() -> main.getString(R.string.otp_resent).equals(ShadowToast.getTextOfLatestToast()));
        String code = smsCode(RETAILER_MOBILE);
        ((EditText) otp.findViewById(R.id.et_otp)).setText("0000".equals(code) ? "1111" : "0000");
        click(otp, R.id.tv_validate_otp);
        waitForSnackbar(main, "The OTP is not correct.");
        // A wrong code closes the OTP dialog instead of letting the user retry in it.
        assertFalse(otp.isShowing());

        otp = confirm(main);
        ((EditText) otp.findViewById(R.id.et_otp)).setText(smsCode(RETAILER_MOBILE));
        click(otp, R.id.tv_validate_otp);
        Dialog success = waitForDialog(R.id.tv_voucher_code);
        assertEquals("You have redeemed 500 points", text(success, R.id.tv_redeem_message));
        // 600 minus the 500 redeemed leaves 100.
        assertEquals("100", text(success, R.id.tv_remaining_points));
        click(success, R.id.tv_ok);
        fragment(main, RedemptionPartnerFragment.class);
        click(main, R.id.ll_home_menu);
        fragment(main, HomeFragment.class);
        // The home balance is awaited because it updates after the screen opens; the redeemed
        // total then reads 500.0.
        waitFor(() -> text(main, R.id.tv_available_point).equals("100.0"));
        assertEquals("500.0", text(main, R.id.tv_points_redeemed));
    }
}
