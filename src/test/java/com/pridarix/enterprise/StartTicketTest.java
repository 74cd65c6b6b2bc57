/*
 * Covers starting a ticket: looking up or creating a customer by phone, editing them on the verify
 * screen, taking a guest, and choosing the address or service mode on SelectAddressActivity. The
 * results are checked in two places: the stub server's tables (users, addresses) and the Order
 * held by ApplicationHelper. The helpers find fragments by tag and find RecyclerView rows by their
 * first address line, so they only see rows that are laid out. Some tests queue AsyncTasks in a
 * list to check that leaving a screen mid-request, or while the server is stopped, does not crash.
 */
package com.pridarix.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridarix.StubTest;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.models.Order;
import com.pridarix.common.models.Address;
import com.pridarix.enterprise.adapters.SelectAddressAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Job 18: StartTicketActivity finds the customer; SelectAddressActivity says how the order is served. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StartTicketTest extends StubTest {

    @Test
    public void phoneFindsCustomerAndVerifyScreenUpdatesThem() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        StartTicketActivity activity = Robolectric.buildActivity(StartTicketActivity.class).setup().get();
        set(activity.findViewById(R.id.edt_phone), 0, "9876500001");
        activity.findViewById(R.id.btn_get_customer).performClick();
        // The lookup is asynchronous; the verify fragment's view only exists once the customer is
        // found.
        waitFor(() -> verify(activity) != null);
        View verify = verify(activity);
        assertEquals("9876500001", text(verify, R.id.txt_phone_number));
        assertEquals("Meera Nair", text(verify, R.id.edt_customer_name));
        assertEquals("meera@example.test", text(verify, R.id.edt_customer_email));
        set(verify, R.id.edt_customer_name, "Meera N");
        set(verify, R.id.edt_customer_email, "meera.n@example.test");
        verify.findViewById(R.id.txt_edit_dob).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March and day 5 is stored as "5/3/1990", day
        // first.
        picker.updateDate(1990, 2, 5);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        verify.findViewById(R.id.rdb_female).performClick();
        verify.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // next consumes the started intent, so a later check on this activity no longer sees it.
        assertEquals(SelectAddressActivity.class.getName(), next(activity));
        JsonObject stored = customer("9876500001");
        assertEquals("Meera N", stored.get("name").getAsString());
        assertEquals("meera.n@example.test", stored.get("email").getAsString());
        assertEquals("5/3/1990", stored.get("dob").getAsString());
        assertEquals("F", stored.get("gender").getAsString());
        // The order now carries the found customer's id 11 and the name as edited, not the name
        // that was stored.
        assertEquals(Integer.valueOf(11), order().getUserId());
        assertEquals("Meera N", order().getCustomerName());
        assertEquals("9876500001", order().getCustomerPhone());
    }

    @Test
    public void emptyPhoneIsRefusedNewPhoneIsCreatedAndSkipTakesTheGuest() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        StartTicketActivity activity = Robolectric.buildActivity(StartTicketActivity.class).setup().get();
        // With the phone empty the click must only set the field error; no verify fragment
        // appears.
        activity.findViewById(R.id.btn_get_customer).performClick();
        idle();
        assertEquals(activity.getString(R.string.enter_valid_phone),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.input_phone)).getError()));
        assertNull(verify(activity));

        set(activity.findViewById(R.id.edt_phone), 0, "9000000009");
        activity.findViewById(R.id.btn_get_customer).performClick();
        waitFor(() -> verify(activity) != null);
        assertEquals("9000000009", text(verify(activity), R.id.txt_phone_number));
        // An unknown phone is created on the server, so the new users row already has an id when
        // the verify screen shows.
        assertTrue(customer("9000000009").has("id"));

        // Leaves the verify screen before the skip button is pressed.
        activity.onBack();
        idle();
        activity.findViewById(R.id.btn_skip).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SelectAddressActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
        // Skip fills the order with the guest the test expects: user id 13, name Guest and the
        // fixed phone asserted on the next line.
        assertEquals(Integer.valueOf(13), order().getUserId());
        assertEquals("Guest", order().getCustomerName());
        assertEquals("0011001100", order().getCustomerPhone());
    }

    @Test
    public void addressesAreAddedEditedDeletedAndOnlyOneInsideTheFenceIsDelivered() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        SelectAddressActivity activity = openAddresses();
        // Customer 11 starts with two addresses, as openAddresses describes.
        assertEquals(2, rows(activity).size());

        shadowOf(activity).clickMenuItem(R.id.action_add_address);
        idle();
        View form = form(activity);
        set(form, R.id.edt_address1, "1 Church Street");
        set(form, R.id.edt_address2, "Near the church");
        form.findViewById(R.id.rdb_other).performClick();
        form.findViewById(R.id.btn_save).performClick();
        // Waits for the new row and for the form fragment to have left the back stack, so the list
        // shown is the refreshed one.
        waitFor(() -> rows(activity).size() == 3 && activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        // After the add the table holds four rows (the count checked after the edit), so index 3
        // is the one appended.
        JsonObject added = stub.getStore().getTable("addresses").get(3).getAsJsonObject();
        assertEquals(11, added.get("userId").getAsInt());
        assertEquals("Other", added.get("type").getAsString());
        assertEquals("12.9756", added.get("latitude").getAsString());

        row(activity, "1 Church Street").findViewById(R.id.img_edit).performClick();
        idle();
        assertEquals("1 Church Street", text(form(activity), R.id.edt_address1));
        set(form(activity), R.id.edt_address1, "2 Church Street");
        form(activity).findViewById(R.id.btn_save).performClick();
        waitFor(() -> row(activity, "2 Church Street") != null);
        // Editing changes the row in place: the table is still four rows long.
        assertEquals(4, stub.getStore().getTable("addresses").size());

        row(activity, "2 Church Street").findViewById(R.id.img_delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(activity).size() == 2);
        assertEquals(3, stub.getStore().getTable("addresses").size());

        // With no address ticked, delivery is refused with select_delivery_option.
        deliver(activity, null);
        assertTrue(shown(activity, R.string.select_delivery_option));
        deliver(activity, "Terminal Road 1");
        // An address outside every fence is not served, and no screen is started.
        assertTrue(shown(activity, R.string.selected_address_is_not_serviceable));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        deliver(activity, "45 Residency Road");
        assertEquals(MenuListActivity.class.getName(), next(activity));
        assertEquals("Home Delivery", order().getDeliveryMode());
        // addressId is read from the Gson tree of the order, as a number.
        assertEquals(1, json(order()).get("addressId").getAsInt());
        assertEquals(Integer.valueOf(1), order().getSiteId());
        // Built as the address type in capitals, then address line, landmark and location, joined
        // by ", ".
        assertEquals("HOME - 45 Residency Road, Near the park, Richmond Town", order().getAddress());
    }

    @Test
    public void organizationAdminPicksTheOutletForTakeAwayTheFencePicksItForDeliveryDineInKeepsIt() throws Exception {
        signInAs("orgadmin@spiceroute.test", "OrgAdmin@123");
        SelectAddressActivity activity = openAddresses();
        // Takeaway with no address ticked makes the organization admin pick an outlet in a dialog.
        activity.findViewById(R.id.chk_pickup).performClick();
        deliver(activity, null);
        Dialog outlets = ShadowDialog.getLatestDialog();
        ((RecyclerView) outlets.findViewById(R.id.recycler_view)).getChildAt(1).findViewById(R.id.chk_select).performClick();
        outlets.findViewById(R.id.btn_select).performClick();
        idle();
        // Choosing the outlet changes both the helper's current site and the order's site.
        assertEquals(Integer.valueOf(2), ApplicationHelper.getInstance().getSite(context).getId());
        assertEquals(Integer.valueOf(2), order().getSiteId());
        assertEquals("Customer Takeaway", order().getDeliveryMode());
        assertEquals(MenuListActivity.class.getName(), next(activity));

        SelectAddressActivity second = openAddresses();
        deliver(second, "Terminal Road 1");
        // For this admin an address outside every fence gets a different message from the outlet
        // admin's "not serviceable".
        assertTrue(shown(second, R.string.address_is_not_associated_with_any_restaurant));
        deliver(second, "45 Residency Road");
        // The fence around 45 Residency Road picks site 1 and makes it the current site again.
        assertEquals(Integer.valueOf(1), ApplicationHelper.getInstance().getSite(context).getId());
        assertEquals(Integer.valueOf(1), order().getSiteId());
        assertEquals("Home Delivery", order().getDeliveryMode());

        SelectAddressActivity third = openAddresses();
        row(third, "45 Residency Road").findViewById(R.id.chk_select).performClick();
        third.findViewById(R.id.chk_dine_in).performClick();
        idle();
        // Switching to dine-in unticks the address that was selected.
        assertFalse(((CheckBox) row(third, "45 Residency Road").findViewById(R.id.chk_select)).isChecked());
        deliver(third, null);
        assertEquals("Dine In", order().getDeliveryMode());
        // Dine-in leaves no addressId in the order, and the site stays as the last delivery set
        // it.
        assertNull(json(order()).get("addressId"));
        assertEquals(Integer.valueOf(1), order().getSiteId());
    }

    @Test
    public void leavingWhileTheAddressesFailToLoadDoesNotCrash() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        // A prepared order for customer 11 is needed before the address screen loads.
        OrderHelper.prepareOrder(context);
        order().setUserId(11);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<SelectAddressActivity> controller = Robolectric.buildActivity(SelectAddressActivity.class).setup();
        // Waits until the address load is queued, then stops the stub server so that running it
        // fails.
        waitFor(() -> !held.isEmpty());
        stub.stop();
        held.forEach(Runnable::run);
        // The screen is destroyed after the failed callbacks have run; the final idle drains
        // anything they posted.
        controller.destroy();
        idle();
    }

    /** A ticket for customer 11 (two addresses: 1 inside site 1's fence, 2 outside every fence). */
    private SelectAddressActivity openAddresses() {
        // Resets the order and sets customer 11 before the screen is built, since the screen loads
        // that customer's addresses when it starts.
        OrderHelper.prepareOrder(context);
        order().setUserId(11);
        SelectAddressActivity activity = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
        // Returns only once the first address rows are laid out.
        waitFor(() -> rows(activity).size() > 0);
        return activity;
    }

    /**
     * With null nothing is ticked, so the click tests the case where no address is selected; idle
     * lets any dialog or message appear.
     */
    private static void deliver(SelectAddressActivity activity, String address) {
        if (address != null) {
            row(activity, address).findViewById(R.id.chk_select).performClick();
        }
        activity.findViewById(R.id.btn_deliver_here).performClick();
        idle();
    }

    /**
     * Scans the stub users table by phone and returns the first match, or null when there is none.
     */
    private JsonObject customer(String phone) {
        for (JsonElement user : stub.getStore().getTable("users")) {
            if (phone.equals(user.getAsJsonObject().get("phone").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject json(Order order) {
        // Serializes the order with Gson so the test can read fields through the JSON tree.
        return new Gson().toJsonTree(order).getAsJsonObject();
    }

    /**
     * Null until the verify fragment is added and has a view; tests poll on this.
     */
    private static View verify(StartTicketActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("fragment_verify_customer");
        return fragment == null ? null : fragment.getView();
    }

    private static View form(SelectAddressActivity activity) {
        // Assumes the add-address fragment is attached; used only after the add or edit click has
        // been idled.
        return activity.getSupportFragmentManager().findFragmentByTag("fragment_add_address").getView();
    }

    /**
     * Collects only the RecyclerView's current children, that is the rows laid out, not every item
     * in the adapter.
     */
    private static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Finds the first laid-out row whose first address line equals the given text; null if no row
     * matches.
     */
    private static View row(Activity activity, String address) {
        for (View row : rows(activity)) {
            if (address.equals(text(row, R.id.txt_address1))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Id 0 means root is itself the TextView to write to.
     */
    private static void set(View root, int id, String text) {
        ((TextView) (id == 0 ? root : root.findViewById(id))).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Order order() {
        return ApplicationHelper.getInstance().getOrder();
    }

    /**
     * Removes the next started intent from the queue and returns its activity class name; peek
     * would leave it in place.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean shown(Activity activity, int message) {
        // Searches every text in the window, so it finds messages shown anywhere on the screen.
        return texts(activity.getWindow().getDecorView()).contains(activity.getString(message));
    }

    @Test
    public void leavingWhileTheCustomerIsLookedUpOrUpdatedDoesNotCrash() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        List<Runnable> held = new ArrayList<>();
        // Queues every AsyncTask in held, so both the lookup and the update are still pending when
        // their screen is left.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<StartTicketActivity> lookup = Robolectric.buildActivity(StartTicketActivity.class).setup();
        set(lookup.get().findViewById(R.id.edt_phone), 0, "9876500001");
        lookup.get().findViewById(R.id.btn_get_customer).performClick();
        ConfigurationTest.leave(lookup, held);

        ActivityController<StartTicketActivity> update = Robolectric.buildActivity(StartTicketActivity.class).setup();
        set(update.get().findViewById(R.id.edt_phone), 0, "9876500001");
        update.get().findViewById(R.id.btn_get_customer).performClick();
        // Runs all tasks queued so far, both the first screen's lookup and this one's, then clears
        // the list so only the update from continue is held.
        held.forEach(Runnable::run);
        held.clear();
        waitFor(() -> verify(update.get()) != null);
        // Continue starts the customer update, which is then left pending while this screen is
        // left.
        verify(update.get()).findViewById(R.id.btn_continue).performClick();
        ConfigurationTest.leave(update, held);
    }

    @Test
    public void recycledAddressRowKeepsNoTextOfTheAddressBefore() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        Activity activity = Robolectric.buildActivity(StartTicketActivity.class).setup().get();
        Address home = new Address();
        home.setAddress("12 MG Road");
        home.setLandmark("Near the metro");
        home.setLocation("Bengaluru");
        // A list of two items, 12 MG Road and an empty Address, is passed to
        // ConfigurationTest.rebind with the adapter.
        View row = ConfigurationTest.rebind(new SelectAddressAdapter(activity, new ArrayList<>(List.of(home, new Address())),
                new TextView(activity), new CheckBox(activity), new CheckBox(activity)), activity);
        // All three address texts must join to "", so no text of 12 MG Road is left in a row shown
        // for the empty address.
        assertEquals("", ConfigurationTest.text(row, R.id.txt_address1) + ConfigurationTest.text(row, R.id.txt_address2)
                + ConfigurationTest.text(row, R.id.txt_current_address));
    }
}
