/*
 * Checks the waiter-call screen, which turns "call waiter" messages into one row per table. The
 * first test sends each call through the app's messaging helper, takes the push the stub recorded
 * and delivers it back while the screen is on top. Two calls for table 4 and one for table 7 give
 * two rows; OK removes a row, and back asks for confirmation before the screen closes. The second
 * test delivers the messages directly, with the action set, to show that the number of calls for a
 * table picks its status colour.
 */
package com.pridarix.common;

import static com.pridarix.enterprise.notification.PushMessageTest.deliver;
import static com.pridarix.enterprise.notification.PushMessageTest.onTop;
import static com.pridarix.enterprise.notification.PushMessageTest.push;
import static com.pridarix.enterprise.notification.PushMessageTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pridarix.StubTest;
import com.pridarix.common.entity.Message;
import com.pridarix.common.helper.MessagingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 21: guests' waiter calls, arriving as pushes, listed for the staff. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CallWaiterTest extends StubTest {

    /**
     * Builds a call with the title "call waiter", the table as the message and the topic "1_site".
     */
    private static Message call(String table) {
        Message message = new Message();
        message.setTitle("call waiter");
        message.setMessage(table);
        message.setTopic("1_site");
        return message;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The status view's background must be a ColorDrawable, otherwise the cast fails.
     */
    private int colour(View row) {
        return ((ColorDrawable) row.findViewById(R.id.txt_status).getBackground()).getColor();
    }

    @Test
    public void callsBecomeRowsPerTableThatOkRemovesAndBackAsksFirst() {
        signIn("outletadmin@spiceroute.test", "Outlet@123");
        CallWaiterActivity screen = Robolectric.buildActivity(CallWaiterActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_empty).getVisibility());
        onTop(context, CallWaiterActivity.class);
        String[] tables = {"4", "4", "7"};
        for (int i = 0; i < tables.length; i++) {
            // Each call goes out through the app's sender first; the push the stub records for it
            // (pushes counted from 1) is then delivered as if it had arrived.
            new MessagingHelper().sendCallWaiter(call(tables[i]));
            deliver(push(stub, i + 1).message);
        }
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        // Three calls give two rows, because the two calls for table 4 share one row.
        waitFor(() -> rows.getChildCount() == 2);
        View first = rows.getChildAt(0);
        assertEquals("Table 4", text(first, R.id.txt_table_name));
        assertEquals("0 hours 0 minutes ago", text(first, R.id.txt_time));
        // Table 4, with two calls, is yellow and table 7, with one, is green.
        assertEquals(context.getColor(R.color.color_yellow), colour(first));
        assertEquals(context.getColor(R.color.color_green), colour(rows.getChildAt(1)));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txt_empty).getVisibility());

        first.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        // After OK on table 4, only table 7's row is left.
        assertEquals("7", text(rows.getChildAt(0), R.id.txt_table));

        screen.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back only opens the dialog; the screen is not finishing until the positive button is
        // pressed.
        assertTrue(ask.isShowing() && !screen.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void theCountPicksTheColour() {
        signIn("outletadmin@spiceroute.test", "Outlet@123");
        CallWaiterActivity screen = Robolectric.buildActivity(CallWaiterActivity.class).setup().get();
        onTop(context, CallWaiterActivity.class);
        int[] calls = {1, 4, 5};
        for (int table = 0; table < calls.length; table++) {
            Message message = call(String.valueOf(table));
            // These messages skip the sender, so the action that delivered calls carry is set by
            // hand here.
            message.setAction("call_waiter");
            for (int i = 0; i < calls[table]; i++) {
                deliver(new Gson().toJson(message));
            }
        }
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        // Tables 0, 1 and 2 receive 1, 4 and 5 calls, so three rows appear.
        waitFor(() -> rows.getChildCount() == 3);
        // The test expects 1 call to show green, 4 to show yellow and 5 to show red.
        assertEquals(context.getColor(R.color.color_green), colour(rows.getChildAt(0)));
        assertEquals(context.getColor(R.color.color_yellow), colour(rows.getChildAt(1)));
        assertEquals(context.getColor(R.color.color_red), colour(rows.getChildAt(2)));
    }
}
