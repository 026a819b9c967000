/*
 * Tests of the retailer's main screen after login: home points and rotating banners, the offer
 * popup, every drawer entry including the intents handed to other apps, bottom navigation with
 * double back to exit, feedback and the survey. Each test logs in through retailer, then drives
 * views and fragments of the one MainActivity and checks which fragment shows after each step. The
 * dialer, store and browser intents are given resolve info on the shadow package manager so the
 * app finds a target. The started intent is then read back to check its action and data.
 */
package com.aldazo.siteclues.mtrparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldazo.siteclues.mtrparts.views.activity.LoginActivity;
import com.aldazo.siteclues.mtrparts.views.activity.MainActivity;
import com.aldazo.siteclues.mtrparts.views.dialog.SurveyFragmentDialog;
import com.aldazo.siteclues.mtrparts.views.fragment.AddCouponScanningFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.AddMomentsFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.CouponClaimHistoryFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.FeedbackFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.HomeFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.MyAccountFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.RedemptionPartnerFragment;
import com.aldazo.siteclues.mtrparts.utility.PrefKey;
import com.aldazo.siteclues.mtrparts.utility.PrefManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

public class MainTest extends AppTestBase {

    /**
     * Every test here starts logged in as the same retailer, whose balance is 600.0.
     */
    private MainActivity retailer() {
        return login(RETAILER_MOBILE, "retail123", MainActivity.class);
    }

    @Test
    public void homeShowsThePointsAndTurnsTheBanners() {
        MainActivity main = retailer();
        HomeFragment home = fragment(main, HomeFragment.class);
        // Both totals start at 600.0.
        waitFor(() -> text(main, R.id.tv_tot_point_earned).equals("600.0"));
        assertEquals("600.0", text(main, R.id.tv_available_point));
        ViewPager banners = home.getView().findViewById(R.id.bannerViewPager);
        assertEquals(2, banners.getAdapter().getCount());
        // Just over three seconds of looper time turns the banners one page, from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, banners.getCurrentItem());

        // Back from another screen, they still turn one page a period
        click(main, R.id.ll_your_account_menu);
        fragment(main, MyAccountFragment.class);
        main.onBackPressed();
        ViewPager again = fragment(main, HomeFragment.class).getView().findViewById(R.id.bannerViewPager);
        // The recorded page may be either one; with two banners, (page + 1) % 2 wraps, so 1 goes
        // to 0 and 0 goes to 1.
        int page = again.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals((page + 1) % 2, again.getCurrentItem());
    }

    @Test
    public void anActiveOfferPopsUpAndItsCloseIconDismissesIt() {
        retailer();
        // The offer dialog is found by its close icon.
        Dialog offer = waitForDialog(R.id.iv_close);
        click(offer, R.id.iv_close);
        assertFalse(offer.isShowing());
    }

    @Test
    public void theDrawerOpensEachScreenAndAction() {
        MainActivity main = retailer();
        assertEquals("Ravi Kumar", text(main, R.id.tv_name));
        assertEquals(RETAILER_MOBILE, text(main, R.id.tv_phone_number));
        // The header is tv_name's parent; searching only inside it reads the header's copy, which
        // reads "Points: " before the number, not a field with the same id elsewhere.
        View header = (View) main.findViewById(R.id.tv_name).getParent();
        assertEquals("Points: 600.0", ((TextView) header.findViewById(R.id.tv_available_point)).getText().toString());
        assertEquals("Role: Retailer", text(main, R.id.tv_role));
        // Each row pairs a drawer item with the fragment it must show; the last row returns home.
        Object[][] rows = {{R.id.ll_your_account_menu, MyAccountFragment.class}, {R.id.ll_claim_history, CouponClaimHistoryFragment.class},
                {R.id.ll_add_coupon, AddCouponScanningFragment.class}, {R.id.ll_redemption, RedemptionPartnerFragment.class},
                {R.id.ll_add_moment, AddMomentsFragment.class}, {R.id.ll_feedback, FeedbackFragment.class}, {R.id.ll_home_menu, HomeFragment.class}};
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            fragment(main, (Class<?>) row[1]);
        }

        // The dialer is the host's part
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + main.getString(R.string.help_desk_number)));
        // A resolve info registered for this exact intent gives the dial a target to start.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        click(main, R.id.ll_call);
        // Cancel closes the call dialog without dialing; the second attempt confirms.
        click(waitForDialog(R.id.tv_cancel), R.id.tv_cancel);
        click(main, R.id.ll_call);
        click(waitForDialog(R.id.tv_dial), R.id.tv_dial);
        Intent started = started(main);
        assertEquals(dial.getAction(), started.getAction());
        assertEquals("tel:" + main.getString(R.string.help_desk_number), started.getDataString());

        click(main, R.id.ll_rate_us);
        // The store's market URI is tried first.
        assertEquals("market://details?id=com.aldazo.siteclues.mtrparts", started(main).getDataString());
        // With no store app, the listing opens in the browser, the host's part
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.aldazo.siteclues.mtrparts"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, dialer);
        // checkActivities(true) makes starting an intent with no registered target throw; the
        // market intent has none, so the app falls back to the web listing, which is registered.
        // It is switched off again after the click.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main, R.id.ll_rate_us);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals(web.getDataString(), started(main).getDataString());
        click(main, R.id.ll_share_app);
        // Sharing wraps a text intent in a chooser, and the inner intent carries the message.
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .startsWith("Please get this application"));
        click(main, R.id.ll_tnc);
        assertEquals(main.getString(R.string.tnc_url), started(main).getDataString());

        // Logout returns to login and clears the logged-in flag.
        click(main, R.id.ll_logout);
        next(main, LoginActivity.class);
        assertFalse(PrefManager.getBoolean(PrefKey.IS_LOGGED_IN, false));
    }

    @Test
    public void bottomNavigationAndBackAtTheRoot() {
        MainActivity main = retailer();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // Each bottom tab shows its fragment and sets the title view.
        navigation.setSelectedItemId(R.id.navigation_redemption);
        fragment(main, RedemptionPartnerFragment.class);
        assertEquals(main.getString(R.string.title_redemptions), text(main, R.id.message));
        navigation.setSelectedItemId(R.id.navigation_add_coupon);
        fragment(main, AddCouponScanningFragment.class);
        assertEquals(main.getString(R.string.title_add_coupons), text(main, R.id.message));
        navigation.setSelectedItemId(R.id.navigation_home);
        fragment(main, HomeFragment.class);
        assertEquals(main.getString(R.string.title_home), text(main, R.id.message));

        // Popping every back stack entry, idling between pops, leaves home at the root.
        while (main.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            main.onBackPressed();
            idle();
        }
        // At the root, the first back only warns; the second finishes the activity.
        main.onBackPressed();
        waitForSnackbar(main, main.getString(R.string.double_press_to_exit));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackChecksItsFieldsThenThanksAndReturnsHome() {
        MainActivity main = retailer();
        click(main, R.id.ll_feedback);
        fragment(main, FeedbackFragment.class);
        // The subject is checked before the message.
        assertEquals(main.getString(R.string.enter_subject), errorAfterClick(main, R.id.btn_submit_feedback, R.id.et_subject));
        type(main, R.id.et_subject, "Late delivery");
        assertEquals(main.getString(R.string.enter_message), errorAfterClick(main, R.id.btn_submit_feedback, R.id.et_message));
        type(main, R.id.et_message, "My last order came a week late.");
        click(main, R.id.btn_submit_feedback);
        Dialog thanks = waitForDialog(R.id.tv_title);
        // The ticket number in the thanks message, 1 here, comes from the backend's reply.
        assertEquals("Thanks for your feedback. Your ticket number is 1.", text(thanks, R.id.tv_message));
        click(thanks, R.id.tv_ok);
        // OK returns to home.
        fragment(main, HomeFragment.class);
    }

    @Test
    public void theSurveyChecksItsAnswersSendsThemAndDoesNotReturn() throws Exception {
        MainActivity first = retailer();
        // The survey opens by itself after login; the test waits until its fragment is added.
        waitFor(() -> first.getSupportFragmentManager().findFragmentByTag(SurveyFragmentDialog.TAG));
        // A rotation while the survey shows brings it back with its questions
        MainActivity main = (MainActivity) controller.recreate().get();
        // After the recreate the fragment returns under the same tag, but the wait also needs its
        // survey field loaded before the view is used.
        SurveyFragmentDialog survey = waitFor(() -> {
            SurveyFragmentDialog shown = (SurveyFragmentDialog) main.getSupportFragmentManager().findFragmentByTag(SurveyFragmentDialog.TAG);
            return shown != null && shown.survey != null ? shown : null;
        });
        View view = waitFor(survey::getView);
        LinearLayout questions = view.findViewById(R.id.surveyContainer);
        // Three questions: a text field, checkboxes and radio buttons, as filled below.
        assertEquals(3, questions.getChildCount());
        // Submitting with nothing answered names question 3.
        click(view.findViewById(R.id.btnSubmitSurvey));
        waitForSnackbar(main, "Please set answer to question 3");

        // Ten years old fails the age rule of 18.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -10);
        pickBirthDate(view, birthday);
        waitForSnackbar(main, "You should be atleast 18 years of age to participate in survey");

        ((EditText) ((LinearLayout) questions.getChildAt(0).findViewById(R.id.llOptionsContainer)).getChildAt(0)).setText("Bosch");
        // Boxes 0 and 2 give "Brake pads,Filters", joined by a comma with no space; radio 1 gives
        // "Monthly".
        LinearLayout boxes = questions.getChildAt(1).findViewById(R.id.llOptionsContainer);
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        RadioGroup radios = questions.getChildAt(2).findViewById(R.id.rdgOptionsContainer);
        ((RadioButton) radios.getChildAt(1)).setChecked(true);
        click(view.findViewById(R.id.btnSubmitSurvey));
        // Nothing is sent without a date of birth
        waitForReplies();
        assertEquals("null", backend.surveyAnswers(1));
        // Going back another ten years makes the user 20, old enough.
        birthday.add(Calendar.YEAR, -10);
        pickBirthDate(view, birthday);
        EditText born = view.findViewById(R.id.etDateOfBirth);
        // The field shows day-month-year with no zero padding and the 0-based month plus 1; for
        // example, 5 March 2004 reads "5-3-2004".
        String date = birthday.get(Calendar.DAY_OF_MONTH) + "-" + (birthday.get(Calendar.MONTH) + 1) + "-" + birthday.get(Calendar.YEAR);
        assertEquals(date, born.getText().toString());
        click(view.findViewById(R.id.btnSubmitSurvey));
        Dialog thanks = waitForDialog(R.id.tv_title);
        assertEquals("Thanks for taking the survey.", text(thanks, R.id.tv_message));
        // The sent JSON holds the date and a Questiondata object keyed by question number, each
        // entry with its Answer.
        JSONObject sent = new JSONObject(backend.surveyAnswers(1));
        assertEquals(date, sent.getString("date_of_birth"));
        JSONObject answers = sent.getJSONObject("Questiondata");
        assertEquals("Bosch", answers.getJSONObject("1").getString("Answer"));
        assertEquals("Brake pads,Filters", answers.getJSONObject("2").getString("Answer"));
        assertEquals("Monthly", answers.getJSONObject("3").getString("Answer"));
        click(thanks, R.id.tv_ok);
        idle();
        // OK removes the survey fragment.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(SurveyFragmentDialog.TAG));

        // After a pause and resume, and once the progress overlay is gone, the survey is still
        // absent, so an answered survey does not come back.
        controller.pause().resume();
        waitFor(() -> main.findViewById(R.id.element_progress_overlay).getVisibility() == View.GONE);
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(SurveyFragmentDialog.TAG));
    }

    /** Picks the date in the survey's date-of-birth picker. */
    private static void pickBirthDate(View survey, Calendar date) {
        // Clicking the field opens a DatePickerDialog, which is taken as the latest dialog.
        click(survey.findViewById(R.id.etDateOfBirth));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months and DatePicker months both start at 0, so the month passes through
        // unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The positive button delivers the chosen date to the survey.
        click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }
}
