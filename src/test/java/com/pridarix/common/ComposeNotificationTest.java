/*
 * Checks that an Organization Admin must fill in the title and the message, then choose an outlet,
 * and then confirm before the notification goes out. The test first expects field errors one at a
 * time, then a toast from the outlet dialog when nothing is picked. Only after the confirmation
 * does the stub record a push, which goes to the chosen outlet's topic as a promotional message
 * carrying the title and the text.
 */
package com.pridarix.common;

import static com.pridarix.enterprise.notification.PushMessageTest.push;
import static com.pridarix.enterprise.notification.PushMessageTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.pridarix.StubTest;
import com.pridarix.common.entity.Message;
import com.pridarix.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 22: an Organization Admin composes a notification to one outlet's guests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ComposeNotificationTest extends StubTest {

    @Test
    public void titleAndMessageRequiredThenSentAsPromotionalToTheChosenOutlet() {
        signIn("orgadmin@spiceroute.test", "OrgAdmin@123");
        ComposeNotificationActivity screen = Robolectric.buildActivity(ComposeNotificationActivity.class).setup().get();
        TextInputLayout title = screen.findViewById(R.id.input_notification_title);
        TextInputLayout message = screen.findViewById(R.id.input_notification_message);
        screen.findViewById(R.id.btn_send_notification).performClick();
        // With both fields empty, only the title error is checked; once the title is filled, its
        // error clears and the message error is shown.
        assertEquals("Enter the notification title", title.getError().toString());
        ((EditText) screen.findViewById(R.id.edt_notification_title)).setText("Happy hour");
        screen.findViewById(R.id.btn_send_notification).performClick();
        assertNull(title.getError());
        assertEquals("Enter the notification message", message.getError().toString());
        ((EditText) screen.findViewById(R.id.edt_notification_message)).setText("Two for one till 7");
        screen.findViewById(R.id.btn_send_notification).performClick();

        Dialog outlets = ShadowDialog.getLatestDialog();
        outlets.findViewById(R.id.btn_select).performClick();
        // Selecting with no outlet checked keeps the dialog open and shows a toast.
        assertEquals("Select an outlet", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = outlets.findViewById(R.id.recycler_view);
        // The outlet list loads in the background; the test expects two outlets for this
        // organisation.
        waitFor(() -> rows.getChildCount() == 2);
        // The second row's checkbox is the outlet whose topic the test expects as "2_site".
        rows.getChildAt(1).findViewById(R.id.chk_select).performClick();
        outlets.findViewById(R.id.btn_select).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // No push has gone out before the confirmation, so cancelling at this step sends nothing.
        assertTrue(stub.getPushes().isEmpty());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen closes after sending, and the toast confirms it.
        waitFor(screen::isFinishing);
        assertEquals("Notification sent", ShadowToast.getTextOfLatestToast());

        BackendStub.Push sent = push(stub, 1);
        assertEquals("2_site", sent.topic);
        Message pushed = new Gson().fromJson(sent.message, Message.class);
        assertEquals("promotional", pushed.getAction());
        assertEquals("Happy hour", pushed.getTitle());
        assertEquals("Two for one till 7", pushed.getMessage());
    }
}
