/*
 * Walks the digital menu as a table-mode device. It goes from a category through tabbed
 * sub-category levels to a leaf's menu, then orders with a variant through the detail pager and
 * the cart. It also covers the type filters, the fields each menu level is fetched by, what
 * syncDevice caches, and clearing a reused row's picture. Helpers find the page on screen or a row
 * by its name. Another helper opens MenuActivity directly with a level and a category given as
 * JSON, so tests can skip the browsing. The order lives in ApplicationHelper's shared instance, so
 * the cart test's steps build on each other.
 */
package com.pridarix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.pridarix.StubTest;
import com.pridarix.common.adapters.SubCategoryAdapter;
import com.pridarix.common.fragment.SubCategoryFragment;
import com.pridarix.common.helper.ActivityHelper;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.models.Category;
import com.pridarix.common.utils.PreferenceUtil;
import com.pridarix.enterprise.DigitalMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The w411dp-h891dp qualifier fixes the screen size, which matters because getChildCount counts
 * only laid-out rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MenuBrowseTest extends StubTest {

    /** Signs in as the outlet admin; table mode. */
    private void signIn() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        PreferenceUtil.setDeviceMode(context, "table");
    }

    /** The rows of the page on screen of the top CategoryFragment level. */
    private static RecyclerView shownPage(CategoryActivity activity) {
        // Idles first so pending fragment transactions have run before the fragments are read.
        idle();
        // The last fragment is the deepest level opened; its child fragments are the pages of its
        // tabs, and the resumed one is taken as the page on screen.
        List<Fragment> levels = activity.getSupportFragmentManager().getFragments();
        for (Fragment page : levels.get(levels.size() - 1).getChildFragmentManager().getFragments()) {
            if (page instanceof SubCategoryFragment && page.isResumed()) {
                return page.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Looks only among laid-out rows, so a row scrolled off screen is not found; it returns the
     * row's clickable layout, not its text view.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.txt_sub_category_name);
            if (text != null && name.equals(text.getText().toString())) {
                return row.findViewById(R.id.layout_sub_category);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Job 11: a category of the digital menu opens its sub-categories, level by level, to a leaf's menu. */
    @Test
    public void browseCategoriesDownToTheMenu() throws Exception {
        signIn();
        DigitalMenuActivity digital = Robolectric.buildActivity(DigitalMenuActivity.class).setup().get();
        RecyclerView top = digital.findViewById(R.id.recycler_view);
        waitFor(() -> top.getChildCount() > 1);
        top.getChildAt(1).findViewById(R.id.layout_category).performClick();
        Intent next = shadowOf(digital).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());

        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
        TabLayout tabs = category.findViewById(R.id.tabs_category);
        assertEquals(3, tabs.getTabCount());
        // Of the three tabs, Main Course is the one selected on opening, and the page shown lists
        // its two sub-categories.
        assertEquals("Main Course", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        RecyclerView subs = shownPage(category);
        assertEquals(2, subs.getAdapter().getItemCount());

        // Breads has no children, so its click starts MenuActivity with level 0 instead of opening
        // a deeper page.
        row(subs, "Breads").performClick();
        Intent leaf = shadowOf(category).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), leaf.getComponent().getClassName());
        assertEquals(0, leaf.getIntExtra("level", -1));

        // Curries has children: its click opens a new level inside the same activity rather than a
        // new activity, so shownPage now reads that level's page.
        row(subs, "Curries").performClick();
        RecyclerView subSubs = shownPage(category);
        assertEquals(2, subSubs.getAdapter().getItemCount());
        row(subSubs, "Chicken Curries").performClick();
        leaf = shadowOf(category).getNextStartedActivity();
        assertEquals(1, leaf.getIntExtra("level", -1));

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, leaf).setup().get();
        waitFor(() -> ((RecyclerView) menu.findViewById(R.id.recycler_view)).getChildCount() == 1);
        assertEquals("Butter Chicken", text(menu, R.id.txt_menu));

        // Back pops the inner level and leaves only the first one.
        category.onBackPressed();
        assertEquals(1, category.getSupportFragmentManager().getFragments().size());
    }

    /**
     * Opens MenuActivity as a category click would, with the category as JSON holding only an id
     * and a name. The name goes in unescaped, so it must contain no quote. The helper returns once
     * at least one row is laid out.
     */
    private MenuActivity openMenu(int id, String name, int level) {
        Intent intent = new Intent(context, MenuActivity.class).putExtra("level", level)
                .putExtra("category", "{\"id\":" + id + ",\"name\":\"" + name + "\"}");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        RecyclerView items = menu.findViewById(R.id.recycler_view);
        waitFor(() -> items.getChildCount() > 0);
        return menu;
    }

    /**
     * Searches the window's decor view, so views in the toolbar such as the cart and filter badges
     * are found as well.
     */
    private static View find(Activity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    /** Job 11: add and remove on the menu (with a variant), the badge, the detail pager, the cart. */
    @Test
    public void orderFromTheMenuAndCart() throws Exception {
        signIn();
        MenuActivity breads = openMenu(7, "Breads", 0);
        View naan = ((RecyclerView) breads.findViewById(R.id.recycler_view)).getChildAt(0);
        naan.findViewById(R.id.img_add).performClick();
        naan.findViewById(R.id.img_add).performClick();
        // Two adds and one remove leave a quantity of 1, and the cart badge shows the same count.
        naan.findViewById(R.id.img_remove).performClick();
        idle();
        assertEquals("1", ((TextView) naan.findViewById(R.id.txt_quantity)).getText().toString());
        assertEquals("1", text(breads, R.id.txt_badge_cart));

        MenuActivity drinks = openMenu(9, "Cold Drinks", 0);
        RecyclerView items = drinks.findViewById(R.id.recycler_view);
        // This item has variants, so add opens a dialog instead of adding at once, and adding with
        // no variant chosen keeps the dialog open.
        items.getChildAt(0).findViewById(R.id.img_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_add_to_cart).performClick();
        assertTrue(dialog.isShowing());
        RecyclerView variants = dialog.findViewById(R.id.recycler_view);
        idle();
        // Choosing the second variant lets the add go through and closes the dialog.
        variants.getChildAt(1).findViewById(R.id.chk_select).performClick();
        dialog.findViewById(R.id.btn_add_to_cart).performClick();
        assertFalse(dialog.isShowing());
        idle();
        // The badge counts units across menus: one naan plus one drink gives 2.
        assertEquals("2", text(drinks, R.id.txt_badge_cart));
        // The first item of the shared order carries the chosen variant's name.
        assertEquals("Salted", ApplicationHelper.getInstance().getOrder().getOrderItems().get(0).getSubItemName());

        // Tapping the card opens the detail pager on that item, built here from the intent the tap
        // started.
        items.getChildAt(0).findViewById(R.id.card_view).performClick();
        MenuDetailActivity pager = Robolectric.buildActivity(MenuDetailActivity.class, shadowOf(drinks).getNextStartedActivity()).setup().get();
        assertEquals("Fresh Lime Soda", text(pager, R.id.txt_menu));
        assertEquals("1", text(pager, R.id.txt_quantity));
        find(pager, R.id.img_remove).performClick();
        // Removing the only drink takes its quantity to zero, which hides the count.
        assertEquals(View.GONE, find(pager, R.id.txt_quantity).getVisibility());

        find(pager, R.id.txt_badge_cart).performClick();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, shadowOf(pager).getNextStartedActivity()).setup().get();
        idle();
        // Only the naan is left, so the cart has one line and one unit.
        assertEquals(1, ((RecyclerView) cart.findViewById(R.id.recycler_view)).getChildCount());
        assertEquals("Items: 1", text(cart, R.id.txt_items));
        assertEquals("Total: INR 52.50", text(cart, R.id.txt_total));

        // The edit action opens a comment dialog, and its add button stores the text as the
        // order's comment.
        shadowOf(cart).clickMenuItem(R.id.action_edit);
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_comment)).setText("No onions");
        dialog.findViewById(R.id.btn_add).performClick();
        assertEquals("No onions", ApplicationHelper.getInstance().getOrder().getComment());

        shadowOf(cart).clickMenuItem(R.id.action_print);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent print = shadowOf(cart).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        assertTrue(print.getStringExtra("print"), print.getStringExtra("print").contains("Butter Naan"));

        // Clear drops the shared order to null and hides the cart layout.
        shadowOf(cart).clickMenuItem(R.id.action_clear);
        assertNull(ApplicationHelper.getInstance().getOrder());
        assertEquals(View.GONE, cart.findViewById(R.id.layout_cart).getVisibility());
    }

    /**
     * Counts the adapter's items, not the laid-out rows, so the result does not depend on how many
     * fit on screen.
     */
    private static int shown(MenuActivity menu) {
        return ((RecyclerView) menu.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /**
     * Each id toggles its filter through the menu's click handler, so a filter stays on across
     * calls until the same id comes again; updateList then applies them.
     */
    private static int filter(MenuActivity menu, int... ids) {
        for (int id : ids) {
            menu.onMenuItemClick(new RoboMenuItem(id));
        }
        menu.updateList();
        idle();
        return shown(menu);
    }

    /** The filters toggle and combine with OR over type and subType; none shows the whole list. */
    @Test
    public void filtersMatchTypeOrSubType() throws Exception {
        signIn();
        MenuActivity menu = openMenu(1, "Starters", 2);
        assertEquals(9, shown(menu));
        // Each step toggles on top of what earlier calls left. Veg alone gives 7 and veg or spicy
        // gives 8. Veg off leaves spicy with 1. Adding very spicy and chef's choice gives 3, with
        // the filter badge reading 3. Turning all three off shows all 9.
        assertEquals(7, filter(menu, R.id.action_veg));
        assertEquals(8, filter(menu, R.id.action_spicy));
        assertEquals(1, filter(menu, R.id.action_veg));
        assertEquals(3, filter(menu, R.id.action_very_spicy, R.id.action_chef_recommended));
        assertEquals("3", text(menu, R.id.txt_badge_filter));
        assertEquals(9, filter(menu, R.id.action_spicy, R.id.action_very_spicy, R.id.action_chef_recommended));
    }

    /**
     * MODELS.md point 4: MenuActivity asks for level 0 by subCatId, 1 by subSubCatId, other levels
     * by site only; syncDevice asks for a sub-category leaf by subCatId and a sub-sub-category leaf
     * by subSubCatId, cached under the key MenuActivity reads (category id + site id).
     */
    @Test
    public void menuLevelsMapToTheFieldsSyncUses() throws Exception {
        signIn();
        // Level 0 looks up by subCatId (2 items for category 4), level 1 by subSubCatId (1 for
        // category 10), and level 2 by site only, giving all 9 whatever the id.
        assertEquals(2, shown(openMenu(4, "Veg Starters", 0)));
        assertEquals(1, shown(openMenu(10, "Paneer Specials", 1)));
        assertEquals(9, shown(openMenu(1, "Starters", 2)));

        ActivityHelper.syncDevice(context);
        // Cache keys join category id and site id as text: category 7 on site 1 gives 71, 12 gives
        // 121 and 10 gives 101.
        assertEquals("Butter Naan", PreferenceUtil.getMenuItems(context, "71").get(0).getName());
        assertEquals("Butter Chicken", PreferenceUtil.getMenuItems(context, "121").get(0).getName());
        assertEquals(1, PreferenceUtil.getMenuItems(context, "101").size());
        // Pointing the app at a port the stub does not serve makes the fetch fail, so the Breads
        // menu must come from what syncDevice cached under 71.
        ApplicationHelper.getInstance().getAppDetails().setIp("127.0.0.1:1", context);
        assertEquals("Butter Naan", text(openMenu(7, "Breads", 0), R.id.txt_menu));
    }

    /** A category without a picture, bound to a row that showed another one's, shows no picture. */
    @Test
    public void aCategoryWithoutAPictureShowsNoEarlierPicture() throws Exception {
        signIn();
        MenuActivity menu = openMenu(7, "Breads", 0);
        // As with promotions, the adapter and one holder are driven by hand so a single row is
        // bound to two categories in turn.
        SubCategoryAdapter adapter = new SubCategoryAdapter(menu, new ArrayList<>(), new Category(), new TextView(menu), 0);
        adapter.swap(Arrays.asList(new Gson().fromJson("{id:7,name:'Breads',backgroundImage:'/categories/7.png'}", Category.class)));
        SubCategoryAdapter.CustomViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(menu), 0);
        adapter.onBindViewHolder(holder, 0);
        // Picasso hands its loads over in batches, 200 ms apart on the test clock.
        waitFor(() -> {
            SystemClock.sleep(200);
            return holder.imgSubCategory.getDrawable() instanceof BitmapDrawable;
        });
        // Rice has no backgroundImage, so rebinding the holder must clear the Breads picture.
        adapter.swap(Arrays.asList(new Gson().fromJson("{id:8,name:'Rice'}", Category.class)));
        adapter.onBindViewHolder(holder, 0);
        idle();
        assertNull(holder.imgSubCategory.getDrawable());
    }
}
