/*
 * Drives the enterprise configuration screens end to end under Robolectric, signed in through
 * StubTest's signInAs, and checks each change both on screen and in the tables of the BackendStub
 * held in stub. Each test opens a screen through open and reaches its fragments by tag with form
 * and list. It fills forms with type and select, answers the camera and gallery intents with
 * camera, gallery and the Gallery provider, and confirms deletes with confirm. Row lookups read
 * only attached RecyclerView children, so the tall screen set in @Config keeps whole lists laid
 * out. The tests that hold AsyncTask work depend on the order run, destroy, idle inside leave.
 */
package com.pridarix.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridarix.StubTest;
import com.pridarix.common.models.MenuItem;
import com.pridarix.common.models.Promotion;
import com.pridarix.common.models.Tax;
import com.pridarix.enterprise.adapters.MenuItemListAdapter;
import com.pridarix.enterprise.adapters.PromotionListAdapter;
import com.pridarix.enterprise.adapters.TaxListAdapter;
import com.pridarix.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 12, 14-17 and 24: the configuration screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ConfigurationTest extends StubTest {

    /**
     * Walks the three category levels: tabs 0, 1 and 2 show 3, 6 and 5 rows of seeded data. A sub
     * category is then added under Main Course, renamed with a new picture and deleted, and the
     * stub's categories table is checked after each step.
     */
    @Test
    public void categoriesByLevelAddEditDelete() throws Exception {
        AddCategoryActivity act = open(AddCategoryActivity.class, "Categories");
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so appending
        // 0, 1 or 2 names the fragment of that tab.
        String tab = "android:switcher:" + R.id.view_pager + ":";
        RecyclerView cats = list(act, tab + 0);
        waitFor(() -> texts(cats, R.id.txt_category_name).size() == 3);
        assertEquals("[Starters, Main Course, Beverages]", texts(cats, R.id.txt_category_name).toString());
        // A tab's fragment only exists once the pager has reached it, so each page is selected
        // before list looks up its tag.
        act.mViewPager.setCurrentItem(2);
        RecyclerView leaves = list(act, tab + 2);
        waitFor(() -> texts(leaves, R.id.txt_category_name).size() == 5);
        act.mViewPager.setCurrentItem(1);
        RecyclerView subs = list(act, tab + 1);
        waitFor(() -> texts(subs, R.id.txt_category_name).size() == 6);

        // a sub category under Main Course, with a photo from the camera
        shadowOf(act).clickMenuItem(R.id.action_add_category);
        View form = form(act, "fragment_add_category");
        Spinner parent = form.findViewById(R.id.spinner_category);
        // The parent spinner gets its adapter only after the categories load; selecting earlier
        // would find no entries and pass index -1.
        waitFor(() -> parent.getAdapter() != null);
        select(parent, "Main Course");
        type(form, R.id.edt_category_name, "Rice");
        type(form, R.id.edt_category_desc, "Biryani and pulao");
        camera(act, form);
        form.findViewById(R.id.btn_save).performClick();
        // The new row appears on tab 1, the sub category list, because it was saved with a parent.
        waitFor(() -> texts(subs, R.id.txt_category_name).contains("Rice"));
        JsonObject rice = row(stub, "categories", "name", "Rice");
        // catId holds the chosen parent, and the upload lookup proves that the captured photo
        // reached the stub's store under the name saved in backgroundImage.
        assertEquals(2, rice.get("catId").getAsInt());
        assertNotNull(stub.getStore().getUpload(rice.get("backgroundImage").getAsString()));

        // edit: prefilled, the parent fixed; a picture from the gallery
        rowOf(subs, R.id.txt_category_name, "Rice").findViewById(R.id.img_edit).performClick();
        // Edit opens the same fragment tag with the fields prefilled. The parent spinner is
        // disabled, and its selection is set only after its entries load, hence the wait instead
        // of a direct assert.
        View edit = form(act, "fragment_add_category");
        Spinner fixed = edit.findViewById(R.id.spinner_category);
        assertEquals("Rice", text(edit, R.id.edt_category_name));
        assertFalse(fixed.isEnabled());
        waitFor(() -> "Main Course".equals(String.valueOf(fixed.getSelectedItem())));
        type(edit, R.id.edt_category_name, "Rice Bowls");
        gallery(act, edit);
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(() -> texts(subs, R.id.txt_category_name).contains("Rice Bowls"));
        JsonObject bowls = row(stub, "categories", "name", "Rice Bowls");
        // rice was read before the edit, so a different backgroundImage value shows that the
        // gallery pick replaced the camera photo.
        assertFalse(rice.get("backgroundImage").equals(bowls.get("backgroundImage")));

        // A delete goes through the confirmation dialog; afterwards the list is back to its 6
        // seeded rows and the stub has no row of that name.
        rowOf(subs, R.id.txt_category_name, "Rice Bowls").findViewById(R.id.img_delete).performClick();
        confirm();
        waitFor(() -> texts(subs, R.id.txt_category_name).size() == 6);
        assertNull(row(stub, "categories", "name", "Rice Bowls"));
    }

    /**
     * Checks how a seeded item's row is rendered, then adds an item through three cascading
     * category spinners, edits its offer price and deletes it.
     */
    @Test
    public void menuItemsListAddEditDelete() throws Exception {
        AddMenuActivity act = open(AddMenuActivity.class, "Menu items");
        RecyclerView items = list(act, "fragment_menu_iem_list");
        waitFor(() -> texts(items, R.id.txt_menu).size() == 9);
        View kebab = rowOf(items, R.id.txt_menu, "Chicken Seekh Kebab");
        // The category column joins the three levels with " / ", and the price shows the offer
        // price as a double after INR, so 300 reads INR 300.0.
        assertEquals("Starters / Non Veg Starters / Kebabs", text(kebab, R.id.txt_category));
        assertEquals("INR 300.0", text(kebab, R.id.txt_price));
        assertEquals(View.VISIBLE, kebab.findViewById(R.id.img_non_veg).getVisibility());
        assertEquals(View.VISIBLE, kebab.findViewById(R.id.img_spicy).getVisibility());

        shadowOf(act).clickMenuItem(R.id.action_add_menu_item);
        View form = form(act, "fragment_add_menu_item");
        Spinner sub = form.findViewById(R.id.spinner_sub_category);
        Spinner leaf = form.findViewById(R.id.spinner_sub_sub_category);
        // The top spinner must hold more than one entry and the sub-sub spinner exactly one before
        // Main Course is chosen, so the first level has loaded and the lower ones are not yet
        // filled.
        waitFor(() -> entries(form.findViewById(R.id.spinner_category)).size() > 1 && entries(leaf).size() == 1);
        select(form.findViewById(R.id.spinner_category), "Main Course");
        // Each level's entries load only after the level above is selected, so every select waits
        // for the next spinner to contain its target.
        waitFor(() -> entries(sub).contains("Curries"));
        select(sub, "Curries");
        waitFor(() -> entries(leaf).contains("Vegetable Curries"));
        select(leaf, "Vegetable Curries");
        select(form.findViewById(R.id.spinner_menu_type), "Veg");
        // The Very Spicy sub type is what makes img_very_spicy visible on the row checked after
        // saving.
        select(form.findViewById(R.id.spinner_menu_sub_type), "Very Spicy");
        type(form, R.id.edt_menu_name, "Palak Paneer");
        type(form, R.id.edt_menu_desc, "Spinach and cottage cheese");
        // MRP 280, offer price 250 and discount 30; the list row then shows the offer price.
        type(form, R.id.edt_mrp, "280");
        type(form, R.id.edt_offer_price, "250");
        type(form, R.id.edt_discount, "30");
        gallery(act, form);
        form.findViewById(R.id.btn_save).performClick();
        waitFor(() -> texts(items, R.id.txt_menu).contains("Palak Paneer"));
        View palak = rowOf(items, R.id.txt_menu, "Palak Paneer");
        assertEquals("Main Course / Curries / Vegetable Curries", text(palak, R.id.txt_category));
        assertEquals(View.VISIBLE, palak.findViewById(R.id.img_very_spicy).getVisibility());
        JsonObject stored = row(stub, "menuItems", "name", "Palak Paneer");
        assertNotNull(stub.getStore().getUpload(stored.get("backgroundImage").getAsString()));

        palak.findViewById(R.id.img_edit).performClick();
        View edit = form(act, "fragment_add_menu_item");
        // The offer price comes back as a double, so the prefilled text is 250.0, not the typed
        // 250.
        assertEquals("250.0", text(edit, R.id.edt_offer_price));
        Spinner fixed = edit.findViewById(R.id.spinner_sub_sub_category);
        assertFalse(fixed.isEnabled());
        waitFor(() -> "Vegetable Curries".equals(String.valueOf(fixed.getSelectedItem())));
        type(edit, R.id.edt_offer_price, "240");
        edit.findViewById(R.id.btn_save).performClick();
        // The row is looked up again on every check, because rebinding can move or replace row
        // views after the save.
        waitFor(() -> "INR 240.0".equals(text(rowOf(items, R.id.txt_menu, "Palak Paneer"), R.id.txt_price)));

        rowOf(items, R.id.txt_menu, "Palak Paneer").findViewById(R.id.img_delete).performClick();
        confirm();
        // Back to the 9 seeded items, and the stub's menuItems table no longer holds the item.
        waitFor(() -> texts(items, R.id.txt_menu).size() == 9);
        assertNull(row(stub, "menuItems", "name", "Palak Paneer"));
    }

    /**
     * Covers the tax list's labels, the required-field checks of the add form one field at a time,
     * then add, edit and delete.
     */
    @Test
    public void taxesListAddEditDelete() throws Exception {
        AddTaxActivity act = open(AddTaxActivity.class, "Taxes");
        RecyclerView taxes = list(act, "fragment_tax_list");
        waitFor(() -> texts(taxes, R.id.txt_tax_name).size() == 2);
        // Each row shows name(value%), with the value as a double, so 5 reads GST(5.0%).
        assertEquals("[GST(5.0%), Service Charge(2.5%)]", texts(taxes, R.id.txt_tax_name).toString());
        assertEquals("Karnataka, India", text(rowOf(taxes, R.id.txt_tax_name, "GST(5.0%)"), R.id.txt_location));

        // each field required, in the code's order: name, value, financial year, state, country
        shadowOf(act).clickMenuItem(R.id.action_add_tax);
        View form = form(act, "fragment_add_tax");
        // Each entry is {TextInputLayout, EditText, error message string}; errors reads the
        // layouts, and the messages are resolved with getString.
        int[][] fields = {{R.id.input_tax_name, R.id.edt_tax_name, R.string.enter_tax_name},
                {R.id.input_tax_value, R.id.edt_tax_value, R.string.enter_tax_value},
                {R.id.input_financial_year, R.id.edt_financial_year, R.string.enter_financial_year},
                {R.id.input_state, R.id.edt_state, R.string.enter_state},
                {R.id.input_country, R.id.edt_country, R.string.enter_country}};
        String[] values = {"Cess", "1", "2025-2026", "Karnataka", "India"};
        // Each pass saves with fields 0 to i-1 filled, so the joined errors must equal exactly the
        // message of field i; then field i is filled. On pass 0 nothing is typed and only
        // enter_tax_name may show.
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.btn_save).performClick();
            assertEquals(act.getString(fields[i][2]), errors(form, fields));
            type(form, fields[i][1], values[i]);
        }
        // Five refused saves must have stored nothing; the sixth save has every field and adds
        // Cess with value 1, listed as Cess(1.0%).
        assertNull(row(stub, "taxes", "name", "Cess"));
        form.findViewById(R.id.btn_save).performClick();
        waitFor(() -> texts(taxes, R.id.txt_tax_name).contains("Cess(1.0%)"));

        rowOf(taxes, R.id.txt_tax_name, "Cess(1.0%)").findViewById(R.id.img_edit).performClick();
        View edit = form(act, "fragment_add_tax");
        assertEquals("2025-2026", text(edit, R.id.edt_financial_year));
        // 1.5 replaces 1, and the row label follows as Cess(1.5%).
        type(edit, R.id.edt_tax_value, "1.5");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(() -> texts(taxes, R.id.txt_tax_name).contains("Cess(1.5%)"));

        rowOf(taxes, R.id.txt_tax_name, "Cess(1.5%)").findViewById(R.id.img_delete).performClick();
        confirm();
        waitFor(() -> texts(taxes, R.id.txt_tax_name).size() == 2);
        assertNull(row(stub, "taxes", "name", "Cess"));
    }

    /**
     * Promotions: a save without a name shows a snackbar, then add with a camera photo, rename and
     * delete, each checked in the list and in the stub.
     */
    @Test
    public void promotionsListAddEditDelete() throws Exception {
        AddPromotionActivity act = open(AddPromotionActivity.class, "Promotions");
        RecyclerView promos = list(act, "fragment_promotion_list");
        waitFor(() -> texts(promos, R.id.txt_promotion).size() == 2);
        assertEquals("[Weekend Feast, Happy Hours]", texts(promos, R.id.txt_promotion).toString());

        shadowOf(act).clickMenuItem(R.id.action_add_promotion);
        View form = form(act, "fragment_add_promotion");
        type(form, R.id.edt_description, "Free dessert with every main");
        // A save with only a description shows the enter_promotion_name snackbar and leaves the
        // form open, so typing continues on the same view.
        form.findViewById(R.id.btn_save).performClick();
        snackbar(act, act.getString(R.string.enter_promotion_name));
        type(form, R.id.edt_name, "Sweet Ending");
        camera(act, form);
        form.findViewById(R.id.btn_save).performClick();
        waitFor(() -> texts(promos, R.id.txt_promotion).contains("Sweet Ending"));
        JsonObject stored = row(stub, "promotions", "name", "Sweet Ending");
        assertNotNull(stub.getStore().getUpload(stored.get("backgroundImage").getAsString()));

        rowOf(promos, R.id.txt_promotion, "Sweet Ending").findViewById(R.id.img_edit).performClick();
        View edit = form(act, "fragment_add_promotion");
        // The edit form is prefilled from the saved promotion, including the description typed
        // before the failed save.
        assertEquals("Free dessert with every main", text(edit, R.id.edt_description));
        type(edit, R.id.edt_name, "Sweet Endings");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(() -> texts(promos, R.id.txt_promotion).contains("Sweet Endings"));

        rowOf(promos, R.id.txt_promotion, "Sweet Endings").findViewById(R.id.img_delete).performClick();
        confirm();
        waitFor(() -> texts(promos, R.id.txt_promotion).size() == 2);
        assertNull(row(stub, "promotions", "name", "Sweet Endings"));
    }

    /**
     * Inventory reuses the menu list's fragment tag. The out-of-stock label is visible for Mixed
     * Veg Curry and gone for Butter Naan in the seeded data.
     */
    @Test
    public void inventoryShowsStockAndPerformanceTheOrderSummary() throws Exception {
        signInAs("orgadmin@spiceroute.test", "OrgAdmin@123");
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        RecyclerView items = list(inventory, "fragment_menu_iem_list");
        waitFor(() -> texts(items, R.id.txt_menu).size() == 9);
        assertEquals(View.VISIBLE, rowOf(items, R.id.txt_menu, "Mixed Veg Curry").findViewById(R.id.txt_out_of_stock).getVisibility());
        assertEquals(View.GONE, rowOf(items, R.id.txt_menu, "Butter Naan").findViewById(R.id.txt_out_of_stock).getVisibility());

        // PerformanceActivity is read through its decor view directly; the total is formatted with
        // a thousands separator and no decimals.
        View page = Robolectric.buildActivity(PerformanceActivity.class).setup().get().getWindow().getDecorView();
        waitFor(() -> "INR 2,892".equals(text(page, R.id.txt_total_order_value)));
        // The four counters are joined with spaces, so one assertion checks the new, pending,
        // successful and cancelled counts as 1, 4, 1 and 2.
        assertEquals("1 4 1 2", text(page, R.id.txt_new_orders) + " " + text(page, R.id.txt_pending_orders) + " "
                + text(page, R.id.txt_success_order) + " " + text(page, R.id.txt_canceled_order));
    }

    /**
     * Edits a category and a menu item through keepPictureAndSave, then checks that each saved row
     * still points at an uploaded image even though a gallery pick failed and the last camera
     * capture was cancelled.
     */
    @Test
    public void cancelledCameraAndPathlessGalleryPickKeepThePicture() throws Exception {
        AddCategoryActivity act = open(AddCategoryActivity.class, "Categories");
        RecyclerView cats = list(act, "android:switcher:" + R.id.view_pager + ":0");
        waitFor(() -> texts(cats, R.id.txt_category_name).size() == 3);
        rowOf(cats, R.id.txt_category_name, "Starters").findViewById(R.id.img_edit).performClick();
        keepPictureAndSave(act, form(act, "fragment_add_category"));
        assertNotNull(stub.getStore().getUpload(row(stub, "categories", "name", "Starters").get("backgroundImage").getAsString()));

        AddMenuActivity menu = open(AddMenuActivity.class, "Menu items");
        RecyclerView items = list(menu, "fragment_menu_iem_list");
        waitFor(() -> texts(items, R.id.txt_menu).size() == 9);
        rowOf(items, R.id.txt_menu, "Chicken Seekh Kebab").findViewById(R.id.img_edit).performClick();
        View edit = form(menu, "fragment_add_menu_item");
        Spinner leaf = edit.findViewById(R.id.spinner_sub_sub_category);
        // The edit form fills its spinners after loading; the wait makes sure Kebabs is selected
        // before the picture steps and the save.
        waitFor(() -> "Kebabs".equals(String.valueOf(leaf.getSelectedItem())));
        keepPictureAndSave(menu, edit);
        assertNotNull(stub.getStore().getUpload(row(stub, "menuItems", "name", "Chicken Seekh Kebab").get("backgroundImage").getAsString()));
    }

    /** A gallery pick without a file path, a photo, a cancelled capture; then save and wait for the list. */
    private static void keepPictureAndSave(AppCompatActivity act, View form) throws Exception {
        // With Gallery.path null the provider answers with a null DATA value, so the pick has no
        // file path and the screen shows capture_image_failed. camera then supplies a real photo,
        // and a second camera launch, cancelled with RESULT_CANCELED and null data, must keep that
        // photo, which callers check through the upload after the save.
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, "media");
        form.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "1")));
        snackbar(act, act.getString(R.string.capture_image_failed));
        camera(act, form);
        form.findViewById(R.id.btn_camera).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        form.findViewById(R.id.btn_save).performClick();
        // An empty back stack means the form fragment was popped after the save, so the caller can
        // read the stored row.
        waitFor(() -> act.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    // ------------------------------------------------------------------ helpers (also for the rules tests)

    /** Starts ConfigurationActivity, clicks the row with this label, starts what it opens. */
    private <T extends Activity> T open(Class<T> type, String label) throws Exception {
        // Every screen here is reached as a signed-in user through the configuration list, as a
        // user would reach it.
        signInAs("orgadmin@spiceroute.test", "OrgAdmin@123");
        ConfigurationActivity conf = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        // The label must equal a TextView's whole text exactly; find returns the first match in
        // the view tree.
        find(conf.getWindow().getDecorView(), label).performClick();
        Intent next = shadowOf(conf).getNextStartedActivity();
        // The started intent is handed to buildActivity, so any extras the configuration screen
        // adds reach the opened screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Depth-first, with children in index order. The first TextView whose text equals the argument
     * wins, and null comes back when none matches, so a caller's click then throws
     * NullPointerException.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The list inside a fragment is found by the id recycler_view, after form has waited for that
     * fragment's view.
     */
    static RecyclerView list(AppCompatActivity act, String tag) {
        return form(act, tag).findViewById(R.id.recycler_view);
    }

    /** The view of the fragment under this tag, once it has one. */
    public static View form(AppCompatActivity act, String tag) {
        // findFragmentByTag can return a fragment before its onCreateView has run, so the wait
        // also requires getView to be non-null.
        waitFor(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null
                && act.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return act.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Only children the RecyclerView has attached are read, in layout order. Rows that are not
     * laid out are missing, which is why counts such as 9 rely on the tall screen.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    /**
     * indexOf gives -1 when no attached row has this text, and ViewGroup.getChildAt returns null
     * for that index, so a missing row shows up as a NullPointerException in the caller.
     */
    static View rowOf(RecyclerView list, int id, String text) {
        return list.getChildAt(texts(list, id).indexOf(text));
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * parent has no view with that id.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns an empty list while the spinner has no adapter, so waits can call it before the data
     * loads. Items are read with String.valueOf, which compares them by their toString.
     */
    public static List<String> entries(Spinner spinner) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            entries.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return entries;
    }

    /**
     * A name missing from the entries gives index -1, and the wait then keeps checking for a
     * selection that never shows that name.
     */
    public static void select(Spinner spinner, String name) {
        spinner.setSelection(entries(spinner).indexOf(name));
        waitFor(() -> name.equals(String.valueOf(spinner.getSelectedItem())));
    }

    /**
     * Replaces the whole text of the field; the cast fails for ids that are not TextViews.
     */
    public static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /** The errors shown on these fields ({layout, edit text, message} each), joined. */
    public static String errors(View form, int[][] fields) {
        // A field with no error adds nothing, so with one error shown the result is just that
        // message; two errors would run together and fail the comparison.
        StringBuilder errors = new StringBuilder();
        for (int[] field : fields) {
            CharSequence error = ((TextInputLayout) form.findViewById(field[0])).getError();
            errors.append(error == null ? "" : error);
        }
        return errors.toString();
    }

    static void confirm() {
        // The latest dialog may still be an earlier one until the delete click has shown its
        // AlertDialog, hence the instanceof wait before the positive button is pressed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits for a Snackbar (ApplicationUtil.showMessage) with this text. */
    public static void snackbar(Activity act, String text) {
        // a shown Snackbar gives way to the next through an animation: let the clock run
        waitFor(() -> {
            // Each check advances the main looper by 300 ms, so delayed posts and animations get
            // to run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            View found = act.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            return found != null && text.equals(((TextView) found).getText().toString());
        });
    }

    /**
     * Linear scan of the stub's table: rows without the key are skipped, and the first row whose
     * value as a string equals the argument is returned. Returns null when none matches, which the
     * delete checks rely on.
     */
    public static JsonObject row(BackendStub stub, String table, String key, String value) {
        for (JsonElement element : stub.getStore().getTable(table)) {
            JsonElement v = element.getAsJsonObject().get(key);
            if (v != null && value.equals(v.getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A picture as a camera would write it, on a device's mounted storage (ImageHelper.getCacheDir). */
    static void writePicture(FileOutputStream out) throws Exception {
        // The storage state is set on every call, so image code run later in the same test also
        // sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 1200 by 800 ARGB bitmap compressed as JPEG at quality 90. The stream is closed here,
        // so each call needs a fresh one.
        Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The camera button, then the camera writing its photo to EXTRA_OUTPUT through the FileProvider. */
    static void camera(Activity act, View form) throws Exception {
        // Without a ResolveInfo for ACTION_IMAGE_CAPTURE the package manager resolves no camera,
        // so one is registered before the button is clicked.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        form.findViewById(R.id.btn_camera).performClick();
        Intent capture = shadowOf(act).getNextStartedActivityForResult().intent;
        // The app passes its destination as EXTRA_OUTPUT; the authority check ties that URI to the
        // FileProvider built next.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ewineidine.android.fileprovider", output.getAuthority());
        // FileProvider rejects a ProviderInfo whose grantUriPermissions is false, so it is set
        // before create.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = output.getAuthority();
        provider.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
        // the descriptor's own stream: closing a ParcelFileDescriptor needs java.io opened on JDK 17
        writePicture(new FileOutputStream(act.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor()));
        // A camera answers through the file it wrote, so the result is RESULT_OK with no data
        // intent.
        shadowOf(act).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** The gallery button, then the picker answering with a MediaStore row of a picture file. */
    static void gallery(Activity act, View form) throws Exception {
        // This cache file is what the provider's DATA column will name, so the app can read the
        // picked picture from its path.
        File picture = new File(act.getCacheDir(), "picked.jpg");
        writePicture(new FileOutputStream(picture));
        Gallery.path = picture.getAbsolutePath();
        // Registering Gallery under MediaStore's authority, media, sends the app's query to it.
        // The picker's data URI with /1 appended forms a single-row URI, which is returned as the
        // picked item.
        Robolectric.setupContentProvider(Gallery.class, "media");
        form.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "1")));
    }

    /** The media store's answer for the picked picture: its file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that tests can set it before the provider instance is created; null yields a
         * row with no file path.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection: every query returns one row whose DATA column
         * holds path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        /**
         * The pick only queries, so type lookups and writes return null or 0 and change nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Same picture-keeping sequence on a promotion's edit form; the saved promotion must still
     * name an uploaded image.
     */
    @Test
    public void promotionGalleryPickWithoutAPathFailsAndACancelledCameraKeepsThePicture() throws Exception {
        AddPromotionActivity act = open(AddPromotionActivity.class, "Promotions");
        RecyclerView promos = list(act, "fragment_promotion_list");
        waitFor(() -> texts(promos, R.id.txt_promotion).size() == 2);
        rowOf(promos, R.id.txt_promotion, "Weekend Feast").findViewById(R.id.img_edit).performClick();
        keepPictureAndSave(act, form(act, "fragment_add_promotion"));
        assertNotNull(stub.getStore().getUpload(row(stub, "promotions", "name", "Weekend Feast").get("backgroundImage").getAsString()));
    }

    /**
     * Every other field is valid, so only the value can fail. Both a lone dot and a value with a
     * percent sign must give the enter_tax_value error and store no row.
     */
    @Test
    public void taxValueThatIsNotANumberGetsTheValueError() throws Exception {
        AddTaxActivity act = open(AddTaxActivity.class, "Taxes");
        shadowOf(act).clickMenuItem(R.id.action_add_tax);
        View form = form(act, "fragment_add_tax");
        type(form, R.id.edt_tax_name, "Cess");
        type(form, R.id.edt_financial_year, "2025-2026");
        type(form, R.id.edt_state, "Karnataka");
        type(form, R.id.edt_country, "India");
        for (String value : new String[]{".", "12%"}) {
            type(form, R.id.edt_tax_value, value);
            form.findViewById(R.id.btn_save).performClick();
            assertEquals(act.getString(R.string.enter_tax_value),
                    String.valueOf(((TextInputLayout) form.findViewById(R.id.input_tax_value)).getError()));
        }
        assertNull(row(stub, "taxes", "name", "Cess"));
    }

    /**
     * Holds AsyncTask work so that a save's result, and later a list load's failure, arrive after
     * their screen is destroyed. The test fails only if something throws or a progress dialog
     * stays shown.
     */
    @Test
    public void leavingTaxesAndPromotionsWhileASaveOrALoadRunsDoesNotCrash() throws Exception {
        signInAs("orgadmin@spiceroute.test", "OrgAdmin@123");
        List<Runnable> held = new ArrayList<>();
        ActivityController<AddTaxActivity> taxes = Robolectric.buildActivity(AddTaxActivity.class).setup();
        waitFor(() -> texts(list(taxes.get(), "fragment_tax_list"), R.id.txt_tax_name).size() == 2);
        shadowOf(taxes.get()).clickMenuItem(R.id.action_add_tax);
        View tax = form(taxes.get(), "fragment_add_tax");
        String[] values = {"Cess", "1", "2025-2026", "Karnataka", "India"};
        int[] fields = {R.id.edt_tax_name, R.id.edt_tax_value, R.id.edt_financial_year, R.id.edt_state, R.id.edt_country};
        for (int i = 0; i < fields.length; i++) {
            type(tax, fields[i], values[i]);
        }
        // From here on, AsyncTask work is collected into held instead of running, so leave decides
        // when the save proceeds.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tax.findViewById(R.id.btn_save).performClick();
        leave(taxes, held);

        // Lifting the override lets the promotions screen load its list, which the wait below
        // needs.
        ShadowPausedAsyncTask.overrideExecutor(null);
        ActivityController<AddPromotionActivity> promos = Robolectric.buildActivity(AddPromotionActivity.class).setup();
        waitFor(() -> texts(list(promos.get(), "fragment_promotion_list"), R.id.txt_promotion).size() == 2);
        shadowOf(promos.get()).clickMenuItem(R.id.action_add_promotion);
        View promo = form(promos.get(), "fragment_add_promotion");
        type(promo, R.id.edt_name, "Sweet Ending");
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        promo.findViewById(R.id.btn_save).performClick();
        leave(promos, held);

        // the lists' loads fail after their screens are gone
        ActivityController<AddTaxActivity> taxList = Robolectric.buildActivity(AddTaxActivity.class).setup();
        ActivityController<AddPromotionActivity> promoList = Robolectric.buildActivity(AddPromotionActivity.class).setup();
        waitFor(() -> held.size() == 2);
        // Stopping the stub before the held work runs makes both loads fail. The screens are
        // destroyed before idle delivers those failures to them.
        stub.stop();
        held.forEach(Runnable::run);
        taxList.destroy();
        promoList.destroy();
        idle();
    }

    /** Lets the held requests finish, then the screen go before their results arrive; no progress stays shown. */
    static void leave(ActivityController<?> controller, List<Runnable> held) {
        // Running the held work does its background part and posts the results to the main looper,
        // so destroy comes first and idle then delivers them to the destroyed screen. The latest
        // dialog, the save's progress, must not be left showing.
        held.forEach(Runnable::run);
        // Cleared so that later waits on held count only new work.
        held.clear();
        controller.destroy();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Binds a filled item and then a blank one into the same view holder, for the menu item, tax
     * and promotion adapters, and requires the blank bind to overwrite every text and the loaded
     * image.
     */
    @Test
    public void recycledRowsKeepNoTextOrImageOfTheItemBefore() throws Exception {
        signInAs("orgadmin@spiceroute.test", "OrgAdmin@123");
        Activity act = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        MenuItem kebab = new MenuItem();
        kebab.setName("Chicken Seekh Kebab");
        kebab.setDesc("Minced chicken on skewers");
        kebab.setOfferPrice(300.0);
        // Item 0 is the kebab and item 1 a blank MenuItem. After the rebind the three texts joined
        // must be empty, so no field keeps the kebab's value.
        View row = rebind(new MenuItemListAdapter(act, new ArrayList<>(List.of(kebab, new MenuItem())), new TextView(act)), act);
        assertEquals("", text(row, R.id.txt_menu) + text(row, R.id.txt_menu_desc) + text(row, R.id.txt_price));

        Tax gst = new Tax();
        gst.setName("GST");
        gst.setValue(5.0);
        gst.setFinancialYear("2025-2026");
        gst.setState("Karnataka");
        gst.setCountry("India");
        // The tax row's name, financial year and location must all be cleared by binding the blank
        // Tax.
        row = rebind(new TaxListAdapter(new ArrayList<>(List.of(gst, new Tax())), act, new TextView(act)), act);
        assertEquals("", text(row, R.id.txt_tax_name) + text(row, R.id.txt_financial_year) + text(row, R.id.txt_location));

        // Gson sets name and backgroundImage straight from JSON, giving the first bind an image to
        // load.
        Promotion feast = new Gson().fromJson("{\"name\":\"Weekend Feast\",\"backgroundImage\":\"/categories/3.png\"}", Promotion.class);
        PromotionListAdapter promotions = new PromotionListAdapter(act, new ArrayList<>(List.of(feast, new Promotion())), new TextView(act));
        PromotionListAdapter.CustomViewHolder holder = promotions.createViewHolder(new FrameLayout(act), 0);
        promotions.bindViewHolder(holder, 0);
        // Picasso hands its loads over in timed batches: the clock has to move on.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return holder.imgPromotion.getDrawable() instanceof BitmapDrawable;
        });
        // Binding the blank promotion must replace the loaded bitmap, so the image view no longer
        // holds a BitmapDrawable.
        promotions.bindViewHolder(holder, 1);
        assertFalse(holder.imgPromotion.getDrawable() instanceof BitmapDrawable);
    }

    /** A row of the adapter bound to its first item, then recycled for its second. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View rebind(RecyclerView.Adapter adapter, Activity act) {
        // The raw adapter type lets one helper serve adapters with different holder classes. A
        // FrameLayout serves as parent, and the view type is 0 for each.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(act), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        return holder.itemView;
    }
}
