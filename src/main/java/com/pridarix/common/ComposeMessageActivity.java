/*
 * Shows one chat thread and sends messages into it, in one of two modes picked by the "is_new"
 * intent extra. In new mode the header comes from the logged-in user's organization; otherwise a
 * Conversation is parsed from the "conversation" JSON extra and its stored Chat rows are observed
 * through ChatViewModel. The floating button calls sendMessage, which builds or updates a
 * Conversation with a Chat and runs SendMessageTask. That task pushes the conversation as JSON to
 * a topic off the main thread and, on success, stores it through the view models. After a first
 * message in new mode, the activity replaces its intent with the stored conversation and recreates
 * itself, so it reopens in existing mode.
 */
package com.pridarix.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.adapters.ChatAdapter;
import com.pridarix.common.entity.Chat;
import com.pridarix.common.entity.Conversation;
import com.pridarix.common.entity.Message;
import com.pridarix.common.fcm.GCMInvoker;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Organization;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.common.viewmodel.ChatViewModel;
import com.pridarix.common.viewmodel.ConversationViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ComposeMessageActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {

    /**
     * Read once in onCreate. It decides where the header comes from and whether sendMessage builds
     * a fresh Conversation or reuses pastConversation. SendMessageTask.onPostExecute reads it
     * again to choose how to store the result.
     */
    private boolean is_new = false;
    private RecyclerView recyclerView;
    private TextView txtName;
    private TextView txtEmpty;
    private TextView txtSite;
    private ChatViewModel chatViewModel;
    private ConversationViewModel conversationViewModel;
    /**
     * Set only in existing mode and null in new mode, so code that dereferences it must only run
     * when is_new is false.
     */
    private Conversation pastConversation;
    private ImageView imgUser;
    private ChatAdapter chatAdapter;
    private EditText edtMessage;
    /**
     * Assigned in onCreateOptionsMenu; SendMessageTask swaps a progress layout in and out of this
     * item around each send.
     */
    private MenuItem menuProgress;
    /**
     * Loaded in onCreate; in new mode it supplies the name, organization name, organization id and
     * logo for the thread.
     */
    private User user;
    private String TAG="chatdebug";

    /**
     * Registered with LocalBroadcastManager under this activity's action string only between
     * onStart and onStop.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_message);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
        // Fetched before the mode branch because new mode dereferences the user and its
        // organization straight away.
        user=getHelper().getUser(this);
        chatViewModel = ViewModelProviders.of(this).get(ChatViewModel.class);
        conversationViewModel = ViewModelProviders.of(this).get(ConversationViewModel.class);
        txtName =  (TextView)findViewById(R.id.txt_name);
        txtSite = (TextView)findViewById(R.id.txt_site);
        imgUser = (ImageView)findViewById(R.id.img_user);
        edtMessage = (EditText)findViewById(R.id.edt_message);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtEmpty = (TextView)findViewById(R.id.txt_empty);
        chatAdapter = new ChatAdapter(this,  txtEmpty);
        recyclerView.setAdapter(chatAdapter);

        Intent intent = getIntent();
        // Defaults to false, so an intent without the extra opens existing mode, which then needs
        // a "conversation" JSON extra.
        is_new = intent.getBooleanExtra("is_new",false);

        if (is_new){
            Organization organization=user.getOrganization();
            // The organization's logo is shown; when the logo is blank the launcher icon is shown
            // instead.
            if (organization.getLogo()!=null && organization.getLogo().trim().length() >0){
                String logoUrl = "http://" + getHelper().getAppDetails().getImageIp(this) + "/appimages" + organization.getLogo();
                Picasso.with(this).load(logoUrl).placeholder(R.drawable.ic_launcher_round).into(imgUser);
            }else {
                imgUser.setImageResource(R.drawable.ic_launcher_round);
            }
            if (user.getName()!=null){
                txtName.setText(user.getName());
            }
            if (organization.getName()!=null){
                txtSite.setText(organization.getName());
            }
        }else {
            // Parsed with Gson from the same JSON form that SendMessageTask.onPostExecute writes
            // before calling recreate().
            pastConversation = new Gson().fromJson(intent.getStringExtra("conversation"),Conversation.class);
            // Unlike the new-mode logo, the conversation image is passed to Picasso as stored,
            // with no host prefix.
            if (pastConversation.getImage()!=null && pastConversation.getImage().trim().length() >0){
                Picasso.with(this).load(pastConversation.getImage()).placeholder(R.drawable.ic_launcher_round).into(imgUser);
            }else {
                imgUser.setImageResource(R.drawable.ic_launcher_round);
            }
            if (pastConversation.getTitle()!=null){
                txtName.setText(pastConversation.getTitle());
            }
            if (pastConversation.getSite()!=null){
                txtSite.setText(pastConversation.getSite());
            }
            // Only existing mode has a conversation id to load chats for; new mode shows no
            // history until the first send succeeds.
            getChatList(pastConversation);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_compose_message, menu);
        // Kept so the send task can show progress in the action bar. Until this runs the field is
        // null.
        menuProgress = menu.findItem(R.id.action_progress);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow just closes the screen and consumes the event.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop, so broadcasts are only
        // received while the activity is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("com.pridarix.common.ComposeMessageActivity"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
    }

    /**
     * The date and time are taken once, so the Conversation and its Chat carry identical stamps.
     * The date reads as day name, month, day and year, and the time as hour:minute with AM/PM.
     * Without a network connection a message is shown and nothing is built. An empty text field
     * silently does nothing.
     */
    private void sendMessage(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, MMM d, yyyy");
        SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a");
        String date = dateFormatter.format(calendar.getTime());
        String time = timeFormatter.format(calendar.getTime());
        if (NetworkUtil.checkNetworkConnection(ComposeMessageActivity.this)) {
            if (is_new){
                String name = user.getName();
                String site = user.getOrganization().getName();
                String orgId = String.valueOf(user.getOrganization().getId());
                String msg = edtMessage.getText().toString();
                if (!TextUtils.isEmpty(msg)){
                    Conversation conversation = new Conversation();
                    // The token is the current epoch milliseconds as a string.
                    conversation.setToken(String.valueOf(System.currentTimeMillis()));
                    conversation.setMessage(msg);
                    conversation.setTitle(name);
                    // The task sends to getTo(), so every new thread goes to the topic "_assist".
                    // The sender carries the organization id: organization 7 gives "7_assist".
                    conversation.setTo("_assist");
                    conversation.setFrom(orgId+"_assist");
                    conversation.setDate(date);
                    conversation.setTime(time);
                    conversation.setSite(site);
                    if (user.getOrganization().getLogo()!=null){
                        conversation.setImage(user.getOrganization().getLogo());
                    }
                    // A new conversation starts flagged unread with "Y".
                    conversation.setUnread("Y");
                    Chat chat = new Chat();
                    chat.setMessage(msg);
                    chat.setDate(date);
                    chat.setTime(time);
                    // A chat is marked "from" while it is sent; onPostExecute flips it to "to"
                    // before storing it.
                    chat.setToFrom("from");
                    conversation.setChat(chat);
                    SendMessageTask task = new SendMessageTask(conversation);
                    task.execute();
                }
            }else {
                String msg = edtMessage.getText().toString();
                if (!TextUtils.isEmpty(msg)){
                    Chat chat = new Chat();
                    chat.setMessage(msg);
                    chat.setDate(date);
                    chat.setTime(time);
                    chat.setToFrom("from");
                    // In existing mode the shared pastConversation object is mutated, so the
                    // update stored after a successful send carries this latest message and chat.
                    pastConversation.setMessage(msg);
                    pastConversation.setChat(chat);
                    SendMessageTask task = new SendMessageTask(pastConversation);
                    task.execute();
                }
            }
        }else {
            ApplicationUtil.showMessageNoConnection(txtEmpty,ComposeMessageActivity.this);
        }

    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    public void getChatList(Conversation conversation){
        // The chats are keyed by the conversation's stored id. Each call registers another
        // observer tied to this activity's lifecycle.
        LiveData<List<Chat>> chatLiveData = chatViewModel.getAllChatsLiveData(conversation.getId());
        chatLiveData.observe(ComposeMessageActivity.this, new Observer<List<Chat>>() {
            @Override
            public void onChanged(@Nullable List<Chat> chatList) {
                // The adapter receives the whole list with an empty filter string; txtEmpty, which
                // was handed to the adapter, is its view for the empty state.
                chatAdapter.filter(true,"",chatList);
                // The list scrolls to the last chat. The size check prevents scrolling to position
                // -1 on an empty list.
                if (chatList.size() > 0) {
                    recyclerView.smoothScrollToPosition(chatList.size()-1);
                }
            }
        });
    }

    /**
     * create or send message on same topic
     */
    private class SendMessageTask extends AsyncTask<Void,Void,Boolean>{

        /**
         * In existing mode this is the same object as pastConversation, so changes made here and
         * there are shared.
         */
        private Conversation conversation;

        public SendMessageTask(Conversation conversation) {
            this.conversation = conversation;
        }

        @Override
        protected void onPreExecute() {
            // Throws if the options menu has not been created yet, because menuProgress would still
            // be null.
            menuProgress.setActionView(R.layout.layout_progress);
            menuProgress.expandActionView();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The whole conversation is serialized to JSON inside a Message with action "assist"
            // and sent to the topic from getTo(). The send counts as successful only if the
            // response is non-null and contains "message_id".
            GCMInvoker invoker=new GCMInvoker();
            String topic=conversation.getTo();
            Log.d(TAG, "Sending message to topic : "+topic);
            Message message=new Message();
            message.setMessage(new Gson().toJson(conversation));
            message.setAction("assist");
            String response=invoker.send(true,message,null,topic,"YOUR_FCM_SERVER_KEY");
            return response!=null && response.contains("message_id");
        }

        @Override
        protected void onPostExecute(Boolean isSent) {
            // The progress view is cleared first, whatever the result.
            menuProgress.collapseActionView();
            menuProgress.setActionView(null);
            if (isSent){
                if (is_new){
                    conversation.setTitle("@pridaRix Assist");
                    conversation.setImage("/organization/2018_01_01_12:08:06ic_launcher_web.png");
                    // addConversation returns the new row id as a long. It is narrowed to int and
                    // copied into the conversation and its chat, so the chat row links to the
                    // stored conversation.
                    long conId = conversationViewModel.addConversation(conversation);
                    conversation.setId((int) conId);
                    conversation.getChat().setToFrom("to");
                    conversation.getChat().setConId((int) conId);
                    chatViewModel.addChat(conversation.getChat());
                    edtMessage.setText("");
                    // Swapping the intent before recreate() makes onCreate run again in existing
                    // mode with the stored id. getChatList then observes the chats of the
                    // conversation just saved.
                    setIntent(new Intent().putExtra("conversation",new Gson().toJson(conversation)).putExtra("is_new",false));
                    recreate();
                }else {
                    // The chat is linked to the existing conversation id. The conversation row is
                    // updated with the new last message, then the chat is inserted.
                    pastConversation.getChat().setToFrom("to");
                    pastConversation.getChat().setConId(pastConversation.getId());
                    conversationViewModel.updateConversation(pastConversation);
                    chatViewModel.addChat(pastConversation.getChat());
                    edtMessage.setText("");
                    getChatList(pastConversation);
                }
            }else {
                // On failure the typed text stays in the field, because it is cleared only after a
                // successful send.
                Toast.makeText(ComposeMessageActivity.this, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
