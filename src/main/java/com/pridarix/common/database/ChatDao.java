/*
 * Room generates the queries from these annotations. The plain read runs on the caller's thread,
 * while the LiveData reads run on Room's own executor.
 */
package com.pridarix.common.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.pridarix.common.entity.Chat;

import java.util.List;

/**
 * The Chat table, oldest line first.
 */
@Dao
public interface ChatDao {

    /**
     * Covers every conversation and emits again whenever the Chat table changes.
     */
    @Query("SELECT * FROM Chat ORDER BY id")
    LiveData<List<Chat>> fetchAllRecordsLiveData();

    /**
     * The chats of one conversation (Chat.conId).
     */
    @Query("SELECT * FROM Chat WHERE conId = :conId ORDER BY id")
    LiveData<List<Chat>> fetchAllRecordsLiveData(Integer conId);

    /**
     * The same rows as a plain list, read synchronously.
     */
    @Query("SELECT * FROM Chat ORDER BY id")
    List<Chat> fetchAllRecords();

    /**
     * With id 0 Room generates a new id; a row with an existing id is replaced. Returns the row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertSingleRecord(Chat chat);

    @Update
    void updateRecord(Chat chat);

    @Delete
    void deleteRecord(Chat chat);
}
