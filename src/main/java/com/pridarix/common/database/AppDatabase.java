package com.pridarix.common.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.pridarix.common.entity.Chat;
import com.pridarix.common.entity.Conversation;
import com.pridarix.common.entity.Message;

/**
 * The app's one Room database (file "pridarix_db"), shared by the view models.
 * Main thread queries are allowed: the view models' plain reads (getConversation, getAllMessages,
 * getAllChats) run on the caller's thread, and MyFirebaseMessagingService.onMessageReceived calls
 * getConversation from whatever thread delivers the push, the main thread on this app's host.
 */
@Database(entities = {Message.class, Conversation.class, Chat.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase INSTANCE;

    public abstract MessageDao messageDao();

    public abstract ConversationDao conversationDao();

    public abstract ChatDao chatDao();

    public static AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "pridarix_db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
