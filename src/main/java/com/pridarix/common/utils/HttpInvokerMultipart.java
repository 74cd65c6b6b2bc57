/*
 * Builds a multipart/form-data POST part by part and streams it straight to the server. The
 * constructor opens the connection and its output stream, so each add method writes into the
 * request as it is called, in call order. finish must come last: it writes the closing boundary,
 * closes the stream, and only then reads the reply through HttpInvoker.readBody. Boundaries,
 * headers and text values all go out as UTF-8 through write.
 */
package com.pridarix.common.utils;

import android.content.Context;

import com.pridarix.common.constants.ServiceUrls;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.models.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * An upload to one backend service: a multipart/form-data POST to the same address HttpInvoker
 * calls. Parts are written as they are added; finish ends the body and reads the reply.
 */
public class HttpInvokerMultipart {

    /**
     * Multipart syntax needs CRLF line ends, not a bare newline.
     */
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final HttpURLConnection connection;
    private final OutputStream outputStream;

    public HttpInvokerMultipart(Common common, Context context) throws IOException {
        // A timestamp between === markers, e.g. ===123===; each part starts with "--" and the
        // boundary, and the body ends with the boundary followed by "--".
        boundary = "===" + System.currentTimeMillis() + "===";
        URL url = new URL(ServiceUrls.PATH_HTTP + ApplicationHelper.getInstance().getAppDetails().getIp(context)
                + ServiceUrls.PATH_API_ROOT + common.getApi());
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream opens the request, so the method, caching and headers above
        // must be set before this line.
        outputStream = connection.getOutputStream();
    }

    /**
     * Adds common's request JSON as the form field "request".
     */
    public void addCommon(Common common, Context context) throws IOException {
        addFormField("request", common.getRequest());
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED);
        write("Content-Type: text/plain; charset=UTF-8" + LINE_FEED);
        // The empty line ends the part headers; the value follows, then CRLF before the next
        // boundary.
        write(LINE_FEED);
        write(value + LINE_FEED);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // The type comes from the file name's extension alone; an unknown extension falls back to
        // octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED);
        write("Content-Type: " + contentType + LINE_FEED);
        write(LINE_FEED);
        InputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytes;
        // File bytes are copied raw in 4096-byte chunks, not through write, so binary content is
        // not re-encoded.
        while ((bytes = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, bytes);
        }
        inputStream.close();
        write(LINE_FEED);
    }

    /**
     * Ends the body and returns the reply, or null when the response code is not 2xx.
     */
    public String finish(Context context) throws IOException {
        write("--" + boundary + "--" + LINE_FEED);
        // Closing the stream ends the upload before getResponseCode waits for the reply.
        outputStream.close();
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            return HttpInvoker.readBody(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private void write(String text) throws IOException {
        outputStream.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
