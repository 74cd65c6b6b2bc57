/*
 * Gives UI code access to stored Chat rows through the database's chat DAO. It offers LiveData
 * queries for observing, a direct list query, and insert, update and delete calls. Each write is
 * handed to a small AsyncTask that carries the database and one Chat into doInBackground, so the
 * DAO call runs off the calling thread. Only the add path then waits for the task's result.
 */
package com.pridarix.common.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.pridarix.common.database.AppDatabase;
import com.pridarix.common.entity.Chat;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ChatViewModel extends AndroidViewModel {

    private AppDatabase appDatabase;
    private LiveData<List<Chat>> chats;

    public ChatViewModel(@NonNull Application application) {
        super(application);
        // The database comes from the application context. The all-chats LiveData is created once
        // here, so every caller of getAllChatsLiveData() gets the same instance.
        appDatabase = AppDatabase.getDatabase(this.getApplication());
        chats = appDatabase.chatDao().fetchAllRecordsLiveData();
    }

    public LiveData<List<Chat>> getAllChatsLiveData() {
        return chats;
    }

    /**
     * Asks the DAO for a new LiveData for the given sid on every call, unlike the no-argument
     * version, which returns the cached one.
     */
    public LiveData<List<Chat>> getAllChatsLiveData(Integer sid) {
        return appDatabase.chatDao().fetchAllRecordsLiveData(sid);
    }

    /**
     * Runs the query synchronously on the calling thread.
     */
    public List<Chat> getAllChats() {
        return this.appDatabase.chatDao().fetchAllRecords();
    }

    /**
     * get() blocks the caller until the background insert returns the DAO's row id. If the wait is
     * interrupted or the task throws, the stack trace is printed and -1 is returned.
     */
    public long addChat(Chat chat) {
        Long chatId = -1L;
        try {
            chatId = new AddAsyncTask(appDatabase, chat).execute().get();
            return chatId;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return chatId;
    }

    /**
     * Delete and update return before the DAO call runs, and no result or error reaches the
     * caller.
     */
    public void deleteChat(Chat chat) {
        DeleteAsyncTask task = new DeleteAsyncTask(appDatabase, chat);
        task.execute();
    }

    public void updateChat(Chat chat) {
        UpdateAsyncTask task = new UpdateAsyncTask(appDatabase, chat);
        task.execute();
    }

    /**
     * The tasks are static nested classes that hold only the database and the Chat, not the
     * ViewModel.
     */
    private static class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {

        private AppDatabase appDatabase;
        private Chat chat;

        DeleteAsyncTask(final AppDatabase appDatabase, final Chat chat) {
            this.chat = chat;
            this.appDatabase = appDatabase;
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            this.appDatabase.chatDao().deleteRecord(this.chat);
            return null;
        }
    }

    private static class UpdateAsyncTask extends AsyncTask<Void, Void, Void> {

        private AppDatabase appDatabase;
        private Chat chat;

        UpdateAsyncTask(AppDatabase appDatabase, Chat chat) {
            this.chat = chat;
            this.appDatabase = appDatabase;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            appDatabase.chatDao().updateRecord(chat);
            return null;
        }
    }

    private static class AddAsyncTask extends AsyncTask<Void, Void, Long> {

        private AppDatabase appDatabase;
        private Chat chat;

        AddAsyncTask(AppDatabase appDatabase, Chat chat) {
            this.chat = chat;
            this.appDatabase = appDatabase;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            return appDatabase.chatDao().insertSingleRecord(chat);
        }
    }
}
