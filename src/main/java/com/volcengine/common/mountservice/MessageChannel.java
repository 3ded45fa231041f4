package com.volcengine.common.mountservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events by name between the SDK and the parts mounted on it. A sticky event is kept, and handed to
 * receivers that register later.
 */
public class MessageChannel {

    public interface Receiver<T> {
        void onReceive(T value);
    }

    private final Map<String, List<Receiver<Object>>> receivers = new HashMap<>();
    private final Map<String, Object> sticky = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> void register(String event, Receiver<T> receiver) {
        Object last;
        synchronized (this) {
            List<Receiver<Object>> list = receivers.get(event);
            if (list == null) {
                list = new ArrayList<>();
                receivers.put(event, list);
            }
            // The unchecked cast means a receiver must accept whatever is posted under its event
            // name. A wrong type fails with a ClassCastException inside onReceive.
            list.add((Receiver<Object>) receiver);
            last = sticky.get(event);
        }
        // Replayed outside the lock and on the registering thread, so the receiver can call back
        // into the channel. A null sticky value is never replayed.
        if (last != null) {
            receiver.onReceive((T) last);
        }
    }

    public void postSticky(String event, Object value) {
        List<Receiver<Object>> list;
        synchronized (this) {
            sticky.put(event, value);
            List<Receiver<Object>> registered = receivers.get(event);
            // Copied under the lock so that delivery runs unlocked. A receiver that registers
            // during delivery gets the value once, from the sticky replay.
            list = registered == null ? new ArrayList<>() : new ArrayList<>(registered);
        }
        for (Receiver<Object> receiver : list) {
            receiver.onReceive(value);
        }
    }

    /** Forgets the sticky events, so a later session starts without the last one's. */
    synchronized void clearSticky() {
        sticky.clear();
    }
}
