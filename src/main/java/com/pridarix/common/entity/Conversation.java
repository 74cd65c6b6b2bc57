/*
 * A plain bean that serves both Room, which maps every field except chat to a column, and Gson,
 * which reads and writes all of them, chat included.
 */
package com.pridarix.common.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * An assist conversation, stored in Room and carried as Gson JSON (extra "conversation" and the
 * message of an "assist" push). The chat being sent travels with it in chat, which Room does not
 * store (chats have their own table).
 */
@Entity
public class Conversation {

    /**
     * Stays 0 until Room inserts the row and generates the id; Chat.conId refers to this value.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * The key that ConversationDao.getSingleRecord searches by; LIMIT 1 means that with duplicate
     * tokens only one row is returned.
     */
    private String token;
    private String message;
    private String title;
    private String to;
    private String from;
    private String date;
    private String time;
    private String site;
    private String image;
    /**
     * Stored as a String, not a number or flag.
     */
    private String unread;
    /**
     * Room ignores this field, so conversations read from the database have a null chat, while
     * Gson still serializes and parses it with the rest of the object.
     */
    @Ignore
    private Chat chat;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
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

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }
}
