/*
 * Covers the splash screen's two routes into sign-in: a first visit that pages through the welcome
 * slides, and a stored login the server no longer accepts. Both tests wait until the splash starts
 * an activity, then check that it is LoginActivity and that the splash is finishing.
 */
package com.pridarix.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.pridarix.StubTest;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends StubTest {

    @Test
    public void firstVisitShowsFourWelcomeSlidesThenSignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_welcome).getVisibility());
        ViewPager pager = splash.findViewById(R.id.view_pager);
        Button next = splash.findViewById(R.id.btn_next);
        assertEquals(4, pager.getAdapter().getCount());
        // Three clicks move the pager from page 0 to pages 1, 2 and 3; the label reads Next before
        // each click.
        for (int slide = 1; slide < 4; slide++) {
            assertEquals("Next", next.getText().toString());
            next.performClick();
            assertEquals(slide, pager.getCurrentItem());
        }
        // On the last of the four pages the button reads Start and the skip button is hidden.
        assertEquals("Start", next.getText().toString());
        assertEquals(View.GONE, splash.findViewById(R.id.btn_skip).getVisibility());
        next.performClick();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_splash).getVisibility());

        // The login activity is started asynchronously, so the test polls with peek, which leaves
        // the intent in the queue for the read below.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The login screen is built from the very intent the splash sent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertTrue(login.findViewById(R.id.edt_email).isShown());
        assertTrue(login.findViewById(R.id.btn_sign_in).isShown());
    }

    @Test
    public void storedLoginRejectedByTheServerGoesToSignIn() throws Exception {
        User user = signInAs("outletadmin@spiceroute.test", "Outlet@123");
        // The stored user gets a password the server will not match, so the splash's check of the
        // stored login fails.
        user.setPassword("changed elsewhere");
        ApplicationHelper.getInstance().setUser(user, context);
        // Its return value is ignored; the splash built next must go straight to sign-in without
        // any slide being clicked.
        PreferenceUtil.isFirstVisit(context);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
