/*
 * Tests the retailer's My account screens end to end. Each test logs in, opens a section from My
 * account, and checks that saving reports the first invalid field's error. It then fixes the
 * fields one by one, saves, and reopens the section to see the values come back from the refreshed
 * user. JUnit makes a new instance for each test, so main starts null and open logs in only on its
 * first call. A parcel round trip of the logged-in user is checked too.
 */
package com.aldazo.siteclues.mtrparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.aldazo.siteclues.mtrparts.model.User;
import com.aldazo.siteclues.mtrparts.views.activity.MainActivity;
import com.aldazo.siteclues.mtrparts.views.fragment.BankDetailsFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.BusinessDetailsFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.FamilyDetailsFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.MyAccountFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.MyProfileFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.PersonalDetailsFragment;

import org.junit.Test;

import java.util.function.Supplier;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTestBase {
    /**
     * Set by the first open in a test and reused by later opens in the same test.
     */
    private MainActivity main;

    /** Logs the retailer in and opens an entry of My account. */
    private <F extends Fragment> F open(int entry, Class<F> screen) {
        if (main == null) {
            main = login(RETAILER_MOBILE, "retail123", MainActivity.class);
        }
        // Each section is reached through My account's menu, so reopening goes through the menu
        // again. fragment waits until the fragment in frame_contents is resumed.
        click(main, R.id.ll_your_account_menu);
        fragment(main, MyAccountFragment.class);
        click(main, entry);
        return fragment(main, screen);
    }

    /** Saves and returns the error the first failing field shows. */
    private String save(int field) {
        // Null when the field shows no error, meaning that field passed its check.
        return errorAfterClick(main, R.id.fab_save_profile, field);
    }

    /** Picks an entry of the SpinnerFragment list that the field opens. */
    private void spin(int field, int index) {
        click(main, field);
        // Waits until the dialog fragment is found by its tag and then until its dialog exists.
        // The list is clicked by position, so index follows the string array's order.
        DialogFragment spinner = waitFor(() -> (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("customSpinner"));
        ListView list = waitFor(() -> spinner.getDialog() == null ? null : ((AlertDialog) spinner.getDialog()).getListView());
        list.performItemClick(list.getChildAt(index), index, index);
        idle();
    }

    /** Saves, goes back, and waits for My account's refresh of the user to hold the saved value. */
    private void savedAndBack(String message, Supplier<String> saved, String value) {
        click(main, R.id.fab_save_profile);
        waitForSnackbar(main, message);
        // Back returns to My account, whose refresh of the user comes over the network. waitFor
        // runs the main looper until the getter returns the saved value.
        main.onBackPressed();
        fragment(main, MyAccountFragment.class);
        waitFor(() -> value.equals(saved.get()));
    }

    /**
     * Read on each call, so it sees the user object the app holds after a refresh replaces it.
     */
    private static User user() {
        return MyApplication.getInstance().user;
    }

    @Test
    public void theUserComesBackWholeFromAParcel() {
        login(RETAILER_MOBILE, "retail123", MainActivity.class);
        // Writes the user, rewinds to position 0 and reads it back through CREATOR. The
        // businessDetails field checks that nested objects are written too.
        Parcel parcel = Parcel.obtain();
        user().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        User copy = User.CREATOR.createFromParcel(parcel);
        assertEquals(user().id, copy.id);
        assertEquals(user().primary_email, copy.primary_email);
        assertEquals(user().businessDetails.firmName, copy.businessDetails.firmName);
    }

    @Test
    public void myAccountOpensItsProfileScreen() {
        open(R.id.container_my_profile, MyProfileFragment.class);
    }

    @Test
    public void personalDetailsAreCheckedSavedAndShownAgain() {
        open(R.id.container_personl_details, PersonalDetailsFragment.class);
        // The form starts with the logged-in user's data. An empty first name is then the first
        // check to fail.
        assertEquals("Ravi", text(main, R.id.et_firstname));
        type(main, R.id.et_firstname, "");
        assertEquals(main.getString(R.string.enter_first_name), save(R.id.et_firstname));
        type(main, R.id.et_firstname, "Ravinder");
        type(main, R.id.et_alternate_email, "ravi@");
        assertEquals(main.getString(R.string.enter_valid_alternate_email), save(R.id.et_alternate_email));
        type(main, R.id.et_alternate_email, "");
        // The date field opens a DatePickerDialog. Its months count from zero, so the month passed
        // to updateDate shows in the field one higher.
        click(main, R.id.et_dob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1984, 2, 5);
        click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        assertEquals("5-3-1984", text(main, R.id.et_dob));
        // Each save reports only the first failing field, so the checks come in form order:
        // primary connection type, primary operator, secondary mobile, secondary connection type,
        // secondary operator.
        assertEquals(main.getString(R.string.enter_select_primary_mobile_number_connection), save(R.id.et_primary_connection_type));
        spin(R.id.et_primary_connection_type, 1);
        assertEquals(main.getString(R.string.enter_select_primary_mobile_number_operator), save(R.id.et_primary_operator));
        spin(R.id.et_primary_operator, 2);
        // A five-digit secondary mobile fails; the ten-digit one typed next passes.
        type(main, R.id.et_secondary_mobile, "98765");
        assertEquals(main.getString(R.string.enter_valid_secondary_mobile_number), save(R.id.et_secondary_mobile));
        type(main, R.id.et_secondary_mobile, "9876511111");
        assertEquals(main.getString(R.string.enter_select_secondary_mobile_number_connection), save(R.id.et_secondary_connection_type));
        spin(R.id.et_secondary_connection_type, 0);
        assertEquals(main.getString(R.string.enter_select_secondary_mobile_number_operator), save(R.id.et_secondary_operator));
        spin(R.id.et_secondary_operator, 0);
        // The secondary mobile is the value awaited as proof that the refreshed user holds the
        // save.
        savedAndBack("Personal details saved.", () -> user().secondary_mobile, "9876511111");

        // Reopening fills the form from the refreshed user; spinner picks show as the entries at
        // the chosen indexes.
        open(R.id.container_personl_details, PersonalDetailsFragment.class);
        assertEquals("Ravinder", text(main, R.id.et_firstname));
        assertEquals("5-3-1984", text(main, R.id.et_dob));
        assertEquals("Postpaid", text(main, R.id.et_primary_connection_type));
        assertEquals("Jio", text(main, R.id.et_primary_operator));
        assertEquals("9876511111", text(main, R.id.et_secondary_mobile));
    }

    @Test
    public void familyDetailsShowSpouseFieldsOnlyWhenMarried() {
        open(R.id.container_family_details, FamilyDetailsFragment.class);
        // Marital status index 0 shows the spouse field and index 1 hides it. The spouse name is
        // checked only while the field is visible.
        spin(R.id.et_marital_status, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.til_spouse_name).getVisibility());
        assertEquals(main.getString(R.string.enter_spouse_name), save(R.id.et_spouse_name));
        type(main, R.id.et_spouse_name, "Meena");
        // Once the spouse name is filled, the likes field is the next check to fail.
        assertEquals(main.getString(R.string.enter_like_to), save(R.id.et_likes));
        spin(R.id.et_marital_status, 1);
        assertEquals(View.GONE, main.findViewById(R.id.til_spouse_name).getVisibility());
        spin(R.id.et_marital_status, 0);
        type(main, R.id.et_likes, "Travel");
        savedAndBack("Family details saved.", () -> user().familyDetails.iLoveTo, "Travel");

        open(R.id.container_family_details, FamilyDetailsFragment.class);
        assertEquals("Married", text(main, R.id.et_marital_status));
        assertEquals("Meena", text(main, R.id.et_spouse_name));
        assertEquals("Travel", text(main, R.id.et_likes));
    }

    @Test
    public void businessDetailsAreCheckedWithTheirStateAndCity() {
        open(R.id.container_business_details, BusinessDetailsFragment.class);
        assertEquals("Ravi Auto Parts", text(main, R.id.et_business_name));
        // The first address line is the first check to fail.
        assertEquals(main.getString(R.string.enter_shop_address1), save(R.id.et_address1));
        type(main, R.id.et_address1, "Shop 4, Karol Bagh");
        // pick retries until the state list has loaded and holds index 1. Choosing a state then
        // opens the city list, and choose takes its first entry, which fills the city field.
        pick(main, R.id.et_state, 1);
        choose(0);
        assertEquals("Mumbai", text(main, R.id.et_city));
        assertEquals(main.getString(R.string.enter_pincode), save(R.id.et_pincode));
        // A five-digit pincode fails and six digits pass. A short landline fails the same way
        // before the full one is typed.
        type(main, R.id.et_pincode, "40001");
        assertEquals(main.getString(R.string.enter_valid_pincode), save(R.id.et_pincode));
        type(main, R.id.et_pincode, "400001");
        type(main, R.id.et_landline1, "022123");
        assertEquals(main.getString(R.string.enter_valid_landline1), save(R.id.et_landline1));
        type(main, R.id.et_landline1, "02212345678");
        savedAndBack("Business details saved.", () -> user().businessDetails.pincode, "400001");

        open(R.id.container_business_details, BusinessDetailsFragment.class);
        assertEquals("Shop 4, Karol Bagh", text(main, R.id.et_address1));
        assertEquals("Maharashtra", text(main, R.id.et_state));
        assertEquals("Mumbai", text(main, R.id.et_city));
        assertEquals("400001", text(main, R.id.et_pincode));
    }

    @Test
    public void bankDetailsComeBackWithTheirAccountType() {
        open(R.id.container_bank_details, BankDetailsFragment.class);
        // An empty account holder name fails first. The account type comes from a SpinnerFragment
        // list.
        assertEquals(main.getString(R.string.enter_account_holder_name), save(R.id.et_account_holder_name));
        spin(R.id.et_account_type, 1);
        type(main, R.id.et_account_holder_name, "Ravi Kumar");
        type(main, R.id.et_account_number, "001122334455");
        type(main, R.id.et_bank_name, "State Bank");
        type(main, R.id.et_branch, "Karol Bagh");
        // With everything else filled, the IFSC field is the last check before saving.
        assertEquals(main.getString(R.string.enter_bank_ifsc), save(R.id.et_ifsc));
        type(main, R.id.et_ifsc, "SBIN0000123");
        savedAndBack("Bank details saved.", () -> user().businessDetails.userBankDetails.accountNumber, "001122334455");

        open(R.id.container_bank_details, BankDetailsFragment.class);
        assertEquals("Current", text(main, R.id.et_account_type));
        assertEquals("001122334455", text(main, R.id.et_account_number));
        // The reopened form shows no error on the IFSC field.
        assertNull(error(main, R.id.et_ifsc));
    }
}
