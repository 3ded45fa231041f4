/*
 * Drives HttpServiceImpl against a local MockWebServer to check host failover and what the
 * delivered Response carries. The base URL always points at the mock server, so every host attempt
 * reaches it, and the host names show up only in the response extras. The first test makes the
 * first attempt fail, so the service must retry with the second host and deliver the answer on the
 * main looper. The second test points at a server that is already shut down, so every host fails
 * and the callback still gets a response marked CODE_NO_ANSWER.
 */
package com.volcengine.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.volcengine.cloudgame.GameSession;
import com.volcengine.common.innerapi.HttpService;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import mockwebserver3.SocketEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceImplTest {

    @Test
    public void triesTheHostsInOrderAndFillsTheResponse() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start();
            // The first queued answer closes the socket as soon as the request starts, so the
            // first host attempt fails with no response.
            server.enqueue(new MockResponse.Builder().onRequestStart(new SocketEffect.CloseSocket()).build());
            server.enqueue(new MockResponse.Builder().code(200).addHeader("Date", "Mon, 14 Dec 2026 01:00:00 GMT")
                    .body("{\"Result\":{}}").build());
            HttpServiceImpl http = new HttpServiceImpl(new ExecutorsServiceImpl(), server.url("/").toString());
            http.setCommonHeader(Collections.singletonMap("X-Common", "c"));
            AtomicReference<HttpService.Response> got = new AtomicReference<>();
            AtomicReference<Looper> thread = new AtomicReference<>();
            http.post(Arrays.asList("first.example", "second.example"), Arrays.asList("api", "start"),
                    Collections.singletonMap("Action", "SDKGameStart"), Collections.singletonMap("X-Test", "t"),
                    "{\"k\":1}", r -> {
                        thread.set(Looper.myLooper());
                        got.set(r);
                    });

            // The post call answers asynchronously, so this polls until the callback has stored a
            // response.
            GameSession.await(() -> got.get() != null, "the response");
            HttpService.Response res = got.get();
            assertNotNull(res);
            assertEquals(Looper.getMainLooper(), thread.get());
            assertEquals(200, res.code());
            assertEquals("{\"Result\":{}}", res.responseBody());
            // The server sends the header as Date, but the response headers are read here with the
            // key date.
            assertEquals("Mon, 14 Dec 2026 01:00:00 GMT", res.responseHeaders().get("date"));
            // The answer came from the second host after one retry, and both facts are reported in
            // the extras.
            assertEquals("second.example", res.responseExtras().get("http_host"));
            assertEquals("1", res.responseExtras().get("retry_count"));
            assertEquals("{\"k\":1}", res.requestBody());
            assertEquals("c", res.requestHeaders().get("X-Common"));

            // The first recorded request is the one whose socket was closed, and the second is the
            // retried request checked below.
            server.takeRequest();
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            // Path segments are joined with slashes, and the query map becomes the query string.
            assertEquals("/api/start?Action=SDKGameStart", request.getTarget());
            assertEquals("t", request.getHeaders().get("X-Test"));
            assertEquals("c", request.getHeaders().get("X-Common"));
            assertEquals("{\"k\":1}", request.getBody().utf8());
        }
    }

    @Test
    public void aFailureOfEveryHostReachesTheCallback() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        String url = server.url("/").toString();
        // Closing the server before use leaves a URL where nothing listens, so each host attempt
        // fails to connect.
        server.close();
        HttpServiceImpl http = new HttpServiceImpl(new ExecutorsServiceImpl(), url);
        AtomicReference<HttpService.Response> got = new AtomicReference<>();
        http.get(Arrays.asList("a.example", "b.example"), Collections.singletonList("status"),
                Collections.emptyMap(), Collections.emptyMap(), got::set);

        GameSession.await(() -> got.get() != null, "the response");
        HttpService.Response res = got.get();
        assertNotNull(res);
        assertEquals(HttpServiceImpl.CODE_NO_ANSWER, res.code());
        // When every host fails, the extras name the last host that was tried.
        assertEquals("b.example", res.responseExtras().get("http_host"));
    }
}
