package com.volcengine.common.innerapi;

import java.util.List;
import java.util.Map;

/**
 * The SDK's HTTP client: a request goes to the given hosts in order until one answers.
 */
public interface HttpService {
    void setCommonHeader(Map<String, String> headers);

    /**
     * Cancels requests already sent as well as those still to come.
     */
    void cancelAll();

    void post(List<String> hosts, List<String> pathSegments, Map<String, String> query,
              Map<String, String> headers, String body, Callback callback);

    void get(List<String> hosts, List<String> pathSegments, Map<String, String> query,
             Map<String, String> headers, Callback callback);

    interface Callback {
        void onResponse(Response response);
    }

    /**
     * code() is the HTTP status, -1 when no host answered and -2 when the call was cancelled.
     */
    interface Response {
        /**
         * -1 and -2 are never HTTP statuses, so a positive code always came from a server.
         */
        int code();

        String message();

        String responseBody();

        String requestBody();

        Map<String, String> requestHeaders();

        Map<String, String> responseHeaders();

        Map<String, Object> responseExtras();
    }
}
