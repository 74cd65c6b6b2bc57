/*
 * Shows the stored messages in a list and removes some of them first. onCreate starts a background
 * task that shows a progress dialog. The task then loads every message through the view model and
 * deletes each one whose timestamp ApplicationUtil.isValidDeleteInterval accepts. Back on the main
 * thread, it closes the dialog and observes the live message list, so the adapter is swapped with
 * every update. The task's dialog is shared with onDestroy, which cancels the task and dismisses
 * the dialog.
 */
package com.pridarix.enterprise;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.adapters.NotificationAdapter;
import com.pridarix.common.entity.Message;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.PreferenceUtil;
import com.pridarix.common.viewmodel.MessageViewModel;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {

    private MessageViewModel messageViewModel;
    private NotificationAdapter notificationAdapter;
    private RecyclerView recyclerView;
    private TextView txtEmpty;
    private GetNotificationTask getNotificationTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtEmpty = findViewById(R.id.txt_empty);

        messageViewModel = ViewModelProviders.of(this).get(MessageViewModel.class);
        // The adapter starts with an empty list; its rows only arrive once the task's observer
        // calls swap.
        notificationAdapter = new NotificationAdapter(this, new ArrayList<Message>(), txtEmpty);
        recyclerView.setAdapter(notificationAdapter);

        getNotificationTask = new GetNotificationTask();
        // The task starts only after the adapter is attached, because onPostExecute swaps data
        // into notificationAdapter.
        getNotificationTask.execute();

        // This runs straight away on the main thread and does not wait for the background task to
        // finish.
        PreferenceUtil.clearNotifications(this);
    }

    @Override
    protected void onDestroy() {
        // A task still running when the screen goes is cancelled, so onPostExecute does not run,
        // and its progress dialog is dismissed with the screen.
        getNotificationTask.cancel(true);
        if (getNotificationTask.progress != null) {
            getNotificationTask.progress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This is an inner, non-static class, so it uses the activity's messageViewModel and
     * notificationAdapter directly.
     */
    private class GetNotificationTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog progress;
        private List<Message> messages;

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(NotificationActivity.this);

            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // This runs off the main thread, so the view model's synchronous getter is safe to
            // call here.
            messages = messageViewModel.getAllMessages();

            for (Message message : messages) {
                // Deletion goes through the view model only, so the loaded list is not changed
                // while it is iterated.
                if(ApplicationUtil.isValidDeleteInterval(message.getTimeStamp()))
                    messageViewModel.deleteMessage(message);
            }

            // The result is constant, and onPostExecute ignores it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            // The dialog closes before observing begins, whether or not any message was deleted.
            progress.cancel();

            // The observer is tied to the activity's lifecycle, so it gets the current list when
            // active and later changes such as the deletions above.
            messageViewModel.getAllMessagesLiveData().observe(NotificationActivity.this, new Observer<List<Message>>() {
                @Override
                public void onChanged(List<Message> messages) {
                    notificationAdapter.swap(messages);
                }
            });
        }
    }
}
