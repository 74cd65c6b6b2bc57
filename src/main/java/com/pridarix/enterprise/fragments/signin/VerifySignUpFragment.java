/*
 * Runs the code-verification step that follows sign-up, for a user handed over as JSON in the
 * fragment arguments. When that user's status is "not verified", opening the view immediately asks
 * the "resendotp" API to send a code. Resend repeats that request. Verify puts the typed code into
 * the user and posts it to "verifyotp", and Skip posts the user to "verifyotp" without reading the
 * field. A successful verification shows a toast and finishes the host activity. The latest task
 * of each kind is kept so onDestroy can cancel it and close its dialog.
 */
package com.pridarix.enterprise.fragments.signin;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.enterprise.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.IOException;

public class VerifySignUpFragment extends Fragment implements View.OnClickListener, HelperInterface {
    public VerifySignUpFragment() {
        // Required empty public constructor
    }


    public static Fragment newInstance(final User user) {
        VerifySignUpFragment fragment = new VerifySignUpFragment();
        Bundle bundle = new Bundle();
        // The user is stored as a JSON string under "user"; onCreate reads it back with the same
        // key and Gson.
        bundle.putString("user", new Gson().toJson(user));
        fragment.setArguments(bundle);
        return fragment;
    }

    private Button btnResend, btnVerify, btnSkip;
    private EditText edtCode;
    private TextInputLayout inputCode;
    private User user;
    private SendCodeTask sendCodeTask;
    private VerifyCodeTask verifyCodeTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate; getArguments is null unless the fragment was
        // built through newInstance.
        String userJson = getArguments().getString("user");
        user = new Gson().fromJson(userJson, User.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_verify_signup, container, false);
        btnResend = view.findViewById(R.id.btn_resend);
        btnResend.setOnClickListener(this);

        btnVerify = view.findViewById(R.id.btn_verify);
        btnVerify.setOnClickListener(this);

        btnSkip = view.findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(this);

        edtCode = view.findViewById(R.id.edt_code);
        inputCode = view.findViewById(R.id.input_code);
        // A code is sent automatically only when the status is exactly "not verified"; in any
        // other case the user must tap Resend.
        if(user != null && user.getStatus() != null && user.getStatus().equals("not verified")){
            sendCodeTask = new SendCodeTask(user);
            sendCodeTask.execute();
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, before the button is identified.
        ApplicationUtil.hideKeyboard(getActivity());
        //hide keyboard.
        switch (view.getId()){
            case R.id.btn_resend :
                // Each tap starts a new task and overwrites the reference, so onDestroy can cancel
                // only the latest one.
                sendCodeTask = new SendCodeTask(user);
                sendCodeTask.execute();
                break;

            case R.id.btn_skip :
                // Skip sends the shared user unchanged, so its otp is whatever verifyUser last
                // set, or the value it arrived with.
                verifyCodeTask = new VerifyCodeTask(user);
                verifyCodeTask.execute();
                break;

            case R.id.btn_verify :
                verifyUser();
                break;
        }
    }

    private void verifyUser(){
        inputCode.setError(null);
        String code = edtCode.getText().toString();
        if(!TextUtils.isEmpty(code)) {
            // setOtp changes the fragment's own user, so a later Skip or Resend also carries this
            // code.
            user.setOtp(code);
            verifyCodeTask = new VerifyCodeTask(user);
            verifyCodeTask.execute();
        }else{
            edtCode.requestFocus();
            // An empty code never reaches the server; the field gets focus and an error instead.
            inputCode.setError(getResources().getString(R.string.enter_valid_code));
        }
    }

    @Override
    public void onDestroy() {
        if (sendCodeTask != null) {
            sendCodeTask.cancel(true);
            sendCodeTask.progress.dismiss();
        }
        if (verifyCodeTask != null) {
            verifyCodeTask.cancel(true);
            verifyCodeTask.progress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    class SendCodeTask extends AsyncTask<Void,Void,Boolean>{
        private Dialog progress;
        private User user;

        public SendCodeTask(User user) {
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("resendotp");
            common.setMethod("POST");
            common.setRequest(gson.toJson(user));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String jsonData = httpInvoker.loadFromNetwork(common, getActivity());
                if(jsonData != null && ApplicationUtil.isValidJSON(jsonData)) {
                    // Only the task's own user is replaced; the fragment's user keeps the values
                    // it was given.
                    user = gson.fromJson(jsonData, User.class);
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
            // Both outcomes are reported with a message anchored on btnVerify, and the screen
            // stays open either way.
            if(result){
                ApplicationUtil.showMessage(btnVerify, getResources().getString(R.string.otp_sent_success));
            }else{
                ApplicationUtil.showMessage(btnVerify, getResources().getString(R.string.error_in_sending_otp));
            }
        }
    }

    class VerifyCodeTask extends AsyncTask<Void,Boolean, Boolean>{
        private Dialog progress;
        private User user;

        public VerifyCodeTask(User user) {
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("verifyotp");
            common.setMethod("POST");
            common.setRequest(gson.toJson(user));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String jsonData = httpInvoker.loadFromNetwork(common, getActivity());
                if(jsonData != null && ApplicationUtil.isValidJSON(jsonData)) {
                    user = gson.fromJson(jsonData, User.class);
                    // Any status other than "success", an unreadable response or an IOException is
                    // treated as a rejected code.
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
            if(result){
                Toast.makeText(getActivity(), getResources().getString(R.string.user_successfully_registered), Toast.LENGTH_SHORT).show();
                // Success closes the whole host activity, not just this fragment.
                getActivity().finish();
            }else{
                // Network and parse failures also end here, so they show the same invalid-code
                // message.
                ApplicationUtil.showMessage(btnVerify, getResources().getString(R.string.invalid_code));
            }
        }
    }
}
