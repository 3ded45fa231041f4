/*
 * Sends GET and POST requests through one OkHttp client, tries hosts in order on an IO thread and
 * delivers one result per request on the main thread. send snapshots the common headers and a
 * cancel generation, then calls execute for each host. execute builds the URL via buildUrl, runs
 * the call synchronously and turns the outcome into a Result. cancelAll shares two pieces of state
 * with them: the generation counter, checked before each host, and the set of calls in flight,
 * which it cancels.
 */
package com.volcengine.common.impl;

import android.os.SystemClock;
import android.text.TextUtils;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.common.innerapi.ExecutorsService;
import com.volcengine.common.innerapi.HttpService;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okhttp3.ResponseBody;

/**
 * HTTP over OkHttp. A request is sent to each host in turn until one answers with a status below
 * 500; the last outcome goes to the callback on the main thread. With a base URL set, every host
 * maps to it (scheme, host, port and path prefix), so a run talks to a server on this machine.
 */
public final class HttpServiceImpl implements HttpService {
    private static final String TAG = "HttpService";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Codes below zero never come from HTTP, so they can't clash with a status. -1 covers a
     * transport failure or an empty host list, and -2 a cancellation.
     */
    public static final int CODE_NO_ANSWER = -1;
    public static final int CODE_CANCELED = -2;

    private final OkHttpClient mClient;
    private final ExecutorsService mExecutors;
    private final HttpUrl mBaseUrl;
    private volatile Map<String, String> mCommonHeaders = Collections.emptyMap();
    /**
     * Holds only calls that are executing: execute adds a call before running it and removes it in
     * finally, whatever the outcome.
     */
    private final Set<Call> mCalls = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Bumped by cancelAll. A send compares it with the value it captured, which catches a cancel
     * that lands between host attempts, when no call is in mCalls.
     */
    private volatile int mGeneration;

    public HttpServiceImpl(ExecutorsService executors, String baseUrl) {
        mExecutors = executors;
        // A null or empty base URL means each request goes over https to the given host.
        // HttpUrl.parse returns null for text it can't parse, and that case is turned into an
        // exception here.
        mBaseUrl = TextUtils.isEmpty(baseUrl) ? null : HttpUrl.parse(baseUrl);
        if (!TextUtils.isEmpty(baseUrl) && mBaseUrl == null) {
            throw new IllegalArgumentException("bad base URL: " + baseUrl);
        }
        // OkHttp does not retry connection failures itself, so the host loop in send is the only
        // retry.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
    }

    @Override
    public void setCommonHeader(Map<String, String> headers) {
        // The caller's map is copied, so its later changes don't leak in. The whole map is swapped
        // at once, so a send sees either the old set or the new one.
        mCommonHeaders = headers == null ? Collections.emptyMap() : new HashMap<>(headers);
    }

    @Override
    public void cancelAll() {
        mGeneration++;
        for (Call call : mCalls) {
            call.cancel();
        }
    }

    @Override
    public void post(List<String> hosts, List<String> pathSegments, Map<String, String> query,
                     Map<String, String> headers, String body, Callback callback) {
        // POST always gets a body, an empty one when null, because OkHttp rejects a POST without
        // one. GET passes null.
        send("POST", hosts, pathSegments, query, headers, body == null ? "" : body, callback);
    }

    @Override
    public void get(List<String> hosts, List<String> pathSegments, Map<String, String> query,
                    Map<String, String> headers, Callback callback) {
        send("GET", hosts, pathSegments, query, headers, null, callback);
    }

    HttpUrl buildUrl(String host, List<String> pathSegments, Map<String, String> query) {
        HttpUrl.Builder builder = mBaseUrl != null ? mBaseUrl.newBuilder()
                : new HttpUrl.Builder().scheme("https").host(host);
        if (pathSegments != null) {
            for (String segment : pathSegments) {
                // Empty and "/" segments are skipped, so a path list like ["/", "v1", "", "login"]
                // still yields /v1/login.
                if (!TextUtils.isEmpty(segment) && !"/".equals(segment)) {
                    builder.addPathSegment(segment);
                }
            }
        }
        if (query != null) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        return builder.build();
    }

    private void send(String method, List<String> hosts, List<String> pathSegments, Map<String, String> query,
                      Map<String, String> headers, String body, Callback callback) {
        final int generation = mGeneration;
        // Common headers go in first, and per-request headers overwrite any header of the same
        // name. The map is built before the hop to the IO thread.
        Map<String, String> requestHeaders = new LinkedHashMap<>(mCommonHeaders);
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
        mExecutors.executeIO(() -> {
            Result result = null;
            List<String> targets = hosts == null ? Collections.emptyList() : hosts;
            long begin = SystemClock.elapsedRealtime();
            for (int i = 0; i < targets.size(); i++) {
                // This is checked before every host, the first one included. A cancelAll after
                // send returns but before the task runs therefore yields -2 without any network
                // call.
                if (generation != mGeneration) {
                    result = Result.failure(CODE_CANCELED, "Canceled");
                    break;
                }
                result = execute(method, targets.get(i), pathSegments, query, requestHeaders, body);
                result.extras.put("retry_count", String.valueOf(i));
                result.extras.put("http_host", targets.get(i));
                // The loop stops on a cancel or on any real status from 1 to 499, while 5xx and -1
                // move on to the next host. For hosts [a, b] where a answers 503 and b answers
                // 200, the callback gets b's 200 with retry_count "1" and http_host b. If both
                // gave 503, it would get b's 503.
                if (result.code == CODE_CANCELED || (result.code > 0 && result.code < 500)) {
                    break;
                }
                AcLog.w(TAG, method + " " + targets.get(i) + " failed: " + result.code + " " + result.message);
            }
            // Still null here only when the host list is null or empty.
            if (result == null) {
                result = Result.failure(CODE_NO_ANSWER, "no host");
            }
            // paas_duration spans all attempts, in elapsedRealtime milliseconds.
            result.extras.put("paas_duration", String.valueOf(SystemClock.elapsedRealtime() - begin));
            result.requestBody = body == null ? "" : body;
            result.requestHeaders = requestHeaders;
            final Result response = result;
            mExecutors.executeMain(() -> callback.onResponse(response));
        });
    }

    private Result execute(String method, String host, List<String> pathSegments, Map<String, String> query,
                           Map<String, String> headers, String body) {
        Request.Builder builder = new Request.Builder().url(buildUrl(host, pathSegments, query));
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        builder.method(method, body == null ? null : RequestBody.create(body, JSON));
        Call call = mClient.newCall(builder.build());
        mCalls.add(call);
        // try-with-resources closes the response, and the body is read fully into a string inside
        // it.
        try (okhttp3.Response response = call.execute()) {
            ResponseBody responseBody = response.body();
            Result result = new Result(response.code(), response.message(),
                    responseBody == null ? "" : responseBody.string());
            Headers responseHeaders = response.headers();
            for (String name : responseHeaders.names()) {
                // Repeated headers are joined with commas, so two values "a=1" and "b=2" become
                // "a=1,b=2". The case-insensitive TreeMap lets lookups ignore case.
                result.responseHeaders.put(name, TextUtils.join(",", responseHeaders.values(name)));
            }
            return result;
        } catch (IOException e) {
            // A cancelled call surfaces as an IOException, and isCanceled tells it apart from a
            // network failure.
            return call.isCanceled() ? Result.failure(CODE_CANCELED, "Canceled")
                    : Result.failure(CODE_NO_ANSWER, String.valueOf(e.getMessage()));
        } finally {
            mCalls.remove(call);
        }
    }

    /**
     * Code, message and body are fixed at creation. The request fields and extras are filled by
     * send after the host loop, before the result crosses to the main thread.
     */
    private static final class Result implements HttpService.Response {
        final int code;
        final String message;
        final String body;
        String requestBody = "";
        Map<String, String> requestHeaders = Collections.emptyMap();
        final Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, Object> extras = new HashMap<>();

        Result(int code, String message, String body) {
            this.code = code;
            this.message = message == null ? "" : message;
            this.body = body == null ? "" : body;
        }

        static Result failure(int code, String message) {
            return new Result(code, message, "");
        }

        @Override
        public int code() {
            return code;
        }

        @Override
        public String message() {
            return message;
        }

        @Override
        public String responseBody() {
            return body;
        }

        @Override
        public String requestBody() {
            return requestBody;
        }

        @Override
        public Map<String, String> requestHeaders() {
            return requestHeaders;
        }

        @Override
        public Map<String, String> responseHeaders() {
            return responseHeaders;
        }

        @Override
        public Map<String, Object> responseExtras() {
            return extras;
        }
    }
}
