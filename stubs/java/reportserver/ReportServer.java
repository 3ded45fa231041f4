// Stand-in of the event report server: a plain WebSocket server on loopback that reads the reporter's packets and acknowledges each.
package reportserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Accepts a WebSocket on /v2/report. Each binary message is one packet: gzip of the XOR-scrambled
 * (key "cp_cg_key") bytes of a 21-byte header (flags: version bits 0-2, mode 3-4, reserved 5,
 * first 6, last 7; event id 16 bytes; packet index 2 bytes; event type 2 bytes, big-endian) and a
 * slice of the event. Packets of one event are joined from its first to its last; each packet is
 * answered with {"event_id": uuid, "packet_index": n, "result": the answer set (SUCCESS by default)}.
 */
public final class ReportServer implements Closeable {
    public static final String PATH = "/v2/report";
    static final byte[] KEY = "cp_cg_key".getBytes(StandardCharsets.US_ASCII);

    /** One decoded packet. */
    public static final class Packet {
        public int version, mode;
        public boolean first, last;
        public String eventId;
        public int packetIndex, eventType;
        public byte[] body;
    }

    /** One event joined from its packets. */
    public static final class Event {
        public final String eventId;
        public final int eventType;
        public final String payload;

        Event(String eventId, int eventType, String payload) {
            this.eventId = eventId;
            this.eventType = eventType;
            this.payload = payload;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final List<Packet> packets = new CopyOnWriteArrayList<>();
    private final List<Event> events = new CopyOnWriteArrayList<>();
    private final Map<String, ByteArrayOutputStream> partial = new ConcurrentHashMap<>();
    private volatile String answer = "SUCCESS";

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public void start(int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!PATH.equals(request.getUrl().encodedPath())) {
                    return new MockResponse.Builder().code(404).build();
                }
                return new MockResponse.Builder().webSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        Packet packet;
                        try {
                            packet = decode(bytes.toByteArray());
                        } catch (IOException e) {
                            webSocket.send("{\"result\":\"INVALID_RESPONSE\"}");
                            return;
                        }
                        receive(packet);
                        String result = packet.eventType == 1 ? "SUCCESS" : answer;
                        if (result == null) {
                            return;
                        }
                        webSocket.send("{\"event_id\":\"" + packet.eventId + "\",\"packet_index\":"
                                + packet.packetIndex + ",\"result\":\"" + result + "\"}");
                    }
                }).build();
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public int port() {
        return server.getPort();
    }

    /** The base URL to point the reporter's host at. */
    public String baseUrl() {
        return "ws://127.0.0.1:" + port();
    }

    /** The result every following event packet is answered with (a ResultCode name; null: no answer). Handshakes are always acknowledged. */
    public void answerWith(String result) {
        answer = result;
    }

    public List<Packet> packets() {
        return packets;
    }

    public List<Event> events() {
        return events;
    }

    private void receive(Packet packet) {
        packets.add(packet);
        if (packet.first) {
            partial.put(packet.eventId, new ByteArrayOutputStream());
        }
        ByteArrayOutputStream joined = partial.get(packet.eventId);
        if (joined == null) {
            return;
        }
        joined.write(packet.body, 0, packet.body.length);
        if (packet.last) {
            partial.remove(packet.eventId);
            events.add(new Event(packet.eventId, packet.eventType,
                    new String(joined.toByteArray(), StandardCharsets.UTF_8)));
        }
    }

    public static Packet decode(byte[] frame) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(frame))) {
            byte[] chunk = new byte[1024];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
        }
        byte[] data = out.toByteArray();
        if (data.length < 21) {
            throw new IOException("short packet: " + data.length);
        }
        for (int i = 0; i < data.length; i++) {
            data[i] ^= KEY[i % KEY.length];
        }
        ByteBuffer buf = ByteBuffer.wrap(data);
        Packet p = new Packet();
        int flags = buf.get() & 0xff;
        p.version = flags & 7;
        p.mode = (flags >> 3) & 3;
        p.first = (flags & 0x40) != 0;
        p.last = (flags & 0x80) != 0;
        p.eventId = new UUID(buf.getLong(), buf.getLong()).toString();
        p.packetIndex = buf.getShort() & 0xffff;
        p.eventType = buf.getShort() & 0xffff;
        p.body = new byte[buf.remaining()];
        buf.get(p.body);
        return p;
    }

    @Override
    public void close() {
        server.close();
    }
}
