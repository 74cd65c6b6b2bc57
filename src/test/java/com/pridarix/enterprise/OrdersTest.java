/*
 * Tests the orders screen against the orders table in the stub server's store, signed in as the
 * outlet administrator before each test. It covers the dashboard counts and total, one tab per
 * order state with that state's actions, each action moving an order between tabs, the detail view
 * and its print, and printing through a paired printer. It also covers leaving while loads are
 * pending, a non-JSON reply, and a recycled row. The helpers build on each other: tab selects a
 * tab and finds its fragment, row scans that tab's rows for an order id, awaitRow refreshes and
 * waits for it, and act adds a click, the confirmation and a check of the stored state. Reading
 * state from the store checks what the app sent, not only what it shows.
 */
package com.pridarix.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridarix.StubTest;
import com.pridarix.common.PrintActivity;
import com.pridarix.common.PrinterSettingsActivity;
import com.pridarix.common.PrintingTest;
import com.pridarix.common.helper.ApplicationHelper;
import com.sun.net.httpserver.HttpServer;
import com.pridarix.common.models.Order;
import com.pridarix.enterprise.adapters.OrderAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Job 6 (orders) from OrdersActivity, and the order screens' prints of job 7. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OrdersTest extends StubTest {

    /**
     * Set by open(); tab, row and act all read it, so open() must be called first.
     */
    private OrdersActivity activity;

    @Before
    public void signIn() throws Exception {
        // Every test here starts signed in as the outlet administrator.
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
    }

    private OrdersActivity open() {
        activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        return activity;
    }

    private Fragment tab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Pager fragments are tagged "android:switcher:<container id>:<position>", so the tag
        // finds the fragment for this position.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    private View row(Fragment tab, int id) {
        // Only rows laid out as children are scanned, so a row that is not laid out is not found.
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matching " " + id at the end keeps order 2 from matching a row for order 12.
            if (((TextView) row.findViewById(R.id.txt_order_id)).getText().toString().endsWith(" " + id)) {
                return row;
            }
        }
        return null;
    }

    /** Shows the tab, pulls it to refresh as the user would, and waits for the order. */
    private View awaitRow(int position, int id) {
        Fragment tab = tab(position);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
        // getView() is null until the fragment's view exists, so it is checked before the row
        // search.
        waitFor(() -> tab.getView() != null && row(tab, id) != null);
        return row(tab, id);
    }

    private String state(int id) {
        // Reads orderState from the server's stored orders, returning null if the id is absent.
        for (JsonElement order : stub.getStore().getTable("orders")) {
            if (order.getAsJsonObject().get("id").getAsInt() == id) {
                return order.getAsJsonObject().get("orderState").getAsString();
            }
        }
        return null;
    }

    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Clicks an action of the order's row in a tab, confirms, and waits for the new state. */
    private void act(int position, int id, int action, String newState, int newPosition) {
        // The old tab's fragment is kept so the test can later check the row has left it.
        Fragment tab = tab(position);
        awaitRow(position, id).findViewById(action).performClick();
        confirm();
        // The stored state changes first; then the row must leave its old tab and turn up in the
        // new one.
        waitFor(() -> newState.equals(state(id)));
        waitFor(() -> row(tab, id) == null);
        assertNotNull(awaitRow(newPosition, id));
    }

    @Test
    public void dashboardShowsTheStandInsCountsAndTotal() {
        open();
        TextView total = activity.findViewById(R.id.txt_total_order_value);
        // Waits until the total has more than one character, which the formatted amount below
        // does.
        waitFor(() -> total.getText().length() > 1);
        assertEquals("1", ((TextView) activity.findViewById(R.id.txt_new_orders)).getText().toString());
        assertEquals("4", ((TextView) activity.findViewById(R.id.txt_pending_orders)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.txt_success_order)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.txt_canceled_order)).getText().toString());
        assertEquals("INR 2,892", total.getText().toString());
    }

    @Test
    public void eachTabListsOneStateWithItsActions() {
        open();
        // tab -> the state it lists (site 1 has order n in state n) and its two action labels
        String[][] tabs = {{}, {"2", "Cancel", "Accept"}, {"3", null, "Pack"}, {"4", null, "Dispatch"},
                {"5", "Returned", "Delivered"}, {"6", null, "Settle"}, {"8", "View", "Re-print"},
                {"9", null, "View"}, {"7", null, "View"}};
        // Position 0 is skipped because its entry is empty; positions 1 to 8 each expect one order
        // whose id equals the listed state, e.g. tab 6 lists order 8.
        for (int position = 1; position <= 8; position++) {
            View row = awaitRow(position, Integer.parseInt(tabs[position][0]));
            // Each tab must show that single order and nothing else.
            assertEquals(1, ((RecyclerView) tab(position).getView().findViewById(R.id.recycler_view)).getChildCount());
            TextView action1 = row.findViewById(R.id.txt_action1);
            TextView action2 = row.findViewById(R.id.txt_action2);
            // A null first label means the first action is hidden but still takes up its space.
            assertEquals(tabs[position][1] == null ? View.INVISIBLE : View.VISIBLE, action1.getVisibility());
            if (tabs[position][1] != null) {
                assertEquals(tabs[position][1], action1.getText().toString());
            }
            assertEquals(tabs[position][2], action2.getText().toString());
        }
    }

    @Test
    public void everyActionConfirmsSendsTheStateAndMovesTheOrder() {
        open();
        act(1, 2, R.id.txt_action2, "3", 2);           // accept
        // With no printer saved, packing still moves the order and shows this toast.
        act(2, 3, R.id.txt_action2, "4", 3);           // pack: no printer added
        assertEquals("Please add printer settings", ShadowToast.getTextOfLatestToast());
        act(3, 4, R.id.txt_action2, "5", 4);           // dispatch
        act(4, 5, R.id.txt_action2, "6", 5);           // delivered
        act(4, 4, R.id.txt_action1, "7", 8);           // returned
        act(5, 6, R.id.txt_action2, "8", 6);           // settle
        // Order 1 is put in state 2 through the store directly, so tab 1 has an order left to
        // cancel after order 2 was accepted.
        stub.getStore().call("changeorderstatus", new Gson().fromJson("{id:1,orderState:'2'}", JsonObject.class), null);
        act(1, 1, R.id.txt_action1, "9", 7);           // cancel a newly placed order
        // view opens the detail; re-print asks and prints nothing without a printer
        awaitRow(6, 8).findViewById(R.id.txt_action1).performClick();
        // The detail is started with the order as a JSON extra, which must carry id 8.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), view.getComponent().getClassName());
        assertTrue(view.getStringExtra("order").contains("\"id\":8"));
        // Re-printing asks for confirmation but leaves the stored state at 8.
        awaitRow(6, 8).findViewById(R.id.txt_action2).performClick();
        confirm();
        assertEquals("8", state(8));
    }

    @Test
    public void detailShowsTheOrderAndPrintsTheCustomerReceipt() {
        open();
        // Tab 7 holds order 9, whose only action is View.
        awaitRow(7, 9).findViewById(R.id.txt_action2).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, view).setup().get();
        assertEquals("Order ID : 9", text(detail, R.id.txt_order_id));
        assertEquals("(Order canceled)", text(detail, R.id.txt_order_state));
        // The order totals INR 94.50 including GST of 4.50 at 5%, which is 5% of a 90.00 base.
        assertEquals("INR 94.50 - Cash on delivery", text(detail, R.id.txt_total));
        assertEquals("GST 5.0% : INR 4.50", text(detail, R.id.txt_tax));
        assertEquals("Customer : Guest", text(detail, R.id.txt_customer_name));
        // The print menu item hands the receipt text to PrintActivity in the "print" extra.
        shadowOf(detail).clickMenuItem(R.id.action_print);
        Intent print = shadowOf(detail).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        assertTrue(print.getStringExtra("print").contains("Cash Memorandum"));
        assertTrue(print.getStringExtra("print").contains("Order : 9"));
    }

    @Test
    public void packAndDispatchPrintThroughTheConnectedPrinter() throws Exception {
        // The returned stream collects the bytes sent to the paired printer; the first listed
        // device is picked and saved, then the test waits until it reports connected.
        ByteArrayOutputStream paper = PrintingTest.pairPrinters("Kitchen-80");
        PrinterSettingsActivity settings = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().get();
        shadowOf((android.widget.ListView) settings.findViewById(com.pridarix.common.R.id.list_printer_devices)).performItemClick(0);
        settings.findViewById(com.pridarix.common.R.id.btn_printer_save).performClick();
        waitFor(() -> text(settings, com.pridarix.common.R.id.txt_printer_result).startsWith("Connected"));
        // a bill printed from an order's detail first: PrintActivity must leave the printer usable
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class,
                new Intent(context, PrintActivity.class).putExtra("print", "Bill of order 9")).setup().get();
        waitFor(() -> text(print, com.pridarix.common.R.id.txt_print_result).startsWith("Sent"));
        // "Bill of order 9" is 15 characters plus four line feeds, so 19 characters means the
        // whole bill arrived.
        waitFor(() -> PrintingTest.printed(paper).length() >= 19);
        assertTrue(PrintingTest.printed(paper).startsWith("Bill of order 9\n\n\n\n"));
        open();
        // Packing with a printer sends a ticket naming order 3 with its items indented.
        act(2, 3, R.id.txt_action2, "4", 3);
        waitFor(() -> PrintingTest.printed(paper).contains("Order : 3"));
        assertTrue(PrintingTest.printed(paper).contains("      Butter Chicken-Full"));
        act(3, 4, R.id.txt_action2, "5", 4);
        // The receipt's image data must come after the "Cash Memorandum" heading, and this header
        // marks where it starts.
        byte[] qrHeader = {29, 118, 48, 0, 19, 0, 1, 0};
        waitFor(() -> PrintingTest.printed(paper).contains("Cash Memorandum") && indexOf(paper, qrHeader) > 0);
        String text = PrintingTest.printed(paper);
        // Dispatch prints the delivery slip before the customer receipt.
        assertTrue(text.indexOf("Delivery") < text.indexOf("Cash Memorandum"));
        assertTrue(indexOf(paper, qrHeader) > text.indexOf("Cash Memorandum"));
        // re-print of the dine-in order 8, which has no address
        awaitRow(6, 8).findViewById(R.id.txt_action2).performClick();
        confirm();
        waitFor(() -> PrintingTest.printed(paper).contains("Address : Dine In"));
    }

    @Test
    public void leavingWhileTheDashboardLoadsDoesNotCrash() {
        // The two dashboard loads are held and then run; destroying right after must not throw.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<OrdersActivity> controller = Robolectric.buildActivity(OrdersActivity.class).setup();
        waitFor(() -> held.size() == 2);
        held.forEach(Runnable::run);
        controller.destroy();
        idle();
    }

    @Test
    public void aBodyThatIsNotJsonIsAFailedLoad() throws Exception {
        // A local server on a free port answers every path with an HTML body and status 200, and
        // the app's address is pointed at it.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        try {
            ApplicationHelper.getInstance().getAppDetails().setIp("127.0.0.1:" + page.getAddress().getPort(), context);
            List<Runnable> held = new ArrayList<>();
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            open();
            // Both loads are held, then run, so their failure is handled while the screen is still
            // open.
            waitFor(() -> held.size() == 2);
            held.forEach(Runnable::run);
            idle();
            // After a failed load, neither of the first two tabs may keep spinning.
            for (int position = 0; position < 2; position++) {
                assertFalse(((SwipeRefreshLayout) tab(position).getView().findViewById(R.id.layout_refresh)).isRefreshing());
            }
            // Tab 1 shows no rows when the body could not be read.
            assertEquals(0, ((RecyclerView) tab(1).getView().findViewById(R.id.recycler_view)).getChildCount());
        } finally {
            page.stop(0);
        }
    }

    private static String text(android.app.Activity activity, int id) {
        // Casts to TextView, so it only works on text views.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int indexOf(ByteArrayOutputStream paper, byte[] part) {
        // ISO-8859-1 maps every byte to exactly one char, so the pattern keeps its length and
        // values when searched in the printed text.
        return PrintingTest.printed(paper).indexOf(new String(part, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void recycledOrderRowKeepsNoTextOfTheOrderBefore() {
        open();
        // Every field the row shows is set on this order, and an empty Order follows it in the
        // list.
        Order order = new Order();
        order.setId(41);
        order.setOrderDate("2025-06-01");
        order.setTotalAmount(250.0);
        order.setTotalPayable(250.0);
        order.setCustomerName("Meera Nair");
        order.setDeliveryMode("Home Delivery");
        order.setAddress("12 MG Road");
        order.setSource("Web");
        View row = ConfigurationTest.rebind(new OrderAdapter(activity, new ArrayList<>(List.of(order, new Order())), 1,
                new TextView(activity)), activity);
        // Joining the six fields and comparing to "" requires every one of them to be empty.
        assertEquals("", ConfigurationTest.text(row, R.id.txt_order_id) + ConfigurationTest.text(row, R.id.txt_order_date)
                + ConfigurationTest.text(row, R.id.txt_total) + ConfigurationTest.text(row, R.id.txt_customer_name)
                + ConfigurationTest.text(row, R.id.txt_address) + ConfigurationTest.text(row, R.id.txt_order_from));
    }
}
