/*
 * Checks the TOS HTTP transport without a device. A SessionTransport created from a config is the
 * same one the no-argument getInstance returns, together with that config. Its roundTrip sends a
 * ranged GET to a MockWebServer and returns the status, the headers and the body. The second test
 * pins down how HttpRange renders the Range header for suffix, open-ended and invalid bounds.
 */
package com.volcengine.tos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.volcengine.tos.session.SessionTransport;
import com.volcengine.tos.transport.TransportConfig;

import java.nio.charset.StandardCharsets;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import org.junit.Test;

public class TosTransportTest {

    @Test
    public void sessionTransportSendsARangedGetAndReturnsTheAnswer() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse.Builder().code(206).addHeader("Content-Range", "bytes 10-14/100").body("part!").build());
            server.start();

            TransportConfig config = new TransportConfig();
            SessionTransport transport = SessionTransport.getInstance(config);
            // The instance created with the config is shared, so later calls to getInstance
            // without arguments return it.
            assertSame(transport, SessionTransport.getInstance());
            assertSame(config, SessionTransport.getConfigInstance());

            // Start 10 and end 14 are inclusive and cover five bytes, which match the five-byte
            // body and the Content-Range the server sends back.
            HttpRange range = new HttpRange().setStart(10).setEnd(14);
            TosRequest request = new RequestBuilder().buildRequest("GET", server.url("/bucket/key").toString(), null,
                    option -> option.withHeader("Range", range.toString()));
            TosResponse response = transport.roundTrip(request);

            RecordedRequest recorded = server.takeRequest();
            assertEquals("bytes=10-14", recorded.getHeaders().get("Range"));
            assertEquals("/bucket/key", recorded.getUrl().encodedPath());
            assertEquals(206, response.getStatusCode());
            assertEquals("bytes 10-14/100", response.getHeader("Content-Range"));
            assertArrayEquals("part!".getBytes(StandardCharsets.UTF_8), response.getContent());
        }
    }

    @Test
    public void rangeHeaderCoversSuffixOpenAndInvalidRanges() {
        // A negative start with an end gives a suffix range, the last 500 bytes; a negative end
        // leaves the range open; both negative, or an end below the start, fall back to the whole
        // object from byte 0.
        assertEquals("bytes=-500", new HttpRange().setStart(-1).setEnd(500).toString());
        assertEquals("bytes=100-", new HttpRange().setStart(100).setEnd(-1).toString());
        assertEquals("bytes=0-", new HttpRange().setStart(-1).setEnd(-1).toString());
        assertEquals("bytes=0-", new HttpRange().setStart(20).setEnd(10).toString());
    }
}
