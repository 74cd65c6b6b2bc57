/*
 * Exercises the digital menu of a table device, signed in as an outlet admin with a device mode
 * stored through PreferenceUtil, against the BackendStub from StubTest. Tests open
 * DigitalMenuActivity directly or from Home, then drive its options menu, drawer and local
 * broadcasts. Results are read from the Snackbar text via snack, from started intents, from toasts
 * and from the stub's recorded pushes. Data cached through ApplicationHelper and PreferenceUtil is
 * checked after loads and syncs.
 */
package com.pridarix.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.google.gson.Gson;
import com.pridarix.StubTest;
import com.pridarix.common.FeedbackActivity;
import com.pridarix.common.GalleryActivity;
import com.pridarix.common.MenuActivity;
import com.pridarix.common.PromotionActivity;
import com.pridarix.common.entity.Message;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.utils.PreferenceUtil;
import com.pridarix.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DigitalMenuTest extends StubTest {

    /** Signs in as the outlet admin in this device mode. */
    private void signIn(String mode) throws Exception {
        // The tests use the modes table and admin, and switch between them later by calling
        // PreferenceUtil directly.
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        PreferenceUtil.setDeviceMode(context, mode);
    }

    /**
     * Returns null when no Snackbar is attached, so callers compare with equals on the literal
     * text.
     */
    private static String snack(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Job 10: Home's tile in table mode opens the digital menu: header, logo, background, categories. */
    @Test
    public void homeTileOpensDigitalMenu() throws Exception {
        signIn("table");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // In table mode Home shows this tile; clicking it must start DigitalMenuActivity.
        View tile = home.findViewById(R.id.layout_table);
        assertEquals(View.VISIBLE, tile.getVisibility());
        tile.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DigitalMenuActivity.class.getName(), next.getComponent().getClassName());

        // The started intent is passed on, so the menu screen opens exactly as Home launched it.
        DigitalMenuActivity menu = Robolectric.buildActivity(DigitalMenuActivity.class, next).setup().get();
        RecyclerView list = menu.findViewById(R.id.recycler_view);
        // The adapter count shows that three categories loaded, and childCount > 0 that at least
        // one row is laid out, so getChildAt(0) returns a row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        assertEquals("Starters", ((TextView) list.getChildAt(0).findViewById(R.id.txt_category_name)).getText().toString());
        assertEquals("Spice Route - MG Road", ((TextView) menu.findViewById(R.id.txt_site_name)).getText().toString());
        assertEquals("North Indian grills and curries", ((TextView) menu.findViewById(R.id.txt_site_desc)).getText().toString());
        // The load also caches the categories under the key 1 in ApplicationHelper.
        assertEquals(3, ApplicationHelper.getInstance().getCategories(context, "1").size());
        ImageView logo = menu.findViewById(R.id.img_logo);
        ImageView background = menu.findViewById(R.id.img_background);
        // Images load asynchronously: the logo must become a bitmap, while the background only
        // needs some drawable.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && background.getDrawable() != null);
    }

    private DigitalMenuActivity openMenu() {
        DigitalMenuActivity menu = Robolectric.buildActivity(DigitalMenuActivity.class).setup().get();
        RecyclerView list = menu.findViewById(R.id.recycler_view);
        // Waits only for the adapter to be set, not for any rows.
        waitFor(() -> list.getAdapter() != null);
        return menu;
    }

    /** Refresh syncs the device (user, categories, menus, promotions) and shows the categories. */
    @Test
    public void refreshSyncsTheDevice() throws Exception {
        signIn("table");
        DigitalMenuActivity menu = openMenu();
        shadowOf(menu).clickMenuItem(R.id.action_refresh);
        waitFor(() -> "Device successfully synced".equals(snack(menu)));
        assertEquals(3, ((RecyclerView) menu.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(2, ApplicationHelper.getInstance().getPromotions(context, "1").size());
        // After the sync, PreferenceUtil holds menu items per key, and the list under 71 starts
        // with Butter Naan.
        assertEquals("Butter Naan", PreferenceUtil.getMenuItems(context, "71").get(0).getName());
    }

    /** Categories not loaded: a table shows the error; an admin device with an expired licence opens the profile. */
    @Test
    public void categoriesNotLoadedFollowsModeAndLicence() throws Exception {
        signIn("table");
        // An address on loopback port 1 makes the categories request fail.
        ApplicationHelper.getInstance().getAppDetails().setIp("127.0.0.1:1", context);
        DigitalMenuActivity table = Robolectric.buildActivity(DigitalMenuActivity.class).setup().get();
        waitFor(() -> "Error in loading the categories".equals(snack(table)));
        // A table opens no other screen and does not finish; it stays on the menu with the error
        // snackbar.
        assertEquals(null, shadowOf(table).getNextStartedActivity());
        assertFalse(table.isFinishing());

        PreferenceUtil.setDeviceMode(context, "admin");
        DigitalMenuActivity admin = Robolectric.buildActivity(DigitalMenuActivity.class).setup().get();
        // In admin mode ProfileActivity is started once the failed load returns; peek waits
        // without consuming the intent that the next line reads.
        waitFor(() -> shadowOf(admin).peekNextStartedActivity() != null);
        assertEquals(ProfileActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
        assertFalse(admin.isFinishing());
    }

    /** Call waiter sends the table number to the site's topic through the push service. */
    @Test
    public void callWaiterSendsTheTableNumber() throws Exception {
        signIn("table");
        // Table 7 is the number the call waiter push must carry.
        PreferenceUtil.setTable(context, "7");
        DigitalMenuActivity menu = openMenu();
        shadowOf(menu).clickMenuItem(R.id.action_call_waiter);
        waitFor(() -> stub.getPushes().size() == 1);
        BackendStub.Push push = stub.getPushes().get(0);
        // The push goes to the topic 1_site, and its body is a Message in JSON whose message field
        // holds the table number.
        assertEquals("1_site", push.topic);
        Message message = new Gson().fromJson(push.message, Message.class);
        assertEquals("call_waiter", message.getAction());
        assertEquals("7", message.getMessage());
        assertEquals("1_site", message.getTopic());
    }

    /** The drawer opens offers, chef videos and feedback. */
    @Test
    public void drawerOpensOffersGalleryAndFeedback() throws Exception {
        signIn("table");
        DigitalMenuActivity menu = openMenu();
        android.view.Menu drawer = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_offer, R.id.nav_chef_videos, R.id.nav_your_feedback};
        Class<?>[] screens = {PromotionActivity.class, GalleryActivity.class, FeedbackActivity.class};
        for (int i = 0; i < items.length; i++) {
            // getNextStartedActivity consumes each intent, so every pass sees the screen started
            // by its own drawer item.
            drawer.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** PLAN mend: a promotional broadcast under the screen's class name, as the push service sends it, shows the alert. */
    @Test
    public void promotionalAlertsReachTheMenuScreens() throws Exception {
        signIn("table");
        Message message = new Message();
        message.setAction("promotional");
        message.setTitle("Happy Hours");
        message.setMessage("Drinks at half price");
        // MenuActivity gets a category as JSON in its category extra.
        Intent menuIntent = new Intent(context, MenuActivity.class).putExtra("category", "{\"id\":7,\"name\":\"Breads\"}");
        Activity[] screens = {openMenu(), Robolectric.buildActivity(PromotionActivity.class).setup().get(),
                Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get()};
        for (Activity screen : screens) {
            // Reset before each broadcast so that the latest toast belongs to this screen.
            ShadowToast.reset();
            // The action is the screen's class name, and the extra named message holds the Message
            // as JSON.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(screen.getClass().getName())
                    .putExtra("message", new Gson().toJson(message)));
            // LocalBroadcastManager delivers through the main looper, so idling runs the
            // receivers.
            shadowOf(Looper.getMainLooper()).idle();
            Toast toast = ShadowToast.getLatestToast();
            // The class name as the assertion message tells which screen showed no toast.
            assertNotNull(screen.getClass().getName(), toast);
            assertEquals("Happy Hours", ((TextView) toast.getView().findViewById(R.id.txt_title)).getText().toString());
        }
    }

    /** With no site stored, refresh syncs without reloading categories and call waiter sends nothing. */
    @Test
    public void refreshAndCallWaiterWithNoSiteStored() throws Exception {
        signIn("table");
        // With no site stored, the refresh must still report a sync and the call waiter must send
        // no push.
        ApplicationHelper.getInstance().setSite(null, context);
        DigitalMenuActivity menu = Robolectric.buildActivity(DigitalMenuActivity.class).setup().get();
        shadowOf(menu).clickMenuItem(R.id.action_refresh);
        waitFor(() -> "Device successfully synced".equals(snack(menu)));
        shadowOf(menu).clickMenuItem(R.id.action_call_waiter);
        // idle lets any call waiter work finish before the push list is checked for being empty.
        idle();
        assertTrue(stub.getPushes().isEmpty());
    }
}
