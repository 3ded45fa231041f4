/*
 * Times every message the main looper dispatches and, with full-FPS tracing on, marks which
 * dispatches run a Choreographer frame, then hands both timings to registered observers. init()
 * must run first, on the main thread; it installs a looper listener that calls dispatchBegin and
 * dispatchEnd while isAlive is true. On the first foreground activity, a background task reads
 * Choreographer's lock, callback queues and frame-info array by reflection and puts
 * callbackRunnable at the head of the input queue. When that runnable runs inside a frame, it
 * records the frame start and flags the dispatch. dispatchEnd then reports the frame and queues
 * the runnable again for the next frame.
 */
package com.bytedance.apm.block.trace;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;

import androidx.fragment.app.Fragment;

import com.bytedance.apm.ApmContext;
import com.bytedance.apm.block.AbsLooperObserver;
import com.bytedance.apm.core.ActivityLifeObserver;
import com.bytedance.apm.thread.AsyncEventManager;
import com.bytedance.apm.thread.ThreadWithHandler;
import com.bytedance.monitor.collector.AbsLooperDispatchListener;
import com.bytedance.monitor.collector.LooperMonitor;
import com.bytedance.monitor.collector.PerfMonitorManager;
import com.bytedance.services.apm.api.EnsureManager;
import com.bytedance.services.apm.api.IActivityLifeObserver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainThreadMonitor implements BeatLifecycle, IActivityLifeObserver {
    private static final String TAG = "MainThreadMonitor";
    private static final String ADD_CALLBACK = "addCallbackLocked";
    private static final String FRAME_CALLBACK_TOKEN = "FRAME_CALLBACK_TOKEN";
    /**
     * Created eagerly, so the constructor's "looper_monitor" thread starts when the class loads.
     */
    private static final MainThreadMonitor sInstance = new MainThreadMonitor();
    private Object mDisplayEventReceiver;
    /**
     * Index 0 is the dispatch start uptime, 1 the end uptime, 2 the start thread CPU time and 3
     * the end thread CPU time. The array is overwritten on every dispatch.
     */
    private long[] dispatchTimeMs = new long[4];
    /**
     * Index into callbackQueues; addFrameCallback uses it to choose the input queue.
     */
    public static final int CALLBACK_INPUT = 0;
    /**
     * Volatile because the looper listener's isValid reads it, while onStart and onStop write it
     * under the monitor lock.
     */
    private volatile boolean isAlive;
    /**
     * This field, callbackQueues and addInputQueue are filled by reflection in onFront's
     * background task and stay null until it runs.
     */
    private Object callbackQueueLock;
    private Object[] callbackQueues;
    private Method addInputQueue;
    private Choreographer choreographer;
    Runnable callbackRunnable;
    /**
     * Copy-on-write, so the main thread and the handler thread can iterate while observers are
     * added or removed.
     */
    private final List<AbsLooperObserver> observers = new CopyOnWriteArrayList<>();
    private String uuid;
    private boolean mFullFpsTracer = false;
    final ThreadWithHandler mThreadWithHandler;
    /**
     * Choreographer's frame-info long array on API 23 and above; doInputCallbackHook reads index 1
     * as nanoseconds.
     */
    private long[] mFrameInfo;
    private boolean isInit;
    /**
     * 当前正在doframe
     */
    private boolean isBelongFrame = false;
    /**
     * Start time, in ms, of the frame the current dispatch belongs to; -1 until the first frame
     * hook runs.
     */
    private long mFrameTimeMs = -1;

    /**
     * True while callbackRunnable sits in the input queue, so it is never inserted twice;
     * doInputCallbackHook clears it when the runnable runs.
     */
    private boolean callbackExist = false;

    public static MainThreadMonitor getMonitor() {
        return sInstance;
    }

    public boolean isInit() {
        return isInit;
    }

    private MainThreadMonitor() {
        mThreadWithHandler = new ThreadWithHandler("looper_monitor");
        mThreadWithHandler.start();
    }

    public void init() {
        // Repeat calls are no-ops, but the flag is set only at the end, so concurrent callers are
        // not guarded.
        if(isInit) {
            return;
        }

        if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
             throw new AssertionError("must be init in main thread!");
        }

        ActivityLifeObserver.getInstance().register(this);
        LooperMonitor.init();
        // The listener reports itself valid only while isAlive is true, so stopping the monitor
        // also silences dispatch callbacks.
        LooperMonitor.setFirstListener(new AbsLooperDispatchListener() {

            @Override
            public boolean isValid() {
                return MainThreadMonitor.this.isAlive;
            }

            @Override
            public void dispatchStart(String printer) {
                super.dispatchStart(printer);
                MainThreadMonitor.this.dispatchBegin(printer);
            }

            @Override
            public void dispatchEnd(String printer) {
                super.dispatchEnd(printer);
                MainThreadMonitor.this.dispatchEnd();
            }
        });
        isInit = true;
    }


    public void setFullFpsTracer(boolean fullFpsTracer) {
        this.mFullFpsTracer = fullFpsTracer;
    }

    public ThreadWithHandler getThreadWithHandler() {
        return mThreadWithHandler;
    }

    public void addObserver(AbsLooperObserver observer) {
        // The first observer starts monitoring; the contains check keeps the list free of
        // duplicates.
        if (!isAlive) {
            onStart();
        }
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(AbsLooperObserver observer) {
        observers.remove(observer);
        // Monitoring stops once the last observer is gone.
        if (observers.isEmpty()) {
            onStop();
        }
    }

    private void dispatchBegin(String printer) {
        // The uuid is cleared at every dispatch start, so a value set through setUuid lasts for
        // one dispatch only.
        uuid = null;
        dispatchTimeMs[0] = AbsLooperDispatchListener.uptime;
        dispatchTimeMs[2] = SystemClock.currentThreadTimeMillis();
        final List<AbsLooperObserver> observers = this.observers;
        for (AbsLooperObserver observer : observers) {
            // Observers already inside a dispatch are skipped, so a nested begin is not delivered
            // twice.
            if (!observer.isDispatchBegin()) {
                observer.dispatchBegin(printer);
            }
        }
    }

    private void dispatchEnd() {
        // The flag is copied before doFrameEnd clears it. For example, a frame dispatch arrives
        // with the flag true; doFrameEnd resets it to false, but the local copy still passes true
        // to the observers below.
        boolean belongFrame = this.isBelongFrame;
        if (mFullFpsTracer && belongFrame) {
            doFrameEnd();
            // endMs is when this dispatch ended; beginMs is the frame start that
            // doInputCallbackHook recorded.
            final long endMs = AbsLooperDispatchListener.uptime;
            final long beginMs = mFrameTimeMs;
            if (mFrameInfo != null) {
                PerfMonitorManager.getInstance().getFrameCallback().doFrame(mFrameInfo);
                JankTracer.getInstance().doFrame(mFrameInfo, endMs);
            }
            // Observer doFrame work runs on the looper_monitor thread, off the main thread; the
            // top activity name is read when the task runs there.
            mThreadWithHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AbsLooperObserver listener : observers) {
                        listener.doFrame(ActivityLifeObserver.getInstance().getTopActivityClassName(), beginMs, endMs);
                    }
                }
            });
        }

        this.dispatchTimeMs[1] = AbsLooperDispatchListener.uptime;
        this.dispatchTimeMs[3] = SystemClock.currentThreadTimeMillis();
        final List<AbsLooperObserver> observers = this.observers;
        // Only observers that received dispatchBegin get the end call, with start, start CPU, end
        // and end CPU times and the frame flag.
        for (AbsLooperObserver listener : observers) {
            if (listener.isDispatchBegin()) {
                listener.dispatchEnd(dispatchTimeMs[0], dispatchTimeMs[2], dispatchTimeMs[1], dispatchTimeMs[3], belongFrame);
            }
        }
    }

    @Override
    public synchronized void onStart() {
        // Outside the main process this does nothing, and init is not checked.
        if (!ApmContext.isMainProcess()) {
            return;
        }
        if (!isInit) {
            throw new RuntimeException("never init!");
        }
        if (!isAlive) {
            isAlive = true;
        }
        // Restarting with full-FPS tracing on puts the frame runnable back, because it is not
        // re-queued while the monitor is stopped.
        if (mFullFpsTracer) {
            addFrameCallback(callbackRunnable);
        }
    }

    @Override
    public synchronized void onStop() {
        if (!ApmContext.isMainProcess()) {
            return;
        }
        if (!isInit) {
            throw new RuntimeException("MainThreadMonitor is never init!");
        }
        // Only the flag changes; after this, addFrameCallback returns early, so the runnable is
        // not queued again once it runs.
        if (isAlive) {
            isAlive = false;
        }
    }

    /**
     * Runs at most one pending insertion, and only while alive. Any exception is swallowed and
     * callbackExist stays false, so a later call tries again.
     */
    private synchronized void addFrameCallback(Runnable r) {
        if (!isAlive) {
            return;
        }
        if (callbackExist) {
            return;
        }
        try {
            // Choreographer's own lock is held because addCallbackLocked expects its caller to
            // hold it.
            synchronized (callbackQueueLock) {
                if (addInputQueue != null) {
                    // A due time of -1 is earlier than any real time, so the runnable goes ahead
                    // of the other input callbacks in the next frame.
                    addInputQueue.invoke(callbackQueues[CALLBACK_INPUT], -1L, r, null);
                    callbackExist = true;
                }
            }
        } catch (Exception ignored) {
        }
    }


    private void doFrameBegin() {
        isBelongFrame = true;
    }

    private void doFrameEnd() {
        // The runnable is queued for the next frame before the flag is cleared.
        addFrameCallback(callbackRunnable);
        this.isBelongFrame = false;
    }

    private void doInputCallbackHook() {
        try {
            // On API 23 and above, the frame start comes from frame-info index 1 in nanoseconds;
            // for example, 5000000000 ns becomes 5000 ms. If that array is missing, the start
            // uptime of the current dispatch is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (mFrameInfo == null) {
                    mFrameTimeMs = AbsLooperDispatchListener.uptime;
                } else {
                    mFrameTimeMs = mFrameInfo[1] / 1000000;
                }
            } else {
                // On API 22 and below, the timestamp field of the display event receiver gives the
                // frame time.
                mFrameTimeMs = (long) reflectObject(mDisplayEventReceiver, "mTimestampNanos");
                mFrameTimeMs /= 1000000;
            }
            doFrameBegin();
        } finally {
            // Runs even if reading the time throws, so addFrameCallback can queue the runnable
            // again.
            callbackExist = false;
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    @Override
    public boolean isAlive() {
        return isAlive;
    }


    /**
     * Looks only at fields declared on the object's runtime class, not its superclasses. It
     * returns null on any failure, and the caller's type is an unchecked cast.
     */
    private <T> T reflectObject(Object origin, String name) {

        try {
            Field field = origin.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(origin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls Class.getDeclaredField through a reflected Method instead of calling it directly.
     * onFront uses it when reflectObject returns null.
     */
    private <T> T reflectHideObject(Object origin, String name) {

        try {
            Method getDeclaredField = Class.class.getDeclaredMethod("getDeclaredField", String.class);
            Field field = (Field) getDeclaredField.invoke(origin.getClass(), name);
            field.setAccessible(true);
            return (T) field.get(origin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the accessible declared method of the object's runtime class, or null on any
     * failure, without logging.
     */
    private Method reflectChoreographerMethod(Object origin, String name, Class<?>... clazz) {
        try {
            Method method = origin.getClass().getDeclaredMethod(name, clazz);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Same reflected-call lookup as reflectHideObject, applied to methods of a given class;
     * returns null on any failure.
     */
    public static Method reflectHideMethod(Class clazz, String name, Class<?>... classes) {
        try {
            Method method = (Method) Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class).invoke(clazz, name, classes);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
        }
        return null;
    }


    @Override
    public void onFront(Activity activity) {
        // Setup happens once. With full-FPS tracing off, choreographer stays null, so a later
        // onFront can still run it.
        if (choreographer != null) {
            return;
        }
        if (mFullFpsTracer) {
            try {
                // Choreographer.getInstance is per thread, so it must be called here and not
                // inside the background task.
                choreographer = Choreographer.getInstance();
            } catch (Exception ignored) {
            }
            AsyncEventManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callbackRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    doInputCallbackHook();
                                } catch (Throwable ignored) {
                                }
                            }
                        };
                        callbackQueueLock = reflectObject(choreographer, "mLock");
                        if (callbackQueueLock == null) {
                            callbackQueueLock = reflectHideObject(choreographer, "mLock");
                        }
                        callbackQueues = reflectObject(choreographer, "mCallbackQueues");
                        if (callbackQueues == null) {
                            callbackQueues = reflectHideObject(choreographer, "mCallbackQueues");
                        }
                        // Field names differ by API level: API 28 reads mFrameInfo inside
                        // FrameInfo, later APIs read frameInfo, API 23–27 use plain reflection,
                        // and older APIs keep the display event receiver.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                            Object frameInfo = reflectHideObject(choreographer, "mFrameInfo");
                            mFrameInfo = reflectHideObject(frameInfo, "mFrameInfo");
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            Object frameInfo = reflectHideObject(choreographer, "mFrameInfo");
                            mFrameInfo = reflectHideObject(frameInfo, "frameInfo");
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            Object frameInfo = reflectObject(choreographer, "mFrameInfo");
                            mFrameInfo = reflectObject(frameInfo, "mFrameInfo");
                        } else {
                            mDisplayEventReceiver = reflectObject(choreographer, "mDisplayEventReceiver");
                        }

                        // Missing fields are reported but setup goes on; null callbackQueues then
                        // throws below and is reported by the catch.
                        if (mFrameInfo == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            EnsureManager.ensureNotReachHere("FrameInfoIsNull");
                        }
                        if (callbackQueueLock == null) {
                            EnsureManager.ensureNotReachHere("CallbackQueueLockIsNull");
                        }
                        if (callbackQueues == null) {
                            EnsureManager.ensureNotReachHere("callbackQueuesIsNull");
                        }
                        // Looks up addCallbackLocked(long, Object, Object) on the input queue's
                        // class.
                        addInputQueue = reflectChoreographerMethod(callbackQueues[CALLBACK_INPUT], ADD_CALLBACK, long.class, Object.class, Object.class);
                        // First insertion of the runnable; doFrameEnd and onStart queue it again
                        // later.
                        addFrameCallback(callbackRunnable);
                    } catch (Exception e) {
                        EnsureManager.ensureNotReachHere(e, "MainThreadMonitor_fullFps");
                    }
                }
            });
        }
    }

    /**
     * Only onFront does any work among these activity callbacks.
     */
    @Override
    public void onBackground(Activity activity) {
    }


    @Override
    public void onChange(Activity activity, Fragment fragment) {
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }


    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }
}
