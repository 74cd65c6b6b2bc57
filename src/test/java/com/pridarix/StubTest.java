package com.pridarix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.pridarix.common.database.AppDatabase;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.PrintHelper;
import com.pridarix.stub.BackendStub;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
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
     * shown bar never times out when the test clock stands still). Each test starts without them.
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
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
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
