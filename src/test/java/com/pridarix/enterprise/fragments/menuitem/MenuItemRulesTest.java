/*
 * Drives AddMenuActivity's add form under Robolectric: it signs in, opens the form from the menu,
 * works the three linked spinners and five text fields, presses save and reads the saved item back
 * from stub by name. The tests cover the order of the required checks, prices that do not parse,
 * and the screen going away while a save or a list load is still pending. In those last cases
 * AsyncTasks are queued by hand so each step runs when the test says. Two tests share newItem,
 * which keeps the activity's controller in a field so the test can destroy the same screen later.
 */
package com.pridarix.enterprise.fragments.menuitem;

import static com.pridarix.enterprise.ConfigurationTest.entries;
import static com.pridarix.enterprise.ConfigurationTest.errors;
import static com.pridarix.enterprise.ConfigurationTest.form;
import static com.pridarix.enterprise.ConfigurationTest.row;
import static com.pridarix.enterprise.ConfigurationTest.select;
import static com.pridarix.enterprise.ConfigurationTest.snackbar;
import static com.pridarix.enterprise.ConfigurationTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.pridarix.StubTest;
import com.pridarix.enterprise.AddMenuActivity;
import com.pridarix.enterprise.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** AddMenuItemFragment: each spinner follows its parent; the required choices and fields, in the code's order. */
@RunWith(RobolectricTestRunner.class)
public class MenuItemRulesTest extends StubTest {

    @Test
    public void spinnersFollowTheParentAndRequiredInputInOrder() throws Exception {
        signInAs("orgadmin@spiceroute.test", "OrgAdmin@123");
        AddMenuActivity act = Robolectric.buildActivity(AddMenuActivity.class).setup().get();
        shadowOf(act).clickMenuItem(R.id.action_add_menu_item);
        View form = form(act, "fragment_add_menu_item");
        Spinner cat = form.findViewById(R.id.spinner_category);
        Spinner sub = form.findViewById(R.id.spinner_sub_category);
        Spinner leaf = form.findViewById(R.id.spinner_sub_sub_category);
        View save = form.findViewById(R.id.btn_save);
        // Only the category list loads at first; the sub and sub sub spinners hold just their
        // prompt until a parent is chosen.
        waitFor(() -> entries(cat).size() > 1 && entries(sub).size() == 1 && entries(leaf).size() == 1);

        save.performClick();
        // With nothing chosen, the category check fails first.
        snackbar(act, act.getString(R.string.select_category));
        select(cat, "Beverages");
        waitFor(() -> entries(sub).size() > 1);
        assertEquals(Arrays.asList("Select sub category", "Hot Drinks", "Cold Drinks"), entries(sub));
        save.performClick();
        snackbar(act, act.getString(R.string.select_sub_category));
        select(sub, "Hot Drinks");
        waitFor(() -> entries(leaf).size() > 1);
        // Choosing a sub category fills the third spinner with that sub category's children.
        assertEquals(Arrays.asList("Select sub sub category", "Coffee"), entries(leaf));
        select(cat, "Starters");
        // Changing the category replaces the sub list; the wait is on a Starters child because the
        // old list already has more than one entry.
        waitFor(() -> entries(sub).contains("Veg Starters"));
        assertEquals(Arrays.asList("Select sub category", "Veg Starters", "Non Veg Starters"), entries(sub));
        select(sub, "Non Veg Starters");
        // The third list is reloaded from the new sub category instead of keeping Coffee.
        waitFor(() -> entries(leaf).contains("Kebabs"));
        assertEquals(Arrays.asList("Select sub sub category", "Kebabs"), entries(leaf));

        // Each row holds the layout that shows the error, the edit text, and the expected message.
        int[][] fields = {{R.id.input_menu_name, R.id.edt_menu_name, R.string.enter_menu_name},
                {R.id.input_menu_desc, R.id.edt_menu_desc, R.string.enter_menu_desc},
                {R.id.input_mrp, R.id.edt_mrp, R.string.enter_menu_mrp},
                {R.id.input_offer_price, R.id.edt_offer_price, R.string.enter_menu_offer_price},
                {R.id.input_discount, R.id.edt_discount, R.string.enter_menu_discount}};
        // Each pass saves, expects only the i-th field's message, then fills that field, so the
        // next save moves one field on: name, description, MRP, offer price, discount. The three
        // prices get "100".
        for (int i = 0; i < fields.length; i++) {
            save.performClick();
            assertEquals(act.getString(fields[i][2]), errors(form, fields));
            type(form, fields[i][1], i == 0 ? "Tangdi Kebab" : i == 1 ? "Drumsticks" : "100");
        }
        // The loop's last save still had the discount empty, so nothing is stored yet.
        assertNull(row(stub, "menuItems", "name", "Tangdi Kebab"));

        // the sub sub category and the type may stay unchosen
        save.performClick();
        waitFor(() -> row(stub, "menuItems", "name", "Tangdi Kebab") != null);
        JsonObject item = row(stub, "menuItems", "name", "Tangdi Kebab");
        // These are the ids of the chosen category and sub category, which JsonElement.toString
        // prints bare.
        assertEquals("1 5", item.get("catId") + " " + item.get("subCatId"));
        // The unchosen fields are left out of the row; a JSON null value would make has() true.
        assertFalse(item.has("subSubCatId") || item.has("type"));
    }

    @Test
    public void pricesThatAreNotNumbersGetTheFieldsError() throws Exception {
        View form = newItem("Tangdi Kebab");
        int[][] fields = {{R.id.input_mrp, R.id.edt_mrp, R.string.enter_menu_mrp},
                {R.id.input_offer_price, R.id.edt_offer_price, R.string.enter_menu_offer_price},
                {R.id.input_discount, R.id.edt_discount, R.string.enter_menu_discount}};
        // Pass i puts "." in the i-th price and "100" in the others, so that field alone fails.
        // For i = 1, MRP 100, offer price "." and discount 100 give the offer price message.
        for (int i = 0; i < fields.length; i++) {
            for (int[] field : fields) {
                // field == fields[i] compares the row arrays by identity, which holds because both
                // come from the same fields array.
                type(form, field[1], field == fields[i] ? "." : "100");
            }
            form.findViewById(R.id.btn_save).performClick();
            assertEquals(form.getContext().getString(fields[i][2]), errors(form, fields));
        }
        // No pass got past the checks, so nothing was saved.
        assertNull(row(stub, "menuItems", "name", "Tangdi Kebab"));
    }

    @Test
    public void leavingWhileTheListLoadsOrASaveRunsDoesNotCrash() throws Exception {
        View form = newItem("Tangdi Kebab");
        // Filling the prices lets the form pass its checks, so the save goes out.
        for (int id : new int[]{R.id.edt_mrp, R.id.edt_offer_price, R.id.edt_discount}) {
            type(form, id, "100");
        }
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks now queue in held; running them does the save's work while its completion
        // waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        form.findViewById(R.id.btn_save).performClick();
        held.forEach(Runnable::run);
        assertNotNull(row(stub, "menuItems", "name", "Tangdi Kebab"));
        // The screen is destroyed before that completion is delivered; idle() then delivers it.
        controller.destroy();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the list's load fails after the screen is gone
        held.clear();
        ActivityController<AddMenuActivity> list = Robolectric.buildActivity(AddMenuActivity.class).setup();
        // The executor is still overridden, so the new screen's list load lands in held; the test
        // waits until it is there.
        waitFor(() -> !held.isEmpty());
        // Stopping the server makes that load fail when it is run.
        stub.stop();
        held.forEach(Runnable::run);
        // The screen goes before the failure is handled; the test passes as long as idle() throws
        // nothing.
        list.destroy();
        idle();
    }

    /**
     * Set by newItem so a test can destroy the activity it built.
     */
    private ActivityController<AddMenuActivity> controller;

    /** The add form with Starters / Non Veg Starters chosen, a name and a description. */
    private View newItem(String name) throws Exception {
        signInAs("orgadmin@spiceroute.test", "OrgAdmin@123");
        controller = Robolectric.buildActivity(AddMenuActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_add_menu_item);
        View form = form(controller.get(), "fragment_add_menu_item");
        Spinner cat = form.findViewById(R.id.spinner_category);
        Spinner sub = form.findViewById(R.id.spinner_sub_category);
        // The lists load asynchronously, so each choice first waits for its entries.
        waitFor(() -> entries(cat).size() > 1);
        select(cat, "Starters");
        waitFor(() -> entries(sub).contains("Non Veg Starters"));
        select(sub, "Non Veg Starters");
        type(form, R.id.edt_menu_name, name);
        type(form, R.id.edt_menu_desc, "Drumsticks");
        return form;
    }
}
