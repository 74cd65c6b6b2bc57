/*
 * Covers editing the restaurant profile with the organization admin signed in: checks on empty
 * fields, a time picked for opening, a logo from the gallery, and a screen left while a save is
 * still running. The Media provider stands in for the media store, so a gallery pick resolves to
 * whatever file path the test puts in its static path. Background work is made to wait in a list
 * through ShadowPausedAsyncTask.overrideExecutor, so the test controls when the save and the
 * sign-in after it run, relative to the screen being destroyed.
 */
package com.pridarix.enterprise;

import static com.pridarix.enterprise.AccountTest.error;
import static com.pridarix.enterprise.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridarix.StubTest;
import com.pridarix.common.helper.ApplicationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Job 13: the restaurant profile, edited with a new name, opening time and a logo from the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ProfileTest extends StubTest {

    /** The media store row a gallery pick points at: its file path under "_data". */
    public static class Media extends ContentProvider {
        /**
         * Read by every query, so each test sets it before registering the provider; null gives a
         * row whose data column is null.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Ignores the uri, projection and selection and always returns one row with the single
            // MediaStore DATA column holding path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void editProfileChecksFieldsSendsTheLogoSignsInAgainAndShowsTheNewValues() throws Exception {
        signInAs("orgadmin@spiceroute.test", "OrgAdmin@123");

        // Both title lines come from the signed-in site in the stub store before anything is
        // edited.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Spice Route - MG Road", text(profile, R.id.txt_profile_name));
        assertEquals("Open 11:00 to 23:00", text(profile, R.id.txt_profile_time));
        profile.findViewById(R.id.btn_edit_profile).performClick();
        idle();
        // Clearing the name and saving must stop at the name field's error, so no request is made
        // with an empty name.
        type(profile, R.id.edt_site_name, "");
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter a valid restaurant name", error(profile, R.id.input_site_name));
        // The name is fixed before currency is cleared, so the second save reports only the
        // currency error.
        type(profile, R.id.edt_site_name, "Spice Route - Indiranagar");
        type(profile, R.id.edt_currency, "");
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter a valid currency", error(profile, R.id.input_currency));
        type(profile, R.id.edt_currency, "INR");

        profile.findViewById(R.id.txt_edit_open_time).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 9 and minute 5 come back in the edit field unpadded as "9:5:00"; the summary line
        // later pads them as "09:05".
        picker.updateTime(9, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("9:5:00", text(profile, R.id.edt_open_time));

        profile.findViewById(R.id.rdb_logo).performClick();
        profile.findViewById(R.id.btn_gallery).performClick();
        // Takes the pick intent the gallery button started, so the result below is delivered to
        // that same request.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("logo", ".png");
        // Gives the provider's path a real, readable image file; REPLACE_EXISTING is needed
        // because createTempFile has already made the empty file.
        Files.copy(Paths.get("stubs/appimages/sites/2/logo.png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Media.path = photo.getPath();
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        profile.findViewById(R.id.btn_save).performClick();
        // Done once the profile has been refreshed with the new name, which is after the save and
        // the sign-in that follows it.
        waitFor(() -> profile.findViewById(R.id.txt_profile_name) != null
                && text(profile, R.id.txt_profile_name).equals("Spice Route - Indiranagar"));
        assertEquals("Open 09:05 to 23:00", text(profile, R.id.txt_profile_time));
        // The edited site is the first row of the stub's sites table; openTime is stored in the
        // same unpadded form as the edit field.
        JsonObject site = stub.getStore().getTable("sites").get(0).getAsJsonObject();
        assertEquals("9:5:00", site.get("openTime").getAsString());
        assertNotNull(stub.getStore().getUpload(site.get("logo").getAsString()));
        // The helper's cached site must hold the same logo key as the server row, so the app was
        // refreshed and is not showing a stale copy.
        assertEquals(site.get("logo").getAsString(), ApplicationHelper.getInstance().getSite(context).getLogo());
    }

    @Test
    public void aGalleryPickWithoutAPathFailsAndACancelledCameraKeepsTheEarlierLogo() throws Exception {
        signInAs("orgadmin@spiceroute.test", "OrgAdmin@123");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_edit_profile).performClick();
        idle();
        profile.findViewById(R.id.rdb_logo).performClick();
        // A media row with no file path; the pick must fail with the capture_image_failed snackbar
        // and not crash.
        Media.path = null;
        Robolectric.setupContentProvider(Media.class, "media");
        profile.findViewById(R.id.btn_gallery).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ConfigurationTest.snackbar(profile, profile.getString(R.string.capture_image_failed));

        View form = profile.getWindow().getDecorView();
        ConfigurationTest.camera(profile, form);
        form.findViewById(R.id.btn_camera).performClick();
        // A cancelled camera result with no data must leave the logo alone, so the save below
        // still refers to an upload in the store.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        form.findViewById(R.id.btn_save).performClick();
        waitFor(() -> profile.findViewById(R.id.txt_profile_name) != null);
        JsonObject site = stub.getStore().getTable("sites").get(0).getAsJsonObject();
        assertNotNull(stub.getStore().getUpload(site.get("logo").getAsString()));
    }

    @Test
    public void leavingWhileTheProfileSavesDoesNotCrash() throws Exception {
        signInAs("orgadmin@spiceroute.test", "OrgAdmin@123");
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        controller.get().findViewById(R.id.btn_edit_profile).performClick();
        idle();
        List<Runnable> held = new ArrayList<>();
        // From here on, AsyncTasks are queued in held and not run, so the test decides when each
        // one runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        controller.get().findViewById(R.id.btn_save).performClick();
        ConfigurationTest.leave(controller, held);

        // saved, then the sign-in that follows fails after the screen is gone
        ActivityController<ProfileActivity> again = Robolectric.buildActivity(ProfileActivity.class).setup();
        again.get().findViewById(R.id.btn_edit_profile).performClick();
        idle();
        again.get().findViewById(R.id.btn_save).performClick();
        // Runs the oldest held task, the save, while the second screen is still open, then waits
        // until exactly one more task has been queued.
        held.remove(0).run();
        waitFor(() -> held.size() == 1);
        // Stops the stub server before that queued task can run, so it fails once the screen has
        // been left.
        stub.stop();
        ConfigurationTest.leave(again, held);
    }

    /**
     * Assumes the view is a TextView and returns its current text as a String.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

}
