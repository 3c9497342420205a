/*
 * Sends one JSON request synchronously on the calling thread and reports the result to the
 * callback once. The url and method come from a RequestBuilder; for POST, the params map is
 * written as a UTF-8 JSON body. The reply body must be a JSON object with code, message and data.
 * Only code 200 reaches onSuccess. Any other code goes to onFail with the server's own code and
 * message. Any exception while connecting, writing, reading or parsing goes to onFail with
 * NETWORK_ERROR.
 */
package net;

import log.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 网络请求，在调用线程上执行
 */
public final class HttpClient {

    /**
     * 请求无法发出或无应答
     */
    private static final int NETWORK_ERROR = 1000;

    private static final int TIMEOUT_MILLIS = 15000;

    private HttpClient() {
    }

    private static class HttpClientHolder {
        private static final HttpClient instance = new HttpClient();
    }

    public static HttpClient getInstance() {
        return HttpClientHolder.instance;
    }

    @SuppressWarnings("unchecked")
    public <T> void execute(RequestBuilder request, ResultCallback<Response<T>> callback) {
        JSONObject reply;
        try {
            // A malformed url or a non-HTTP scheme throws here, and the catch below turns it into
            // NETWORK_ERROR.
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(request.method);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if ("POST".equals(request.method)) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    // For example, a params map {appKey=key} is sent as {"appKey":"key"}.
                    out.write(new JSONObject(request.params).toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws for HTTP status 400 and above, so such replies end in
            // NETWORK_ERROR rather than reporting the JSON code.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // A body that is not a JSON object throws JSONException, which is also reported as
                // NETWORK_ERROR.
                reply = new JSONObject(body.toString("UTF-8"));
            } finally {
                // Runs whether or not reading succeeded, so the connection is released on both
                // paths.
                connection.disconnect();
            }
        } catch (Exception e) {
            Logger.getInstance().log("HttpClient", "execute.ErrorInfo: ", e);
            callback.onFail(NETWORK_ERROR, String.valueOf(e.getMessage()));
            return;
        }

        // optInt gives 0 and optString gives an empty string when the field is missing, so a reply
        // without code fails with code 0.
        int code = reply.optInt("code");
        String message = reply.optString("message");
        if (code == 200) {
            // A JSON null becomes a Java null instead of JSONObject.NULL. The cast to T is
            // unchecked, so a type mismatch only shows up where the caller uses data.
            Object data = reply.isNull("data") ? null : reply.opt("data");
            callback.onSuccess(new Response<>(code, message, (T) data));
        } else {
            callback.onFail(code, message);
        }
    }
}
