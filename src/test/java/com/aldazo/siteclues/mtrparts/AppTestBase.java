package com.aldazo.siteclues.mtrparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.utility.PrefManager;
import com.aldazo.siteclues.mtrparts.views.activity.AppIntroActivity;
import com.aldazo.siteclues.mtrparts.views.activity.LoginActivity;
import com.aldazo.siteclues.mtrparts.views.activity.SplashActivity;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * Runs the app from its launcher against the backend stand-in of stubs/backend, and drives it as a
 * user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String RETAILER_MOBILE = "9876500001";
    protected static final String SALES_MOBILE = "9876500002";
    protected static final String HEAD_MOBILE = "9876500003";

    protected BackendServer backend;
    /** The controller of the last activity brought up by next. */
    protected static ActivityController<?> controller;
    /** The app's request queue, and the requests in it whose replies are not yet handled. */
    private static RequestQueue queue;
    private static Set<?> requests;

    @Before
    public void startBackend() throws Exception {
        // The app keeps these in static fields, which outlive one test's application
        reset(PrefManager.class, "sharedPreferences", "prefManager");
        reset(NetworkTransaction.class, "networkTransaction");
        reset(SessionExpiredDialog.class, "sessionExpiredDialog", "dialog", "mActivity");
        reset(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager");
        queue = (RequestQueue) read(NetworkTransaction.initializeInstance(RuntimeEnvironment.getApplication()), "requestQueue");
        requests = (Set<?>) read(queue, "mCurrentRequests");
        backend = new BackendServer();
        System.setProperty("mtrparts.backend", backend.start(0));
    }

    @After
    public void stopBackend() {
        // A reply still on its way would reach the next test's main looper
        queue.cancelAll(request -> true);
        backend.stop();
        System.clearProperty("mtrparts.backend");
    }

    private static Object read(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void reset(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits until the app has handled the reply to every request it sent, as a user does before leaving a screen. */
    protected static void waitForReplies() {
        waitFor(() -> requests.isEmpty());
    }

    /**
     * Does what sends a request, and leaves the screen (with Back, or by turning the phone) before
     * the reply comes, as an impatient user does. The reply then finds the screen gone.
     */
    protected void leaveBeforeReply(Runnable action, Runnable leave) {
        backend.hold();
        action.run();
        leave.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        backend.release();
        waitForReplies();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity with the camera permission granted. */
    protected static SplashActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Waits for the activity to start another, and brings that one up once it has loaded. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A next(Activity from, Class<A> expected) {
        Intent intent = waitFor(() -> started(from));
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        controller = Robolectric.buildActivity(expected, intent).setup();
        waitForReplies();
        return (A) controller.get();
    }

    /** The next activity the activity started, past permission prompts (the host's part). */
    protected static Intent started(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        while (started != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
            started = shadowOf(from).getNextStartedActivity();
        }
        return started;
    }

    /** A first launch, through the intro, to the login screen. */
    protected static LoginActivity toLogin() {
        Activity intro = next(launch(), AppIntroActivity.class);
        click(intro, R.id.btn_skip);
        return next(intro, LoginActivity.class);
    }

    /** A first launch through the intro to the login screen, then a log-in. */
    protected <A extends Activity> A login(String user, String password, Class<A> home) {
        return logIn(toLogin(), user, password, home);
    }

    /** Logs in on the login screen, and brings up the home screen it opens. */
    protected static <A extends Activity> A logIn(Activity login, String user, String password, Class<A> home) {
        type(login, R.id.et_email, user);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return next(login, home);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        assertNotNull(view);
        assertTrue(view.performClick());
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Taps the button and returns the error that the field then shows. */
    protected static String errorAfterClick(Activity activity, int button, int field) {
        click(activity, button);
        return error(activity, field);
    }

    /** The texts of the snackbars now on screen. */
    protected static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the action of the snackbar now showing. */
    protected static void clickSnackbarAction(Activity activity) {
        List<View> actions = new ArrayList<>();
        find(activity.getWindow().getDecorView(), R.id.snackbar_action, actions);
        click(actions.get(actions.size() - 1));
    }

    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Waits for a snackbar with this text. */
    protected static void waitForSnackbar(Activity activity, String text) {
        waitFor(() -> snackbars(activity).contains(text));
    }

    /** Waits for a dialog that is showing and holds this view. */
    protected static Dialog waitForDialog(int id) {
        return waitFor(() -> shown(id));
    }

    /** The newest dialog that is showing and holds this view, or null. */
    private static Dialog shown(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    protected static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /** Enters the registration OTP sent to the mobile, and confirms the thank-you. */
    protected void verifyRegistration(Activity activity, String mobile) {
        Dialog otp = waitForDialog(R.id.tv_validate_otp);
        ((EditText) otp.findViewById(R.id.et_otp)).setText(smsCode(mobile));
        click(otp, R.id.tv_validate_otp);
        Dialog thanks = waitForDialog(R.id.tv_title);
        assertEquals(activity.getString(R.string.post_signup_message), text(thanks, R.id.tv_message));
        click(thanks, R.id.tv_ok);
    }

    /** The code of the last SMS to this mobile. */
    protected String smsCode(String mobile) {
        Matcher matcher = Pattern.compile("(\\d+)$").matcher(backend.lastSms(mobile));
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    /** Waits for a list dialog holding the entry, and picks it. */
    protected static void choose(int index) {
        ListView list = waitFor(() -> {
            Dialog dialog = shown(R.id.lv_items);
            ListView found = dialog == null ? null : dialog.findViewById(R.id.lv_items);
            return found != null && found.getCount() > index ? found : null;
        });
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    /**
     * Taps a picker field and picks the entry once the list shows it. A list that opened before its
     * entries had loaded is closed, and the field tapped again.
     */
    protected static void pick(Activity activity, int field, int index) {
        waitFor(() -> {
            click(activity, field);
            waitForReplies();
            Dialog dialog = shown(R.id.lv_items);
            if (dialog != null && ((ListView) dialog.findViewById(R.id.lv_items)).getCount() > index) {
                return true;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            return false;
        });
        choose(index);
    }

    protected static <F> F fragment(FragmentActivity activity, Class<F> type) {
        return waitFor(() -> {
            Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frame_contents);
            return type.isInstance(fragment) && ((androidx.fragment.app.Fragment) fragment).isResumed() ? type.cast(fragment) : null;
        });
    }
}
