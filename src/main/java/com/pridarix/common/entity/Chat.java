package com.pridarix.common.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One line of an assist conversation, stored in Room and carried as Gson JSON inside
 * Conversation.chat. conId is the id of the Conversation row it belongs to.
 */
@Entity
public class Chat {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String message;
    private String date;
    private String time;
    private String toFrom;
    private int conId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getToFrom() {
        return toFrom;
    }

    public void setToFrom(String toFrom) {
        this.toFrom = toFrom;
    }

    public int getConId() {
        return conId;
    }

    public void setConId(int conId) {
        this.conId = conId;
    }
}
