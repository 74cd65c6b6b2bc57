/*
 * Drives AddCategoryActivity through Robolectric: it picks a tab, opens the add form from the
 * menu, presses save with more and more input filled, and reads the saved category back from stub
 * by name. The first test follows the validation order on the third tab: parent snackbar, then sub
 * snackbar, then name error, then description error. It then saves a parentless category from the
 * first tab. The second test holds the save's background task, runs it by hand, and destroys the
 * screen before its result is delivered. Each test signs in before building the activity.
 */
package com.pridarix.enterprise.fragments.category;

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
import com.pridarix.enterprise.AddCategoryActivity;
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

/** AddCategoryFragment: the tab's level gives the type and parents; sub categories follow the parent; required input. */
@RunWith(RobolectricTestRunner.class)
public class CategoryRulesTest extends StubTest {

    @Test
    public void levelsTypesParentFilterAndRequiredInput() throws Exception {
        signInAs("orgadmin@spiceroute.test", "OrgAdmin@123");
        AddCategoryActivity act = Robolectric.buildActivity(AddCategoryActivity.class).setup().get();
        // Index 2 is the third tab; its form shows the parent and sub spinners and, as asserted
        // below, saves type 28.
        act.mViewPager.setCurrentItem(2);
        shadowOf(act).clickMenuItem(R.id.action_add_category);
        View form = form(act, "fragment_add_category");
        Spinner parent = form.findViewById(R.id.spinner_category);
        Spinner sub = form.findViewById(R.id.spinner_sub_category);
        View save = form.findViewById(R.id.btn_save);
        int[][] fields = {{R.id.input_category_name, 0, R.string.enter_category_name},
                {R.id.input_category_desc, 0, R.string.enter_category_desc}};
        // Entry 0 of each spinner is its prompt, as the lists asserted below show, so more than
        // one entry means the parent categories have loaded.
        waitFor(() -> entries(parent).size() > 1);

        // With nothing chosen, the category check fails first, ahead of the sub category and the
        // text fields.
        save.performClick();
        snackbar(act, act.getString(R.string.select_category));
        select(parent, "Beverages");
        // The sub list loads only after a parent is chosen, so the test waits for it.
        waitFor(() -> entries(sub).size() > 1);
        assertEquals(Arrays.asList("Select sub category", "Hot Drinks", "Cold Drinks"), entries(sub));
        save.performClick();
        snackbar(act, act.getString(R.string.select_sub_category));
        select(parent, "Starters");
        // The wait is on a Starters child rather than on the size, because the Beverages list
        // still showing already has three entries.
        waitFor(() -> entries(sub).contains("Veg Starters"));
        assertEquals(Arrays.asList("Select sub category", "Veg Starters", "Non Veg Starters"), entries(sub));
        select(sub, "Non Veg Starters");
        // With both spinners chosen the text checks begin, and the name's error comes before the
        // description's.
        save.performClick();
        assertEquals(act.getString(R.string.enter_category_name), errors(form, fields));
        type(form, R.id.edt_category_name, "Tandoori Platters");
        save.performClick();
        assertEquals(act.getString(R.string.enter_category_desc), errors(form, fields));
        // No row is written while a field still has an error.
        assertNull(row(stub, "categories", "name", "Tandoori Platters"));
        type(form, R.id.edt_category_desc, "For the table");
        save.performClick();
        // The save finishes asynchronously, so the row is polled for.
        waitFor(() -> row(stub, "categories", "name", "Tandoori Platters") != null);
        JsonObject leaf = row(stub, "categories", "name", "Tandoori Platters");
        // JsonElement.toString prints numbers bare, so type 28, catId 1 and subCatId 5 read "28 1
        // 5"; a missing key would print null in its place.
        assertEquals("28 1 5", leaf.get("type") + " " + leaf.get("catId") + " " + leaf.get("subCatId"));

        // the first tab: a category of type 26 with no parent and no spinners
        waitFor(() -> act.getSupportFragmentManager().getBackStackEntryCount() == 0);
        act.mViewPager.setCurrentItem(0);
        shadowOf(act).clickMenuItem(R.id.action_add_category);
        View top = form(act, "fragment_add_category");
        assertEquals(View.GONE, top.findViewById(R.id.frame_category_list).getVisibility());
        type(top, R.id.edt_category_name, "Soups");
        type(top, R.id.edt_category_desc, "Hot bowls");
        top.findViewById(R.id.btn_save).performClick();
        waitFor(() -> row(stub, "categories", "name", "Soups") != null);
        assertEquals(26, row(stub, "categories", "name", "Soups").get("type").getAsInt());
        // has() is false, so catId is left out of the row altogether; a JSON null value would
        // still count as present.
        assertFalse(row(stub, "categories", "name", "Soups").has("catId"));
    }

    @Test
    public void leavingWhileASaveRunsDoesNotCrash() throws Exception {
        signInAs("orgadmin@spiceroute.test", "OrgAdmin@123");
        ActivityController<AddCategoryActivity> controller = Robolectric.buildActivity(AddCategoryActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_add_category);
        View form = form(controller.get(), "fragment_add_category");
        type(form, R.id.edt_category_name, "Soups");
        type(form, R.id.edt_category_desc, "Hot bowls");
        List<Runnable> held = new ArrayList<>();
        // From here AsyncTasks are queued in held instead of run, so the test decides when the
        // save's work happens.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        form.findViewById(R.id.btn_save).performClick();
        // This runs the save's background work on the test thread, while its completion is posted
        // to the main looper and not yet delivered.
        held.forEach(Runnable::run);
        assertNotNull(row(stub, "categories", "name", "Soups"));
        // The screen is destroyed before that completion runs; idle() then delivers it to the
        // screen that is gone.
        controller.destroy();
        idle();
        // The dialog the screen last showed must not be left showing after the screen is gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
