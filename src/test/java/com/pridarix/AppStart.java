package com.pridarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pridarix.enterprise.LoginActivity;
import com.pridarix.enterprise.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README's second command, not part of the test run): plays the host. With the
 * stand-in running (StubTest), it launches the manifest's launcher activity, follows each activity
 * the current one starts, presses Next/Start on the welcome slides, types -Dstart.email and
 * -Dstart.password into the sign-in screen, and stops when the app stays put. Each screen it
 * reaches is printed (class, visible texts) and drawn to target/screenshots/NN-Class.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart extends StubTest {

    /** How long the app may stay quiet before the host takes it as staying put. */
    private static final long QUIET_MS = 6000;

    private int shots;
    private List<String> lastTexts;

    @Test
    public void start() throws Exception {
        String email = System.getProperty("start.email", "");
        String password = System.getProperty("start.password", "");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> controller = launch(intent);
        while (true) {
            Activity activity = controller.get();
            show(activity);
            boolean acted = false;
            Button next = activity.findViewById(R.id.btn_next);
            if (next != null && next.isShown()) {
                // the welcome slides: Next until it reads Start, then Start
                while (!next.getText().toString().equals(activity.getString(R.string.start))) {
                    next.performClick();
                    show(activity);
                }
                next.performClick();
                show(activity);
                acted = true;
            } else if (activity instanceof LoginActivity && !email.isEmpty()) {
                ((TextView) activity.findViewById(R.id.edt_email)).setText(email);
                ((TextView) activity.findViewById(R.id.edt_password)).setText(password);
                activity.findViewById(R.id.btn_sign_in).performClick();
                email = "";
                acted = true;
            }
            Intent started = settle(activity);
            if (started == null) {
                if (acted || !texts(activity).equals(lastTexts)) {
                    show(activity);
                }
                System.out.println("The app stays on " + activity.getClass().getSimpleName() + ".");
                return;
            }
            if (started.getComponent() == null
                    || !started.getComponent().getPackageName().equals(context.getPackageName())) {
                System.out.println("The app leaves for " + started + ".");
                return;
            }
            controller.pause().stop();
            if (activity.isFinishing()) {
                controller.destroy();
            }
            controller = launch(started);
        }
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lets the main looper run until the activity starts another, or QUIET_MS pass without one. */
    private static Intent settle(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + QUIET_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Prints the screen's class and visible texts and writes its PNG. */
    private void show(Activity activity) throws Exception {
        // half a second passes, so page scrolls and snackbars finish sliding in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // drawn first: a pager moves to its page while it draws
        root.draw(new Canvas(bitmap));
        lastTexts = texts(activity);
        System.out.println("== " + name + "\n   " + String.join("\n   ", lastTexts));
        File dir = new File(System.getProperty("screenshotDir", "target/screenshots"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // an empty field shows its hint, unless a TextInputLayout shows it as the label
            CharSequence shown = text.getText().length() > 0 || view.getParent().getParent() instanceof TextInputLayout
                    ? text.getText() : text.getHint();
            if (shown != null && shown.toString().trim().length() > 0) {
                boolean secret = text.getText().length() > 0
                        && text.getTransformationMethod() instanceof PasswordTransformationMethod;
                texts.add(secret ? "********" : shown.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null) {
            texts.add(((TextInputLayout) view).getHint().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
