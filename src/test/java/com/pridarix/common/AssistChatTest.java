/*
 * Drives the assist chat end to end against the stub: a staff member sends a message from the
 * compose screen, the stub records it as a push, and the conversation list shows and marks the
 * row. A reply built from the sent conversation's token and sender is then delivered back while
 * the list is on top, and opening the row shows the whole thread. One test points the push address
 * at a port with no server to check that a failed send stores nothing, and one feeds the adapter
 * directly with a conversation that has empty fields.
 */
package com.pridarix.common;

import static com.pridarix.enterprise.notification.PushMessageTest.assist;
import static com.pridarix.enterprise.notification.PushMessageTest.deliver;
import static com.pridarix.enterprise.notification.PushMessageTest.onTop;
import static com.pridarix.enterprise.notification.PushMessageTest.push;
import static com.pridarix.enterprise.notification.PushMessageTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pridarix.StubTest;
import com.pridarix.common.adapters.ConversationAdapter;
import com.pridarix.common.database.AppDatabase;
import com.pridarix.common.entity.Conversation;
import com.pridarix.common.entity.Message;
import com.pridarix.common.viewmodel.ConversationViewModel;
import com.pridarix.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 23: assist chat from the conversation list and the compose screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AssistChatTest extends StubTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the compose screen from the intent that the list started, or from a made-up one, then
     * types the message and taps the fab to send it.
     */
    private static ComposeMessageActivity compose(Intent intent, String message) {
        ComposeMessageActivity screen = Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup().get();
        // The condition is already true, so this idles the main looper exactly once, letting
        // whatever the screen posted during setup run before the text is typed.
        waitFor(() -> true);
        ((EditText) screen.findViewById(R.id.edt_message)).setText(message);
        screen.findViewById(R.id.fab).performClick();
        return screen;
    }

    @Test
    public void startSendListMarkReadAndSeeTheReply() {
        signIn("outletadmin@spiceroute.test", "Outlet@123");
        ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        list.findViewById(R.id.fab).performClick();
        // The list's fab has started the compose screen, and its intent is taken here so the
        // screen opens as the app would open it.
        ComposeMessageActivity first = compose(shadowOf(list).getNextStartedActivity(), "Printer is offline");
        assertEquals("Vikram Shet", ((TextView) first.findViewById(R.id.txt_name)).getText().toString());
        BackendStub.Push sent = push(stub, 1);
        assertEquals("_assist", sent.topic);
        // The push is parsed twice: its message is a Message, and that Message's own message field
        // holds a Conversation as JSON, whose token and sender are used later for the reply.
        Conversation asked = new Gson().fromJson(new Gson().fromJson(sent.message, Message.class).getMessage(), Conversation.class);
        assertEquals("1_assist", asked.getFrom());

        // The row appears only after background work posts back to the main looper, so the test
        // waits instead of asserting at once.
        waitFor(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("@pridaRix Assist", text(row, R.id.txt_title));
        assertEquals("Printer is offline", text(row, R.id.txt_message));
        assertEquals("Mark as Read", text(row, R.id.txt_extra));
        row.findViewById(R.id.txt_extra).performClick();
        // Marking as read flips the same label to its opposite, so the label alone shows the
        // conversation's read state.
        waitFor(() -> "Mark as Unread".equals(text(rows.getChildAt(0), R.id.txt_extra)));

        onTop(context, ConversationActivity.class);
        // The reply reuses the asked conversation's token and sender, which the test expects to
        // land in the same row rather than add a new one.
        deliver(assist(asked.getToken(), asked.getFrom(), "Restart it, please"));
        waitFor(() -> "Mark as Read".equals(text(rows.getChildAt(0), R.id.txt_extra)));
        assertEquals("Restart it, please", text(rows.getChildAt(0), R.id.txt_message));

        rows.getChildAt(0).findViewById(R.id.card_view).performClick();
        // Tapping the card opens that conversation's thread, where a second message is sent as the
        // second push.
        ComposeMessageActivity thread = compose(shadowOf(list).getNextStartedActivity(), "Done, thanks");
        assertEquals("_assist", push(stub, 2).topic);
        RecyclerView chats = thread.findViewById(R.id.recycler_view);
        // Three rows means the first message, the delivered reply and this send are all in the
        // thread, in that order.
        waitFor(() -> chats.getChildCount() == 3);
        assertEquals("Printer is offline", text(chats.getChildAt(0), R.id.txt_message));
        assertEquals("Restart it, please", text(chats.getChildAt(1), R.id.txt_message));
        assertEquals("Done, thanks", text(chats.getChildAt(2), R.id.txt_message));
        // A single stored record confirms that the reply and the second message joined the first
        // conversation.
        assertEquals(1, AppDatabase.getDatabase(context).conversationDao().fetchAllRecords().size());
    }

    @Test
    public void aFailedSendStoresNothingAndSaysSo() {
        signIn("outletadmin@spiceroute.test", "Outlet@123");
        // Port 1 on the local host is where the test expects no server, so the push send fails.
        System.setProperty("fcm.url", "http://127.0.0.1:1/fcm/send");
        ComposeMessageActivity screen = compose(new Intent().putExtra("is_new", true), "Hello?");
        waitFor(() -> "Something went wrong please try again".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the typed text is still in the field, so the user can retry without
        // typing it again.
        assertEquals("Hello?", ((EditText) screen.findViewById(R.id.edt_message)).getText().toString());
        assertTrue(AppDatabase.getDatabase(context).conversationDao().fetchAllRecords().isEmpty());
    }

    /** A conversation without title, message, image or unread flag: searched past, bound to a used row, marked read. */
    @Test
    public void aConversationWithEmptyFieldsIsSearchedShownAndMarked() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        ConversationAdapter adapter = new ConversationAdapter(screen, screen.findViewById(R.id.txt_empty),
                ViewModelProviders.of(screen).get(ConversationViewModel.class));
        Conversation pictured = new Gson().fromJson("{title:'Printer',message:'Printer is offline',image:'/sites/1/logo.png'}", Conversation.class);
        Conversation bare = new Conversation();
        // The conversation with no fields is searched past without error, and only the one whose
        // title holds "printer" remains.
        adapter.search("printer", Arrays.asList(bare, pictured));
        assertEquals(1, adapter.getItemCount());

        ConversationAdapter.CustomViewHolder holder = adapter.onCreateViewHolder(screen.findViewById(R.id.recycler_view), 0);
        // The holder is bound first to the conversation that has an image, so that the later
        // rebind reuses a row that already shows a picture.
        adapter.onBindViewHolder(holder, 0);
        // Picasso hands its loads over in batches, 200 ms apart on the test clock.
        waitFor(() -> {
            SystemClock.sleep(200);
            return holder.imgUser.getDrawable() instanceof BitmapDrawable;
        });
        adapter.swap(Arrays.asList(bare));
        // Rebinding the same holder to the bare conversation must drop the earlier picture, as
        // happens when a list row is reused.
        adapter.onBindViewHolder(holder, 0);
        idle();
        assertFalse(holder.imgUser.getDrawable() instanceof BitmapDrawable);
        // With no unread flag set, the row offers "Mark as Read", and the click sets the flag to
        // "N".
        assertEquals("Mark as Read", holder.txtExtra.getText().toString());
        holder.txtExtra.performClick();
        assertEquals("N", bare.getUnread());
    }
}
