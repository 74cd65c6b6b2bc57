/*
 * Gives UI code access to stored Conversation rows through the database's conversation DAO. It
 * offers a shared LiveData of all rows, direct list and single-row queries, and insert, update and
 * delete calls. Each write is handed to a small AsyncTask that carries the database and one
 * Conversation into doInBackground, so the DAO call runs off the calling thread. Inserts wait for
 * the new row id, while updates and deletes are started and not awaited.
 */
package com.pridarix.common.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.pridarix.common.database.AppDatabase;
import com.pridarix.common.entity.Conversation;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ConversationViewModel extends AndroidViewModel {

    private AppDatabase appDatabase;
    private LiveData<List<Conversation>> conversations;

    public ConversationViewModel(@NonNull Application application) {
        super(application);
        // The LiveData is built once from the application-scoped database, so every observer of
        // getAllConversationsLiveData() shares the same query.
        appDatabase = AppDatabase.getDatabase(this.getApplication());
        conversations = appDatabase.conversationDao().fetchAllRecordsLiveData();
    }

    public LiveData<List<Conversation>> getAllConversationsLiveData() {
        return conversations;
    }

    /**
     * Runs the query synchronously on the calling thread rather than through a task.
     */
    public List<Conversation> getAllConversations() {
        return this.appDatabase.conversationDao().fetchAllRecords();
    }

    /**
     * Looks up one conversation by its String id synchronously on the calling thread. What comes
     * back for an unknown id depends on the DAO.
     */
    public Conversation getConversation(String id) {
        return this.appDatabase.conversationDao().getSingleRecord(id);
    }

    /**
     * get() blocks until the background insert returns the DAO's row id. On interruption or a
     * failure inside the task, the stack trace is printed and -1 is returned, so callers can test
     * for -1.
     */
    public long addConversation(Conversation conversation) {
        Long convoId = -1L;
        try {
            convoId = new AddAsyncTask(appDatabase, conversation).execute().get();
            return convoId;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return convoId;
    }

    /**
     * Starts the delete in the background and returns at once; the caller learns nothing of its
     * result.
     */
    public void deleteConversation(Conversation conversation) {
        DeleteAsyncTask task = new DeleteAsyncTask(appDatabase, conversation);
        task.execute();
    }

    /**
     * Like delete, the update is only started here, so a read made right after this call may still
     * see the old row.
     */
    public void updateConversation(final Conversation conversation) {

        UpdateAsyncTask task = new UpdateAsyncTask(appDatabase, conversation);
        task.execute();
    }

    /**
     * Each task instance is tied to one Conversation and runs once, because execute() is called on
     * a fresh instance every time.
     */
    private static class UpdateAsyncTask extends AsyncTask<Void, Void, Void> {

        private AppDatabase appDatabase;
        private Conversation conversation;

        UpdateAsyncTask(AppDatabase appDatabase, Conversation conversation) {
            this.conversation = conversation;
            this.appDatabase = appDatabase;
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            this.appDatabase.conversationDao().updateRecord(this.conversation);
            return null;
        }
    }

    private static class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {

        private AppDatabase appDatabase;
        private Conversation conversation;

        DeleteAsyncTask(final AppDatabase appDatabase, final Conversation conversation) {
            this.conversation = conversation;
            this.appDatabase = appDatabase;
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            this.appDatabase.conversationDao().deleteRecord(this.conversation);
            return null;
        }
    }

    private static class AddAsyncTask extends AsyncTask<Void, Void, Long> {

        private AppDatabase appDatabase;
        private Conversation conversation;

        AddAsyncTask(AppDatabase appDatabase, Conversation conversation) {
            this.conversation = conversation;
            this.appDatabase = appDatabase;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            return appDatabase.conversationDao().insertSingleRecord(conversation);
        }
    }
}
