/*
 * Registers a new retailer account through a form, then confirms it with a one-time code sent to
 * the entered mobile number. Building the view fires a user-role request whose listener fills
 * userTypeList. Tapping the state field shows states from preferences or the network; picking one
 * stores stateId, clears the city and fetches that state's cities, and picking a city stores
 * cityId. Sign-up validates the fields in a fixed order and posts the registration, and only its
 * success opens the OTP dialog, whose buttons verify the code or ask for a new one. Every network
 * callback except onAuthError returns early when the fragment is no longer added.
 */
package com.aldazo.siteclues.mtrparts.views.fragment.sales;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.aldazo.siteclues.mtrparts.views.fragment.AbstractFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.LoginFragment;

import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class AddRetailerFragment extends AbstractFragment implements View.OnClickListener {

    /**
     * etUserType's tag holds the whole selected States item, and registerRetailer reads the role
     * id from that tag rather than from the text.
     */
    private EditText etState = null, etCity = null, etUserType = null;
    private CheckBox cbTnc = null;

    private View progressView = null;

    /**
     * Cities for the chosen state, replaced by each fetchCities success; null until the first one,
     * which is why showCities is gated on a null and size check.
     */
    private List<City> cityList = null;

    /**
     * OTP dialog created by showOtpDialog after registration succeeds; OtpVerificationListener
     * dismisses it on every outcome except an auth error.
     */
    private Dialog mDialog = null;
    private TextView tvResendOtp = null, tvValidateOtp = null, tvOtpMessage = null;
    private EditText etOtp = null;
    /**
     * User roles are parsed into States items so the same StatesAdapter used for states can list
     * them; only UserRoleListener.onSuccess assigns this field.
     */
    private List<States> userTypeList = null;
    private EditText etFirstName = null, etLastName = null, etMobile = null, etEmail = null, etFirmName = null, etPassword = null, etConfirmPassword = null;
    /**
     * Ids chosen in the pickers and sent with the registration; as int fields they hold 0 until a
     * selection is made.
     */
    private int stateId, cityId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts in to options-menu callbacks so onOptionsMenuClosed below is invoked for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_add_retailer, container, false);

        // The progress overlay belongs to the hosting activity's layout, not this fragment's, so
        // it is looked up through requireActivity().
        progressView = requireActivity().findViewById(R.id.element_progress_overlay);


        TextView textView = view.findViewById(R.id.txt_add_user_picture);
        textView.setOnClickListener(this);

        etFirstName = view.findViewById(R.id.et_firstname);
        etLastName = view.findViewById(R.id.et_lastname);
        etMobile = view.findViewById(R.id.et_mobile);
        etEmail = view.findViewById(R.id.et_email);
        etFirmName = view.findViewById(R.id.et_firmname);
        etPassword = view.findViewById(R.id.et_password);
        etConfirmPassword = view.findViewById(R.id.et_confirm_password);

        cbTnc = view.findViewById(R.id.chk_tnc);

        etState = view.findViewById(R.id.et_state);
        etState.setOnClickListener(this);

        etCity = view.findViewById(R.id.et_city);
        // City stays disabled until fetchCities returns a non-empty list for a picked state, so a
        // city cannot be chosen before a state.
        etCity.setEnabled(false);
        etCity.setOnClickListener(this);

        etUserType = view.findViewById(R.id.et_usertype);
        etUserType.setOnClickListener(this);

        TextView tvTnc = view.findViewById(R.id.txt_tnc);
        tvTnc.setOnClickListener(this);

        Button btnSingUp = view.findViewById(R.id.btn_signup);
        btnSingUp.setOnClickListener(this);

        // Roles are requested while the view is built so the list can be ready before the first
        // tap; the overlay this shows is hidden by UserRoleListener on timeout, no data or
        // success.
        fetchUserType();

        return view;
    }

    @Override
    public void onOptionsMenuClosed(@NonNull Menu menu) {
        // Removes all items whenever the menu closes, so entries do not stay in the menu after it
        // is dismissed.
        menu.clear();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_usertype:
                try {

                    // The request is asynchronous, so the dialog built below lists whatever
                    // userTypeList holds right now; a list that arrives later shows up on the next
                    // tap.
                    if (userTypeList == null) {
                        fetchUserType();
                    }
                    final Dialog dialog = new Dialog(getContext());
                    View stateCityLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_state_city, null);

                    TextView tvTitle = stateCityLayout.findViewById(R.id.tv_title);
                    tvTitle.setText(getString(R.string.select_user_type));

                    ListView listView = stateCityLayout.findViewById(R.id.lv_items);
                    final StatesAdapter statesAdapter = new StatesAdapter(getContext(), userTypeList);
                    statesAdapter.notifyDataSetChanged();
                    listView.setAdapter(statesAdapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            States states = statesAdapter.getItem(position);
                            // The tag is what registerRetailer casts back to States to read the
                            // id, so the tag and the text must be set together.
                            etUserType.setTag(states);
                            etUserType.setText(states.name);
                            etUserType.setError(null);
                            dialog.dismiss();
                        }
                    });

                    dialog.setContentView(stateCityLayout);
                    dialog.show();
                } catch (Throwable t) {
                    // failures while building the picker are ignored
                }

                break;

            case R.id.et_state:
                PrefManager.getInstance(getContext());
                // The states response cached by StateListener is reused to skip the network; if it
                // is missing or parses to an empty list, fetchStates asks the server again.
                if (PrefManager.hasKey(PrefKey.STATES_LIST)) {
                    PrefManager.getInstance(getContext());
                    String state = PrefManager.getString(PrefKey.STATES_LIST, "");
                    List<States> statesList = JSONParser.getStatesList(state);
                    if (statesList.size() > 0) {
                        showStates(statesList);
                    } else {
                        fetchStates();
                    }
                } else {
                    fetchStates();
                }
                break;

            case R.id.et_city:
                // A tap before any city list has arrived does nothing, because showCities would
                // have nothing to list.
                if (cityList != null && cityList.size() > 0) {
                    showCities();
                }
                break;

            case R.id.txt_tnc:
                // The terms page opens in a Chrome Custom Tab whose toolbars use the app's primary
                // colour.
                Uri uri = Uri.parse(getString(R.string.tnc_url));
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                builder.setSecondaryToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                CustomTabsIntent intent = builder.build();
                intent.launchUrl(getContext(), uri);
                break;

            case R.id.btn_signup:

                // Checks run top to bottom and stop at the first failure, so only one field is
                // flagged per tap. For example, a mobile of "98765" passes the empty check, then
                // fails the length check because 5 != 10.
                if (TextUtils.isEmpty(etUserType.getText())) {
                    Utility.setAnimation(etUserType, getString(R.string.select_user_type));

                } else if (TextUtils.isEmpty(etFirstName.getText())) {
                    Utility.setAnimation(etFirstName, getString(R.string.enter_first_name));

                } else if (TextUtils.isEmpty(etLastName.getText())) {
                    Utility.setAnimation(etLastName, getString(R.string.enter_last_name));

                } else if (TextUtils.isEmpty(etMobile.getText())) {
                    Utility.setAnimation(etMobile, getString(R.string.enter_mobile_number));

                } else if (etMobile.getText().length() != 10) {
                    Utility.setAnimation(etMobile, getString(R.string.enter_valid_phone_number));

                } else if (TextUtils.isEmpty(etEmail.getText())) {
                    Utility.setAnimation(etEmail, getString(R.string.enter_email));

                } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches()) {
                    Utility.setAnimation(etEmail, getString(R.string.enter_valid_email));

                } else if (TextUtils.isEmpty(etFirmName.getText())) {
                    Utility.setAnimation(etFirmName, getString(R.string.enter_firm_name));

                } else if (TextUtils.isEmpty(etPassword.getText())) {
                    Utility.setAnimation(etPassword, getString(R.string.enter_password));

                } else if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                    Utility.setAnimation(etConfirmPassword, getString(R.string.passwords_do_not_match));

                } else if (TextUtils.isEmpty(etState.getText())) {
                    Utility.setAnimation(etState, getString(R.string.select_state));

                } else if (TextUtils.isEmpty(etCity.getText())) {
                    Utility.setAnimation(etCity, getString(R.string.select_city));

                } else {

                    // A layout without the checkbox leaves cbTnc null, and that case counts as
                    // accepted.
                    if (cbTnc == null || cbTnc.isChecked()) {
                        registerRetailer();
                    } else {
                        Utility.showSnackBar(requireActivity(), getString(R.string.accept_tnc));
                    }
                }

                break;
        }
    }

    /**
     * Shows the overlay and posts the form as JSON. Text fields are trimmed except the password,
     * and state and city go as the stored ids, not the displayed names. The result goes to
     * RegistrationListener, and any exception while building or sending shows the generic
     * internal-error snackbar.
     */
    private void registerRetailer() {
        Timber.d("registerRetailer");
        ProgressViewUtils.show(progressView);
        JSONObject postData = new JSONObject();
        try {

            // Reads the role id from the States object the user-type picker stored as the tag.
            postData.put("usertype", ((States) etUserType.getTag()).id);
            postData.put("fname", etFirstName.getText().toString().trim());
            postData.put("lname", etLastName.getText().toString().trim());
            postData.put("mobile", etMobile.getText().toString().trim());
            postData.put("email", etEmail.getText().toString().trim());
            postData.put("firmname", etFirmName.getText().toString().trim());
            postData.put("password", etPassword.getText().toString());
            postData.put("state", stateId);
            postData.put("city", cityId);

            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://backend.example/soft/barcode-app-api/registration", postData, new RegistrationListener(), true);
        } catch (Throwable t) {
            Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
        }
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return LoginFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.menu_add_retailer);
    }

    /**
     * Builds a single-choice dialog over the given states. Picking one records its id, clears the
     * city and starts the city request for that state.
     */
    private void showStates(List<States> items) {
        final Dialog dialog = new Dialog(getContext());
        View stateCityLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_state_city, null);

        TextView tvTitle = stateCityLayout.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.select_state));

        ListView listView = stateCityLayout.findViewById(R.id.lv_items);
        final StatesAdapter statesAdapter = new StatesAdapter(getContext(), items);
        statesAdapter.notifyDataSetChanged();
        listView.setAdapter(statesAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                States states = statesAdapter.getItem(position);
                // stateId is stored before fetchCities runs, so the city request and the later
                // registration use the same id.
                stateId = states.id;
                etState.setText(states.name);
                // Clearing the city text makes the city check in sign-up validation fail until a
                // city of the new state is picked.
                etCity.setText("");
                fetchCities(stateId);
                dialog.dismiss();
            }
        });

        dialog.setContentView(stateCityLayout);
        dialog.show();
    }


    /**
     * Lists the current contents of cityList; picking an entry sets cityId and the city text. Any
     * exception while building the dialog is swallowed.
     */
    private void showCities() {
        try {
            final Dialog dialog = new Dialog(getContext());
            View stateCityLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_state_city, null);

            TextView tvTitle = stateCityLayout.findViewById(R.id.tv_title);
            tvTitle.setText(getString(R.string.select_city));

            ListView listView = stateCityLayout.findViewById(R.id.lv_items);
            final CityAdapter cityAdapter = new CityAdapter(getContext(), cityList);
            cityAdapter.notifyDataSetChanged();
            listView.setAdapter(cityAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    City city = cityAdapter.getItem(position);
                    cityId = city.cityID;
                    etCity.setText(city.cityName);
                    dialog.dismiss();
                }
            });

            dialog.setContentView(stateCityLayout);
            dialog.show();
        } catch (Throwable t) {
            // failures while building the picker are ignored
        }
    }

    /**
     * Requests the state list with an empty JSON body; StateListener caches the response and opens
     * the picker.
     */
    private void fetchStates() {
        try {
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/statelist",
                    new JSONObject(), new StateListener(), true);
        } catch (Throwable t) {
            Utility.showSnackBar(getContext(), getString(R.string.internal_error_code1001));
        }
    }

    private class StateListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String message) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onNoData(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onSuccess(String obj) {
            if (!isAdded()) return;
            PrefManager.getInstance(getContext());
            // The raw response is cached before parsing, so later taps on the state field can skip
            // the network. A cached response with no states still makes the next tap call
            // fetchStates, through the empty-list check in onClick.
            PrefManager.putString(PrefKey.STATES_LIST, obj);
            List<States> statesList = JSONParser.getStatesList(obj);
            if (statesList.size() > 0) {
                showStates(statesList);
            } else {
                // When the response has no states, the server's own message from the response is
                // shown instead of a picker.
                Utility.showSnackBar(getContext(), JSONParser.getMessage(obj));
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shows the overlay and posts an empty body for the role list; results arrive at
     * UserRoleListener.
     */
    private void fetchUserType() {
        ProgressViewUtils.show(progressView);
        try {
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/usersrole",
                    new JSONObject(), new UserRoleListener(), true);
        } catch (Throwable t) {
            Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
        }
    }

    private class UserRoleListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String message) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String message) {
            if (!isAdded()) return;
            ProgressViewUtils.hide(progressView);
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onNoData(String message) {
            if (!isAdded()) return;
            ProgressViewUtils.hide(progressView);
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onSuccess(String obj) {
            if (!isAdded()) return;
            ProgressViewUtils.hide(progressView);
            // Only stores the list; the picker opens when the user taps the user-type field.
            userTypeList = JSONParser.getUserType(obj);
        }

    }

    /**
     * Builds a non-cancelable OTP dialog, so only the cancel text closes it without a verification
     * result. Each call replaces mDialog and the OTP view fields, which the listeners read.
     */
    private void showOtpDialog() {
        mDialog = new Dialog(requireActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_enter_otp);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.setCancelable(false);

        TextView tvCancel = mDialog.findViewById(R.id.tv_cancel);
        tvResendOtp = mDialog.findViewById(R.id.tv_resend_otp);
        tvValidateOtp = mDialog.findViewById(R.id.tv_validate_otp);
        tvOtpMessage = mDialog.findViewById(R.id.tv_otp_message);
        etOtp = mDialog.findViewById(R.id.et_otp);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                mDialog.dismiss();
            }
        });

        tvResendOtp.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // The OTP field is cleared before a new code is requested.
                etOtp.setText("");
                resendOtp();
            }
        });

        tvValidateOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyRegistrationOtp();
            }
        });

        mDialog.show();
    }

    /**
     * Failures hide the overlay and show the message while the form stays filled, so sign-up can
     * be tapped again. Success opens the OTP dialog.
     */
    private class RegistrationListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String message) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String message) {
            if (!isAdded()) return;
            ProgressViewUtils.hide(progressView);
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onNoData(String message) {
            if (!isAdded()) return;
            ProgressViewUtils.hide(progressView);
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onSuccess(String obj) {
            if (!isAdded()) return;
            ProgressViewUtils.hide(progressView);
            showOtpDialog();
        }
    }

    /**
     * Posts the state id and replaces cityList with the parsed response; a non-empty list enables
     * the city field and opens the city picker right away.
     */
    private void fetchCities(int stateId) {
        JSONObject postData = new JSONObject();

        try {
            postData.put("state", stateId);

            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://backend.example/soft/barcode-app-api/citylist", postData, new NetworkTransactionListener<String>() {

                        @Override
                        public void onAuthError(String message) {
                            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
                            if (!SessionExpiredDialog.isShowing()) {
                                SessionExpiredDialog.show();
                            }
                        }

                        @Override
                        public void onTimeOut(String message) {
                            if (!isAdded()) return;
                            Utility.showSnackBar(getActivity(), message);
                        }

                        @Override
                        public void onNoData(String message) {
                            if (!isAdded()) return;
                            Utility.showSnackBar(getActivity(), message);
                        }

                        @Override
                        public void onSuccess(String obj) {
                            if (!isAdded()) return;
                            cityList = JSONParser.getCityList(obj);
                            if (cityList != null && cityList.size() > 0) {
                                // Once enabled, the field stays enabled even if a later state
                                // returns no cities.
                                etCity.setEnabled(true);
                                showCities();
                            } else {
                                Utility.showSnackBar(getContext(), JSONParser.getMessage(obj));
                            }
                        }
                    }, true);
        } catch (Throwable t) {
            Utility.showSnackBar(getContext(), getString(R.string.internal_error_code1001));
        }
    }

    /**
     * Asks for a new code for the trimmed mobile number, the same number verifyRegistrationOtp
     * sends. No overlay is shown for this request.
     */
    private void resendOtp() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("mobile", etMobile.getText().toString().trim());
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://backend.example/soft/barcode-app-api/resendOTP", postData, new ResendOtpListener(), true);
        } catch (Throwable t) {
            Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
        }
    }

    class ResendOtpListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String message) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onNoData(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onSuccess(String obj) {
            if (!isAdded()) return;
            try {
                Toast.makeText(getContext(), getString(R.string.otp_resent), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the overlay and posts the mobile number with the entered code. The keys here are
     * mobile_no and otp_val, unlike the mobile key used for registration and resend.
     */
    private void verifyRegistrationOtp() {
        ProgressViewUtils.show(progressView);
        JSONObject postData = new JSONObject();
        try {
            postData.put("mobile_no", etMobile.getText().toString().trim());
            postData.put("otp_val", etOtp.getText().toString().trim());

            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://backend.example/soft/barcode-app-api/registrationOTPVerification", postData, new OtpVerificationListener(), true);
        } catch (Throwable t) {
            Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
        }
    }

    private class OtpVerificationListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String message) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String message) {
            // A timeout or empty reply clears the code and closes the OTP dialog, so a new code
            // entry starts with tapping sign-up again.
            if (!isAdded()) return;
            etOtp.setText("");
            mDialog.dismiss();
            ProgressViewUtils.hide(progressView);
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onNoData(String message) {
            if (!isAdded()) return;
            etOtp.setText("");
            mDialog.dismiss();
            ProgressViewUtils.hide(progressView);
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onSuccess(String obj) {
            if (!isAdded()) return;
            PrefManager.getInstance(requireActivity());
            // The logged-in flag is saved before the confirmation dialog is shown.
            PrefManager.putBoolean(PrefKey.IS_LOGGED_IN, true);
            ProgressViewUtils.hide(progressView);
            mDialog.dismiss();
            showSuccessMessage(getString(R.string.thank_you), getString(R.string.post_signup_message));
        }
    }

    /**
     * Shows a non-cancelable message dialog; its OK button dismisses it and pops the back stack,
     * which leaves this screen.
     */
    private void showSuccessMessage(String title, String message) {
        final Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);

        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        TextView tvMessage = dialog.findViewById(R.id.tv_message);
        TextView tvOk = dialog.findViewById(R.id.tv_ok);

        tvTitle.setText(title);
        tvMessage.setText(message);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        });

        dialog.show();
    }
}
