/*
 * Backs the notification list; the LiveData query follows the table and the list query reads it
 * once.
 */
package com.pridarix.common.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pridarix.common.entity.Message;

import java.util.List;

/**
 * The stored push messages, newest first.
 */
@Dao
public interface MessageDao {

    /**
     * Emits again whenever a message is inserted or deleted.
     */
    @Query("SELECT * FROM Message ORDER BY id DESC")
    LiveData<List<Message>> fetchAllRecordsLiveData();

    @Query("SELECT * FROM Message ORDER BY id DESC")
    List<Message> fetchAllRecords();

    /**
     * With id 0 a new row is added and its generated id returned; an existing id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertSingleRecord(Message message);

    /**
     * Deletes by primary key id.
     */
    @Delete
    void deleteRecord(Message message);
}
