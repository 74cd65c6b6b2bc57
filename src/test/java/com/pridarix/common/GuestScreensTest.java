/*
 * Drives the guest screens under Robolectric against the stub server, and every test signs in as
 * the outlet admin first. It covers the promotions pager, the gallery's photo, video and PDF
 * viewers, and the feedback form with its required fields. Two tests work below the screens. One
 * binds a single PromotionAdapter holder to two promotions in turn to check that an old picture is
 * cleared. The other serves an image over a local socket to ImageHelper, cut off the first time
 * and whole the second. Activities are built with setup(), and the tests wait for background loads
 * before asserting.
 */
package com.pridarix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridarix.StubTest;
import com.pridarix.common.adapters.PromotionAdapter;
import com.pridarix.common.bitmap.ImageHelper;
import com.pridarix.common.models.Promotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/** Job 20: offers, gallery and feedback, the guests' screens of the digital menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class GuestScreensTest extends StubTest {

    @Test
    public void offersShowTheSitePromotions() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        PromotionActivity offers = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        ViewPager pager = offers.findViewById(R.id.viewpager);
        // The pager fills only after the promotions load, so this waits for both an adapter and a
        // laid-out page; with the adapter alone, getChildAt(0) below could still be null.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Weekend Feast", ((TextView) pager.getChildAt(0).findViewById(R.id.txt_promotion)).getText().toString());
    }

    /**
     * Clicks the row's view button, then builds the activity that click asked for from that very
     * intent. getNextStartedActivity takes the intent off the queue, so each call consumes one,
     * and the row must already be laid out.
     */
    private ViewGalleryActivity view(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.btn_view).performClick();
        Intent intent = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        return Robolectric.buildActivity(ViewGalleryActivity.class, intent).setup().get();
    }

    @Test
    public void galleryShowsAPhotoAVideoAndAPdf() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView list = gallery.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("Our dining hall", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());

        ViewGalleryActivity photo = view(list, 0);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.frame_image).getVisibility());
        // Opening the photo built another activity, so the list is checked again for four items
        // and at least three laid-out rows before rows 1 and 2 are clicked.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() >= 3);

        ViewGalleryActivity video = view(list, 1);
        assertEquals(View.VISIBLE, video.findViewById(R.id.frame_video).getVisibility());
        assertEquals("http://" + host + "/appimages/gallery/1/chef.mp4",
                shadowOf((android.widget.VideoView) video.findViewById(R.id.video_view)).getVideoURIString());

        ViewGalleryActivity pdf = view(list, 2);
        // The PDF is not shown in place but handed to another app, and that intent is started
        // later, so the test waits for it.
        waitFor(() -> shadowOf(pdf).peekNextStartedActivity() != null);
        Intent open = shadowOf(pdf).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        // Reading the intent's URI through the content resolver must give the stub file byte for
        // byte, which shows the whole PDF was fetched and the URI resolves to it.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get("stubs/appimages/gallery/1/menu.pdf")),
                context.getContentResolver().openInputStream(open.getData()).readAllBytes()));
        assertEquals("content", open.getData().getScheme());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Returns the TextInputLayout's error as a String, or null while no error is set, so
     * assertNull can check a cleared field.
     */
    private static String error(FeedbackActivity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void feedbackIsSentWithTheRatings() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((TextView) feedback.findViewById(R.id.edt_name)).setText("Meera");
        ((TextView) feedback.findViewById(R.id.edt_email)).setText("meera@example.test");
        ((TextView) feedback.findViewById(R.id.edt_comment)).setText("Lovely");
        ((RatingBar) feedback.findViewById(R.id.rating_service)).setRating(4);
        ((RatingBar) feedback.findViewById(R.id.rating_cleanliness)).setRating(5);
        feedback.findViewById(R.id.btn_submit).performClick();
        // The send is not immediate, so the test waits for the activity to finish before it
        // expects the toast and the stored row.
        waitFor(feedback::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The stub keeps each posted feedback as a JSON row, and this test posts only one.
        JsonObject sent = stub.getStore().getTable("feedbacks").get(0).getAsJsonObject();
        assertEquals("Meera", sent.get("name").getAsString());
        assertEquals(1, sent.get("siteId").getAsInt());
        assertEquals(4.0, sent.get("service").getAsDouble(), 0);
        assertEquals(5.0, sent.get("clienliness").getAsDouble(), 0);
        // The food rating was never touched, yet the key is present with 0.0 rather than left out.
        assertEquals(0.0, sent.get("foodQuality").getAsDouble(), 0);
    }

    /** Name, then a valid email, are required; a failing field stops the send and shows its error. */
    @Test
    public void feedbackNeedsANameAndAValidEmail() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        TextView name = feedback.findViewById(R.id.edt_name);
        TextView email = feedback.findViewById(R.id.edt_email);
        View submit = feedback.findViewById(R.id.btn_submit);
        email.setText("not-an-email");
        // With both fields invalid, only the name error appears, so the email is not checked while
        // the name fails.
        submit.performClick();
        assertEquals("Enter a valid name", error(feedback, R.id.input_name));
        assertNull(error(feedback, R.id.input_email));

        name.setText("Meera");
        submit.performClick();
        assertNull(error(feedback, R.id.input_name));
        assertEquals("Enter a valid email address", error(feedback, R.id.input_email));
        email.setText("");
        submit.performClick();
        assertEquals("Enter a valid email address", error(feedback, R.id.input_email));
        // Running the main looper dry lets any send that had been posted complete, so the empty
        // table shows none was queued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, stub.getStore().getTable("feedbacks").size());
    }

    /** A promotion without a picture, bound to a row that showed another one's, shows no picture. */
    @Test
    public void aPromotionWithoutAPictureShowsNoEarlierPicture() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        PromotionActivity offers = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        // The adapter is made directly with an empty list and a spare TextView, so the test
        // decides which promotion its one holder shows.
        PromotionAdapter adapter = new PromotionAdapter(offers, new ArrayList<>(), new TextView(offers));
        adapter.swap(Arrays.asList(new Gson().fromJson("{name:'Weekend Feast',backgroundImage:'/sites/1/background.png'}", Promotion.class)));
        PromotionAdapter.CustomViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(offers), 0);
        adapter.onBindViewHolder(holder, 0);
        // Picasso hands its loads over in batches, 200 ms apart on the test clock.
        waitFor(() -> {
            SystemClock.sleep(200);
            // A BitmapDrawable in the view means the first promotion's background has arrived.
            return holder.imgPromotion.getDrawable() instanceof BitmapDrawable;
        });
        // Rebinding the same holder to a promotion with no backgroundImage must remove the old
        // picture, not just skip loading a new one.
        adapter.swap(Arrays.asList(new Gson().fromJson("{name:'Happy Hours'}", Promotion.class)));
        adapter.onBindViewHolder(holder, 0);
        idle();
        assertNull(holder.imgPromotion.getDrawable());
    }

    /** The first download of an offer's image breaks off halfway; the next one gets it whole. */
    @Test
    public void anImageCutShortIsDownloadedAgain() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        byte[] image = Files.readAllBytes(Paths.get("stubs/appimages/categories/3.png"));
        // Port 0 takes any free port; the socket listens on loopback only, with a backlog of two
        // for the two downloads.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            Thread replies = new Thread(() -> {
                for (int reply = 0; reply < 2; reply++) {
                    try (Socket socket = server.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        while (!request.readLine().isEmpty()) {
                        }
                        OutputStream out = socket.getOutputStream();
                        // The reply is chunked, with one chunk whose size line announces the full
                        // image; for an image of 1000 bytes the size line is 3e8.
                        out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                                + Integer.toHexString(image.length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                        // The first reply writes only half the chunk, 500 of those 1000 bytes,
                        // with no terminator, and its socket then closes. The second writes every
                        // byte plus the closing CRLF, zero-size chunk and blank line.
                        out.write(image, 0, reply == 0 ? image.length / 2 : image.length);
                        out.write((reply == 0 ? "" : "\r\n0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            replies.start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/appimages/promotions/offer.png";
            // The first load hits the end of the stream inside the chunk and must report failure;
            // the second must succeed.
            assertFalse(ImageHelper.loadImageFromNetwork(url));
            assertTrue(ImageHelper.loadImageFromNetwork(url));
            // The cache file, named by the URL's hash, holds the full image length, so nothing of
            // the broken download is kept in its place.
            assertEquals(image.length, new File(ImageHelper.getCacheDir(), ImageHelper.getHash(url)).length());
            replies.join();
        }
    }
}
