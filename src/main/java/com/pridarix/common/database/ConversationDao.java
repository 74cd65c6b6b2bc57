/*
 * Room generates these queries; the token lookup and the plain list run synchronously on the
 * caller's thread.
 */
package com.pridarix.common.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.pridarix.common.entity.Conversation;

import java.util.List;

/**
 * The assist conversations, newest first.
 */
@Dao
public interface ConversationDao {

    /**
     * Emits again whenever the Conversation table changes.
     */
    @Query("SELECT * FROM Conversation ORDER BY id DESC")
    LiveData<List<Conversation>> fetchAllRecordsLiveData();

    /**
     * The same order as a list, read at once.
     */
    @Query("SELECT * FROM Conversation ORDER BY id DESC")
    List<Conversation> fetchAllRecords();

    /**
     * The conversation with this token (Conversation.token), or null.
     */
    @Query("SELECT * FROM Conversation WHERE token = :token LIMIT 1")
    Conversation getSingleRecord(String token);

    /**
     * Replaces the row with the same id; id 0 inserts a new row and the new row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertSingleRecord(Conversation conversation);

    /**
     * Matches the row by id; if no row has that id, nothing changes.
     */
    @Update
    void updateRecord(Conversation conversation);

    @Delete
    void deleteRecord(Conversation conversation);
}
