// Stand-in for the cloud pod that runs the game: the far end of a session's media streams and data channel.
package standin.cloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Pod {

    /** The client side of a room, implemented by the engine stand-ins (RTC, LM native). */
    public interface Link {
        void podJoined(String podUid);

        void podStreamPublished(String podUid, boolean video, boolean audio);

        void podMessage(String podUid, String text);

        void podBinaryMessage(String podUid, byte[] data);

        void podLeft(String podUid, int reason);
    }

    private static final Map<String, Pod> ROOMS = new ConcurrentHashMap<>();

    private final String roomId;
    private final String podUserId;
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final List<Object> received = new CopyOnWriteArrayList<>();
    private final ExecutorService thread;
    private volatile boolean ended;

    private Pod(String roomId, String podUserId) {
        this.roomId = roomId;
        this.podUserId = podUserId;
        this.thread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "pod-" + roomId);
            t.setDaemon(true);
            return t;
        });
    }

    /** Starts a new pod session in a room (the control plane does this on a start request). */
    public static Pod start(String roomId, String podUserId) {
        Pod pod = new Pod(roomId, podUserId);
        ROOMS.put(roomId, pod);
        return pod;
    }

    /** The pod of a room; a room no session started gets a pod of its own. */
    public static Pod forRoom(String roomId) {
        return ROOMS.computeIfAbsent(roomId, id -> new Pod(id, "pod_" + id));
    }

    public String roomId() {
        return roomId;
    }

    public String podUserId() {
        return podUserId;
    }

    public void attach(Link link) {
        links.add(link);
        thread.execute(() -> {
            if (ended) return;
            link.podJoined(podUserId);
            link.podStreamPublished(podUserId, true, true);
        });
    }

    public void detach(Link link) {
        links.remove(link);
    }

    public void fromClient(String clientUid, byte[] data) {
        received.add(data.clone());
    }

    public void fromClient(String clientUid, String text) {
        received.add(text);
    }

    public void sendToClient(String text) {
        thread.execute(() -> {
            for (Link l : links) l.podMessage(podUserId, text);
        });
    }

    public void sendToClient(byte[] data) {
        byte[] copy = data.clone();
        thread.execute(() -> {
            for (Link l : links) l.podBinaryMessage(podUserId, copy);
        });
    }

    public void endSession(int reason) {
        thread.execute(() -> {
            ended = true;
            for (Link l : links) l.podLeft(podUserId, reason);
            ROOMS.remove(roomId, this);
        });
    }

    /** What the pod got from clients: Strings for text messages, byte[] for binary ones, in order. */
    public List<Object> received() {
        return new ArrayList<>(received);
    }
}
