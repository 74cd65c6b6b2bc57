/*
 * Exercises the cart logic that keeps one shared Order in the ApplicationHelper singleton. Each
 * test resets the singleton before and after, installs a site with one tax of value 5.0, then
 * changes the cart through OrderHelper and reads the shared Order back. The totals test shows that
 * tax applied as 5 percent. The tests cover merging lines per item and sub-item, newest-first
 * order, counts, totals after discount and credit points, the reset of discount and coupon on an
 * item change, and item changes when no order exists.
 */
package com.pridarix.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pridarix.common.models.MenuItem;
import com.pridarix.common.models.Order;
import com.pridarix.common.models.OrderItem;
import com.pridarix.common.models.Site;
import com.pridarix.common.models.SubMenuItem;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MenuItem dosa = menuItem(1, "Dosa", 100D);
    /**
     * Lassi has an offer price of 0, and its lines take their price from the chosen sub-item, 40
     * or 60.
     */
    private final MenuItem lassi = menuItem(2, "Lassi", 0D);
    private final SubMenuItem small = subItem(21, "Small", 40D);
    private final SubMenuItem large = subItem(22, "Large", 60D);

    @Before
    public void siteWithTax() {
        ApplicationHelper.getInstance().destroy();
        // The site is parsed from JSON so its tax list is filled in one step.
        Site site = new Gson().fromJson("{\"id\":1,\"taxes\":[{\"id\":7,\"value\":5.0}]}", Site.class);
        ApplicationHelper.getInstance().setSite(site, context);
    }

    @After
    public void reset() {
        ApplicationHelper.getInstance().destroy();
    }

    private static MenuItem menuItem(int id, String name, Double offerPrice) {
        MenuItem item = new MenuItem();
        item.setId(id);
        item.setName(name);
        item.setOfferPrice(offerPrice);
        return item;
    }

    private static SubMenuItem subItem(int id, String name, Double price) {
        // The Double is concatenated into the JSON, so 40D appears as 40.0, which Gson reads back
        // as the price.
        return new Gson().fromJson("{\"id\":" + id + ",\"name\":\"" + name + "\",\"price\":" + price + "}",
                SubMenuItem.class);
    }

    /**
     * Renders each line as name, "/sub-item" when present, quantity and price, so a whole cart can
     * be compared in one string.
     */
    private static String lines(Order order) {
        StringBuilder s = new StringBuilder();
        for (OrderItem line : order.getOrderItems()) {
            s.append(line.getMenuItemName()).append(line.getSubItemName() == null ? "" : "/" + line.getSubItemName())
                    .append(" x").append(line.getQuantity()).append(" @").append(line.getPrice()).append("; ");
        }
        return s.toString();
    }

    @Test
    public void cartKeepsOneLinePerItemAndSubItemNewestFirst() {
        OrderHelper.addToCart(context, dosa, null);
        OrderHelper.addToCart(context, lassi, small);
        OrderHelper.addToCart(context, dosa, null);
        OrderHelper.addToCart(context, lassi, large);
        OrderHelper.addToCart(context, lassi, small);
        Order order = ApplicationHelper.getInstance().getOrder();
        // Repeats merge into the existing line and leave it in place: Dosa's second add and
        // Small's second add raise quantities, while Large, the newest new line, comes first.
        assertEquals("Lassi/Large x1 @60.0; Lassi/Small x2 @40.0; Dosa x2 @100.0; ", lines(order));
        // 5 is the sum of the quantities 1 + 2 + 2.
        assertEquals(5, OrderHelper.getOrderCount());
        // 3 is the quantity of both Lassi lines together, 1 + 2.
        assertEquals(Integer.valueOf(3), OrderHelper.checkMenuItemInCart(2));

        // removeFromCart matches the menu item only: the first Lassi line goes at quantity 1
        OrderHelper.removeFromCart(lassi);
        // Dosa drops from 2 to 1 and its line stays.
        OrderHelper.removeFromCart(dosa);
        assertEquals("Lassi/Small x2 @40.0; Dosa x1 @100.0; ", lines(order));
        // the cart's +/- on a line match on sub-item and menu item
        OrderHelper.removeOrderItem(order.getOrderItems().get(0));
        // After the Small line goes from 2 to 1 it is still at index 0, so index 1 is Dosa, which
        // rises back to 2.
        OrderHelper.addOrderItem(order.getOrderItems().get(1));
        assertEquals("Lassi/Small x1 @40.0; Dosa x2 @100.0; ", lines(order));
    }

    @Test
    public void totalsTakeTaxOnTheDiscountedAmountAndAnItemChangeDropsDiscounts() {
        OrderHelper.addToCart(context, dosa, null);
        OrderHelper.addToCart(context, dosa, null);
        Order order = ApplicationHelper.getInstance().getOrder();
        // 200 is 2 × 100, tax 10 is 5 percent of it, and 210 is payable.
        assertEquals(200D, order.getTotalAmount(), 0.001);
        assertEquals(10D, order.getTaxAmount(), 0.001);
        assertEquals(210D, order.getTotalPayable(), 0.001);

        order.setDiscount(20D);
        order.setCreditPoints(9L);
        order.setCouponCode("SPICY20");
        // Tax is now taken on 200 − 20 = 180, giving 9; the asserted 180 payable equals 180 + 9
        // tax − 9 credit points.
        OrderHelper.setCartTotal(order);
        assertEquals(9D, order.getTaxAmount(), 0.001);
        assertEquals(180D, order.getTotalPayable(), 0.001);

        OrderHelper.addToCart(context, lassi, small);
        // The Small sub-item adds 40, making 240; 252 is 240 plus 12 tax, with no discount left.
        assertEquals(240D, order.getTotalAmount(), 0.001);
        assertEquals(252D, order.getTotalPayable(), 0.001);
        assertEquals(0D, order.getDiscount(), 0.001);
        assertNull(order.getCouponCode());
    }

    @Test
    public void itemChangesBeforeAnyOrderLeaveTheCartEmpty() {
        // No order exists yet, so these calls must neither create one nor throw.
        OrderItem line = new OrderItem();
        line.setMenuItemId(1);
        OrderHelper.removeFromCart(dosa);
        OrderHelper.addOrderItem(line);
        OrderHelper.removeOrderItem(line);
        assertNull(ApplicationHelper.getInstance().getOrder());
        assertEquals(0, OrderHelper.getOrderCount());
    }
}
