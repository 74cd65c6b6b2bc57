/*
 * Receives Firebase Cloud Messaging pushes, parses the data entry "message" as JSON into a
 * Message, and routes it by its action. Messages whose topic equals the current site's id plus
 * "_site" go through the promotional, order_status and call_waiter handling, while others with
 * action "assist" carry a nested Conversation that is merged into local conversation and chat
 * storage. Each path checks whether the app is in the foreground and which activity is on top,
 * then either sends a local broadcast whose action is that activity's class name or posts a system
 * notification. sendNotification posts a plain notification at once, or, when the message has an
 * image URL, hands off to PictureStyleNotification, which downloads the image off the main thread
 * and then posts a big-picture notification. The broadcast manager is set in onCreate before any
 * message is handled.
 */
package com.pridarix.enterprise.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pridarix.common.entity.Conversation;
import com.pridarix.common.entity.Message;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.models.Site;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.PreferenceUtil;
import com.pridarix.common.viewmodel.ChatViewModel;
import com.pridarix.common.viewmodel.ConversationViewModel;
import com.pridarix.common.viewmodel.MessageViewModel;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Assigned in onCreate; every broadcast sent by onMessageReceived goes through this manager.
     */
    private LocalBroadcastManager localBroadcastManager;

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().get("message"));
            // The value of the "message" key is itself a JSON string, decoded into a Message on
            // the next line.
            String msg = remoteMessage.getData().get("message");
            // Gson returns null for a missing or empty "message" entry; such a payload, like a
            // message without an action, is handled by neither branch below.
            Message message = new Gson().fromJson(msg, Message.class);
            // When no site is stored this is null, and every message falls to the else branch
            // below.
            Site site = ApplicationHelper.getInstance().getSite(this);
            // The topic must be the site id followed by "_site": for site id 42 only "42_site"
            // passes, and any other topic goes to the else branch.
            if (message != null && message.getAction() != null && site != null && message.getTopic() != null
                    && message.getTopic().equals(site.getId() + "_site")) {
                // Stamped at receipt with the default locale's date-only format, so the time of
                // day is not kept.
                message.setTimeStamp(DateFormat.getDateInstance().format(new Date(System.currentTimeMillis())));
                // Every message that reaches here carries an action (checked above).
                if (message.getAction().equals("promotional")) {
                    if (ApplicationUtil.isAppOnForeground(this)) {
                        String activity = ApplicationUtil.getActivityName(this);
                        if (activity != null) {
                            // Foreground receivers listen for an action equal to their own class
                            // name; the message is serialized back to JSON for them. If no
                            // activity name is found, the promotional message is dropped without a
                            // notification.
                            localBroadcastManager.sendBroadcast(new Intent(activity).putExtra("message", new Gson().toJson(message)));
                        }
                    } else {
                        // Promotional messages are never stored, only shown.
                        sendNotification(message, this);
                    }
                } else if (message.getAction().equals("device_sync")) {
                    // Nothing to do for device sync messages.
                } else if (message.getAction().equals("order_status")) {
                    MessageViewModel messageViewModel = new MessageViewModel(getApplication());
                    // The message is saved first so its database row id can serve as the
                    // notification id, letting separate order updates appear side by side instead
                    // of replacing each other.
                    long id = messageViewModel.addMessage(message);
                    message.setId((int) id);
                    // Bumps the notification counter kept in preferences.
                    PreferenceUtil.incrementNotifications(this);
                    // Order updates are always notified, and are also broadcast when the app is in
                    // the foreground.
                    sendNotification(message, this);
                    if (ApplicationUtil.isAppOnForeground(this)) {
                        String activity = ApplicationUtil.getActivityName(this);
                        if (activity != null) {
                            localBroadcastManager.sendBroadcast(new Intent(activity).putExtra("message", new Gson().toJson(message)));
                        }
                    }
                } else if (message.getAction().equals("call_waiter")) {
                    if (ApplicationUtil.isAppOnForeground(this)) {
                        String activity = ApplicationUtil.getActivityName(this);
                        // Waiter calls reach only CallWaiterActivity while it is on top; otherwise
                        // they are dropped with no notification.
                        if (activity != null && activity.equals("com.pridarix.common.CallWaiterActivity")) {
                            localBroadcastManager.sendBroadcast(new Intent(activity).putExtra("message", new Gson().toJson(message)));
                        }
                    }
                }
            } else {
                // Reached only when the site-topic check above fails, so "assist" messages are
                // handled whatever their topic.
                if (message != null && "assist".equals(message.getAction())) {
                    // The Message's text field holds the conversation as nested JSON.
                    Conversation conversation = new Gson().fromJson(message.getMessage(), Conversation.class);
                    // Requires a stored user and a recipient; anything else is only logged.
                    if (PreferenceUtil.getUser(this) != null && conversation != null && conversation.getTo() != null) {
                        ConversationViewModel conversationViewModel = new ConversationViewModel(getApplication());
                        ChatViewModel chatViewModel = new ChatViewModel(getApplication());
                        boolean foreground = ApplicationUtil.isAppOnForeground(this);
                        String activity = ApplicationUtil.getActivityName(this);
                        // Existing conversations are matched by token.
                        Conversation con = conversationViewModel.getConversation(conversation.getToken());
                        if (con != null) {
                            // Marked read only when the user is already on the compose screen.
                            if(foreground && activity != null && activity.equals("com.pridarix.common.ComposeMessageActivity")) {
                                con.setUnread("N");
                            } else {
                                con.setUnread("Y");
                            }
                            con.setMessage(conversation.getMessage());
                            conversationViewModel.updateConversation(con);
                            // New chat entries are linked to the stored conversation's id.
                            conversation.getChat().setConId(con.getId());
                            chatViewModel.addChat(conversation.getChat());
                        } else {
                            // A new conversation swaps from and to before saving, so the payload's
                            // sender is stored in to and its recipient in from.
                            conversation.setUnread("Y");
                            String from = conversation.getTo();
                            conversation.setTo(conversation.getFrom());
                            conversation.setFrom(from);
                            long id = conversationViewModel.addConversation(conversation);
                            // The inserted row id, cast to int, links the chat to the new
                            // conversation.
                            conversation.getChat().setConId((int) id);
                            chatViewModel.addChat(conversation.getChat());
                        }
                        if(foreground && activity != null && activity.equals("com.pridarix.common.ComposeMessageActivity")) {
                            // A bare intent with no extras tells the open compose screen to
                            // refresh.
                            localBroadcastManager.sendBroadcast(new Intent(activity));
                        } else {
                            PreferenceUtil.incrementNotifications(this);
                            Message chatMessage = new Message();
                            chatMessage.setTitle(conversation.getTitle());
                            chatMessage.setMessage(conversation.getMessage());
                            // Every chat notification uses id 0, so each new one replaces the
                            // previous chat notification.
                            chatMessage.setId(0);
                            sendNotification(chatMessage, this);
                        }
                    } else {
                        Log.d(TAG, "Got invalid conversation : " + message);
                    }
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    private void sendNotification(Message message, Context context) {
        // The app name string doubles as the channel id; on Android O and later it is created
        // here (a no-op once it exists), as a notification to a missing channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    getString(R.string.app_name), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A non-blank image URL selects the asynchronous big-picture path; whitespace-only counts
        // as no image.
        if (message.getImage() != null && message.getImage().trim().length() > 0) {
            new PictureStyleNotification(message, context).execute();
        } else {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Tapping opens SplashActivity; FLAG_ONE_SHOT lets this pending intent be used only
            // once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            // The app name string doubles as the channel id (created above).
            String channelName = getString(R.string.app_name);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelName)
                            .setSmallIcon(R.drawable.ic_stat_notification)
                            .setContentTitle(message.getTitle())
                            .setContentText(message.getMessage())
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with an id already shown replaces that notification.
            notificationManager.notify(message.getId() , notificationBuilder.build());
        }

    }


    /**
     * An inner class, so it can call the service's getString and getSystemService.
     */
    class PictureStyleNotification extends AsyncTask<Void, Void, Bitmap> {

        private Message message;
        private Context context;


        public PictureStyleNotification(Message message, Context context) {
            this.message = message;
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL url = new URL(message.getImage());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (MalformedURLException me) {
                me.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // onPostExecute still runs with this null value, so a notification is posted whether
            // or not the download worked.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            // Runs on the main thread after the download finishes.
            super.onPostExecute(bmp);
            {
                Intent intent = new Intent(context, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT);

                // Same channel id that sendNotification created before starting this task.
                String channelName = getString(R.string.app_name);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(context, channelName)
                                .setSmallIcon(R.drawable.ic_stat_notification)
                                .setContentTitle(message.getTitle())
                                .setContentText(message.getMessage())
                                .setAutoCancel(true)
                                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmp).setSummaryText(message.getMessage()))
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Uses the message id, the same rule as the plain notification path.
                notificationManager.notify(message.getId(), notificationBuilder.build());
            }
        }
    }

}
