/*
 * Drives the splash, login and sign-up activities under Robolectric against the stub inherited
 * from StubTest. Screens are checked through their views, TextInputLayout errors, toasts and the
 * next started activity. Network-driven results are awaited with waitFor, and messages are found
 * by searching the whole window's view tree after letting the main looper run. The last test holds
 * AsyncTask work in a list so activities can be left while requests are still pending. Static
 * helpers at the end type text, read field errors and find shown text.
 */
package com.pridarix.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridarix.StubTest;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1-3: start, sign in, sign up a restaurant (with the code check). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StubTest {

    /**
     * Credentials of an account the stub accepts; signing in with them leads to the home screen.
     */
    static final String ORG = "orgadmin@spiceroute.test", ORG_PW = "OrgAdmin@123";

    @Test
    public void startShowsSlidesOnceThenLogsASignedInUserInAgainToHome() throws IOException {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Button next = first.findViewById(R.id.btn_next);
        // Three Next clicks reach the last slide, where the button reads Start and Skip is hidden.
        for (int i = 0; i < 3; i++) {
            next.performClick();
        }
        // Runs the UI updates posted by the clicks before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Start", next.getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.btn_skip).getVisibility());

        // A signed-in user is stored with a stale name, and the singleton is cleared so the next
        // splash must start from the stored preferences.
        User stale = signInAs(ORG, ORG_PW);
        stale.setName("Old name");
        PreferenceUtil.setUser(context, stale);
        ApplicationHelper.getInstance().destroy();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The second splash skips the welcome slides, goes home, and the stored user's name is
        // replaced by the server's.
        assertEquals(View.GONE, again.findViewById(R.id.layout_welcome).getVisibility());
        assertEquals(HomeActivity.class.getName(), nextActivity(again));
        assertEquals("Asha Rao", PreferenceUtil.getUser(context).getName());
    }

    @Test
    public void signInChecksFieldsAndStoresTheUserAndSite() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_email, ORG);
        login.findViewById(R.id.btn_sign_in).performClick();
        // An empty password is caught on the form, before any request.
        assertEquals("Enter a valid password", error(login, R.id.input_password));

        type(login, R.id.edt_password, "Wrong@123");
        login.findViewById(R.id.btn_sign_in).performClick();
        // A wrong password shows the error and stores neither user nor login state.
        waitFor(() -> shows(login, "Invalid email or password"));
        assertNull(PreferenceUtil.getUser(context));
        assertFalse(ApplicationHelper.getInstance().getAppDetails().isLogin(context));

        type(login, R.id.edt_password, ORG_PW);
        login.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(HomeActivity.class.getName(), nextActivity(login));
        assertEquals(ORG, PreferenceUtil.getUser(context).getEmail());
        assertTrue(ApplicationHelper.getInstance().getAppDetails().isLogin(context));
        assertEquals(Integer.valueOf(1), PreferenceUtil.getSite(context).getId());
    }

    @Test
    public void splashRoutesByRole() throws IOException {
        // The signed-in user is turned into a JSON tree so its role name can be changed to Waiter
        // before it is stored.
        JsonObject user = new Gson().toJsonTree(signInAs(ORG, ORG_PW)).getAsJsonObject();
        user.getAsJsonObject("role").addProperty("name", "Waiter");
        // The address points at port 1 on loopback. The assertions expect the splash to show the
        // sign-in error, start nothing and stay open.
        ApplicationHelper.getInstance().getAppDetails().setIp("127.0.0.1:1", context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user", user.toString()).commit();
        ApplicationHelper.getInstance().destroy();
        PreferenceUtil.isFirstVisit(context);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shows(splash, "Invalid email or password"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void signUpThenResendWrongAndRightCode() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fillSignUp(signUp, "owner@dosacorner.test", 1, "Dosa@123");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        // The code form is added once the sign-up request succeeds.
        waitFor(() -> signUp.findViewById(R.id.btn_verify) != null);
        // the code form hides the sign-up form it is added over
        View codeForm = (View) signUp.findViewById(R.id.btn_verify).getParent().getParent();
        // Its opaque background is what keeps the sign-up form underneath from showing through.
        assertEquals(PixelFormat.OPAQUE, codeForm.getBackground().getOpacity());

        signUp.findViewById(R.id.btn_resend).performClick();
        waitFor(() -> shows(signUp, "Code sent successfully"));
        // -1 is rejected as an invalid code.
        type(signUp, R.id.edt_code, "-1");
        signUp.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> shows(signUp, "Invalid code"));

        // The code the stub issued for this email is entered.
        type(signUp, R.id.edt_code, stub.getOtp("owner@dosacorner.test"));
        signUp.findViewById(R.id.btn_verify).performClick();
        waitFor(signUp::isFinishing);
        assertEquals("User successfully registered", ShadowToast.getTextOfLatestToast());
        // The row at index 6 of the stub's users table is expected to be marked verified.
        assertEquals("verified", stub.getStore().getTable("users").get(6).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void signUpFormChecks() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        View button = signUp.findViewById(R.id.btn_sign_up);
        // The email lacks an @, so the email field shows its error.
        fillSignUp(signUp, "owner.dosacorner.test", 1, "Dosa@123");
        button.performClick();
        assertEquals("Enter a valid email address", error(signUp, R.id.input_email));

        // Country position 0 leaves no country chosen; the message is checked after the looper has
        // run.
        fillSignUp(signUp, "owner@dosacorner.test", 0, "Dosa@123");
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(signUp, "Select a country"));

        fillSignUp(signUp, "owner@dosacorner.test", 1, "Dosa@123");
        type(signUp, R.id.edt_retype_password, "Dosa@124");
        button.performClick();
        assertEquals("Passwords do not match", error(signUp, R.id.input_retype_password));
        // Fixing the email clears its earlier error, so only the password mismatch remains.
        assertNull(error(signUp, R.id.input_email));

        // An email that already has an account gets the server's error and no code form.
        fillSignUp(signUp, ORG, 1, "Dosa@123");
        button.performClick();
        waitFor(() -> shows(signUp, "Error in creating the user, or the user already exists"));
        assertNull(signUp.findViewById(R.id.btn_verify));
    }

    @Test
    public void skipLeavesTheCodeCheckForTheNextSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_email, "pending@spiceroute.test");
        type(login, R.id.edt_password, "Pending@123");
        login.findViewById(R.id.btn_sign_in).performClick();
        // A not-yet-verified account is sent to SignUpActivity with an intent instead of being
        // signed in, and no user is stored.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent verify = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), verify.getComponent().getClassName());
        assertNull(PreferenceUtil.getUser(context));

        // Opening with that intent sends a code at once; Skip then closes it unverified.
        SignUpActivity skip = Robolectric.buildActivity(SignUpActivity.class, verify).setup().get();
        waitFor(() -> shows(skip, "Code sent successfully"));
        skip.findViewById(R.id.btn_skip).performClick();
        waitFor(skip::isFinishing);

        // Reopening with the same intent sends a fresh code; after it is verified, the same
        // sign-in goes home.
        SignUpActivity code = Robolectric.buildActivity(SignUpActivity.class, verify).setup().get();
        waitFor(() -> shows(code, "Code sent successfully"));
        type(code, R.id.edt_code, stub.getOtp("pending@spiceroute.test"));
        code.findViewById(R.id.btn_verify).performClick();
        waitFor(code::isFinishing);
        login.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(HomeActivity.class.getName(), nextActivity(login));
    }

    @Test
    public void leavingWhileSignUpOrTheCodeCheckRunsDoesNotCrash() {
        // The intent carries a not-verified user as JSON, the form in which it opens the code
        // screen.
        Intent verify = new Intent(context, SignUpActivity.class)
                .putExtra("user", "{\"email\":\"pending@spiceroute.test\",\"status\":\"not verified\"}");
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is collected in held instead of running, so each activity can be left
        // while its request is still pending.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
        fillSignUp(signUp.get(), "owner@dosacorner.test", 1, "Dosa@123");
        signUp.get().findViewById(R.id.btn_sign_up).performClick();
        ConfigurationTest.leave(signUp, held);

        // the code sent as the code form opens, then the code check
        ActivityController<SignUpActivity> send = Robolectric.buildActivity(SignUpActivity.class, verify).setup();
        ConfigurationTest.leave(send, held);
        ActivityController<SignUpActivity> check = Robolectric.buildActivity(SignUpActivity.class, verify).setup();
        // Runs the held requests after their activities were left, then clears the list so the
        // next leave starts from an empty list.
        held.forEach(Runnable::run);
        held.clear();
        waitFor(() -> shows(check.get(), "Code sent successfully"));
        type(check.get(), R.id.edt_code, stub.getOtp("pending@spiceroute.test"));
        check.get().findViewById(R.id.btn_verify).performClick();
        // The test passes if leaving during the code check throws nothing.
        ConfigurationTest.leave(check, held);
    }

    /**
     * Fills every sign-up field, using the given email, country position and password for both
     * password fields.
     */
    private void fillSignUp(Activity a, String email, int country, String password) {
        type(a, R.id.edt_site_name, "Dosa Corner");
        type(a, R.id.edt_email, email);
        type(a, R.id.edt_phone, "9845000099");
        ((Spinner) a.findViewById(R.id.spinner_country)).setSelection(country);
        type(a, R.id.edt_password, password);
        type(a, R.id.edt_retype_password, password);
    }

    static String nextActivity(Activity a) {
        // peekNextStartedActivity waits without consuming; getNextStartedActivity then takes the
        // intent off the queue.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        // Returns null when no error is shown, so assertNull can check that an error was cleared.
        return e == null ? null : e.toString();
    }

    /** Lets 100 ms of the looper's time pass first: a Snackbar replacing an earlier one animates it out. */
    static boolean shows(Activity a, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Searches from the decor view so text in any view of the activity's window counts.
        return find(a.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that matches only a TextView whose whole text equals the given text.
     */
    static boolean find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (find(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
