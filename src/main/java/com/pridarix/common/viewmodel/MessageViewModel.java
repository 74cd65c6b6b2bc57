/*
 * Gives UI code access to stored Message rows through the database's message DAO. It offers a
 * shared LiveData of all messages and a direct list query. Writes are limited to insert and
 * delete, each run by its own AsyncTask that carries the database and one Message into
 * doInBackground. Inserts wait for the new row id, while deletes run in the background without
 * reporting back.
 */
package com.pridarix.common.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.pridarix.common.database.AppDatabase;
import com.pridarix.common.entity.Message;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class MessageViewModel extends AndroidViewModel {

    private AppDatabase appDatabase;
    private LiveData<List<Message>> messages;

    public MessageViewModel(@NonNull Application application) {
        super(application);
        // The all-messages LiveData is created once per ViewModel, so every observer shares the
        // same query.
        appDatabase = AppDatabase.getDatabase(this.getApplication());
        messages = appDatabase.messageDao().fetchAllRecordsLiveData();
    }

    public LiveData<List<Message>> getAllMessagesLiveData() {
        return messages;
    }

    /**
     * Runs the query synchronously on the calling thread.
     */
    public List<Message> getAllMessages() {
        return this.appDatabase.messageDao().fetchAllRecords();
    }

    /**
     * Blocks on get() until the background insert returns the DAO's row id. It falls back to -1 if
     * the wait is interrupted or the task fails, after printing the stack trace.
     */
    public long addMessage(Message message) {
        Long messageId = -1L;
        try {
            messageId = new AddAsyncTask(appDatabase, message).execute().get();
            return messageId;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return messageId;

    }

    /**
     * Returns before the delete runs, and no outcome is passed back.
     */
    public void deleteMessage(Message message) {
        DeleteAsyncTask task = new DeleteAsyncTask(appDatabase, message);
        task.execute();
    }

    /**
     * Both tasks are static and hold only the database and the one Message given to their
     * constructor.
     */
    private static class AddAsyncTask extends AsyncTask<Void, Void, Long> {

        private AppDatabase appDatabase;
        private Message message;

        AddAsyncTask(AppDatabase appDatabase, Message message) {
            this.message = message;
            this.appDatabase = appDatabase;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            return appDatabase.messageDao().insertSingleRecord(message);
        }
    }

    private static class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {

        private AppDatabase appDatabase;
        private Message message;

        DeleteAsyncTask(final AppDatabase appDatabase, final Message message) {
            this.message = message;
            this.appDatabase = appDatabase;
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            this.appDatabase.messageDao().deleteRecord(this.message);
            return null;
        }
    }
}
