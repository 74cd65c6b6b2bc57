package com.pridarix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.pridarix.common.database.AppDatabase;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.PrintHelper;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.stub.BackendStub;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests: starts the backend's stand-in on a free port, points the app's own
 * preferences ("ip", "image_ip") and the push address at it, and initialises Firebase as the host
 * would; the app's singletons are reset around each test.
 */
public abstract class StubTest {

    protected BackendStub stub;
    protected Context context;
    protected String host;

    @Before
    public void startStub() throws Exception {
        resetStatics();
        stub = BackendStub.start(0);
        host = "127.0.0.1:" + stub.getPort();
        context = RuntimeEnvironment.getApplication();
        ApplicationHelper.getInstance().destroy();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("ip", host).putString("image_ip", host).commit();
        System.setProperty("fcm.url", "http://" + host + "/fcm/send");
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
    }

    @After
    public void stopStub() {
        stub.stop();
        ApplicationHelper.getInstance().destroy();
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Static singletons outlive a test's application: the app's database and printer helper, the
     * view models' factory (bound to the first test's application) and the snackbar queue (whose
     * shown bar never times out when the test clock stands still), and the FileProvider's roots
     * (cached by authority, while each test has its own storage directories). Each test starts
     * without them.
     */
    public static void resetStatics() throws Exception {
        Field database = AppDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        AppDatabase old = (AppDatabase) database.get(null);
        if (old != null) {
            old.close();
        }
        database.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase("pridarix_db");
        clear(PrintHelper.class, "_instance");
        clear(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        clear(Snackbar.class.getClassLoader().loadClass("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager");
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Signs in as LoginActivity does: the stand-in's login reply through the app's HttpInvoker, then
     * the user, the login flag and the first site stored; external storage is marked mounted.
     */
    protected User signInAs(String email, String password) throws IOException {
        User request = new User();
        request.setEmail(email);
        request.setPassword(password);
        Common common = new Common();
        common.setApi("login");
        common.setMethod("POST");
        common.setRequest(new Gson().toJson(request));
        User user = new Gson().fromJson(new HttpInvoker().loadFromNetwork(common, context), User.class);
        ApplicationHelper helper = ApplicationHelper.getInstance();
        helper.setUser(user, context);
        helper.getAppDetails().setLogin(true, context);
        helper.setSite(user.getSites().get(0), context);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return user;
    }

    /** The texts of the view and all TextViews below it. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background AsyncTasks post back to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 60 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
