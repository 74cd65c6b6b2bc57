/*
 * Sends one JSON request to a backend service and hands back the reply text. loadFromNetwork
 * builds the URL from the stored server address and common's api. It writes common's request as a
 * UTF-8 body only when that request is non-null, then reads the reply through readBody, which
 * HttpInvokerMultipart also uses. The connection is disconnected on every path, including a
 * non-2xx reply or an IOException.
 */
package com.pridarix.common.utils;

import android.content.Context;

import com.pridarix.common.constants.ServiceUrls;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.models.Common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls one backend service: "http://" + the server address (pref "ip") + PATH_API_ROOT +
 * common's api, with common's method and common's request as the JSON body.
 */
public class HttpInvoker {

    /**
     * Returns the reply body, or null when the response code is not 2xx.
     */
    public String loadFromNetwork(Common common, Context context) throws IOException {
        URL url = new URL(ServiceUrls.PATH_HTTP + ApplicationHelper.getInstance().getAppDetails().getIp(context)
                + ServiceUrls.PATH_API_ROOT + common.getApi());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(common.getMethod());
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setDoInput(true);
            // With a null request no body is written and doOutput stays off, so a GET goes out
            // with no body.
            if (common.getRequest() != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(common.getRequest().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // A code from 200 to 299 passes; 199 or 300 gives null without reading the body.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            return readBody(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read reports the end, closes it, and decodes all
     * bytes at once as UTF-8, so a multi-byte character split across two chunks still decodes
     * whole.
     */
    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int bytes;
        while ((bytes = in.read(buffer)) > 0) {
            out.write(buffer, 0, bytes);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
