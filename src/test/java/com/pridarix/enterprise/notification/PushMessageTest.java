/*
 * Exercises MyFirebaseMessagingService end to end. The app's MessagingHelper sends through stub's
 * /fcm/send, push() reads the recorded payload back, and deliver() hands it to the service as a
 * data message. Results are checked in the Room database, the notification count kept by
 * PreferenceUtil, the system's notifications and toasts, and Home's toolbar badge. onTop sets
 * which screen the system reports in front, and several tests turn on that choice.
 */
package com.pridarix.enterprise.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.pridarix.StubTest;
import com.pridarix.common.ComposeMessageActivity;
import com.pridarix.common.database.AppDatabase;
import com.pridarix.common.entity.Chat;
import com.pridarix.common.entity.Conversation;
import com.pridarix.common.entity.Message;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.MessagingHelper;
import com.pridarix.common.models.Order;
import com.pridarix.common.utils.PreferenceUtil;
import com.pridarix.enterprise.HomeActivity;
import com.pridarix.enterprise.LoginActivity;
import com.pridarix.enterprise.NotificationActivity;
import com.pridarix.enterprise.R;
import com.pridarix.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Job 9: push messages handed to MyFirebaseMessagingService as the push service would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PushMessageTest extends StubTest {

    /** Signs in through LoginActivity; returns the intent it starts (HomeActivity). */
    public static Intent signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
        // The sign-in finishes asynchronously, so the next started activity is polled for with
        // peek, which leaves it queued, and then taken with get.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The screen the system reports on top of the app's task (the app in the foreground). */
    public static void onTop(Context context, Class<?> screen) {
        // This builds a single app task whose top activity is the given screen; setAppTasks
        // replaces any tasks set before, so the last call wins.
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.topActivity = new ComponentName(context, screen);
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ((ShadowAppTask) Shadow.extract(task)).setTaskInfo(info);
        shadowOf(context.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(task));
    }

    /** What reached the push stand-in as its count-th send, once it has. */
    public static BackendStub.Push push(BackendStub stub, int count) {
        // count is 1-based, so push(stub, 1) is the first send; getPushes returns a copy that does
        // not change under the caller.
        waitFor(() -> stub.getPushes().size() >= count);
        return stub.getPushes().get(count - 1);
    }

    /** Hands the service a data message as the push service delivers it. */
    public static void deliver(String messageJson) {
        // A fresh service is made for each call, and the JSON goes under the data key "message"; a
        // test below shows data without that key is ignored.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("1234@fcm.googleapis.com")
                .addData("message", messageJson).build());
        waitFor(() -> true);
    }

    private List<Notification> notifications() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** An "assist" push as the assist desk sends it: a Conversation with its Chat as JSON. */
    public static String assist(String token, String to, String text) {
        Conversation conversation = new Conversation();
        conversation.setToken(token);
        conversation.setTo(to);
        // The Conversation is from "_assist" to the given topic; the service stores the two the
        // other way round, as assistFindsTheConversationByItsToken asserts.
        conversation.setFrom("_assist");
        conversation.setMessage(text);
        Chat chat = new Chat();
        chat.setMessage(text);
        chat.setToFrom("from");
        conversation.setChat(chat);
        Message message = new Message();
        message.setAction("assist");
        // The Conversation goes in as a JSON string inside the Message, which is itself JSON, and
        // deliver nests that once more under "message", giving three layers of encoding.
        message.setMessage(new Gson().toJson(conversation));
        return new Gson().toJson(message);
    }

    @Test
    public void orderStatusIsStoredCountedNotifiedAndListed() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                signIn("outletadmin@spiceroute.test", "Outlet@123")).setup().get();
        onTop(context, HomeActivity.class);
        waitFor(() -> true);
        // firebase-messaging queues the subscriptions Home asked for (Play services would run them).
        assertEquals(",S!1_site,S!1_assist", context.getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", null));
        Order order = new Order();
        order.setId(41);
        order.setTotalPayable(250.0);
        order.setCustomerName("Meera Nair");
        // The order is set on the shared ApplicationHelper before sendOrderStatus, which is given
        // only the context.
        ApplicationHelper.getInstance().setOrder(order);
        new MessagingHelper().sendOrderStatus(context);
        BackendStub.Push sent = push(stub, 1);
        assertEquals("1_site", sent.topic);

        deliver(sent.message);
        // One delivery raises the stored count to 1, creates the channel, posts one notification
        // on it, and shows 1 on Home's toolbar badge.
        assertEquals(1, PreferenceUtil.getNotifications(context).intValue());
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("Pridarix Enterprise"));
        assertEquals(1, notifications().size());
        assertEquals("Pridarix Enterprise", notifications().get(0).getChannelId());
        TextView badge = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_notifications).getActionView().findViewById(R.id.txt_badge);
        assertEquals("1", badge.getText().toString());

        // Tapping the badge starts NotificationActivity, which lists the stored message and resets
        // the count to 0.
        badge.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, next).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Rows bind asynchronously, so the test waits for the one row.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("New Order Allocated", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals(0, PreferenceUtil.getNotifications(context).intValue());
    }

    @Test
    public void promotionalGoesToTheScreenOnTopElseToANotificationWithItsImage() {
        Robolectric.buildActivity(HomeActivity.class, signIn("outletadmin@spiceroute.test", "Outlet@123")).setup();
        onTop(context, HomeActivity.class);
        Message offer = new Message();
        offer.setTopic("1_site");
        offer.setTitle("Happy hour");
        offer.setMessage("Two for one");
        // The image points at stub's /appimages path, from which the service gets the
        // notification's picture.
        offer.setImage("http://" + host + "/appimages/categories/3.png");
        new MessagingHelper().sendNotification(offer);
        String sent = push(stub, 1).message;

        // With Home reported on top, the message shows as a toast with the app's own layout and
        // posts no notification.
        deliver(sent);
        TextView title = ShadowToast.getLatestToast().getView().findViewById(R.id.txt_title);
        assertEquals("Happy hour", title.getText().toString());
        assertTrue(notifications().isEmpty());

        // With no running processes reported, the same message becomes a notification even though
        // the app task still names Home; the test waits for it to be posted.
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        deliver(sent);
        waitFor(() -> notifications().size() == 1);
        assertNotNull(notifications().get(0).extras.get(Notification.EXTRA_PICTURE));
        // Promotions do not raise the stored count.
        assertEquals(0, PreferenceUtil.getNotifications(context).intValue());
    }

    @Test
    public void onlyTheStoredSitesTopicIsHandledByItsAction() {
        Robolectric.buildActivity(HomeActivity.class, signIn("outletadmin@spiceroute.test", "Outlet@123")).setup();
        Message status = new Message();
        status.setTitle("Order");
        status.setAction("order_status");
        // 2_site is another site's topic, so it is ignored even though order_status is a handled
        // action.
        status.setTopic("2_site");
        deliver(new Gson().toJson(status));
        status.setTopic("1_site");
        // The right topic with an action the service does not act on is dropped as well.
        status.setAction("device_sync");
        deliver(new Gson().toJson(status));
        // An assist whose to is null is dropped.
        deliver(assist("t9", null, "no one to answer"));
        AppDatabase db = AppDatabase.getDatabase(context);
        // None of the three was stored, notified or counted.
        assertTrue(db.messageDao().fetchAllRecords().isEmpty());
        assertTrue(db.conversationDao().fetchAllRecords().isEmpty());
        assertTrue(notifications().isEmpty());
        assertEquals(0, PreferenceUtil.getNotifications(context).intValue());
    }

    @Test
    public void assistFindsTheConversationByItsToken() {
        signIn("outletadmin@spiceroute.test", "Outlet@123");
        AppDatabase db = AppDatabase.getDatabase(context);
        // A new token creates a conversation marked unread, raises the count to 1, and posts
        // notification 0.
        deliver(assist("t1", "1_assist", "How can we help?"));
        Conversation first = db.conversationDao().getSingleRecord("t1");
        assertEquals("Y", first.getUnread());
        // to and from are stored swapped relative to the Conversation that was sent.
        assertEquals("_assist", first.getTo());
        assertEquals("1_assist", first.getFrom());
        assertEquals(1, PreferenceUtil.getNotifications(context).intValue());
        assertNotNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0));

        // With the compose screen on top, the next message for the same token updates that
        // conversation, marks it read, and leaves the count at 1.
        onTop(context, ComposeMessageActivity.class);
        deliver(assist("t1", "1_assist", "Printer fixed"));
        waitFor(() -> "N".equals(db.conversationDao().getSingleRecord("t1").getUnread()));
        assertEquals(1, db.conversationDao().fetchAllRecords().size());
        assertEquals("Printer fixed", db.conversationDao().getSingleRecord("t1").getMessage());
        List<Chat> chats = db.chatDao().fetchAllRecords();
        assertEquals(2, chats.size());
        // The second chat points at the conversation created first, which shows that the token
        // found the existing row.
        assertEquals(first.getId(), chats.get(1).getConId());
        assertEquals(1, PreferenceUtil.getNotifications(context).intValue());

        deliver(assist("t2", "1_assist", "Hello"));
        // A different token makes a second conversation, and a token never sent looks up as null.
        assertEquals(2, db.conversationDao().fetchAllRecords().size());
        assertNull(db.conversationDao().getSingleRecord("t3"));
    }

    @Test
    public void messagesWithoutTheirMessageOrActionAreIgnored() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
        // This data has no "message" key.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("1234@fcm.googleapis.com").addData("title", "Order").build());
        Message message = new Message();
        message.setTitle("Order");
        // A Message with only a title, and no topic or action.
        deliver(new Gson().toJson(message));
        message.setTopic("1_site");
        // A topic, but still no action.
        deliver(new Gson().toJson(message));
        message.setTopic("1_assist");
        message.setAction("assist");
        // An assist action with an empty message, so there is no Conversation to read.
        message.setMessage("");
        deliver(new Gson().toJson(message));
        AppDatabase db = AppDatabase.getDatabase(context);
        // None of the four left a row or a notification.
        assertTrue(db.messageDao().fetchAllRecords().isEmpty());
        assertTrue(db.conversationDao().fetchAllRecords().isEmpty());
        assertTrue(notifications().isEmpty());
    }
}
