/*
 * Runs HttpClient against a local JDK HttpServer on a loopback port. The handler records each
 * request's method and body in seen, then answers with status 200 and whatever reply the test set.
 * Because execute runs on the calling thread, the callback's entry follows the server's entry in
 * seen by the time post returns.
 */
package net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String reply;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/verify", exchange -> {
            seen.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The HTTP status is always 200 here, so the code HttpClient acts on comes only from
            // the JSON body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // stop(0) closes the server at once, so each test starts a fresh server.
        server.stop(0);
    }

    private void post() {
        // The setters chain in any order; here params is set before post and url.
        RequestBuilder request = new RequestBuilder()
                .params(Map.of("appKey", "key"))
                .post()
                .url("http://127.0.0.1:" + server.getAddress().getPort() + "/verify");
        HttpClient.getInstance().execute(request, new ResultCallback<Response<Object>>() {
            public void onFail(int errorCode, String errorMessage) {
                seen.add(errorCode + " " + errorMessage);
            }

            public void onSuccess(Response<Object> result) {
                seen.add(result.code + " " + result.message + " " + result.data);
            }
        });
    }

    @Test
    public void refusedReplyFailsWithItsCodeAndMessage() {
        // A JSON code of 403 under HTTP 200 drives the onFail branch with the server's own code
        // and message rather than NETWORK_ERROR.
        reply = "{\"code\": 403, \"message\": \"key invalid\", \"data\": null}";
        post();
        assertEquals(List.of("POST {\"appKey\":\"key\"}", "403 key invalid"), seen);
    }

    @Test
    public void acceptedReplySucceeds() {
        // Code 200 passes the data field through unchanged as the string granted.
        reply = "{\"code\": 200, \"message\": \"ok\", \"data\": \"granted\"}";
        post();
        assertEquals(List.of("POST {\"appKey\":\"key\"}", "200 ok granted"), seen);
    }
}
