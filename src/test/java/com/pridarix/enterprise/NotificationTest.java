/*
 * Tests the notification screen against order messages written straight into the app database,
 * without extending the base test class. A static reset runs before each test so only its own rows
 * and counters are present. One test checks that opening the screen clears the unread count, drops
 * messages older than the delete interval, and lists the rest newest first. Another checks the
 * interval rule on date strings. A third holds the background load to check that closing the
 * screen dismisses its progress dialog.
 */
package com.pridarix.enterprise;

import static com.pridarix.StubTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.database.AppDatabase;
import com.pridarix.common.database.MessageDao;
import com.pridarix.common.entity.Message;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.PreferenceUtil;

import com.pridarix.StubTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Job 8: the notification list (stored order messages, old ones dropped, unread reset). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NotificationTest {

    /**
     * The Robolectric application context, shared by the database and the preference helpers.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() throws Exception {
        // Clears static state left by other tests, so the database and counters here hold only
        // what each test writes.
        StubTest.resetStatics();
    }

    /** A message stamped as MyFirebaseMessagingService stamps order messages: the date only. */
    private static Message message(String title, int daysAgo) {
        Message message = new Message();
        message.setTitle(title);
        // Every message gets the same "order_status" body; only the title and the date differ.
        message.setMessage("order_status");
        message.setTimeStamp(stamp(daysAgo));
        return message;
    }

    private static String stamp(int daysAgo) {
        // Formats just the date in the default locale; the long literal keeps the product from
        // overflowing, since 30 days is 2,592,000,000 ms, above the int maximum.
        return DateFormat.getDateInstance().format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    @Test
    public void listsStoredMessagesDropsOldOnesAndResetsUnread() {
        MessageDao dao = AppDatabase.getDatabase(context).messageDao();
        // Messages from 3, 1 and 0 days ago; only the 3-day-old one falls in the delete interval.
        dao.insertSingleRecord(message("Order 7 returned", 3));
        dao.insertSingleRecord(message("Order 2 accepted", 1));
        dao.insertSingleRecord(message("Order 5 dispatched", 0));
        // Two unread, which opening the screen must reset to 0.
        PreferenceUtil.incrementNotifications(context);
        PreferenceUtil.incrementNotifications(context);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(Integer.valueOf(0), PreferenceUtil.getNotifications(context));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits both for the old row to leave the database and for two rows to be laid out, since
        // the load runs off the main thread.
        waitFor(() -> dao.fetchAllRecords().size() == 2 && list.getChildCount() == 2);
        // The newest message comes first and yesterday's second.
        assertEquals("Order 5 dispatched", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Order 2 accepted", ((TextView) list.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());
        // The time stamp is shown exactly as it was stored.
        assertEquals(stamp(1), ((TextView) list.getChildAt(1).findViewById(R.id.txt_time_stamp)).getText().toString());
    }

    @Test
    public void deleteIntervalDropsMessagesFromTheDayBeforeYesterdayOn() {
        // Dates from today and yesterday are kept, 2 or more days back are dropped, and a string
        // that is not a date is never dropped.
        assertFalse(ApplicationUtil.isValidDeleteInterval(stamp(0)));
        assertFalse(ApplicationUtil.isValidDeleteInterval(stamp(1)));
        assertTrue(ApplicationUtil.isValidDeleteInterval(stamp(2)));
        assertTrue(ApplicationUtil.isValidDeleteInterval(stamp(30)));
        assertFalse(ApplicationUtil.isValidDeleteInterval("yesterday"));
    }

    @Test
    public void closingTheScreenWhileItLoadsDismissesItsProgress() {
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected instead of run, so the load stays pending and its
        // progress dialog stays up.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Destroying the screen while the load is pending must dismiss that dialog.
        screen.destroy();
        assertFalse(progress.isShowing());
        // The held tasks run only after the screen is gone, so their results arrive at a destroyed
        // activity; the test passes if that throws nothing.
        background.forEach(Runnable::run);
        waitFor(() -> true);
    }
}
