/*
 * Shows a full-screen survey that the user can't cancel, renders its questions as text fields,
 * checkbox lists or radio groups, and posts the answers with a date of birth at least 18 years
 * back. onCreateView builds one row per question and records each input widget in a map keyed by
 * question id. The submit button walks those maps into a JSON body and hands it to submitSurvey.
 * The network listener dismisses the progress dialog and, on success, shows a message dialog whose
 * OK view closes both it and the survey. The date picker's listener writes into the shared
 * editText field, which the submit step reads.
 */
package com.aldazo.siteclues.mtrparts.views.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.Question;
import com.aldazo.siteclues.mtrparts.model.Survey;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.widget.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The style set in onCreate and the window size set in onStart together make this a titleless
 * panel that fills the screen.
 */
public class SurveyFragmentDialog extends DialogFragment {

    public static String TAG = SurveyFragmentDialog.class.getSimpleName();
    /**
     * Set before the view is created. A dialog restored with a recreated screen has none, and
     * closes; the screen asks for the survey again.
     */
    public Survey survey;
    private View view = null;
    private LinearLayout linearLayout;
    /**
     * Maps question id to the text field of each "textbox" question; a later question with the
     * same id replaces the earlier entry.
     */
    private HashMap<String, EditText> editTextHashMap = null;
    /**
     * Maps question id to the checkboxes created for a "checkbox" question, kept in option order.
     */
    private HashMap<String, List<CheckBox>> listHashMap = null;
    /**
     * Maps question id to the radio group of each "radio" question; submit requires a checked
     * button in every group.
     */
    private HashMap<String, RadioGroup> radioGroupHashMap = null;
    /**
     * Date-of-birth field, written by AgeCheckDateListener after an accepted pick and read at
     * submit.
     */
    private EditText editText = null;
    /**
     * A new one is created on each submit; the listener callbacks dismiss whichever one is
     * current.
     */
    private CustomProgressDialog progressDialog = null;
    /**
     * The message dialog shown after a successful submit, kept here so its OK listener can dismiss
     * it.
     */
    private Dialog dialog = null;

    public SurveyFragmentDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Panel);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a survey there is nothing to render, so no layout is inflated.
        if (survey == null) {
            dismiss();
            return null;
        }

        view = inflater.inflate(R.layout.dialog_survey_fragment, container, false);
        linearLayout = view.findViewById(R.id.surveyContainer);
        Dialog surveyDialog = getDialog();
        if (surveyDialog != null) {
            // The listener returns false, so the back key still reaches the dialog; because
            // onStart makes the dialog non-cancelable, back only shows the reminder.
            surveyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Reacting to ACTION_UP only means one press shows one reminder, not one for
                    // the key going down and another for it going up.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        Utility.showSnackBar(getActivity(), "Please fill survey to continue.");
                    }
                    return false;
                }
            });
        }
        // New maps are made on each view creation, so a recreated view never keeps widgets from an
        // earlier one.
        editTextHashMap = new HashMap<>();
        listHashMap = new HashMap<>();
        radioGroupHashMap = new HashMap<>();

        TextView textView = view.findViewById(R.id.txtSurveyMessage);
        textView.setText(survey.surveyHeader);

        // Tapping the field opens the picker; the picker's listener writes the chosen date back
        // into it.
        editText = view.findViewById(R.id.etDateOfBirth);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(getActivity());
            }
        });

        // Each question becomes one inflated row; its type, compared case-insensitively, picks
        // which input is shown and which map records it.
        for (Question question : survey.questionOptions) {
            LayoutInflater layoutInflater;
            // This local shadows the field of the same name; the finished row goes into the field
            // through this.linearLayout below.
            LinearLayout linearLayout;

            layoutInflater = LayoutInflater.from(getActivity());
            // Inflated without a parent, so the row is attached explicitly once it is filled.
            View row = layoutInflater.inflate(R.layout.element_question_row, null, false);
            if (row != null) {
                TextView level = row.findViewById(R.id.tvQuestionNumber);
                // The number shown is the question's weight; a weight of 3 renders as "3.".
                level.setText(question.weight + ".");

                TextView questionText = row.findViewById(R.id.tvQuestionText);
                questionText.setText(question.question);
            }

            // Any other type leaves the row with only its number and text, and no answer is
            // collected for it.
            if (question.type.equalsIgnoreCase("textbox")) {
                linearLayout = row.findViewById(R.id.llOptionsContainer);
                linearLayout.setVisibility(View.VISIBLE);
                layoutInflater = LayoutInflater.from(getActivity());
                EditText editText = (EditText) layoutInflater.inflate(R.layout.element_question_option_edittext, null, false);
                linearLayout.addView(editText);
                editTextHashMap.put(question.questionId, editText);
            } else if (question.type.equalsIgnoreCase("checkbox")) {
                linearLayout = row.findViewById(R.id.llOptionsContainer);
                linearLayout.setVisibility(View.VISIBLE);
                List<CheckBox> checkBoxList = new ArrayList<>();
                // One checkbox is added per option, kept in a list in option order for submit.
                for (CharSequence charSequence : question.options) {
                    layoutInflater = LayoutInflater.from(getActivity());
                    CheckBox checkBox = (CheckBox) layoutInflater.inflate(R.layout.element_question_checkbox_option, null, false);
                    checkBox.setText(charSequence);
                    linearLayout.addView(checkBox);
                    checkBoxList.add(checkBox);
                }
                listHashMap.put(question.questionId, checkBoxList);
            } else if (question.type.equalsIgnoreCase("radio")) {
                RadioGroup radioGroup = row.findViewById(R.id.rdgOptionsContainer);
                radioGroup.setVisibility(View.VISIBLE);
                // RadioGroup gives each added button a generated id, which is how
                // getCheckedRadioButtonId reports the choice at submit; only one button in the
                // group can be checked at a time.
                for (CharSequence charSequence : question.options) {
                    layoutInflater = LayoutInflater.from(getActivity());
                    RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.element_question_radio_option, null, false);
                    radioButton.setText(charSequence);
                    radioGroup.addView(radioButton);
                }
                radioGroupHashMap.put(question.questionId, radioGroup);
            }

            // Adds the row to the container taken from the inflated layout, not to the shadowing
            // local.
            this.linearLayout.addView(row);
        }

        AppCompatButton appCompatButton = view.findViewById(R.id.btnSubmitSurvey);
        appCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject surveyObject = new JSONObject();
                    JSONObject questionData = new JSONObject();

                    // Radio questions are checked first; an unanswered one stops submit with a
                    // snack bar naming its question id, and nothing is sent.
                    if (radioGroupHashMap != null && radioGroupHashMap.size() > 0) {
                        Iterator iterator = radioGroupHashMap.entrySet().iterator();

                        while (iterator.hasNext()) {
                            Map.Entry mapElement = (Map.Entry) iterator.next();
                            String questionId = (String) mapElement.getKey();
                            RadioGroup radioGroup = (RadioGroup) mapElement.getValue();

                            // -1 means no button in the group is checked.
                            int radioButtonID = radioGroup.getCheckedRadioButtonId();
                            if (radioButtonID != -1) {
                                JSONObject radioObject = new JSONObject();
                                // The checked button is looked up by id inside its group so its
                                // label can be sent as the answer.
                                View radioButton = radioGroup.findViewById(radioButtonID);
                                String selectedtext = ((RadioButton) radioButton).getText().toString();
                                System.out.println(selectedtext + "\n");

                                radioObject.put("Answer", selectedtext);
                                questionData.putOpt(questionId, radioObject);
                            } else {
                                Utility.showSnackBar(getActivity(), "Please set answer to question " + questionId);
                                return;
                            }

                        }

                    }

                    // Text answers are taken as typed, empty ones included; these fields are not
                    // required.
                    if (editTextHashMap != null && editTextHashMap.size() > 0) {

                        Iterator iterator = editTextHashMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            String questionId = (String) entry.getKey();
                            EditText answerText = (EditText) entry.getValue();

                            JSONObject textObject = new JSONObject();
                            textObject.put("Answer", answerText.getText().toString());
                            questionData.putOpt(questionId, textObject);
                        }
                    }

                    // The ticked options of each checkbox question are sent joined by commas.
                    for (Map.Entry<String, List<CheckBox>> entry : listHashMap.entrySet()) {
                        List<String> ticked = new ArrayList<>();
                        for (CheckBox checkBox : entry.getValue()) {
                            if (checkBox.isChecked()) {
                                ticked.add(checkBox.getText().toString());
                            }
                        }
                        // Ticking "A" and "C" gives {"Answer": "A,C"}; with nothing ticked the
                        // answer is an empty string.
                        questionData.putOpt(entry.getKey(), new JSONObject().put("Answer", TextUtils.join(",", ticked)));
                    }

                    // The date of birth, which only an adult's pick fills, is required.
                    if (TextUtils.isEmpty(editText.getText())) {
                        Utility.showSnackBar(getActivity(), getString(R.string.enter_DOB));
                        return;
                    }
                    surveyObject.put("date_of_birth", editText.getText().toString());
                    // Body sent: {"date_of_birth": "d-M-yyyy", "Questiondata": {questionId:
                    // {"Answer": text}}}. submitSurvey adds "user_id".
                    surveyObject.put("Questiondata", questionData);
                    // Only reached once every radio group has a selection and the date field is
                    // filled.
                    submitSurvey(getActivity(), surveyObject);

                } catch (JSONException e) {
                    // JSON failures are only logged; the dialog stays open with no message shown.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog surveyDialog = getDialog();
        if (surveyDialog != null) {
            // Set here, once the dialog exists, so back presses and outside touches can't close
            // it; the OK view of the success message is what dismisses the survey.
            surveyDialog.setCancelable(false);
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT in both directions makes the survey fill the screen.
            surveyDialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Shows a progress dialog before the request. Each listener callback dismisses it. If building
     * or sending the request throws, it is dismissed here with an error snack bar.
     */
    void submitSurvey(Context context, JSONObject surveyObject) {
        try {
            progressDialog = new CustomProgressDialog(getActivity());
            progressDialog.show();
            // The user id comes from the application's current user; if reading it throws, the
            // catch below still closes the progress dialog.
            surveyObject.put("user_id", MyApplication.getInstance().user.id);

            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://barcode-api.example/soft/barcode-app-api/subquestionanswer",
                    surveyObject, new QuestionAnswerListener(), true);

        } catch (Throwable e) {
            progressDialog.dismiss();
            e.printStackTrace();
            Utility.showSnackBar(context, getString(R.string.internal_error_code1001));
        }
    }

    void showDatePicker(Context context) {
        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new AgeCheckDateListener(),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Future dates can't be picked; the 18-year check runs after the pick, in
        // AgeCheckDateListener.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();

    }

    /**
     * Non-cancelable message dialog that only its OK view closes. It is kept in the dialog field,
     * which the OK listener dismisses together with the survey.
     */
    void showMessageDialog(Context context, String title, String message) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Full width, with height fitted to the message.
        dialog.getWindow().setLayout(width, height);
        dialog.setCancelable(false);

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        tv_title.setText(title);

        TextView tv_message = dialog.findViewById(R.id.tv_message);
        tv_message.setText(message);

        TextView tv_ok = dialog.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The survey can't be cancelled, so it closes once its answers are in.
                dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Failure callbacks leave the survey open so the user can submit again; only onSuccess moves
     * on to the message dialog.
     */
    class QuestionAnswerListener implements NetworkTransactionListener<String> {
        @Override
        public void onAuthError(String message) {
            progressDialog.dismiss();
            // Session expiry is shown on the application's current activity, and only when that
            // dialog isn't already showing, so repeated auth errors don't stack dialogs.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String message) {
            progressDialog.dismiss();
            Utility.showSnackBar(getActivity(), message);

        }

        @Override
        public void onNoData(String message) {
            progressDialog.dismiss();
            Utility.showSnackBar(getActivity(), message);
        }

        @Override
        public void onSuccess(String result) {

            progressDialog.dismiss();
            // The thank-you text is the message parsed from the response body.
            showMessageDialog(getActivity(), "Thank You!!!", JSONParser.getMessage(result));

        }
    }

    class AgeCheckDateListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            try {
                // The picker's month is zero-based, so day 5 of the third month gives month 2 and
                // the text "5-3-<year>", with no zero padding.
                String dateText = dayOfMonth + "-" + (month + 1) + "-" + year;

                // Parsing accepts the unpadded one- or two-digit day and month, because the fields
                // are separated by dashes.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                Date date = sdf.parse(dateText);

                // The chosen date must be at least 18 years before now, to the day.
                Calendar adult = Calendar.getInstance();
                // The parsed date is at midnight while the limit keeps the current time of day, so
                // a birthday exactly 18 years ago today passes, and one a day later is rejected.
                adult.add(Calendar.YEAR, -18);
                if (date.after(adult.getTime())) {
                    Utility.showSnackBar(getActivity(), "You should be atleast 18 years of age to participate in survey");

                } else {
                    // Only an accepted date reaches the field, so a rejected pick leaves any
                    // earlier date in place.
                    editText.setText(dateText);

                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
