/*
 * Tests of the way into the app: first launch with the camera request and intro pages, the update
 * check, login and its field checks, password reset by OTP, sign-up, sessions kept across relaunch
 * and rotation, and expiry when the backend drops the account. Each test drives activities built
 * by Robolectric or opened through the base class's launch and login helpers. It sets up the fake
 * backend where a case needs it and follows the screen each step opens with next. Several tests
 * rely on an earlier login being remembered, so that a later launch skips the login screen.
 */
package com.aldazo.siteclues.mtrparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.aldazo.siteclues.mtrparts.views.activity.AppIntroActivity;
import com.aldazo.siteclues.mtrparts.views.activity.LoginActivity;
import com.aldazo.siteclues.mtrparts.views.activity.LoginChooserActivity;
import com.aldazo.siteclues.mtrparts.views.activity.MainActivity;
import com.aldazo.siteclues.mtrparts.views.activity.SalesMainActivity;
import com.aldazo.siteclues.mtrparts.views.activity.SignupActivity;
import com.aldazo.siteclues.mtrparts.views.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class EntryTest extends AppTestBase {

    @Test
    public void firstLaunchAsksForTheCameraThenPagesThroughTheIntro() {
        // setup() takes the splash through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The explanation dialog comes before the permission request, and its OK leads on.
        click(waitForDialog(R.id.txt_description), R.id.tv_ok);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric shows no system prompt, so the grant is recorded on the shadow application
        // and the result is handed to the splash directly.
        splash.onRequestPermissionsResult(2000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Advancing the looper three seconds lets delayed work posted by the splash run, which
        // opens the intro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppIntroActivity intro = next(splash, AppIntroActivity.class);
        // Three clicks move the pager from page 0 to page 3, where the button reads start and skip
        // is hidden.
        for (int page = 1; page < 4; page++) {
            click(intro, R.id.btn_next);
        }
        assertEquals(3, ((ViewPager) intro.findViewById(R.id.vp_intro)).getCurrentItem());
        assertEquals(intro.getString(R.string.start), text(intro, R.id.btn_next));
        assertEquals(View.GONE, intro.findViewById(R.id.btn_skip).getVisibility());
        // On that page, next leaves the intro for login.
        click(intro, R.id.btn_next);
        next(intro, LoginActivity.class);
    }

    @Test
    public void aNewerVersionAsksForTheUpdateAndCancelCloses() {
        // The backend reports version 17, which the test expects the splash to treat as requiring
        // an update.
        backend.appVersion = 17;
        SplashActivity splash = launch();
        Dialog update = waitForDialog(R.id.tv_update_app);
        assertEquals("A new version of the app is available. Please update to continue.", text(update, R.id.tv_message));
        // Cancel on the update dialog finishes the splash instead of going on.
        click(update, R.id.tv_cancel);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginChecksItsFieldsThenOpensTheRetailersHomeAndIsRemembered() {
        LoginActivity login = toLogin();
        // The empty identifier is checked first.
        assertEquals(login.getString(R.string.enter_mobile_or_email), errorAfterClick(login, R.id.btn_login, R.id.et_email));
        // Nine digits are refused as a phone number; sign-up below accepts ten.
        type(login, R.id.et_email, "987650000");
        assertEquals(login.getString(R.string.enter_valid_phone_number), errorAfterClick(login, R.id.btn_login, R.id.et_email));
        // An address with no dot after the at sign is refused as an email.
        type(login, R.id.et_email, "ravi@example");
        assertEquals(login.getString(R.string.enter_valid_email), errorAfterClick(login, R.id.btn_login, R.id.et_email));
        // With a valid email, the check moves on to the empty password.
        type(login, R.id.et_email, "ravi@example.com");
        assertEquals(login.getString(R.string.enter_password), errorAfterClick(login, R.id.btn_login, R.id.et_password));
        // A wrong password passes the field checks and fails at the server, whose message shows as
        // a snackbar.
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        waitForSnackbar(login, "The password is not correct.");
        type(login, R.id.et_password, "retail123");
        click(login, R.id.btn_login);
        MainActivity main = next(login, MainActivity.class);
        assertEquals("Ravi Kumar", text(main, R.id.tv_name));

        // The next launch goes straight to the home screen, through the points request
        MainActivity again = next(launch(), MainActivity.class);
        // 600.0 is the retailer's starting balance used across these tests.
        waitFor(() -> text(again, R.id.tv_available_point).equals("600.0"));
    }

    @Test
    public void salesUsersOfBothTypesOpenTheSalesScreen() {
        // A head user opens the sales screen at login and again on the next launch; a sales user
        // reaches it in the expiry test below.
        login(HEAD_MOBILE, "head123", SalesMainActivity.class);
        next(launch(), SalesMainActivity.class);
    }

    @Test
    public void aForgottenPasswordIsReplacedThroughAnOtp() {
        LoginActivity login = toLogin();
        click(login, R.id.txt_generate_password);
        Dialog number = waitForDialog(R.id.tv_send_password);
        EditText mobile = number.findViewById(R.id.et_mobile_number);
        // An empty number gets enter_registered_mob_number, and five digits get the valid number
        // error.
        click(number, R.id.tv_send_password);
        assertEquals(login.getString(R.string.enter_registered_mob_number), mobile.getError().toString());
        mobile.setText("98765");
        click(number, R.id.tv_send_password);
        assertEquals(login.getString(R.string.enter_valid_mob_number), mobile.getError().toString());
        mobile.setText(RETAILER_MOBILE);
        click(number, R.id.tv_send_password);
        Dialog otp = waitForDialog(R.id.tv_validate_otp);
        // The first OTP is kept to show that it still works after a resend.
        String first = smsCode(RETAILER_MOBILE);
        click(otp, R.id.tv_resend_otp);
        // The resend is confirmed by a toast and a second message in the outbox.
        waitFor(() -> login.getString(R.string.otp_resent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, backend.outbox.size());

        ((EditText) otp.findViewById(R.id.et_otp)).setText(first);
        click(otp, R.id.tv_validate_otp);
        // waitFor returns the first non-null result; once a third message arrives, it holds the
        // new password.
        String password = waitFor(() -> backend.outbox.size() == 3 ? smsCode(RETAILER_MOBILE) : null);
        waitForSnackbar(login, "Your new password " + password + " has been sent to your mobile.");
        // Success closes the OTP dialog, and the new password logs in below.
        assertFalse(otp.isShowing());

        logIn(login, RETAILER_MOBILE, password, MainActivity.class);
    }

    @Test
    public void aWrongOtpClosesTheDialogWithTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.txt_generate_password);
        Dialog number = waitForDialog(R.id.tv_send_password);
        ((EditText) number.findViewById(R.id.et_mobile_number)).setText(RETAILER_MOBILE);
        click(number, R.id.tv_send_password);
        Dialog otp = waitForDialog(R.id.tv_validate_otp);
        ((EditText) otp.findViewById(R.id.et_otp)).setText("0000".equals(smsCode(RETAILER_MOBILE)) ? "1111" : "0000");
        click(otp, R.id.tv_validate_otp);
        waitForSnackbar(login, "The OTP is not correct.");
        // A failed check also closes the dialog.
        assertFalse(otp.isShowing());
    }

    @Test
    public void signUpRegistersThroughAnOtpAndTheChosenPasswordLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.txt_signup);
        fragment(login, com.aldazo.siteclues.mtrparts.views.fragment.SignupFragment.class);
        // Checks run in field order: user type, first name, mobile, password, confirmation, state;
        // each step fixes one field and clicks again.
        assertEquals(login.getString(R.string.select_user_type), errorAfterClick(login, R.id.btn_signup, R.id.et_usertype));
        pick(login, R.id.et_usertype, 0);
        assertEquals(login.getString(R.string.enter_first_name), errorAfterClick(login, R.id.btn_signup, R.id.et_firstname));
        type(login, R.id.et_firstname, "Neha");
        type(login, R.id.et_lastname, "Joshi");
        // Five digits fail the phone check.
        type(login, R.id.et_mobile, "98765");
        assertEquals(login.getString(R.string.enter_valid_phone_number), errorAfterClick(login, R.id.btn_signup, R.id.et_mobile));
        type(login, R.id.et_mobile, "9876500099");
        type(login, R.id.et_email, "neha@example.com");
        type(login, R.id.et_firmname, "Joshi Auto");
        assertEquals(login.getString(R.string.enter_password), errorAfterClick(login, R.id.btn_signup, R.id.et_password));
        type(login, R.id.et_password, "neha1234");
        // A confirmation one character shorter than the password fails the match.
        type(login, R.id.et_confirm_password, "neha123");
        assertEquals(login.getString(R.string.passwords_do_not_match), errorAfterClick(login, R.id.btn_signup, R.id.et_confirm_password));
        type(login, R.id.et_confirm_password, "neha1234");
        assertEquals(login.getString(R.string.select_state), errorAfterClick(login, R.id.btn_signup, R.id.et_state));
        pick(login, R.id.et_state, 1);
        // With the state picked, entry 1 of the city chooser fills the city with Pune.
        choose(1);
        assertEquals("Pune", text(login, R.id.et_city));
        // With every field valid, the unticked terms box still stops sign-up with a snackbar.
        click(login, R.id.btn_signup);
        waitForSnackbar(login, login.getString(R.string.accept_tnc));
        ((android.widget.CheckBox) login.findViewById(R.id.chk_tnc)).setChecked(true);
        click(login, R.id.btn_signup);
        // Registration finishes through the OTP sent to the new number, after which the login form
        // shows.
        verifyRegistration(login, "9876500099");
        fragment(login, com.aldazo.siteclues.mtrparts.views.fragment.LoginFragment.class);

        // The email and password chosen at sign-up log in to the retailer home.
        logIn(login, "neha@example.com", "neha1234", MainActivity.class);
    }

    @Test
    public void aLoginWhoseReplyComesAfterARotationIsKept() {
        LoginActivity login = toLogin();
        type(login, R.id.et_email, RETAILER_MOBILE);
        type(login, R.id.et_password, "retail123");
        // The login click is followed by recreating the activity before the reply arrives.
        leaveBeforeReply(() -> click(login, R.id.btn_login), controller::recreate);
        // A fresh launch still opens the home screen, so the late reply's session was stored.
        next(launch(), MainActivity.class);
    }

    @Test
    public void aServerThatNoLongerKnowsTheUserEndsTheSession() throws Exception {
        login(RETAILER_MOBILE, "retail123", MainActivity.class);
        // The account is removed on the backend while the app still holds a session for it.
        backend.closeAccount(RETAILER_MOBILE);
        SplashActivity splash = launch();
        Dialog expired = waitForDialog(R.id.txtMessage);
        assertEquals("Your session has expired, please log in again.", text(expired, R.id.txtMessage));
        // OK on the expiry dialog leads to login.
        click(expired, R.id.tv_ok);
        LoginActivity login = next(splash, LoginActivity.class);

        // A later expiry, on another screen, shows the dialog there
        SalesMainActivity sales = logIn(login, SALES_MOBILE, "sales123", SalesMainActivity.class);
        backend.closeAccount(SALES_MOBILE);
        // The pause and resume come after the account is closed, and the expiry dialog is expected
        // on the sales screen itself.
        controller.pause().resume();
        click(waitForDialog(R.id.txtMessage), R.id.tv_ok);
        next(sales, LoginActivity.class);
    }

    @Test
    public void signUpAndChooserScreensOpenByIntent() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        click(signup, R.id.txt_login);
        next(signup, LoginActivity.class);
        LoginChooserActivity chooser = Robolectric.buildActivity(LoginChooserActivity.class).setup().get();
        // The chooser's pager holds four pages, and opening it starts no other activity.
        assertEquals(4, ((ViewPager) chooser.findViewById(R.id.vp_intro)).getAdapter().getCount());
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }
}
