/*
 * Gates app start on the camera permission, then asks the server which version is required and
 * sends the user to the right first screen. onCreate either shows an explanation dialog whose OK
 * button calls requestPermission, or goes straight to getVersion; once the permission is held,
 * requestPermission waits two seconds and then calls getVersion. VersionApiListener either calls
 * goToNextScreen or shows the update dialog. goToNextScreen picks the intro, login or sales
 * screen, or fetches user points through CheckVersion, whose UserPointsListener opens
 * MainActivity. The steps share state through PrefManager preferences and the MyApplication
 * singleton, whose mActivity field is set in onResume.
 */
package com.aldazo.siteclues.mtrparts.views.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.Banners;
import com.aldazo.siteclues.mtrparts.model.Coupon;
import com.aldazo.siteclues.mtrparts.model.Points;
import com.aldazo.siteclues.mtrparts.model.User;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.PrefKey;
import com.aldazo.siteclues.mtrparts.utility.PrefManager;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;

import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = SplashActivity.class.getName();
    private final int RC_CAMERA_AND_STORAGE = 2000;
    final String[] permissions = new String[]{Manifest.permission.CAMERA};
    /**
     * Holds the update dialog so its cancel listener can dismiss it; the dialog built in onCreate
     * is a separate local that shadows this field.
     */
    private Dialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        ProgressBar mProgressBar = findViewById(R.id.progressBar);

        // When CAMERA is missing, the user sees the explanation first and the system prompt only
        // after tapping OK; when it is granted, the version check starts at once.
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            final String msg = getString(R.string.permission_info_text);
            try {
                final Dialog dialog = new Dialog(SplashActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_permission_info);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // With cancel and outside-touch both off, OK is the only way out, so the
                // permission request is always reached from this dialog.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                final TextView tvDescription = dialog.findViewById(R.id.txt_description);
                tvDescription.setText(msg);
                final TextView tvAdditionalInfo = dialog.findViewById(R.id.txt_additional_info);
                tvAdditionalInfo.setVisibility(View.VISIBLE);
                // The extra info line is made visible but given no text.
                tvAdditionalInfo.setText(null);
                final View btnOk = dialog.findViewById(R.id.tv_ok);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestPermission();
                    }
                });
                dialog.show();
            } catch (Throwable ex) {
            }
        } else {
            Timber.d("onCreate:  permission already granted ");
            getVersion();
        }
    }

    /**
     * EasyPermissions calls this method again once the request with RC_CAMERA_AND_STORAGE ends
     * with all permissions granted, so the second call reaches the hasPermissions branch.
     */
    @AfterPermissionGranted(RC_CAMERA_AND_STORAGE)
    private void requestPermission() {
        if (EasyPermissions.hasPermissions(this, permissions)) {
            // A 2000 ms timer with 1000 ms ticks: onTick only logs the milliseconds left, and
            // onFinish starts the version check about two seconds after the permission is
            // confirmed.
            CountDownTimer newCountDownTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long l) {
                    Timber.d("requestPermission newCountDownTimer %d", l);
                }

                @Override
                public void onFinish() {
                    getVersion();
                }
            };
            newCountDownTimer.start();

        } else {
            // The result comes back through onRequestPermissionsResult, which hands it to
            // EasyPermissions.
            EasyPermissions.requestPermissions(this, getString(R.string.camera_and_storage_rationale),
                    RC_CAMERA_AND_STORAGE, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Without this forwarding, EasyPermissions would not see the result, and requestPermission
        // would not run again after a grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Handles the version response. An auth error goes to the shared session-expired dialog; a
     * timeout or no-data result only shows a snackbar and navigates nowhere.
     */
    class VersionApiListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(final String error) {
            // Built on the activity recorded in MyApplication by onResume, not on this listener's
            // outer instance.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, error);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(final String error) {
            Utility.showSnackBar(SplashActivity.this, error);
        }

        @Override
        public void onNoData(final String msg) {
            Utility.showSnackBar(SplashActivity.this, msg);
        }

        @Override
        public void onSuccess(final String data) {
            PrefManager.getInstance(SplashActivity.this);
            // Stores the raw version response under the USER_POINTS key; UserPointsListener writes
            // its own response to the same key.
            PrefManager.putString(PrefKey.USER_POINTS, data);
            // compare this build's version code with the one reported by the server
            if (16 >= JSONParser.getData(data)) {
                goToNextScreen();
            } else {
                // A reported value above 16, for example 17, lands here, and the dialog text is
                // taken from the same response.
                showAppUpdateDialog(JSONParser.getMessage(data));
            }

        }
    }

    /**
     * Posts an empty JSON object to the version endpoint; the answer arrives asynchronously in
     * VersionApiListener. If sending throws, only an internal-error snackbar is shown.
     */
    private void getVersion() {

        Timber.d("getVersion");
        try {
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://partsapp.example/soft/barcode-app-api/versionapi",
                    new JSONObject(), new VersionApiListener(), false);
        } catch (Throwable ex) {
            Timber.e("getVersion %s ", ex.getMessage());
            Utility.showSnackBar(SplashActivity.this, getString(R.string.internal_error_code1001));
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the current one, the activity the session-expired dialog is
        // later built on.
        MyApplication.getInstance().mActivity = SplashActivity.this;

    }


    /**
     * Checks are made in this order: first launch goes to the intro, not logged in goes to login,
     * a positive role id branches by user type, and anything else goes to login. For example, with
     * IS_FIRST_TIME_LAUNCH never stored, the default true sends the user to AppIntroActivity.
     */
    void goToNextScreen() {
        PrefManager.getInstance(SplashActivity.this);
        // second argument is the default to use if the preference can't be found
        if (PrefManager.getBoolean(PrefKey.IS_FIRST_TIME_LAUNCH, true)) {

            // The flag is cleared before leaving, so the intro is shown on this launch only.
            PrefManager.putBoolean(PrefKey.IS_FIRST_TIME_LAUNCH, false);
            startActivity(new Intent(SplashActivity.this, AppIntroActivity.class));
            finish();
        } else if (!PrefManager.getBoolean(PrefKey.IS_LOGGED_IN, false)) {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        } else if (PrefManager.getInt(PrefKey.USER_ROLE_ID) > 0) {
            PrefManager.getInstance(SplashActivity.this);
            User user = JSONParser.getUser(PrefManager.getString(PrefKey.LOG_IN_DATA, ""));
            MyApplication.getInstance().setUserAnalytics(user);
            // User types 4 and 5 open SalesMainActivity directly; every other type must fetch
            // points before MainActivity opens.
            if (user.user_typeID == 4 || user.user_typeID == 5) {
                startActivity(new Intent(SplashActivity.this, SalesMainActivity.class));
                finish();
            } else {
                PrefManager.getInstance(SplashActivity.this);
                // This needs both the logged-in flag and stored login data; if either is missing,
                // this branch starts no activity and does not finish.
                if (PrefManager.getBoolean(PrefKey.IS_LOGGED_IN, false) &&
                        PrefManager.hasKey(PrefKey.LOG_IN_DATA)) {
                    PrefManager.getInstance(SplashActivity.this);
                    User user1 = JSONParser.getUser(PrefManager.getString(PrefKey.LOG_IN_DATA, ""));
                    MyApplication.getInstance().setUserAnalytics(user1);
                    // MainActivity is opened later from UserPointsListener.onSuccess, not here.
                    new CheckVersion().execute();
                }

            }
        } else {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Runs getUserPoints on AsyncTask's background thread; the result reaches the app through the
     * request listener, not through this task.
     */
    private class CheckVersion extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            getUserPoints();
            return null;
        }
    }

    private void getUserPoints() {
        Timber.d("getUserPoints");
        final JSONObject params = new JSONObject();
        try {
            // Reads the id from the user held by MyApplication. Any exception while building or
            // sending the request is dropped.
            params.put("user_id", MyApplication.getInstance().user.id);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://partsapp.example/soft/barcode-app-api/userpoints",
                    params, new UserPointsListener(), false);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Timeout and no-data results are ignored here; only an auth error or success leads anywhere.
     */
    private class UserPointsListener implements NetworkTransactionListener<String> {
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

        @Override
        public void onSuccess(String result) {

            PrefManager.getInstance(SplashActivity.this);
            // The raw response is cached, then parsed three times from the same string, for
            // points, coupon and banners, and the first two are attached to the in-memory user.
            PrefManager.putString(PrefKey.USER_POINTS, result);
            Points points = JSONParser.getPoints(result);
            Coupon coupon = JSONParser.getCoupon(result);

            MyApplication.getInstance().user.user_points = points;
            MyApplication.getInstance().user.user_coupon = coupon;
            //preload user banners
            List<Banners> bannersList = JSONParser.getBannerList(result);
            for (Banners banners : bannersList) {
                // Preloading through the application context ties these loads to the app, not to
                // this activity, which finishes right after the loop.
                Glide.with(MyApplication.getInstance())
                        .load(banners.url)
                        .preload();
            }
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();

        }
    }

    /**
     * Not cancelable. Cancel dismisses the dialog and finishes the activity, and Update opens this
     * package's store page through a market URI while the dialog stays open.
     */
    private void showAppUpdateDialog(String message) {
        dialog = new Dialog(SplashActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_app);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        TextView tvMessage = dialog.findViewById(R.id.tv_message);
        tvMessage.setText(message);
        final TextView tvUpdateApp = dialog.findViewById(R.id.tv_update_app);
        final TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        tvUpdateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });

        dialog.show();
    }

}
