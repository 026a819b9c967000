/*
 * Runs the signup screen. The user picks a user type, fills in name, mobile, email, firm and
 * password, and picks a state and then a city. On submit it validates the form, posts a
 * registration request, then shows an OTP dialog whose code is verified by a second request.
 * Success sets the logged-in preference and shows a message that leads back to the login screen.
 * The lookup lists come from the network through inner listener classes, each of which returns
 * early once the fragment is detached. The fields stateId, cityId, cityList, userTypeList, the
 * user-type tag and the OTP dialog are shared between the click handler, the dialogs and the
 * listeners.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.adapter.CityAdapter;
import com.aldazo.siteclues.mtrparts.adapter.StatesAdapter;
import com.aldazo.siteclues.mtrparts.model.City;
import com.aldazo.siteclues.mtrparts.model.States;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.PrefKey;
import com.aldazo.siteclues.mtrparts.utility.PrefManager;
import com.aldazo.siteclues.mtrparts.utility.ProgressViewUtils;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;

import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class SignupFragment extends AbstractFragment implements View.OnClickListener {

    private View view = null;
    private EditText stateName = null;
    private EditText cityName = null;
    private EditText userType = null;
    private CheckBox checkBox = null;
    /**
     * Ids of the state and city last chosen in the pick dialogs, both 0 until a pick; they go into
     * the registration payload, while validation only checks the visible field text.
     */
    private int stateId = 0;
    private int cityId = 0;
    private View progressView = null;
    /**
     * Filled by the city request's success callback for the chosen state; the city dialog opens
     * only when this holds at least one entry.
     */
    private List<City> cityList = null;
    private Button btnSignup = null;
    /**
     * The OTP dialog, kept as a field because RegistrationOtpVerificationListener dismisses it;
     * the user-type branch of onClick declares its own local dialog with the same name.
     */
    private Dialog dialog = null;
    private TextView tvResendOtp = null;
    private TextView tvValidateOtp = null;
    private TextView tvOtpMessage = null;
    private EditText etOtp = null;
    /**
     * Stays null until the user-types request succeeds; the user-type pick dialog lists whatever
     * this holds when it opens.
     */
    private List<States> userTypeList = null;
    /**
     * The post-verification message dialog, kept as a field so its OK handler can dismiss it.
     */
    private Dialog mdDialog = null;
    private EditText etFirstname = null;
    private EditText etLastName = null;
    private EditText etMobile = null;
    private EditText etEmail = null;
    private EditText etFirmName = null;
    private EditText etPassword = null;
    private EditText etConfirmPassword = null;

    @Override
    public final Class<? extends Fragment> getFragment() {
        return LoginFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.signup);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.layout_signup, container, false);
        // The progress overlay is looked up in the host activity's layout, not in this fragment's
        // layout, so every show and hide here acts on the activity's overlay.
        progressView = getActivity().findViewById(R.id.element_progress_overlay);
        ((TextView) view.findViewById(R.id.txt_add_user_picture)).setOnClickListener(this);
        etFirstname = view.findViewById(R.id.et_firstname);
        etLastName = view.findViewById(R.id.et_lastname);
        etMobile = view.findViewById(R.id.et_mobile);
        etEmail = view.findViewById(R.id.et_email);
        etFirmName = view.findViewById(R.id.et_firmname);
        etPassword = view.findViewById(R.id.et_password);
        etConfirmPassword = view.findViewById(R.id.et_confirm_password);
        checkBox = view.findViewById(R.id.chk_tnc);
        stateName = view.findViewById(R.id.et_state);
        stateName.setOnClickListener(this);
        cityName = view.findViewById(R.id.et_city);
        // The city field stays disabled until a city list arrives for a chosen state;
        // fetchCityList enables it on success.
        cityName.setEnabled(false);
        cityName.setOnClickListener(this);
        userType = view.findViewById(R.id.et_usertype);
        userType.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.txt_tnc)).setOnClickListener(this);
        btnSignup = view.findViewById(R.id.btn_signup);
        btnSignup.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.txt_login)).setOnClickListener(this);
        // User types are requested as soon as the view is built, so the list is usually loaded by
        // the time the user-type field is tapped; this also shows the progress overlay until the
        // response.
        fetchUserTypes();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the signup branch clears this flag; the other cases never read it.
        boolean valid = true;
        switch (view.getId()) {
            case R.id.btn_signup:
                // The checks run in a fixed order and stop at the first failure, so only one field
                // is flagged per tap; with first name filled and last name empty, only the
                // last-name field is flagged.
                if (TextUtils.isEmpty(userType.getText())) {
                    Utility.setAnimation(userType, getString(R.string.select_user_type));
                    valid = false;
                } else if (TextUtils.isEmpty(etFirstname.getText())) {
                    Utility.setAnimation(etFirstname, getString(R.string.enter_first_name));
                    valid = false;
                } else if (TextUtils.isEmpty(etLastName.getText())) {
                    Utility.setAnimation(etLastName, getString(R.string.enter_last_name));
                    valid = false;
                } else if (TextUtils.isEmpty(etMobile.getText())) {
                    Utility.setAnimation(etMobile, getString(R.string.enter_mobile_number));
                    valid = false;
                } else if (etMobile.getText().length() != 10) {
                    Utility.setAnimation(etMobile, getString(R.string.enter_valid_phone_number));
                    valid = false;
                } else if (TextUtils.isEmpty(etEmail.getText())) {
                    Utility.setAnimation(etEmail, getString(R.string.enter_email));
                    valid = false;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches()) {
                    Utility.setAnimation(etEmail, getString(R.string.enter_valid_email));
                    valid = false;
                } else if (TextUtils.isEmpty(etFirmName.getText())) {
                    Utility.setAnimation(etFirmName, getString(R.string.enter_firm_name));
                    valid = false;
                } else if (TextUtils.isEmpty(etPassword.getText())) {
                    Utility.setAnimation(etPassword, getString(R.string.enter_password));
                    valid = false;
                } else if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                    Utility.setAnimation(etConfirmPassword, getString(R.string.passwords_do_not_match));
                    valid = false;
                } else if (TextUtils.isEmpty(stateName.getText())) {
                    Utility.setAnimation(stateName, getString(R.string.select_state));
                    valid = false;
                } else if (TextUtils.isEmpty(cityName.getText())) {
                    Utility.setAnimation(cityName, getString(R.string.select_city));
                    valid = false;
                } else {
                    // If the checkbox view is missing from the layout, the terms check is skipped
                    // and the form counts as valid.
                    if (checkBox != null && !checkBox.isChecked()) {
                        Utility.showSnackBar(getActivity(), getString(R.string.accept_tnc));
                        valid = false;
                    }
                }
                if (valid) {
                    // The button is blocked so a second tap cannot send a duplicate registration;
                    // RegistrationListener makes it clickable again in its timeout, no-data and
                    // success callbacks.
                    btnSignup.setClickable(false);
                    ProgressViewUtils.show(progressView);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The user-type dialog stores the chosen States object as the field's tag
                        // and sets the text in the same step, so a non-empty user-type field means
                        // this tag holds that object.
                        jsonObject.put("usertype", ((States) userType.getTag()).id);
                        jsonObject.put("fname", etFirstname.getText().toString().trim());
                        jsonObject.put("lname", etLastName.getText().toString().trim());
                        jsonObject.put("mobile", etMobile.getText().toString().trim());
                        jsonObject.put("email", etEmail.getText().toString().trim());
                        jsonObject.put("firmname", etFirmName.getText().toString().trim());
                        // Unlike the other text fields, the password is sent untrimmed, so leading
                        // and trailing spaces are kept.
                        jsonObject.put("password", etPassword.getText().toString());
                        // These are the ids from the state and city pick dialogs, not the text
                        // shown in the fields.
                        jsonObject.put("state", stateId);
                        jsonObject.put("city", cityId);
                        NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                                "https://backend.example/soft/barcode-app-api/registration", jsonObject,
                                new RegistrationListener(), true);
                    } catch (Throwable e) {
                        Utility.showSnackBar(getActivity(),
                                getString(R.string.internal_error_code1001));
                    }
                }
                break;
            case R.id.et_city:
                // Tapping the city field before a non-empty city list has loaded does nothing.
                if (cityList != null && cityList.size() > 0) {
                    showCityList();
                }
                break;
            case R.id.et_state:
                PrefManager.getInstance(getActivity());
                // The cached states response is reused when it parses to at least one state;
                // otherwise a fresh list is requested, and StateListener stores that response in
                // the cache.
                if (PrefManager.hasKey(PrefKey.STATES_LIST)) {
                    PrefManager.getInstance(getActivity());
                    List<States> statesList = JSONParser.getStatesList(PrefManager.getString(PrefKey.STATES_LIST, ""));
                    if (statesList.size() > 0) {
                        showStateList(statesList);
                    } else {
                        fetchStateList();
                    }
                } else {
                    fetchStateList();
                }
                break;
            case R.id.et_usertype:
                try {
                    // The fetch is asynchronous, so the dialog built below still uses the current
                    // userTypeList; a freshly fetched list is only seen on a later tap.
                    if (userTypeList == null) {
                        fetchUserTypes();
                    }
                    final Dialog dialog = new Dialog(getActivity());
                    View dialogView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.dialog_state_city, null);
                    ((TextView) dialogView.findViewById(R.id.tv_title))
                            .setText(getString(R.string.select_user_type));
                    ListView listView = ((ListView) dialogView.findViewById(R.id.lv_items));
                    final StatesAdapter statesAdapter = new StatesAdapter(getActivity(), userTypeList);
                    statesAdapter.notifyDataSetChanged();
                    listView.setAdapter(statesAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public final void onItemClick(AdapterView<?> adapterView, View view, int position
                                , long id) {
                            States selectedType = statesAdapter.getItem(position);
                            // The tag holds the whole States object so the submit branch can read
                            // its id.
                            userType.setTag(selectedType);
                            userType.setText(selectedType.name);
                            userType.setError(null);
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(dialogView);
                    dialog.show();
                } catch (Throwable e) {
                }
                break;
            case R.id.txt_login:
                setFragment(LoginFragment.class, false, true, null);
                break;
            case R.id.txt_tnc:
                // The terms page opens in a Custom Tab whose toolbar and secondary toolbar both
                // use the app's primary colour.
                Uri tnc = Uri.parse(getString(R.string.tnc_url));
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                builder.setSecondaryToolbarColor(ContextCompat.getColor(getActivity()
                        , R.color.colorPrimary));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(getActivity(), tnc);
                break;
        }
    }

    /**
     * Builds the state pick dialog from the given list. Choosing a state records its id and name,
     * clears the city, and starts the city request for that state.
     */
    private void showStateList(List<States> statesList) {
        final Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_state_city, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.select_state));
        ListView listView = ((ListView) view.findViewById(R.id.lv_items));
        final StatesAdapter statesAdapter = new StatesAdapter(getActivity(), statesList);
        statesAdapter.notifyDataSetChanged();
        listView.setAdapter(statesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position
                    , long id) {
                States states = statesAdapter.getItem(position);
                Timber.d("State: %s", states);
                stateId = states.id;
                stateName.setText(states.name);
                stateName.setError(null);
                // The old city belongs to the previous state, so its text is cleared. cityId keeps
                // its old value, but validation needs non-empty city text, so a new city must be
                // picked before the form can be submitted.
                cityName.setText("");
                fetchCityList(stateId);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Builds the city pick dialog from the current cityList; choosing an entry stores its id and
     * name. Any failure while building the dialog is swallowed.
     */
    private void showCityList() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_state_city, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.select_city));
            ListView listView = ((ListView) view.findViewById(R.id.lv_items));
            final CityAdapter cityAdapter = new CityAdapter(getActivity(), cityList);
            cityAdapter.notifyDataSetChanged();
            listView.setAdapter(cityAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int position
                        , long id) {
                    City city = cityAdapter.getItem(position);
                    cityId = city.cityID;
                    cityName.setText(city.cityName);
                    cityName.setError(null);
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.show();
        } catch (Throwable e) {
        }
    }

    /**
     * Handles the state-list response. On success it caches the raw response under STATES_LIST, so
     * later taps on the state field can skip the network.
     */
    class StateListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String errorString) {
            // The session-expired dialog is built for the application's current activity and shown
            // only if it is not already showing, so repeated auth errors do not stack copies.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, errorString);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        @Override
        public void onTimeOut(String error) {
            // Callbacks can arrive after the fragment is detached, when getActivity would no
            // longer give a usable context, so nothing is shown then.
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), error);
        }

        @Override
        public void onNoData(String error) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), error);
        }

        @Override
        public void onSuccess(String response) {
            if (!isAdded()) return;
            PrefManager.getInstance(getActivity());
            // The response is cached even when it parses to no states; the state tap branch then
            // requests the list again because the cached copy yields an empty list.
            PrefManager.putString(PrefKey.STATES_LIST, response);
            final List<States> statesList = JSONParser.getStatesList(response);
            if (statesList.size() > 0) {
                showStateList(statesList);
            } else {
                Utility.showSnackBar(getActivity(), JSONParser.getMessage(response));
            }
        }
    }

    /**
     * Requests the state list with an empty JSON body; building or sending the request failing
     * shows the internal-error message.
     */
    private void fetchStateList() {
        try {
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://backend.example/soft/barcode-app-api/statelist"
                    , new JSONObject(), new StateListener(), true);
        } catch (Throwable e) {
            Utility.showSnackBar(getActivity(),
                    getString(R.string.internal_error_code1001));
        }
    }

    /**
     * Handles the user-types response and hides the overlay that fetchUserTypes showed.
     */
    class UserTypeListener implements NetworkTransactionListener<String> {
        @Override
        public void onAuthError(String errorString) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, errorString);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        @Override
        public void onTimeOut(String errorString) {
            if (!isAdded()) return;
            ProgressViewUtils.hide(progressView);
            Utility.showSnackBar(requireActivity(), errorString);
        }

        @Override
        public void onNoData(String errorString) {
            if (!isAdded()) return;
            ProgressViewUtils.hide(progressView);
            Utility.showSnackBar(requireActivity(), errorString);
        }

        @Override
        public void onSuccess(String response) {
            if (!isAdded()) return;
            ProgressViewUtils.hide(progressView);
            // The parsed list replaces userTypeList, but no dialog opens here; the user has to tap
            // the user-type field again.
            userTypeList = JSONParser.getUserType(response);
        }
    }

    private void fetchUserTypes() {
        // The overlay is shown before the request, and UserTypeListener hides it in its timeout,
        // no-data and success callbacks.
        ProgressViewUtils.show(progressView);
        try {
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://backend.example/soft/barcode-app-api/usersrole",
                    new JSONObject(), new UserTypeListener(), true);
        } catch (Throwable e) {
            Utility.showSnackBar(getActivity(),
                    getString(R.string.internal_error_code1001));
        }
    }

    /**
     * Handles the registration response. Each callback other than onAuthError hides the overlay
     * and makes the signup button clickable again.
     */
    class RegistrationListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String errorString) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, errorString);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        @Override
        public void onTimeOut(String error) {
            if (!isAdded()) return;
            ProgressViewUtils.hide(progressView);
            Utility.showSnackBar(getActivity(), error);
            btnSignup.setClickable(true);
        }

        @Override
        public void onNoData(String error) {
            if (!isAdded()) return;
            ProgressViewUtils.hide(progressView);
            Utility.showSnackBar(getActivity(), error);
            btnSignup.setClickable(true);
        }

        @Override
        public void onSuccess(String response) {
            if (!isAdded()) return;
            ProgressViewUtils.hide(progressView);
            // A successful registration leads straight to OTP entry; the code is then checked by
            // validateOtp.
            showOtpDialog();
            btnSignup.setClickable(true);
        }
    }

    /**
     * Builds the OTP dialog without a title and makes it not cancelable, so it closes only through
     * its cancel button or the verification callbacks. Its views are stored in fields so resendOtp
     * and validateOtp can read the entered code.
     */
    private void showOtpDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_enter_otp);
        // The window layout is set after the content view so the dialog spans the full width and
        // wraps its content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        tvResendOtp = dialog.findViewById(R.id.tv_resend_otp);
        tvValidateOtp = dialog.findViewById(R.id.tv_validate_otp);
        tvOtpMessage = dialog.findViewById(R.id.tv_otp_message);
        etOtp = dialog.findViewById(R.id.et_otp);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Any partly typed code is cleared before a new OTP is requested.
                etOtp.setText("");
                resendOtp();
            }
        });
        tvValidateOtp.setOnClickListener(new ValidateOtpClickListener());
        dialog.show();
    }

    /**
     * Posts the chosen state id and, on success, stores the returned cities, enables the city
     * field and opens the city dialog straight away, so picking a state flows directly into
     * picking a city.
     */
    private void fetchCityList(int stateId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", stateId);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://backend.example/soft/barcode-app-api/citylist", jsonObject,
                    new NetworkTransactionListener<String>() {

                        @Override
                        public void onAuthError(String errorString) {
                            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, errorString);
                            if (!SessionExpiredDialog.isShowing())
                                SessionExpiredDialog.show();
                        }

                        @Override
                        public void onTimeOut(String error) {
                            if (!isAdded()) return;
                            Utility.showSnackBar(getActivity(), error);
                        }

                        @Override
                        public void onNoData(String error) {
                            if (!isAdded()) return;
                            Utility.showSnackBar(getActivity(), error);
                        }

                        @Override
                        public void onSuccess(String response) {
                            if (!isAdded()) return;
                            // An empty result still replaces cityList, so city taps are ignored
                            // until another state returns cities; the field keeps whatever enabled
                            // state it already had.
                            cityList = JSONParser.getCityList(response);
                            if (cityList != null && cityList.size() > 0) {
                                cityName.setEnabled(true);
                                showCityList();
                            } else {
                                Utility.showSnackBar(getActivity(), JSONParser.getMessage(response));
                            }
                        }
                    }, true);
        } catch (Throwable e) {
            Utility.showSnackBar(getActivity(), getString(R.string.internal_error_code1001));
        }
    }


    /**
     * Asks the server to send a new OTP, keyed by the trimmed mobile number under "mobile"; the
     * verification request sends the number under "mobile_no" instead.
     */
    private void resendOtp() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", etMobile.getText().toString().trim());
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://backend.example/soft/barcode-app-api/resendOTP", jsonObject,
                    new ResendOtpListener(), true);
        } catch (Throwable e) {
            Utility.showSnackBar(getActivity(), getString(R.string.internal_error_code1001));
        }
    }

    class ResendOtpListener implements NetworkTransactionListener<String> {
        @Override
        public void onAuthError(String errorString) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, errorString);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        @Override
        public void onTimeOut(String error) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), error);
        }

        @Override
        public void onNoData(String error) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), error);
        }

        @Override
        public void onSuccess(String response) {
            if (!isAdded()) return;
            // The toast is wrapped so a failure to show it is only logged.
            try {
                Toast.makeText(getActivity(), getString(R.string.otp_resent), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Named click handler for the OTP dialog's validate action; it only calls validateOtp.
     */
    class ValidateOtpClickListener implements View.OnClickListener {

        public ValidateOtpClickListener() {
        }

        @Override
        public final void onClick(View view) {
            validateOtp();
        }
    }

    /**
     * Shows the overlay and posts the mobile number and the trimmed OTP. The code is not checked
     * here, so an empty code still goes to the server.
     */
    private void validateOtp() {
        ProgressViewUtils.show(progressView);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile_no", etMobile.getText().toString().trim());
            jsonObject.put("otp_val", etOtp.getText().toString().trim());
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://backend.example/soft/barcode-app-api/registrationOTPVerification", jsonObject,
                    new RegistrationOtpVerificationListener(), true);
        } catch (Throwable e) {
            Utility.showSnackBar(getActivity(), getString(R.string.internal_error_code1001));
        }
    }

    /**
     * Handles the OTP check. Both failure callbacks clear the code and close the dialog, so
     * another attempt needs a new OTP dialog, which only a successful registration opens.
     */
    class RegistrationOtpVerificationListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String errorString) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, errorString);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        @Override
        public void onTimeOut(String error) {
            if (!isAdded()) return;
            etOtp.setText("");
            dialog.dismiss();
            ProgressViewUtils.hide(progressView);
            Utility.showSnackBar(getActivity(), error);
        }

        @Override
        public void onNoData(String error) {
            if (!isAdded()) return;
            etOtp.setText("");
            dialog.dismiss();
            ProgressViewUtils.hide(progressView);
            Utility.showSnackBar(getActivity(), error);
        }

        @Override
        public void onSuccess(String response) {
            if (!isAdded()) return;
            PrefManager.getInstance(getActivity());
            // The logged-in flag is stored before the message dialog appears, so it is already set
            // if the user leaves without pressing OK.
            PrefManager.putBoolean(PrefKey.IS_LOGGED_IN, true);
            ProgressViewUtils.hide(progressView);
            dialog.dismiss();
            showRegistrationSuccessMessage(getString(R.string.thank_you),
                    getString(R.string.post_signup_message));
        }
    }

    /**
     * Shows a message dialog that cannot be cancelled; its OK button is the only way out, and it
     * dismisses the dialog and moves to the login screen.
     */
    private void showRegistrationSuccessMessage(String title, String message) {
        mdDialog = new Dialog(getActivity());
        mdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mdDialog.setContentView(R.layout.dialog_message);
        mdDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mdDialog.setCancelable(false);
        ((TextView) mdDialog.findViewById(R.id.tv_title)).setText(title);
        ((TextView) mdDialog.findViewById(R.id.tv_message)).setText(message);

        ((TextView) mdDialog.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdDialog.dismiss();
                setFragment(LoginFragment.class, false, true, null);
            }
        });
        mdDialog.show();
    }
}
