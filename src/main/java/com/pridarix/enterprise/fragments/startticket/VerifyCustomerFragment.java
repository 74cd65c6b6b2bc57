/*
 * Lets the operator review and edit a found customer's name, email, date of birth and gender, then
 * posts the user as "updatecustomer". newInstance stores the user as JSON in the arguments and
 * onCreate parses it back, giving the fragment its own copy that the form writes into. Dates come
 * from a static DatePickerFragment that writes into the static edtDOB, which refers to a view only
 * between onCreateView and onDestroyView. When the server answers exactly "success", the shared
 * order in ApplicationHelper is filled from the edited user and SelectAddressActivity replaces the
 * host activity.
 */
package com.pridarix.enterprise.fragments.startticket;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.SelectAddressActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Calendar;

public class VerifyCustomerFragment extends Fragment implements View.OnClickListener, HelperInterface {

    private Button btnContinue;
    private EditText edtCustomerName, edtCustomerEmail;
    private TextInputLayout inputDOB, inputCustomerName, inputCustomerEmail;
    /**
     * Parsed from the arguments; updateUser writes the form values into it, and UpdateUserTask
     * serializes it and then reads it to fill the order.
     */
    private User user;
    /**
     * Static so the static DatePickerFragment can write the chosen date. It points to the view of
     * this screen while that view exists, and is cleared in onDestroyView.
     */
    private static EditText edtDOB;
    private TextView txtEditDob, txtPhoneNumber;
    private RadioButton rdbMale, rdbFemale;
    private UpdateUserTask updateUserTask;

    /**
     * The user is stored as a Gson JSON string under "user", the same key onCreate reads back.
     */
    public static Fragment newInstance(User user) {

        Fragment fragment = new VerifyCustomerFragment();
        Bundle args = new Bundle();

        Gson gson = new Gson();
        args.putString("user", gson.toJson(user));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Requires arguments set by newInstance; the user is parsed before super.onCreate, so it
        // is ready when onCreateView runs.
        String userJson = getArguments().getString("user");
        Gson gson = new Gson();
        user = gson.fromJson(userJson, User.class);

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_verify_customer, container, false);

        btnContinue = view.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);

        edtDOB = view.findViewById(R.id.edt_dob);
        edtCustomerName = view.findViewById(R.id.edt_customer_name);
        edtCustomerEmail = view.findViewById(R.id.edt_customer_email);
        inputDOB = view.findViewById(R.id.input_dob);
        inputCustomerName = view.findViewById(R.id.input_customer_name);
        inputCustomerEmail = view.findViewById(R.id.input_customer_email);
        txtPhoneNumber = view.findViewById(R.id.txt_phone_number);
        rdbMale = view.findViewById(R.id.rdb_male);
        rdbFemale = view.findViewById(R.id.rdb_female);

        txtEditDob = view.findViewById(R.id.txt_edit_dob);
        txtEditDob.setOnClickListener(this);


        // Fields are prefilled only from non-null values; the phone is shown only when it has a
        // non-space character.
        if (user != null) {
            if (user.getPhone() != null && user.getPhone().trim().length() > 0) {
                txtPhoneNumber.setText(user.getPhone());
            }
            if (user.getName() != null) {
                edtCustomerName.setText(user.getName());
            }
            if (user.getEmail() != null) {
                edtCustomerEmail.setText(user.getEmail());
            }
            if (user.getDob() != null) {
                edtDOB.setText(user.getDob());
            }
            if (user.getGender() != null) {
                // Only "M" and "F" check a radio button; any other value leaves both unchecked.
                // These are the same codes updateUser sends back.
                if (user.getGender().equals("M")) {
                    rdbMale.setChecked(true);
                } else if (user.getGender().equals("F")) {
                    rdbFemale.setChecked(true);
                }
            }
        }

        return view;
    }

    @Override
    public void onClick(View view) {

        ApplicationUtil.hideKeyboard(getActivity());

        switch (view.getId()) {

            case R.id.btn_continue:
                ApplicationUtil.hideKeyboard(getActivity());
                updateUser();
                break;

            // Opens the picker; the chosen date arrives later through onDateSet, not as a return
            // value here.
            case R.id.txt_edit_dob:

                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
                break;
        }
    }

    /**
     * Validate the entered details and update the customer
     */
    private void updateUser() {

        // Clears the earlier name error so a corrected name does not keep the old message.
        inputCustomerName.setError(null);
        String name = edtCustomerName.getText().toString();
        String email = edtCustomerEmail.getText().toString() ;
        String dob = edtDOB.getText().toString();
        // Gender becomes "M", "F", or an empty string when neither button is checked, so an unset
        // gender is sent as "".
        String gender = rdbMale.isChecked() ? "M" : rdbFemale.isChecked() ? "F" : "" ;

        // Only the name is required; email and date of birth are sent as typed, even when empty.
        if (!TextUtils.isEmpty(name)) {
            user.setName(name);
            if (email != null) {
                user.setEmail(email);
            }
            // The fields are written into the same user object that doInBackground serializes, so
            // they must be set before execute.
            user.setDob(dob);
            user.setGender(gender);
            updateUserTask = new UpdateUserTask();
            updateUserTask.execute();
        } else {
            inputCustomerName.setError(getResources().getString(R.string.enter_valid_name));
            edtCustomerName.requestFocus();
        }
    }

    /**
     * Unlike the "getcustomer" task, success here means the raw reply body equals "success"; no
     * JSON is parsed.
     */
    class UpdateUserTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog progress;

        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        protected Boolean doInBackground(Void... unused) {
            Gson gson = new Gson();

            String jsonString = gson.toJson(user);
            Common common = new Common();
            common.setApi("updatecustomer");
            common.setMethod("POST");
            common.setRequest(jsonString);

            HttpInvoker httpInvoker = new HttpInvoker();

            try {
                String result = httpInvoker.loadFromNetwork(common, getActivity());

                // A reply such as {"status":"success"} does not equal "success", so it yields
                // false and the error message.
                if (result != null && result.equals("success")) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        protected void onPostExecute(Boolean result) {

            progress.cancel();

            if (result) {
                // Fills the order the same way as the skip path in GetCustomerFragment; the id
                // comes from the getcustomer reply carried in the arguments.
                OrderHelper.prepareOrder(getActivity());
                getHelper().getOrder().setUserId(user.getId());
                getHelper().getOrder().setCustomerName(user.getName());
                getHelper().getOrder().setCustomerPhone(user.getPhone());
                getHelper().getOrder().setSource("B2B");
                if (user.getOrderStatus() != null) {
                    getHelper().getOrder().setUserOrderStatus(user.getOrderStatus());
                }
                if (user.getEmail() != null) {
                    getHelper().getOrder().setCustomerEmail(user.getEmail());
                }
                startActivity(new Intent(getActivity(), SelectAddressActivity.class));
                // Finishing the host means Back from address selection does not return to the
                // verify or lookup screens.
                getActivity().finish();

            } else {

                ApplicationUtil.showMessage(btnContinue, getResources().getString(R.string.error_in_updating_customer));
            }
        }
    }

    /**
     * Static nested class, so the system can recreate it without an outer fragment; it reaches the
     * form only through the static edtDOB.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The picker always opens at today's date, not at the date of birth already shown.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * DatePickerDialog gives a zero-based month, hence the +1. Picking 5 March 1990 arrives as
         * month 2 and is shown as "5/3/1990", with no zero padding.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Show the chosen date as day/month/year
            edtDOB.setText(day + "/" + (month + 1) + "/" + year);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the static reference keeps the picker from holding a view that has been
        // destroyed.
        edtDOB = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so the progress dialog is dismissed here
        // instead.
        if (updateUserTask != null) {
            updateUserTask.cancel(true);
            updateUserTask.progress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public ApplicationHelper getHelper() {
        // Returns the shared singleton whose order SelectAddressActivity is opened to continue
        // with.
        return ApplicationHelper.getInstance();
    }

}
