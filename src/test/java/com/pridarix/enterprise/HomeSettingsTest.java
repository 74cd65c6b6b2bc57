/*
 * Drives the home and settings screens through Robolectric after signing in as the organisation
 * user. It checks outlet switching, the password gate on settings and device mode, the unread
 * badge, sign out, licence-based tile routing and each settings control. The shared helpers at the
 * bottom work as a chain: nav fires a drawer item, then password or choose answers the dialog it
 * opened. Each helper ends by idling the main looper, so the next assertion sees the dialog, toast
 * or started activity. Stored values are read straight from the default SharedPreferences, so the
 * test sees the actual keys written.
 */
package com.pridarix.enterprise;

import static com.pridarix.enterprise.AccountTest.ORG;
import static com.pridarix.enterprise.AccountTest.ORG_PW;
import static com.pridarix.enterprise.AccountTest.nextActivity;
import static com.pridarix.enterprise.AccountTest.shows;
import static com.pridarix.enterprise.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridarix.StubTest;
import com.pridarix.common.adapters.SelectOutletAdapter;
import com.pridarix.common.bitmap.ImageHelper;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.models.Site;
import com.pridarix.common.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 4 and 5: home (tiles, drawer, outlet, password dialog, badge, sign out) and settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeSettingsTest extends StubTest {

    /**
     * The order of this array fixes the digit order of the visibility strings in the device-mode
     * test, so reordering or adding a tile changes every expected pattern there.
     */
    static final int[] TILES = {R.id.layout_order_management, R.id.layout_qsr, R.id.layout_table,
            R.id.layout_menu, R.id.layout_inventory_management, R.id.layout_performance_management};

    @Test
    public void homeSwitchesOutletOpensSettingsAfterThePasswordShowsUnreadAndSignsOut() throws Exception {
        // Signing in must come before the home screen is built, because the outlet name and user
        // email asserted just below come from the signed-in state.
        signInAs(ORG, ORG_PW);
        // setup() runs create, start and resume, so the views are laid out and can be queried at
        // once.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Header index 0 is the drawer header that holds the email, device mode and licence labels
        // read in these tests.
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Welcome to Spice Route - MG Road", text(home.findViewById(R.id.txt_outlet_name)));
        assertEquals(ORG, text(header.findViewById(R.id.txt_user_email)));

        nav(home, R.id.nav_restaurants);
        Dialog outlets = ShadowDialog.getLatestDialog();
        RecyclerView rows = outlets.findViewById(R.id.recycler_view);
        // Rows of the outlet list are laid out by posted work, so without idling getChildAt(1) can
        // still be null.
        idle();
        // Row 1 is the second outlet, which the next asserts show becomes the current site with id
        // 2.
        rows.getChildAt(1).findViewById(R.id.chk_select).performClick();
        outlets.findViewById(R.id.btn_select).performClick();
        assertEquals("Welcome to Spice Route - Koramangala", text(home.findViewById(R.id.txt_outlet_name)));
        assertEquals(Integer.valueOf(2), PreferenceUtil.getSite(context).getId());

        nav(home, R.id.nav_settings);
        // A wrong password shows a toast and starts no activity, so nav is fired again to get a
        // new password dialog for the right one.
        password("Wrong@123");
        assertEquals("Enter a valid password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());
        nav(home, R.id.nav_settings);
        password(ORG_PW);
        assertEquals(SettingsActivity.class.getName(), nextActivity(home));

        // Two increments should read as "2"; invalidateOptionsMenu rebuilds the toolbar menu so
        // the badge picks up the new count, and idle runs that rebuild.
        PreferenceUtil.incrementNotifications(context);
        PreferenceUtil.incrementNotifications(context);
        home.invalidateOptionsMenu();
        idle();
        // The badge is the action view of the notifications item, and clicking that view (not the
        // menu item) is what opens the notification list.
        View badge = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notifications).getActionView();
        assertEquals("2", text(badge.findViewById(R.id.txt_badge)));
        badge.performClick();
        assertEquals(NotificationActivity.class.getName(), nextActivity(home));

        // Sign out asks first; only the positive button clears the stored user, the site and the
        // login flag checked below.
        nav(home, R.id.nav_sign_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity(home));
        assertNull(PreferenceUtil.getUser(context));
        assertNull(PreferenceUtil.getSite(context));
        assertFalse(ApplicationHelper.getInstance().getAppDetails().isLogin(context));
    }

    @Test
    public void deviceModeChosenAfterThePasswordSetsTilesAndDrawer() throws Exception {
        signInAs(ORG, ORG_PW);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each digit of a pattern is one TILES entry, 1 for visible: "110011" for POS mode shows
        // order management, QSR, inventory and performance, and hides table and menu.
        String[] labels = {"Admin mode", "Table mode", "POS mode", "QSR mode"};
        String[] shown = {"111111", "001000", "110011", "010000"};
        // Counting down means each pass switches away from the mode set in the pass before, and
        // the run ends on index 0.
        for (int mode = 3; mode >= 0; mode--) {
            // The device mode dialog sits behind the password each time, so every pass reopens the
            // drawer item and enters it before choosing.
            nav(home, R.id.nav_device_mode);
            password(ORG_PW);
            choose(mode);
            StringBuilder tiles = new StringBuilder();
            for (int tile : TILES) {
                tiles.append(home.findViewById(tile).getVisibility() == View.VISIBLE ? 1 : 0);
            }
            // The mode label is the failure message, naming which mode gave the wrong tile
            // pattern.
            assertEquals(labels[mode], shown[mode], tiles.toString());
            View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
            assertEquals(labels[mode], text(header.findViewById(R.id.txt_device_mode)));
            android.view.Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
            // Only index 0 shows sign out in the drawer, while indices 0 and 2 show order
            // management.
            assertEquals(mode == 0, drawer.findItem(R.id.nav_sign_out).isVisible());
            assertEquals(mode == 0 || mode == 2, drawer.findItem(R.id.nav_order_management).isVisible());
        }
    }

    @Test
    public void licenceLabelsAndTheExpiredLicenceSendsGatedTilesToTheProfile() throws Exception {
        signInAs(ORG, ORG_PW);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // This header label reflects the licence of the user as first signed in.
        assertEquals("Pridarix Basic", text(header.findViewById(R.id.txt_license_type)));
        // Under that licence, every one of these five tiles opens the profile screen instead of
        // its feature.
        for (int tile : new int[]{R.id.layout_order_management, R.id.layout_qsr, R.id.layout_menu,
                R.id.layout_inventory_management, R.id.layout_performance_management}) {
            home.findViewById(tile).performClick();
            assertEquals(ProfileActivity.class.getName(), nextActivity(home));
        }
        // The table tile is left out of the gated list and opens the digital menu directly.
        home.findViewById(R.id.layout_table).performClick();
        assertEquals(DigitalMenuActivity.class.getName(), nextActivity(home));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Spice Route - MG Road (Pridarix Basic)", text(settings.findViewById(R.id.txt_site_name)));
        assertEquals("Expires on 2025-03-31", text(settings.findViewById(R.id.txt_license_expire_date)));

        // The stored user is turned into a JSON tree, its license status changed, and written back
        // under the "user" key; commit is synchronous so later reads see it.
        JsonObject user = new Gson().toJsonTree(PreferenceUtil.getUser(context)).getAsJsonObject();
        user.getAsJsonObject("license").addProperty("status", "active user");
        prefs().edit().putString("user", user.toString()).commit();
        // Resetting the helper singleton keeps the new activities from reusing anything it already
        // holds, so they read the edited user.
        ApplicationHelper.getInstance().destroy();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Pridarix Prime", text(header.findViewById(R.id.txt_license_type)));
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Spice Route - MG Road (Pridarix Prime)", text(settings.findViewById(R.id.txt_site_name)));
    }

    @Test
    public void settingsSaveAddressTableModeLanguageSwitchesAndSyncTheDevice() throws Exception {
        signInAs(ORG, ORG_PW);
        // image_ip starts at a different value, so the save below is shown to overwrite both ip
        // and image_ip with host.
        prefs().edit().putString("image_ip", "192.0.2.1:1").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // host is inherited from the base class and is the address the app is pointed at for this
        // test.
        type(settings, R.id.edt_ip, host);
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals(host, prefs().getString("ip", null));
        assertEquals(host, prefs().getString("image_ip", null));
        // The table number has its own save button, separate from the address one.
        type(settings, R.id.edt_table, "7");
        settings.findViewById(R.id.btn_save_table).performClick();
        assertEquals("7", PreferenceUtil.getTable(context));

        settings.findViewById(R.id.layout_device_mode).performClick();
        // Position 2 picks "POS mode", which is stored as "pos"; position 1 in the language list
        // gives "Hindi", stored as "hi".
        choose(2);
        assertEquals("POS mode", text(settings.findViewById(R.id.txt_device_mode)));
        assertEquals("pos", PreferenceUtil.getDeviceMode(context));
        settings.findViewById(R.id.layout_language).performClick();
        choose(1);
        assertEquals("Hindi", text(settings.findViewById(R.id.txt_language)));
        assertEquals("hi", prefs().getString("lang", null));
        // The sound flag is read first so the test holds whatever its default is; one click must
        // invert it, while one click on the lock switch must leave it on.
        boolean sound = PreferenceUtil.getSound(context);
        settings.findViewById(R.id.chk_sound).performClick();
        settings.findViewById(R.id.switch_lock).performClick();
        assertEquals(!sound, PreferenceUtil.getSound(context));
        assertTrue(PreferenceUtil.getLock(context));

        settings.findViewById(R.id.layout_sync_device).performClick();
        // Syncing runs in the background, so the test polls until the success text is shown.
        waitFor(() -> shows(settings, "Device successfully synced"));
        // The sync must fill categories and promotions for both sites, 1 and 2.
        for (String site : new String[]{"1", "2"}) {
            assertFalse(ApplicationHelper.getInstance().getCategories(context, site).isEmpty());
            assertFalse(ApplicationHelper.getInstance().getPromotions(context, site).isEmpty());
        }
        // Menu lists are stored under all-digit keys, so counting keys that match \d+ shows that
        // at least one was written.
        int menuLists = 0;
        for (String key : prefs().getAll().keySet()) {
            menuLists += key.matches("\\d+") ? 1 : 0;
        }
        assertTrue(menuLists > 0);
        String logo = "http://" + host + "/appimages" + PreferenceUtil.getSite(context).getLogo();
        assertTrue(new File(ImageHelper.getCacheDir(), ImageHelper.getHash(logo)).length() > 0);
    }

    /**
     * performIdentifierAction fires the drawer's item listener as a tap would, and idle lets the
     * resulting dialog or activity appear.
     */
    private static void nav(Activity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static void password(String password) {
        // Assumes the latest dialog is an AlertDialog holding edt_password; any other dialog would
        // fail the cast or the lookup.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void choose(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The position doubles as the item id; clicking the list row selects it, and the positive
        // button then applies the choice.
        dialog.getListView().performItemClick(null, position, position);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private SharedPreferences prefs() {
        // The same default preference file the app writes, read directly so the test can check raw
        // keys.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String text(View view) {
        // Casts to TextView, so it only works on text views.
        return ((TextView) view).getText().toString();
    }

    /** An outlet without a name, bound to a row that showed another outlet, shows no name. */
    @Test
    public void anOutletWithoutANameShowsNoEarlierName() throws Exception {
        // The adapter is built on its own with an empty list and a throwaway count view, so only
        // its binding is under test.
        signInAs(ORG, ORG_PW);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SelectOutletAdapter adapter = new SelectOutletAdapter(home, new ArrayList<>(), new TextView(home));
        // Gson reads the lenient JSON with unquoted keys and single quotes into a Site.
        adapter.swap(Arrays.asList(new Gson().fromJson("{id:1,name:'Spice Route - MG Road'}", Site.class)));
        SelectOutletAdapter.CustomViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(home), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Spice Route - MG Road", text(holder.txtOutletName));
        // The nameless site is bound to the same holder that showed a name, so its text must be
        // cleared to "" rather than kept.
        adapter.swap(Arrays.asList(new Gson().fromJson("{id:2}", Site.class)));
        adapter.onBindViewHolder(holder, 0);
        assertEquals("", text(holder.txtOutletName));
    }
}
