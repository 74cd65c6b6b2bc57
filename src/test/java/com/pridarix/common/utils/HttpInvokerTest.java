/*
 * Starts a JDK HttpServer on loopback with a free port and stores its address as the "ip"
 * preference. It then calls HttpInvoker.loadFromNetwork with Common objects that carry api name,
 * method and JSON body. The handler records method, path, content type and body in seen, and
 * replies 200 with a JSON body only for paths ending in /login, 500 for the rest.
 * ApplicationHelper is reset before and after each test so no state from another test reaches
 * these calls.
 */
package com.pridarix.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.models.Common;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpInvokerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String seen;

    @Before
    public void startServer() throws IOException {
        ApplicationHelper.getInstance().destroy();
        // Port 0 lets the system pick a free port, read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Recorded on the server's thread; the test reads it only after loadFromNetwork has
            // returned.
            seen = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean ok = exchange.getRequestURI().getPath().endsWith("/login");
            byte[] reply = (ok ? "{\"status\":\"valid user\"}" : "error").getBytes(StandardCharsets.UTF_8);
            // The second argument is the exact body length, so the reply is sent with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(ok ? 200 : 500, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        ApplicationHelper.getInstance().destroy();
    }

    private void pointAt(int port) {
        // commit writes synchronously, so the preference is in place before the request reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ip", "127.0.0.1:" + port).commit();
    }

    private static Common common(String api, String method, String request) {
        Common common = new Common();
        common.setApi(api);
        common.setMethod(method);
        common.setRequest(request);
        return common;
    }

    @Test
    public void sendsMethodAndJsonBodyToTheApiAddressOfThePreferredServer() throws IOException {
        pointAt(server.getAddress().getPort());
        String reply = new HttpInvoker().loadFromNetwork(common("login", "POST", "{\"email\":\"a@b.c\"}"), context);
        assertEquals("{\"status\":\"valid user\"}", reply);
        // The request went to /pridarix/api/ followed by the api name, with a UTF-8 JSON content
        // type.
        assertEquals("POST /pridarix/api/login application/json; charset=UTF-8 {\"email\":\"a@b.c\"}", seen);

        // a reply other than 2xx gives null (this server answers 500 to all but login)
        assertNull(new HttpInvoker().loadFromNetwork(common("deletecategory", "DELETE", "{\"id\":3}"), context));
        // Even the failing call sent its method and body to the server.
        assertEquals("DELETE /pridarix/api/deletecategory application/json; charset=UTF-8 {\"id\":3}", seen);
    }

    @Test
    public void refusedConnectionThrowsIOException() throws IOException {
        int port;
        // Opening and closing a ServerSocket yields a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        pointAt(port);
        try {
            new HttpInvoker().loadFromNetwork(common("login", "POST", "{}"), context);
            // Reached only if no IOException was thrown.
            fail("no IOException");
        } catch (IOException expected) {
        }
    }
}
