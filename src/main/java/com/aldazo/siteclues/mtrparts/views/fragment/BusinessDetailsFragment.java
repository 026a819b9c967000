/*
 * Lets the user view and edit business profile details, including a state and city picked from
 * server lists, and posts them to the server. onCreateView prefills the form from the app-wide
 * user's business details, and onClick either validates and calls saveProfile or drives the
 * state-then-city picking. Picking a state clears the city and requests that state's cities; the
 * city listener stores cityList, enables the city field and opens the city dialog. The state list
 * is cached in preferences after a fetch. After a successful save, fetchUserDetails reloads the
 * user and hands it to MyApplication.setUserAnalytics.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.adapter.CityAdapter;
import com.aldazo.siteclues.mtrparts.adapter.StatesAdapter;
import com.aldazo.siteclues.mtrparts.model.City;
import com.aldazo.siteclues.mtrparts.model.States;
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

public class BusinessDetailsFragment extends AbstractFragment implements View.OnClickListener {
    private TextInputEditText etBusinessSegment, etBusinessname, etAddress1, etmarket, etArea, etLandmark, etState, etCity, etPincode, etLandline1, etLandline2;
    /**
     * stateId and cityId are set only by picks in the state and city dialogs. Until then they hold
     * 0, the int default, even when the fields show prefilled names, and saveProfile sends
     * whatever they hold.
     */
    private int cityId, stateId;
    /**
     * Null until a city list response arrives; each CityListListener success replaces it, and
     * showCityList reads it.
     */
    private List<City> cityList = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_business_profile, container, false);
        FloatingActionButton fabPersonal = view.findViewById(R.id.fab_save_profile);
        fabPersonal.setOnClickListener(this);

        etBusinessSegment = view.findViewById(R.id.et_business_segment);
        etBusinessname = view.findViewById(R.id.et_business_name);
        etAddress1 = view.findViewById(R.id.et_address1);
        etmarket = view.findViewById(R.id.et_area_market);
        etArea = view.findViewById(R.id.et_area);
        etLandmark = view.findViewById(R.id.et_landmark);

        etState = view.findViewById(R.id.et_state);
        // Taps on the state field go to onClick, which shows the cached state list or fetches it.
        etState.setOnClickListener(this);
        etCity = view.findViewById(R.id.et_city);
        // The city field starts disabled, so it cannot be tapped until CityListListener loads a
        // non-empty list and enables it.
        etCity.setEnabled(false);
        etCity.setOnClickListener(this);

        etPincode = view.findViewById(R.id.et_pincode);
        etLandline1 = view.findViewById(R.id.et_landline1);
        etLandline2 = view.findViewById(R.id.et_landline2);

        User userObject = MyApplication.getInstance().user;
        // Nothing is prefilled when business details are null; the user object itself must be
        // non-null here.
        if (userObject.businessDetails != null) {
            etBusinessSegment.setText(userObject.businessDetails.businessSegment);
            etBusinessname.setText(userObject.businessDetails.firmName);
            etAddress1.setText(userObject.businessDetails.shopNo);
            etmarket.setText(userObject.businessDetails.market);
            etArea.setText(userObject.businessDetails.area);
            etLandmark.setText(userObject.businessDetails.landmark);
            etCity.setText(userObject.businessDetails.city);
            etState.setText(userObject.businessDetails.stateName);
            etPincode.setText(userObject.businessDetails.pincode);
            etLandline1.setText(userObject.businessDetails.landline1);
            etLandline2.setText(userObject.businessDetails.landline2);
        }

        return view;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return MyAccountFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.business_details);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_save_profile:
                // Only the first failing check shows its animation and message. Name, address,
                // state, city and pincode are required; the pincode must be exactly 6 characters,
                // and each landline, when not empty, exactly 11. For example, pincode 12345 fails
                // with the valid-pincode message, an empty landline1 passes, and a 10-character
                // landline2 fails.
                if (TextUtils.isEmpty(etBusinessname.getText())) {
                    Utility.setAnimation(etBusinessname, getString(R.string.enter_business_name));
                } else if (TextUtils.isEmpty(etAddress1.getText())) {
                    Utility.setAnimation(etAddress1, getString(R.string.enter_shop_address1));
                } else if (TextUtils.isEmpty(etState.getText())) {
                    Utility.setAnimation(etState, getString(R.string.select_state));
                } else if (TextUtils.isEmpty(etCity.getText())) {
                    Utility.setAnimation(etCity, getString(R.string.select_city));
                } else if (TextUtils.isEmpty(etPincode.getText())) {
                    Utility.setAnimation(etPincode, getString(R.string.enter_pincode));
                } else if (!TextUtils.isEmpty(etPincode.getText()) && etPincode.getText().length() != 6) {
                    Utility.setAnimation(etPincode, getString(R.string.enter_valid_pincode));
                } else if (!TextUtils.isEmpty(etLandline1.getText()) && etLandline1.getText().length() != 11) {
                    Utility.setAnimation(etLandline1, getString(R.string.enter_valid_landline1));
                } else if (!TextUtils.isEmpty(etLandline2.getText()) && etLandline2.getText().length() != 11) {
                    Utility.setAnimation(etLandline2, getString(R.string.enter_valid_landline2));
                } else {
                    saveProfile();
                }
                break;

            case R.id.et_state:
                PrefManager.getInstance(requireActivity());
                // The state list comes from the raw response cached under STATES_LIST when that
                // parses to a non-empty list. A missing key or an empty parse falls back to
                // fetchStates, whose listener writes the cache again.
                if (PrefManager.hasKey(PrefKey.STATES_LIST)) {
                    PrefManager.getInstance(requireActivity());
                    List<States> statesList = JSONParser.getStatesList(PrefManager.getString(PrefKey.STATES_LIST, ""));
                    if (statesList.size() > 0) {
                        showStatsList(statesList);
                    } else {
                        fetchStates();
                    }
                } else {
                    fetchStates();
                }
                break;
            case R.id.et_city:
                // Does nothing until a non-empty city list has loaded for a picked state.
                if (cityList != null && cityList.size() > 0) {
                    showCityList();
                }
                break;

        }
    }

    /**
     * Sends the trimmed text fields plus the stored numeric city and state ids rather than the
     * shown names, and routes the reply to UserBusinessDetailListener. Any throwable while
     * building or sending shows the internal error snackbar.
     */
    private void saveProfile() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", MyApplication.getInstance().user.id);
            jsonObject.put("business_name", etBusinessname.getText().toString().trim());
            jsonObject.put("shop_no", etAddress1.getText().toString().trim());
            jsonObject.put("market", etmarket.getText().toString().trim());
            jsonObject.put("area", etArea.getText().toString().trim());
            jsonObject.put("landmark", etLandmark.getText().toString().trim());
            jsonObject.put("city", cityId);
            jsonObject.put("stateId", stateId);
            jsonObject.put("pincode", etPincode.getText().toString().trim());
            jsonObject.put("landline1", etLandline1.getText().toString().trim());
            jsonObject.put("landline2", etLandline2.getText().toString().trim());

            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/userbusinessdetail", jsonObject, new UserBusinessDetailListener(), true);
        } catch (Throwable e) {
            Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
        }
    }

    /**
     * Builds a new dialog each time, listing the given states with StatesAdapter.
     */
    private void showStatsList(List<States> stateList) {
        final Dialog dialog = new Dialog(requireActivity());
        @SuppressLint("InflateParams") View view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_state_city, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.select_state));

        ListView listView = (ListView) view.findViewById(R.id.lv_items);
        final StatesAdapter statesAdapter = new StatesAdapter(requireActivity(), stateList);
        statesAdapter.notifyDataSetChanged();
        listView.setAdapter(statesAdapter);
        // A pick stores the id, shows the name and clears the city text, so the save check demands
        // a new city choice. It then requests that state's cities before closing the dialog.
        listView.setOnItemClickListener((adapter, v, position, id) -> {
            States stateObbject = statesAdapter.getItem(position);
            stateId = stateObbject.id;
            etState.setText(stateObbject.name);
            etCity.setText("");
            fetchCityList(stateId);
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Lists the current cityList in a new dialog; a pick stores cityId and shows the city name.
     * Any throwable while building or showing the dialog is swallowed, so the tap then simply
     * shows nothing.
     */
    private void showCityList() {
        try {
            final Dialog dialog = new Dialog(requireActivity());
            @SuppressLint("InflateParams") View view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_state_city, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.select_city));
            ListView listView = (ListView) view.findViewById(R.id.lv_items);

            final CityAdapter cityAdapter = new CityAdapter(requireActivity(), cityList);
            cityAdapter.notifyDataSetChanged();
            listView.setAdapter(cityAdapter);
            listView.setOnItemClickListener((adapter, v, position, arg3) -> {
                City cityObject = cityAdapter.getItem(position);
                cityId = cityObject.cityID;
                etCity.setText(cityObject.cityName);
                dialog.dismiss();
            });
            dialog.setContentView(view);
            dialog.show();
        } catch (Throwable ignored) {

        }
    }

    /**
     * Callbacks for fetchStates. As in every listener in this class, each callback but onAuthError
     * returns early once the fragment is detached, because requireActivity would throw.
     */
    class StateListListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String response) {
            // Same session-expired handling as the other listeners: set up with the current
            // activity and the response, and shown only when one is not already showing.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, response);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        @Override
        public void onTimeOut(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), response);
        }

        @Override
        public void onNoData(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), response);
        }

        @Override
        public void onSuccess(String response) {
            if (!isAdded()) return;
            PrefManager.getInstance(requireActivity());
            // The raw response is cached before it is parsed, so the next state tap reads it
            // instead of fetching. If it parses to no states, that next tap fetches again.
            PrefManager.putString(PrefKey.STATES_LIST, response);
            List<States> statesList = JSONParser.getStatesList(response);
            if (statesList.size() > 0) {
                showStatsList(statesList);
            } else {
                Utility.showSnackBar(requireActivity(), JSONParser.getMessage(response));
            }
        }
    }

    class CityListListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String response) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, response);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        @Override
        public void onTimeOut(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), response);
        }

        @Override
        public void onNoData(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), response);
        }

        @Override
        public void onSuccess(String response) {
            if (!isAdded()) return;
            // Enabling here is what first makes the city field tappable. A null or empty list
            // leaves the field as it was and shows the server's message instead.
            cityList = JSONParser.getCityList(response);
            if (cityList != null && cityList.size() > 0) {
                etCity.setEnabled(true);
                showCityList();
            } else {
                Utility.showSnackBar(requireActivity(), JSONParser.getMessage(response));
            }
        }
    }

    /**
     * Callbacks for saveProfile's request; success reports a message and then reloads the user.
     */
    class UserBusinessDetailListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String response) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, response);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        @Override
        public void onTimeOut(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), response);
        }

        @Override
        public void onNoData(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), response);
        }

        @Override
        public void onSuccess(String response) {
            if (!isAdded()) return;
            String message = JSONParser.getMessage(response);
            // Falls back to the record-updated string when the response carries no message.
            if (TextUtils.isEmpty(message)) {
                Utility.showSnackBar(requireActivity(), getString(R.string.record_updated_successfully));
            } else {
                Utility.showSnackBar(requireActivity(), message);
            }

            // Requests the saved user back from the server; UserDetailsListener passes the parsed
            // result on.
            fetchUserDetails();
        }
    }

    /**
     * Posts only the user id, and unlike the other requests in this class passes false as the last
     * argument.
     */
    private void fetchUserDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", MyApplication.getInstance().user.id);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/viewuserdetails", jsonObject, new UserDetailsListener(), false);
        } catch (Throwable e) {
            Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
        }
    }

    /**
     * Callbacks for fetchUserDetails.
     */
    class UserDetailsListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String response) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, response);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        @Override
        public void onTimeOut(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), response);
        }

        @Override
        public void onNoData(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), response);
        }

        @Override
        public void onSuccess(String response) {
            // This success callback touches no view or activity of the fragment and has no isAdded
            // guard; a null parse result is simply ignored.
            final User user = JSONParser.getUserDetails(response);
            if (user != null) {
                MyApplication.getInstance().setUserAnalytics(user);
            }
        }
    }

    private void fetchStates() {
        try {
            // Sends an empty JSON body; StateListListener caches the result and shows it.
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/statelist", new JSONObject(), new StateListListener(), true);
        } catch (Throwable e) {
            Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
        }
    }

    private void fetchCityList(int stateId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The selected state's id goes under the key state; CityListListener stores the
            // returned cities and shows them.
            jsonObject.put("state", stateId);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/citylist", jsonObject, new CityListListener(), true);
        } catch (Throwable e) {
            Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
        }
    }
}
