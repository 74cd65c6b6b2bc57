/*
 * Covers the menu screen for a dine-in ticket: the category grid on page 0, one pager page per
 * category, out-of-stock rows, variant choice, the cart badge, the filter popup and the hand-off
 * to the cart. startTicket sets the signed-in user and order directly, without going through the
 * ticket screens. Rows are found by walking the fragments the pager has attached and matching
 * their tag suffix, so only pages that have views count.
 */
package com.pridarix.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pridarix.StubTest;
import com.pridarix.common.CartActivity;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.models.OrderItem;
import com.pridarix.enterprise.adapters.MenuListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 19, the menu: MenuListActivity's category grid and pages, filters, variants, cart badge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TakeOrderTest extends StubTest {

    @Test
    public void menuShowsCategoriesPagesFiltersVariantsAndTheCartBadge() throws Exception {
        startTicket();
        MenuListActivity activity = Robolectric.buildActivity(MenuListActivity.class).setup().get();
        // Nothing is cached after a sign-in: the screen loads the site's categories itself.
        waitFor(() -> activity.mViewPager.getAdapter() != null && rows(activity, 0).size() == 3);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Four tabs are the grid page plus the three categories the helper now holds for site "1",
        // so Main Course sits at index 2.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Main Course", String.valueOf(tabs.getTabAt(2).getText()));
        assertEquals(3, ApplicationHelper.getInstance().getCategories(context, "1").size());

        // Tapping a category card moves the pager to that category's page, index 2 here.
        row(activity, 0, "Main Course").findViewById(R.id.card_view).performClick();
        waitFor(() -> activity.mViewPager.getCurrentItem() == 2 && rows(activity, 2).size() == 3);
        View curry = row(activity, 2, "Mixed Veg Curry");
        // An out-of-stock item shows its label and no add button.
        assertEquals(View.GONE, curry.findViewById(R.id.img_add).getVisibility());
        assertEquals(View.VISIBLE, curry.findViewById(R.id.txt_out_of_stock).getVisibility());

        row(activity, 2, "Butter Naan").findViewById(R.id.img_add).performClick();
        assertEquals("1", text(activity, R.id.txt_badge_cart));
        addVariant(activity, 1);
        addVariant(activity, 0);
        // Naan, Butter Chicken Full and Butter Chicken Half give 1 + 1 + 1 = 3 lines; the chicken
        // row shows quantity 2.
        assertEquals("3", text(activity, R.id.txt_badge_cart));
        assertEquals("2", ((TextView) row(activity, 2, "Butter Chicken").findViewById(R.id.txt_quantity)).getText().toString());
        List<OrderItem> lines = ApplicationHelper.getInstance().getOrder().getOrderItems();
        // Index 0 holds Half and index 1 costs 350, giving the order in which the lines are kept.
        assertEquals("Half", lines.get(0).getSubItemName());
        assertEquals(Double.valueOf(350), lines.get(1).getPrice());
        row(activity, 2, "Butter Chicken").findViewById(R.id.img_remove).performClick();
        assertEquals("2", text(activity, R.id.txt_badge_cart));
        // Removing one chicken takes off the Half line: the badge goes from 3 to 2 and Full is
        // left at index 0.
        assertEquals("Full", ApplicationHelper.getInstance().getOrder().getOrderItems().get(0).getSubItemName());

        ((View) activity.findViewById(R.id.txt_badge_filter).getParent()).performClick();
        idle();
        // The filter menu opens in a popup, so its ListView is searched for in the latest popup
        // window.
        ListView filters = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            if ("Non Veg".equals(String.valueOf(((android.view.MenuItem) filters.getAdapter().getItem(i)).getTitle()))) {
                // Clicks every entry whose title is Non Veg; the badge then counts one active
                // filter and page 2 keeps only Butter Chicken.
                filters.performItemClick(null, i, i);
            }
        }
        assertEquals("1", text(activity, R.id.txt_badge_filter));
        assertEquals(1, rows(activity, 2).size());
        assertNotNull(row(activity, 2, "Butter Chicken"));

        ((View) activity.findViewById(R.id.txt_badge_cart).getParent()).performClick();
        Intent cart = shadowOf(activity).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        // The cart is opened with extra type "checkout".
        assertEquals("checkout", cart.getStringExtra("type"));
    }

    /** Adds Butter Chicken through its variant dialog (0 Half, 1 Full). */
    private static void addVariant(MenuListActivity activity, int variant) {
        row(activity, 2, "Butter Chicken").findViewById(R.id.img_add).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RecyclerView) dialog.findViewById(R.id.recycler_view)).getChildAt(variant).findViewById(R.id.chk_select).performClick();
        dialog.findViewById(R.id.btn_add_to_cart).performClick();
    }

    /** Signs in as the outlet admin and holds a dine-in ticket for customer 11, as job 18 leaves it. */
    private void startTicket() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        ApplicationHelper helper = ApplicationHelper.getInstance();
        // Resets the order and sets customer 11 and dine-in on it, the state the ticket screens
        // leave.
        OrderHelper.prepareOrder(context);
        helper.getOrder().setUserId(11);
        helper.getOrder().setDeliveryMode("Dine In");
    }

    /** The rows of pager page `page` (FragmentPagerAdapter tags end with ":" + position). */
    private static List<View> rows(MenuListActivity activity, int page) {
        List<View> rows = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getTag().endsWith(":" + page)) {
                RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
                for (int i = 0; i < list.getChildCount(); i++) {
                    rows.add(list.getChildAt(i));
                }
            }
        }
        return rows;
    }

    private static View row(MenuListActivity activity, int page, String name) {
        for (View row : rows(activity, page)) {
            // Grid rows show the category name, while menu rows show the item name in another
            // view.
            TextView label = row.findViewById(page == 0 ? R.id.txt_category_name : R.id.txt_menu);
            if (name.equals(label.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first ListView found, or null; it does not look inside a
     * ListView it finds.
     */
    private static ListView list(View view) {
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    private static String text(MenuListActivity activity, int id) {
        // Idles first, so badge updates that were posted have been applied before the text is
        // read.
        idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }


    @Test
    public void recycledMenuRowKeepsNoNameOrPriceOfTheItemBefore() throws Exception {
        startTicket();
        MenuListActivity activity = Robolectric.buildActivity(MenuListActivity.class).setup().get();
        com.pridarix.common.models.MenuItem naan = new com.pridarix.common.models.MenuItem();
        naan.setName("Butter Naan");
        naan.setOfferPrice(60.0);
        // A list of two items, Butter Naan priced 60 and an empty MenuItem, is passed to
        // ConfigurationTest.rebind with the adapter.
        View row = ConfigurationTest.rebind(new MenuListAdapter(activity,
                new ArrayList<>(List.of(naan, new com.pridarix.common.models.MenuItem())), new TextView(activity)), activity);
        // Name and price must both be empty, so nothing of the naan is left in the row shown for
        // the empty item.
        assertEquals("", ConfigurationTest.text(row, R.id.txt_menu) + ConfigurationTest.text(row, R.id.txt_price));
    }
}
