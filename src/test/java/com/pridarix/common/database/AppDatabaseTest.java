/*
 * Tests the Room database in memory under Robolectric, building a fresh database before each test
 * and closing it after, so no rows carry over between tests. Helpers insert a conversation under a
 * token and chats tied to a conversation id. The test checks that lookup by token returns the
 * inserted row, or null for an unknown token, and that the live chat query for one conversation
 * yields only that conversation's messages in insertion order.
 */
package com.pridarix.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.pridarix.StubTest;
import com.pridarix.common.entity.Chat;
import com.pridarix.common.entity.Conversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private AppDatabase db;

    @Before
    public void open() {
        // allowMainThreadQueries lets the DAO calls run straight from the test thread; Room
        // rejects main-thread queries without it.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    private int conversation(String token) {
        Conversation conversation = new Conversation();
        conversation.setToken(token);
        conversation.setTitle("Table " + token);
        // The insert returns the new row id as a long; it is narrowed to int because chats store
        // their conversation id as an int.
        return (int) db.conversationDao().insertSingleRecord(conversation);
    }

    private void chat(int conId, String message) {
        Chat chat = new Chat();
        chat.setConId(conId);
        chat.setMessage(message);
        db.chatDao().insertSingleRecord(chat);
    }

    @Test
    public void conversationIsFoundByTokenAndChatsByConversation() {
        int first = conversation("t1");
        int second = conversation("t2");
        assertEquals(second, db.conversationDao().getSingleRecord("t2").getId());
        assertEquals("Table t1", db.conversationDao().getSingleRecord("t1").getTitle());
        assertNull(db.conversationDao().getSingleRecord("t3"));

        chat(first, "hello");
        chat(second, "water please");
        chat(first, "bill please");
        LiveData<List<Chat>> chats = db.chatDao().fetchAllRecordsLiveData(first);
        List<String> messages = new ArrayList<>();
        // observeForever is used because there is no lifecycle owner, and LiveData only delivers
        // to active observers.
        chats.observeForever(list -> list.forEach(c -> messages.add(c.getMessage())));
        // Room computes LiveData queries off the calling thread, so the test waits until the
        // observer has collected messages.
        StubTest.waitFor(() -> !messages.isEmpty());
        assertEquals(List.of("hello", "bill please"), messages);
    }
}
