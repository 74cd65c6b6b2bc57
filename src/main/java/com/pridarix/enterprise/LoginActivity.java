/*
 * Runs the sign-in flow. A sign-in tap is checked locally in validateSignIn, which starts
 * LoginTask only when the email, the password and a network connection all pass. The task posts
 * the credentials through HttpInvoker off the main thread, and onPostExecute picks the route.
 * Fingerprint listening starts in onResume and stops in onPause through the shared
 * cancellationSignal. Both paths end in showHome, which admits only the two admin roles.
 */
package com.pridarix.enterprise;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * Sign-in screen: email and password are checked with the "login" service, as SplashActivity does
 * it. A "valid user" is stored with its first site and taken to HomeActivity by role; a "not
 * verified" one is taken to SignUpActivity, which opens the code check for it. With the
 * "fingerprint" extra (a signed-in user with fingerprint enabled) a recognised finger opens home
 * for the stored user; the password still works.
 */
public class LoginActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {

    private EditText edtEmail;
    private EditText edtPassword;
    private TextInputLayout inputEmail, inputPassword;
    private Button btnSignIn;
    private TextView txtSignUp, txtFingerPrint;
    /**
     * Set when the sensor starts listening, then cancelled and cleared in onPause, so listening
     * stops whenever the screen pauses.
     */
    private CancellationSignal cancellationSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        edtEmail = findViewById(R.id.edt_email);
        edtPassword = findViewById(R.id.edt_password);
        inputEmail = findViewById(R.id.input_email);
        inputPassword = findViewById(R.id.input_password);
        txtFingerPrint = findViewById(R.id.txt_finger_print);
        btnSignIn = findViewById(R.id.btn_sign_in);
        txtSignUp = findViewById(R.id.txt_sign_up);
        btnSignIn.setOnClickListener(this);
        txtSignUp.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so the sensor starts again after onPause cancelled it; the
        // stored user must exist because its email fills the field and a success signs it in.
        if (getIntent().getBooleanExtra("fingerprint", false)
                && getHelper().getAppDetails().isLogin(this) && getHelper().getUser(this) != null) {
            edtEmail.setText(getHelper().getUser(this).getEmail());
            startFingerPrint();
        }
    }

    @Override
    protected void onPause() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        super.onPause();
    }

    private void startFingerPrint() {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(this);
        // A fingerprint check needs API 23 or later, sensor hardware and at least one enrolled
        // finger; otherwise the prompt is not made visible and only the password form works.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !manager.isHardwareDetected()
                || !manager.hasEnrolledFingerprints()) {
            return;
        }
        txtFingerPrint.setVisibility(View.VISIBLE);
        txtFingerPrint.setText(R.string.login_touch_sensor);
        cancellationSignal = new CancellationSignal();
        // No crypto object is passed, so a success only proves a recognised finger, and the stored
        // user is the one signed in.
        manager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                // No request goes to the server here; the stored user still has to pass the role
                // check in showHome.
                showHome(getHelper().getUser(LoginActivity.this));
            }

            @Override
            public void onAuthenticationFailed() {
                txtFingerPrint.setText(R.string.login_finger_not_recognised);
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                txtFingerPrint.setText(errString);
            }
        }, null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_sign_in) {
            ApplicationUtil.hideKeyboard(this);
            validateSignIn();
        } else if (id == R.id.txt_sign_up) {
            startActivity(new Intent(this, SignUpActivity.class));
        }
    }

    private void validateSignIn() {
        // Old errors are cleared first so only the field that fails this time shows one.
        inputEmail.setError(null);
        inputPassword.setError(null);

        // The email is trimmed but the password is sent as typed, so spaces in it count.
        String email = edtEmail.getText().toString().trim();
        String password = edtPassword.getText().toString();

        // Email is checked before password and the connection last, so only the first bad field
        // gets focus and an error, and no task starts offline or with bad input.
        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            if (!TextUtils.isEmpty(password)) {
                User user = new User();
                user.setEmail(email);
                user.setPassword(password);
                if (NetworkUtil.checkNetworkConnection(this)) {
                    new LoginTask(user).execute();
                } else {
                    ApplicationUtil.showMessageNoConnection(btnSignIn, this);
                }
            } else {
                edtPassword.requestFocus();
                inputPassword.setError(getResources().getString(R.string.enter_valid_password));
            }
        } else {
            edtEmail.requestFocus();
            inputEmail.setError(getResources().getString(R.string.enter_valid_email));
        }
    }

    /**
     * Opens HomeActivity for the two admin roles, as SplashActivity routes a signed-in user.
     */
    private void showHome(User user) {
        if (hasHomeRole(user)) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            ApplicationUtil.showMessage(btnSignIn, getResources().getString(R.string.invalid_user));
        }
    }

    private boolean hasHomeRole(User user) {
        // Role names must match exactly, case included; a user without a role never reaches home.
        return user.getRole() != null && ("Outlet Admin".equals(user.getRole().getName())
                || "Organization Admin".equals(user.getRole().getName()));
    }

    /**
     * Posts the credentials and returns the server's user when its status is one the screen acts
     * on, or null otherwise; a progress dialog covers the screen from onPreExecute to
     * onPostExecute.
     */
    class LoginTask extends AsyncTask<Void, Void, User> {

        private Dialog progress;
        private User user;

        LoginTask(User user) {
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(LoginActivity.this);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected User doInBackground(Void... params) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("login");
            common.setMethod("POST");
            // The body is the User serialized by Gson, carrying the email and password set in
            // validateSignIn.
            common.setRequest(gson.toJson(user));

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String jsonString = httpInvoker.loadFromNetwork(common, LoginActivity.this);
                // A null here means a non-2xx reply; a reply that is not valid JSON is dropped
                // before parsing.
                if (jsonString != null && ApplicationUtil.isValidJSON(jsonString)) {
                    User newUser = gson.fromJson(jsonString, User.class);
                    // Any other status falls through to null, as does an IOException, and both end
                    // in the invalid-user message.
                    if (newUser.getStatus() != null && (newUser.getStatus().equals("valid user")
                            || newUser.getStatus().equals("not verified"))) {
                        return newUser;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(User newUser) {
            progress.cancel();
            if (newUser != null && "not verified".equals(newUser.getStatus())) {
                // SignUpActivity opens the code check for a user in this state.
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class)
                        .putExtra("user", new Gson().toJson(newUser)));
            } else if (newUser != null && newUser.getSites() != null && newUser.getSites().size() > 0) {
                // Stored only for a role the app opens, so the next start does not stop on the
                // splash screen with a user it cannot route.
                if (hasHomeRole(newUser)) {
                    // Stored in this order: the user, the signed-in flag, then the first site; a
                    // user with three sites starts on the first one the server listed.
                    getHelper().setUser(newUser, LoginActivity.this);
                    getHelper().getAppDetails().setLogin(true, LoginActivity.this);
                    getHelper().setSite(newUser.getSites().get(0), LoginActivity.this);
                }
                // Called for every user with sites, so a non-admin gets the invalid-user message
                // and nothing is stored.
                showHome(newUser);
            } else {
                // Also reached by a valid user whose site list is null or empty.
                ApplicationUtil.showMessage(btnSignIn, getResources().getString(R.string.invalid_user));
            }
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        // The shared ApplicationHelper instance holds the stored user, site and sign-in flag that
        // this screen reads and writes.
        return ApplicationHelper.getInstance();
    }
}
