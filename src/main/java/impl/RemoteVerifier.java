/*
 * Sends the host package and key to the verification endpoint as a POST request. The request runs
 * on ThreadPool, so verify returns at once and the outcome arrives only through resultCallback.
 */
package impl;

import net.HttpClient;
import net.RequestBuilder;
import net.Response;
import net.ResultCallback;
import util.ThreadPool;

import java.util.HashMap;
import java.util.Map;

final class RemoteVerifier {

    static <T> void verify(final String gamePackage, final String appKey, final ResultCallback<Response<T>> resultCallback) {
        // If the pool drops or rejects this task, resultCallback is never called.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("gamePackage", gamePackage);
                params.put("appKey", appKey);
                RequestBuilder request = new RequestBuilder()
                        .params(params)
                        .post()
                        .url("https://www.verify-host.example/apiserv/api/intermodal/sdkVerification");
                HttpClient.getInstance().execute(request, resultCallback);
            }
        });
    }
}
