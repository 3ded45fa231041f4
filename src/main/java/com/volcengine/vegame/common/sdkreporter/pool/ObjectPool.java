/*
 * Bounded pool of Resettable objects guarded by one lock: poll hands out an idle object or builds
 * one with create, and push resets objects, queues them if there is room and wakes any waiting
 * poll. Subclasses supply only create.
 */
package com.volcengine.vegame.common.sdkreporter.pool;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public abstract class ObjectPool<T extends Resettable> {

    private static final String TAG = "ObjectPool";

    private final Object POOL_LOCK = new Object();

    private final Queue<T> POOL = new ArrayDeque<>();

    /**
     * Counts objects made on poll's normal paths, not those made after a wait timed out; push
     * never lowers it.
     */
    public int currentObjectNum = 0;

    public int createNumForWaitTimeout = 0;

    private final int MIN_OBJECT_NUM;

    private final int MAX_OBJECT_NUM;

    public ObjectPool(int minObjectNum, int maxObjectNum) {
        MIN_OBJECT_NUM = Math.max(minObjectNum, 0);
        MAX_OBJECT_NUM = Math.max(maxObjectNum, 1);
    }

    public abstract T create();

    public final int getCreateNumForWaitTimeout() {
        return createNumForWaitTimeout;
    }

    public final int getCurrentObjectNum() {
        return currentObjectNum;
    }

    public final int getSize() {
        synchronized(POOL_LOCK) {
            return POOL.size();
        }
    }

    /**
     * Until MIN_OBJECT_NUM objects exist it always creates, even if idle ones are queued; then it
     * reuses the queue, creates while fewer than MAX_OBJECT_NUM exist, and at the cap waits up to
     * 10 s for a push, creating anyway if still empty, so it never returns null.
     */
    public final T poll() {
        synchronized(POOL_LOCK) {
            if(currentObjectNum < MIN_OBJECT_NUM) {
                currentObjectNum++;
                return create();
            }

            T object = POOL.poll();
            if(object == null && currentObjectNum >= MAX_OBJECT_NUM) {
                try {
                    POOL_LOCK.wait(10 * 1000L);  // 10 seconds
                } catch(Throwable tr) {
                }

                object = POOL.poll();
                if(object == null) {
                    createNumForWaitTimeout++;
                    return create();
                }
                return object;

            } else if(object == null) {
                currentObjectNum++;
                return create();
            }

            return object;
        }
    }

    public final void push(T e) {
        // Reset runs outside the lock; when the idle queue is already full the object is dropped,
        // yet waiters are still woken.
        e.reset();
        synchronized(POOL_LOCK) {
            if(POOL.size() < MAX_OBJECT_NUM) {
                POOL.offer(e);
            }
            POOL_LOCK.notifyAll();
        }
    }

    public final void push(List<T> objects) {
        for(T e : objects) {
            e.reset();
        }

        synchronized(POOL_LOCK) {
            for(T e : objects) {
                if(POOL.size() < MAX_OBJECT_NUM) {
                    POOL.offer(e);
                }
            }
            POOL_LOCK.notifyAll();
        }
    }

    /**
     * Empties the idle queue and zeroes both counters; objects already handed out are not tracked.
     */
    public void reset() {
        POOL.clear();
        currentObjectNum = 0;
        createNumForWaitTimeout = 0;
    }

}
