/*
 * Runs the checkout over the stub's data and checks cart arithmetic, coupon rules, rounding and
 * opening hours. Each test signs in, builds a fresh order with the helpers below, and opens the
 * cart with the checkout flag, so CartActivity shows the coupon layout. Amounts follow one
 * pattern: the subtotal, less any discount, plus 5% GST on what remains. The main test goes on
 * through PaymentActivity and OrderSuccessActivity, then reads the placed order and its push from
 * the stub and finds it on the orders screen.
 */
package com.pridarix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridarix.StubTest;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.models.MenuItem;
import com.pridarix.common.models.SubMenuItem;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.enterprise.OrdersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;


/** Job 19, the checkout (CartActivity -> PaymentActivity -> OrderSuccessActivity), and its rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CartCheckoutTest extends StubTest {

    /**
     * Menu items as Gson JSON; only the offer price and type matter for the totals and coupon
     * checks below.
     */
    private static final String PANEER = "{id:1,name:'Paneer Tikka',offerPrice:240,type:'Veg'}";
    private static final String KEBAB = "{id:2,name:'Hara Bhara Kebab',offerPrice:180,type:'Veg'}";
    private static final String SEEKH = "{id:3,name:'Chicken Seekh Kebab',offerPrice:300,type:'Non Veg'}";
    private static final String NAAN = "{id:6,name:'Butter Naan',offerPrice:50,type:'Veg'}";
    private static final String CHAI = "{id:8,name:'Masala Chai',offerPrice:60,type:'Veg'}";

    @Test
    public void checkoutPlacesTheOrderThatTheNewTabLists() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        cart(PANEER, "{id:2,name:'Full',price:240}", 2);
        ApplicationHelper.getInstance().getOrder().setDeliveryMode("Dine In");
        CartActivity cart = open(true);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.layout_coupon).getVisibility());
        // Two Full portions at 240 make 480, and 5% GST of 24 brings the total to 504.00.
        assertEquals("Total: INR 504.00", text(cart, R.id.txt_total));
        // The edit menu item opens the comment dialog, and the comment is then stored with the
        // order.
        shadowOf(cart).clickMenuItem(R.id.action_edit);
        Dialog comment = ShadowDialog.getLatestDialog();
        ((TextView) comment.findViewById(R.id.edt_comment)).setText("No onions");
        comment.findViewById(R.id.btn_add).performClick();
        // A null result means no toast was shown and the coupon was applied; the flat 50 leaves
        // 430, GST 21.50, total 451.50.
        assertNull(coupon(cart, "FLAT50"));
        assertEquals("Discount: INR 50.00", text(cart, R.id.txt_discount));
        assertEquals("GST 5.0% : INR 21.50", text(cart, R.id.txt_tax));
        assertEquals("Total: INR 451.50", text(cart, R.id.txt_total));
        cart.findViewById(R.id.btn_proceed_to_checkout).performClick();
        Intent payment = shadowOf(cart).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());

        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        assertEquals("Total: INR 451.50", text(pay, R.id.txt_payment_total));
        pay.findViewById(R.id.btn_place_order).performClick();
        // The test only peeks here, so the started intent is still there for the get on the next
        // line.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent success = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The test expects the new order at index 11 of the stub's orders table, with id 12, order
        // state "2" and payment type "COD".
        JsonObject placed = stub.getStore().getTable("orders").get(11).getAsJsonObject();
        assertEquals(12, placed.get("id").getAsInt());
        assertEquals("2", placed.get("orderState").getAsString());
        assertEquals("FLAT50", placed.get("couponCode").getAsString());
        assertEquals("No onions", placed.get("comment").getAsString());
        assertEquals(451.5, placed.get("totalPayable").getAsDouble(), 0.001);
        assertEquals("COD", placed.get("paymentType").getAsString());
        // the site's devices are told of the new order
        waitFor(() -> stub.getPushes().size() == 1);
        assertEquals("1_site", stub.getPushes().get(0).topic);
        assertTrue(stub.getPushes().get(0).message.contains("Order ID : 12  Order value : 451.50"));

        OrderSuccessActivity done = Robolectric.buildActivity(OrderSuccessActivity.class, success).setup().get();
        assertEquals("Your order ID is : 12", text(done, R.id.txt_tracking_id));
        OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class).setup().get();
        assertEquals("Total: INR 451.50", text(summary, R.id.txt_total));
        assertEquals(1, ((RecyclerView) summary.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Tracking the order clears the current order, so a later cart starts empty.
        done.findViewById(R.id.btn_track_order).performClick();
        assertNull(ApplicationHelper.getInstance().getOrder());

        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        ((ViewPager) orders.findViewById(com.pridarix.enterprise.R.id.container)).setCurrentItem(1);
        // The tab loads its list in the background, so the test waits until the order's text
        // appears anywhere under the pager.
        waitFor(() -> texts(orders.findViewById(com.pridarix.enterprise.R.id.container)).contains("Order ID : 12"));
    }

    @Test
    public void plusAndMinusChangeOnlyTheirVariantLineAndClearEmptiesTheCart() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        cart(PANEER, "{id:1,name:'Half',price:140}", 1);
        // The same item with another variant becomes a separate line: Half 140, Full 240 and Naan
        // 50 make 430.
        add(PANEER, "{id:2,name:'Full',price:240}", 1);
        add(NAAN, null, 1);
        CartActivity cart = open(true);
        assertEquals(3, rows(cart).getChildCount());
        assertEquals("Sub total: INR 430.00", text(cart, R.id.txt_subtotal));

        row(cart, "Paneer Tikka - Half").findViewById(R.id.img_add).performClick();
        idle();
        // Plus on Half raises only that line, to 2 × 140, so the subtotal goes 430 → 570.
        assertEquals("2", quantity(cart, "Paneer Tikka - Half"));
        assertEquals("1", quantity(cart, "Paneer Tikka - Full"));
        assertEquals("Sub total: INR 570.00", text(cart, R.id.txt_subtotal));

        row(cart, "Paneer Tikka - Full").findViewById(R.id.img_remove).performClick();
        idle();
        // Minus on a line with quantity 1 removes it: 280 + 50 = 330 is left, over 3 items, with
        // GST 16.50 and total 346.50.
        assertEquals(2, rows(cart).getChildCount());
        assertNull(row(cart, "Paneer Tikka - Full"));
        assertEquals("Items: 3", text(cart, R.id.txt_items));
        assertEquals("GST 5.0% : INR 16.50", text(cart, R.id.txt_tax));
        assertEquals("Total: INR 346.50", text(cart, R.id.txt_total));

        shadowOf(cart).clickMenuItem(R.id.action_clear);
        assertNull(ApplicationHelper.getInstance().getOrder());
        assertEquals(View.GONE, cart.findViewById(R.id.layout_cart).getVisibility());
        // With the cart cleared, proceeding only closes the screen and starts nothing.
        cart.findViewById(R.id.btn_proceed_to_checkout).performClick();
        assertTrue(cart.isFinishing());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void eachCouponTypeKeepsItsMinimumAndAWrongCodeIsInvalid() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        cart(NAAN, null, 1);
        CartActivity cart = open(true);
        assertEquals("Invalid coupon", coupon(cart, "NOPE"));

        // Each new cart is sized against a coupon: one Seekh is 300 and five Naan are 250, and a
        // cart at exactly those amounts is refused.
        cart(SEEKH, null, 1);
        assertEquals("Minimum cart value required is 300.0 for this coupon", coupon(cart, "FLAT50"));
        cart(NAAN, null, 5);
        assertEquals("Minimum cart value required is 250.0 for this coupon", coupon(cart, "SAVE10"));
        // Two Kebabs make 360; BOGO takes one off for 180, which falls below the 200 minimum it
        // checks after the discount.
        cart(KEBAB, null, 2);
        assertEquals("Minimum cart value required is 200.0 after applying the discount", coupon(cart, "BOGO"));
        cart(PANEER, null, 1);
        assertEquals("This offer is not valid on the selected menu items", coupon(cart, "BOGO"));
        // After these refusals the order still has no coupon.
        assertNull(ApplicationHelper.getInstance().getOrder().getCoupon());

        cart(PANEER, null, 1);
        add(CHAI, null, 1);
        // Paneer plus Chai make 300; SAVE10 takes 30, leaving 270, plus GST 13.50 for 283.50.
        assertNull(coupon(cart, "SAVE10"));
        assertEquals("Total: INR 283.50", text(cart, R.id.txt_total));

        cart(KEBAB, null, 3);
        // Three Kebabs make 540; BOGO frees one at 180, leaving 360 with GST 18.00, for a total of
        // 378.00.
        assertNull(coupon(cart, "BOGO"));
        assertEquals("Discount: INR 180.00", text(cart, R.id.txt_discount));
        assertEquals("GST 5.0% : INR 18.00", text(cart, R.id.txt_tax));
        assertEquals("Total: INR 378.00", text(cart, R.id.txt_total));
        assertTrue(!cart.findViewById(R.id.edt_promo_code).isEnabled());
        // With a coupon applied, the code field is locked and the button removes the coupon: 540
        // plus GST 27 gives 567.00.
        cart.findViewById(R.id.btn_apply).performClick();
        assertEquals("Total: INR 567.00", text(cart, R.id.txt_total));
        assertEquals("Apply", text(cart, R.id.btn_apply));
    }

    @Test
    public void amountsShowTheirDecimalValueRoundedUp() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        // Two Teas at 8.91 make 17.82; 5% is 0.891, shown rounded up as 0.90, so the total is
        // 18.72.
        cart("{id:20,name:'Tea',offerPrice:8.91}", null, 2);
        CartActivity cart = open(true);
        assertEquals("INR 17.82", ((TextView) row(cart, "Tea").findViewById(R.id.txt_price)).getText().toString());
        assertEquals("Sub total: INR 17.82", text(cart, R.id.txt_subtotal));
        assertEquals("GST 5.0% : INR 0.90", text(cart, R.id.txt_tax));
        assertEquals("Total: INR 18.72", text(cart, R.id.txt_total));
        assertEquals("9.99", ApplicationUtil.toAmount(9.99).toPlainString());
        // Rounding goes up to the next cent even for a tiny remainder: 12.001 becomes 12.01, while
        // 9.99 stays as it is.
        assertEquals("12.01", ApplicationUtil.toAmount(12.001).toPlainString());
    }

    @Test
    public void openingHoursThatRunPastMidnight() {
        // The hours are given as 12-hour text with an AM/PM marker, built in the default locale.
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a");
        long now = System.currentTimeMillis();
        long minute = 60000;
        // open all day but one minute: from a minute ago round to two minutes ago (and the same
        // three minutes back), so at any time of day at least one of them runs past midnight
        assertTrue(ApplicationUtil.checkRestaurantTimeInterval(time.format(new Date(now - minute)), time.format(new Date(now - 2 * minute))));
        assertTrue(ApplicationUtil.checkRestaurantTimeInterval(time.format(new Date(now - 3 * minute)), time.format(new Date(now - 4 * minute))));
        // closed the two hours round now
        assertFalse(ApplicationUtil.checkRestaurantTimeInterval(time.format(new Date(now + 60 * minute)), time.format(new Date(now - 60 * minute))));
    }

    /** Types the code, applies it and returns the toast it gave, or null when none. */
    private static String coupon(CartActivity cart, String code) {
        // The last toast is cleared first, so a toast from an earlier apply is not read as this
        // one's answer.
        ShadowToast.reset();
        // The total is refreshed before applying, so the coupon is checked against the cart as it
        // stands now.
        cart.updateCartTotal();
        ((TextView) cart.findViewById(R.id.edt_promo_code)).setText(code);
        cart.findViewById(R.id.btn_apply).performClick();
        // The wait ends on either outcome: a toast for a refusal, or a coupon set on the order.
        waitFor(() -> ShadowToast.getLatestToast() != null || ApplicationHelper.getInstance().getOrder().getCoupon() != null);
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Starts a new order for the test user and fills it; the coupon test relies on this to size
     * each cart on its own.
     */
    private void cart(String item, String variant, int times) {
        OrderHelper.prepareOrder(context);
        ApplicationHelper.getInstance().getOrder().setUserId(11);
        add(item, variant, times);
    }

    private void add(String item, String variant, int times) {
        for (int i = 0; i < times; i++) {
            // A null variant JSON parses to null with Gson, so the item is added without a
            // variant.
            OrderHelper.addToCart(context, new Gson().fromJson(item, MenuItem.class), new Gson().fromJson(variant, SubMenuItem.class));
        }
    }

    private CartActivity open(boolean checkout) {
        Intent intent = new Intent(context, CartActivity.class);
        if (checkout) {
            intent.putExtra("type", "checkout");
        }
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, intent).setup().get();
        // Idling lets the cart's posted work run, so the rows and totals are there before the test
        // reads them.
        idle();
        return cart;
    }

    private static RecyclerView rows(CartActivity cart) {
        return cart.findViewById(R.id.recycler_view);
    }

    /**
     * Finds a row by its menu text, such as "Paneer Tikka - Half" for an item with a variant; it
     * returns null when no visible row matches.
     */
    private static View row(CartActivity cart, String name) {
        for (int i = 0; i < rows(cart).getChildCount(); i++) {
            View row = rows(cart).getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txt_menu)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Fails with an exception if no row has that name, so it should only be called for lines that
     * are present.
     */
    private static String quantity(CartActivity cart, String name) {
        return ((TextView) row(cart, name).findViewById(R.id.txt_quantity)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An order whose item list is null opens as an empty cart, and checkout then only closes it. */
    @Test
    public void anOrderWithoutAnItemListOpensAsAnEmptyCart() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        OrderHelper.prepareOrder(context);
        // Removing the item list tests the null case on its own, apart from an order that has
        // items.
        ApplicationHelper.getInstance().getOrder().setOrderItems(null);
        CartActivity cart = open(true);
        assertEquals(View.GONE, cart.findViewById(R.id.layout_cart).getVisibility());
        cart.findViewById(R.id.btn_proceed_to_checkout).performClick();
        assertTrue(cart.isFinishing());
    }
}
