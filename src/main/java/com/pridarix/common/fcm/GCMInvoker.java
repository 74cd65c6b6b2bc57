package com.pridarix.common.fcm;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridarix.common.entity.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a Message through the push service's legacy HTTP send endpoint:
 * POST {"to": "/topics/" + topic, "data": {"message": <the Message as Gson JSON>}} with the header
 * "Authorization: key=" + serverKey. MyFirebaseMessagingService reads the Message back from the
 * data key "message".
 * The endpoint is a setting: the system property "fcm.url", by default
 * https://fcm.googleapis.com/fcm/send; runs point it at a local stand-in (e.g.
 * -Dfcm.url=http://127.0.0.1:8851/fcm/send).
 */
public class GCMInvoker {

    /**
     * Returns the reply body (a success contains "message_id"), or null when the send fails or the
     * response code is not 2xx. When toTopic is false the message goes to the token "to" instead of
     * the topic.
     */
    public String send(boolean toTopic, Message message, String to, String topic, String serverKey) {
        JsonObject data = new JsonObject();
        data.addProperty("message", new Gson().toJson(message));
        JsonObject body = new JsonObject();
        body.addProperty("to", toTopic ? "/topics/" + topic : to);
        body.add("data", data);

        HttpURLConnection connection = null;
        try {
            URL url = new URL(System.getProperty("fcm.url", "https://fcm.googleapis.com/fcm/send"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Authorization", "key=" + serverKey);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytes;
            while ((bytes = in.read(buffer)) > 0) {
                reply.write(buffer, 0, bytes);
            }
            in.close();
            return new String(reply.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
