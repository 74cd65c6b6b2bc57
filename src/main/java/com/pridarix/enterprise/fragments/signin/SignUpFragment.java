/*
 * Collects a site name, email, phone, country and password, checks them in a fixed order, and on
 * success posts them as a JSON user to the "signup" API on a background AsyncTask. When the server
 * answers with status "success" and a user id, the returned user is handed to a
 * VerifySignUpFragment that is stacked on top of this form. The signUpTask field is shared between
 * the click path that starts the request and onDestroy, which cancels it and closes its progress
 * dialog.
 */
package com.pridarix.enterprise.fragments.signin;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.IOException;

public class SignUpFragment  extends Fragment implements View.OnClickListener, HelperInterface {
    public SignUpFragment() {
        // Required empty public constructor
    }


    public static Fragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * View references are bound in onCreateView, so validateSignUp and the task callbacks rely on
     * the view having been created first.
     */
    private EditText edtSiteName, edtEmail, edtPhone, edtPassword, edtReTypePassword;
    private TextInputLayout inputSiteName, inputEmail, inputPhone, inputPassword, inputReTypePassword;
    private Spinner spinnerCountry;
    private Button btnSignUp;
    /**
     * Holds only the most recently started task; each valid click replaces it, so onDestroy
     * cancels that last one alone.
     */
    private SignUpTask signUpTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        edtSiteName = view.findViewById(R.id.edt_site_name);
        edtEmail = view.findViewById(R.id.edt_email);
        edtPhone = view.findViewById(R.id.edt_phone);
        edtPassword = view.findViewById(R.id.edt_password);
        edtReTypePassword = view.findViewById(R.id.edt_retype_password);

        inputSiteName = view.findViewById(R.id.input_site_name);
        inputEmail = view.findViewById(R.id.input_email);
        inputPhone = view.findViewById(R.id.input_phone);
        inputPassword = view.findViewById(R.id.input_password);
        inputReTypePassword = view.findViewById(R.id.input_retype_password);

        spinnerCountry = view.findViewById(R.id.spinner_country);
        btnSignUp = view.findViewById(R.id.btn_sign_up);
        // The fragment itself is the listener; onClick filters by view id, so other views can
        // share this handler.
        btnSignUp.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_sign_up){
            ApplicationUtil.hideKeyboard(getActivity());
            //hide keyboard.
            validateSignUp();
        }
    }

    /**
     * Validation is a single nested chain: site name, email, phone, country, password, then
     * retype. The first failing check sets focus and an error, and no later check runs. For
     * example, a valid name and email with an empty phone marks only the phone field, and the
     * passwords are never examined.
     */
    private void validateSignUp() {
        // All previous errors are cleared first, so after this pass only the field that fails now
        // shows a message.
        inputSiteName.setError(null);
        inputEmail.setError(null);
        inputPhone.setError(null);
        inputPassword.setError(null);
        inputReTypePassword.setError(null);


        String siteName = edtSiteName.getText().toString();
        String email = edtEmail.getText().toString();
        String phone = edtPhone.getText().toString();
        String password = edtPassword.getText().toString();
        String retypePassword = edtReTypePassword.getText().toString();
        // The selected item is read before the country check, so the spinner must have an item
        // selected here.
        String country = spinnerCountry.getSelectedItem().toString();

        if (!TextUtils.isEmpty(siteName)) {
            // The email must be non-empty and match the platform's EMAIL_ADDRESS pattern.
            if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                if (!TextUtils.isEmpty(phone)) {
                    // Position 0 counts as "no country chosen", so the first spinner entry acts as
                    // a placeholder and can never be submitted.
                    if (spinnerCountry.getSelectedItemPosition() > 0) {
                        if (!TextUtils.isEmpty(password)) {
                            // The retyped password must be non-empty and equal the first one
                            // exactly; String.equals is case-sensitive, so "Abc" and "abc" fail.
                            if(!TextUtils.isEmpty(retypePassword) && retypePassword.equals(password)){
                                User user = new User();
                                user.setName(siteName);
                                user.setEmail(email);
                                user.setPhone(phone);
                                user.setPassword(password);
                                user.setCountry(country);
                                // The connection is checked only after every field has passed;
                                // with no connection a message is shown and no task starts.
                                if(NetworkUtil.checkNetworkConnection(getActivity())) {
                                    signUpTask = new SignUpTask(user);
                                    signUpTask.execute();
                                }else{
                                    ApplicationUtil.showMessageNoConnection(btnSignUp, getActivity());
                                }
                            }else{
                                edtReTypePassword.requestFocus();
                                inputReTypePassword.setError(getResources().getString(R.string.enter_valid_re_password));
                            }
                        }else {
                            edtPassword.requestFocus();
                            inputPassword.setError(getResources().getString(R.string.enter_password));
                        }
                    } else {
                        ApplicationUtil.showMessage(btnSignUp, getResources().getString(R.string.select_country));
                    }

                } else {
                    edtPhone.requestFocus();
                    inputPhone.setError(getResources().getString(R.string.enter_valid_phone));
                }
            } else {
                edtEmail.requestFocus();
                inputEmail.setError(getResources().getString(R.string.enter_valid_email));
            }

        } else {
            edtSiteName.requestFocus();
            inputSiteName.setError(getResources().getString(R.string.enter_valid_restaurant_name));
        }
    }

    /**
     * A non-static inner class, so its callbacks can use the fragment's getActivity, getResources
     * and btnSignUp.
     */
    class SignUpTask extends AsyncTask<Void, Void, Boolean>{

        private Dialog progress;
        private User user;

        public SignUpTask(User user) {
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created and shown on the UI thread before the background work, and
            // onPostExecute cancels it.
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("signup");
            common.setMethod("POST");
            // The request body is the Gson JSON form of the User built from the form fields.
            common.setRequest(gson.toJson(user));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String jsonData = httpInvoker.loadFromNetwork(common, getActivity());
                if(jsonData != null && ApplicationUtil.isValidJSON(jsonData)) {
                    // The server response replaces this task's user, so onPostExecute checks the
                    // returned id and passes the server's user, not the form's, to the verify
                    // screen.
                    user = gson.fromJson(jsonData, User.class);
                    // Only the exact status "success" returns true; a null or invalid JSON
                    // response, any other status, or an IOException all end in false.
                    if(user.getStatus() != null && user.getStatus().equals("success")){
                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress.cancel();
            // Success also needs a non-null id; otherwise the same error message is shown as for a
            // failed request.
            if(result && user.getId() != null){
                addVerifySignUpFragment(user);
            }else{
                ApplicationUtil.showMessage(btnSignUp, getResources().getString(R.string.error_creating_user_or_already_exist));
            }
        }
    }

    @Override
    public void onDestroy() {
        if (signUpTask != null) {
            signUpTask.cancel(true);
            // The task's progress dialog is dismissed here because a task still running would
            // otherwise leave it on screen.
            signUpTask.progress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    private void addVerifySignUpFragment(final User user) {
        // The verify screen is added on top of this form without removing it, and it is pushed on
        // the back stack, so Back returns to the filled-in form. commitAllowingStateLoss lets the
        // commit go through even if the activity state was already saved, since this runs from an
        // async callback.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = VerifySignUpFragment.newInstance(user);
        transaction.add(R.id.frame_sign_up, fragment, "fragment_verify_sign_up");
        transaction.addToBackStack("fragment_verify_sign_up");
        transaction.commitAllowingStateLoss();
    }

}
