/*
 * Every field is a plain column. Gson fills and writes the same fields, so the JSON keys match the
 * field names and an absent key stays null, or 0 for id.
 */
package com.pridarix.common.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A push message, as sent and received (Gson JSON under the data key "message") and stored in
 * Room for the notification list.
 */
@Entity
public class Message {

    /**
     * Generated on insert when the value is 0. A Message parsed from a push without an id carries
     * 0 and so gets a new row.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String topic;
    private String title;
    private String message;
    private String action;
    /**
     * Kept as text; nothing here parses or orders by it, since the queries sort by id.
     */
    private String timeStamp;
    private String image;
    private String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
