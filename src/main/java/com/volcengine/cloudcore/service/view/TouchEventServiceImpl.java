/*
 * Converts Android touch input into lists of BriefMotionEvent and sends them to the cloud device
 * over the data channel. One sendMotionEvent maps a MotionEvent through the view alone; another
 * also applies video rotation, stream size and a flip flag, and can hand the list to listeners
 * instead of sending it; a third sends a raw action at given coordinates. Each entry point reuses
 * a list cached per entry point and uid, cleared on every call, and recycles the events once sent.
 * For a MotionEvent, move and pointer up/down carry every pointer, while down, up and cancel carry
 * only the acting one.
 */
package com.volcengine.cloudcore.service.view;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.model.SimpleTouchEvent;
import com.volcengine.cloudcore.common.bean.message.model.event.BriefMotionEvent;
import com.volcengine.cloudcore.common.utils.FactoryPools;
import com.volcengine.cloudcore.common.utils.ViewUtils;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudphone.apiservice.TouchEventService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Touch 事件处理
 */
@SuppressWarnings("UnusedDeclaration")
public class TouchEventServiceImpl extends AbsService implements TouchEventService {
    private static final String TAG = "TouchEventService";

    /**
     * Keys into mMotionEventCache so each sendMotionEvent variant has its own lists and never
     * clears a list another variant is filling.
     */
    private static final int API_INDEX_1 = 1;
    private static final int API_INDEX_2 = 2;
    private static final int API_INDEX_3 = 3;

    /**
     * Static, so shared by all instances; built with size 20 and used by convertTouchEvent.
     */
    private static final FactoryPools.Pool<SimpleTouchEvent> sSimpleTouchEventPool =
            FactoryPools.simple(20, SimpleTouchEvent::new);
    /**
     * Checked only by the rotation-aware sendMotionEvent; when true, that variant calls the
     * listeners and sends nothing.
     */
    private boolean mInterceptSendTouchEvent = false;

    public void setBriefTouchEventListener(BriefTouchEventListener listener) {
        mBriefTouchEventListener = listener;
    }

    private BriefTouchEventListener mBriefTouchEventListener;

    public interface BriefTouchEventListener {

        /**
         * 单个TouchEvent相较于{@link SimpleTouchEvent}
         * 内容更全，
         * 回调{@link #setInterceptSendTouchEvent}为true时生效，
         * 注意，用完对象即时回收！
         *
         * @param event 参见说明
         */
        void onBriefTouchEvent(List<BriefMotionEvent> event);
    }


    // 触控事件
    private final SparseArray<Map<String, List<BriefMotionEvent>>> mMotionEventCache = new SparseArray<>();

    @Override
    public void release() {
        super.release();
        // Dropping the cached lists means the next call builds new ones; intercept mode and both
        // listeners are reset as well.
        mMotionEventCache.clear();
        mInterceptSendTouchEvent = false;
        mBriefTouchEventListener = null;
        mSimpleTouchEventListener = null;
    }

    /**
     * 发送Touch事件
     *
     * @param uid           云机UID
     * @param motionEvent   触控事件
     * @param cloudPhoneView 容器
     * @return 0 表示成功，其他值表示失败
     */
    public int sendMotionEvent(String uid, MotionEvent motionEvent, View cloudPhoneView) {
        if (uid == null || motionEvent == null || cloudPhoneView == null) {
            return -1;
        }
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }

        // A zero width or height returns -1 before any event is mapped.
        if (!checkContainerSize(cloudPhoneView)) {
            AcLog.w(TAG, "sendMotionEvent: checkContainerSize failed");
            return -1;
        }
        List<BriefMotionEvent> briefMotionEvents = null;
        BriefMotionEvent event;
        // Actions other than these six send nothing and still return 0.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                // 多点触摸，发送全部指针
                briefMotionEvents = requireMotionEvents(API_INDEX_1, uid);
                final int pointNum = motionEvent.getPointerCount();
                for (int idx = 0; idx < pointNum; idx++) {
                    // Pointers the transform returns null for are dropped; if all are dropped
                    // nothing is sent.
                    event = ViewUtils.transform2BriefMotionEvent(cloudPhoneView, motionEvent, idx, true);
                    if (event != null)
                        briefMotionEvents.add(event);
                }
                if (!briefMotionEvents.isEmpty()) {
                    dataChannel.sendTouch(uid, briefMotionEvents, (int) System.currentTimeMillis());
                    // Events are recycled right after sending; the list stays in the cache and is
                    // cleared on the next call.
                    for (BriefMotionEvent briefTouchEvent : briefMotionEvents) {
                        briefTouchEvent.recycle();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                briefMotionEvents = requireMotionEvents(API_INDEX_1, uid);
                event = ViewUtils.transform2BriefMotionEvent(cloudPhoneView, motionEvent,
                        motionEvent.getActionIndex(), true);
                if (event != null) {
                    briefMotionEvents.add(event);
                    dataChannel.sendTouch(uid, briefMotionEvents, (int) System.currentTimeMillis());
                    event.recycle();
                }
                break;
        }
        return 0;
    }

    /**
     * 发送Touch事件
     *
     * @param uid           云机UID
     * @param motionEvent   触控事件
     * @param cloudPhoneView 容器
     * @param videoRotation 视频渲染方向
     * @param videoSize     视频size
     * @param eventFlipped  事件是否交换，true代表交换，false代表不交换
     * @param timestamp     事件的发生的本地时间
     * @return 0 表示成功，其他值表示失败
     */
    public int sendMotionEvent(String uid, MotionEvent motionEvent, View cloudPhoneView,
                               int videoRotation, int[] videoSize, boolean eventFlipped,
                               final int timestamp) {
        if (uid == null || videoSize == null || motionEvent == null || cloudPhoneView == null) {
            return -1;
        }
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }

        if (!checkContainerSize(cloudPhoneView)) {
            AcLog.w(TAG, "sendMotionEvent: checkContainerSize failed");
            return -1;
        }
        // videoSize must hold exactly two values, width and height, both non-zero.
        if (!checkStreamSize(videoSize)) {
            AcLog.w(TAG, "sendMotionEvent: checkStreamSize failed");
            return -1;
        }
        List<BriefMotionEvent> briefMotionEvents;
        BriefMotionEvent event;
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                briefMotionEvents = requireMotionEvents(API_INDEX_2, uid);
                final int pointNum = motionEvent.getPointerCount();
                for (int idx = 0; idx < pointNum; idx++) {
                    event = ViewUtils.transform2BriefMotionEvent(cloudPhoneView, motionEvent,
                            idx, eventFlipped, videoRotation, videoSize);
                    if (event != null)
                        briefMotionEvents.add(event);
                }
                if (!briefMotionEvents.isEmpty()) {
                    // In intercept mode the brief listener sees the events before they are
                    // recycled below; each is then copied into a pooled SimpleTouchEvent for the
                    // simple listener, and those copies go back to the pool right after the
                    // callback returns.
                    if (mInterceptSendTouchEvent) {
                        if (mBriefTouchEventListener != null) {
                            mBriefTouchEventListener.onBriefTouchEvent(briefMotionEvents);
                        }
                        List<SimpleTouchEvent> events = new ArrayList<>();
                        for (BriefMotionEvent briefTouchEvent : briefMotionEvents) {
                            events.add(convertTouchEvent(briefTouchEvent));
                        }
                        if (mSimpleTouchEventListener != null) {
                            mSimpleTouchEventListener.onSimpleTouchEvent(events);
                        }
                        for (SimpleTouchEvent simpleTouchEvent : events) {
                            sSimpleTouchEventPool.release(simpleTouchEvent);
                        }
                    } else {
                        // Uses the caller's timestamp, whereas the other two variants use the
                        // current time.
                        dataChannel.sendTouch(uid, briefMotionEvents, timestamp);
                    }
                    for (BriefMotionEvent briefTouchEvent : briefMotionEvents) {
                        briefTouchEvent.recycle();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                briefMotionEvents = requireMotionEvents(API_INDEX_2, uid);
                event = ViewUtils.transform2BriefMotionEvent(cloudPhoneView, motionEvent,
                        motionEvent.getActionIndex(), eventFlipped, videoRotation, videoSize);
                if (event != null) {
                    briefMotionEvents.add(event);
                    // Same intercept handling as the multi-pointer case, applied to the single
                    // event.
                    if (mInterceptSendTouchEvent) {
                        if (mBriefTouchEventListener != null) {
                            mBriefTouchEventListener.onBriefTouchEvent(briefMotionEvents);
                        }
                        List<SimpleTouchEvent> events = new ArrayList<>();
                        for (BriefMotionEvent briefTouchEvent : briefMotionEvents) {
                            events.add(convertTouchEvent(briefTouchEvent));
                        }
                        if (mSimpleTouchEventListener != null) {
                            mSimpleTouchEventListener.onSimpleTouchEvent(events);
                        }
                        for (SimpleTouchEvent simpleTouchEvent : events) {
                            sSimpleTouchEventPool.release(simpleTouchEvent);
                        }
                    } else {
                        dataChannel.sendTouch(uid, briefMotionEvents, timestamp);
                    }
                    // Recycled whether it was sent or handed to the listeners.
                    event.recycle();
                }
                break;
        }
        return 0;
    }

    /**
     * 发送Touch事件
     *
     * @param action 触控动作
     * @param x      x
     * @param y      y
     * @return 0 表示成功，其他值表示失败
     */
    @Override
    public int sendMotionEvent(int action, float x, float y) {
        // Uses the current pod uid.
        return sendMotionEvent(getPodUid(), action, x, y);
    }

    /**
     * 设置拦截触控事件发送
     *
     * @param isIntercept {@code true} 拦截发送触控事件，{@code false} 不拦截
     */
    @Override
    public void setInterceptSendTouchEvent(boolean isIntercept) {
        mInterceptSendTouchEvent = isIntercept;
        AcLog.d(TAG, "setInterceptSendTouchEvent: intercept=" + isIntercept);
    }

    @Override
    public void setSimpleTouchEventListener(SimpleTouchEventListener listener) {
        mSimpleTouchEventListener = listener;
    }

    private SimpleTouchEventListener mSimpleTouchEventListener;

    /**
     * @param uid    云机UID
     * @param action 触控动作
     * @param x      x
     * @param y      y
     * @return 0 表示成功，其他值表示失败
     */
    public int sendMotionEvent(String uid, int action, float x, float y) {
        // No view or size checks are made here; x and y go out as given, with the remaining three
        // fields set to 0.
        if (uid == null) {
            return -1;
        }
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        List<BriefMotionEvent> briefMotionEvents;
        BriefMotionEvent event;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                briefMotionEvents = requireMotionEvents(API_INDEX_3, uid);
                event = BriefMotionEvent.obtain();
                event.set(x, y, action, 0, 0, 0);
                briefMotionEvents.add(event);
                // A move or pointer action still carries exactly one event here, since only one
                // coordinate pair is given.
                dataChannel.sendTouch(uid, briefMotionEvents, (int) System.currentTimeMillis());
                for (BriefMotionEvent briefTouchEvent : briefMotionEvents) {
                    briefTouchEvent.recycle();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                briefMotionEvents = requireMotionEvents(API_INDEX_3, uid);
                event = BriefMotionEvent.obtain();
                event.set(x, y, action, 0, 0, 0);
                briefMotionEvents.add(event);
                dataChannel.sendTouch(uid, briefMotionEvents, (int) System.currentTimeMillis());
                event.recycle();
                break;
        }
        return 0;
    }

    /**
     * Creates a LinkedList for this entry point and uid on first use, or clears the existing one,
     * so the caller always starts with an empty list.
     */
    private List<BriefMotionEvent> requireMotionEvents(final int api, String uid) {
        final Map<String, List<BriefMotionEvent>> map = requireMotionEventMap(api);
        List<BriefMotionEvent> events = map.get(uid);
        if (events == null) {
            events = new LinkedList<>();
            map.put(uid, events);
        } else {
            events.clear();
        }
        return events;
    }

    private Map<String, List<BriefMotionEvent>> requireMotionEventMap(int api) {
        // One map per entry point index, created on first use.
        Map<String, List<BriefMotionEvent>> map = mMotionEventCache.get(api);
        if (map == null) {
            map = new HashMap<>();
            mMotionEventCache.put(api, map);
        }
        return map;
    }

    private boolean checkContainerSize(View cloudPhoneView) {
        // True only when both dimensions are non-zero.
        return cloudPhoneView.getWidth() != 0 && cloudPhoneView.getHeight() != 0;
    }

    private boolean checkStreamSize(int[] videoSize) {
        // Example: {1080, 1920} passes, while {1080, 0} or a three-value array fails.
        return videoSize.length == 2 && videoSize[0] != 0 &&
                videoSize[1] != 0;
    }

    private SimpleTouchEvent convertTouchEvent(BriefMotionEvent event) {
        // Falls back to a new object when the pool returns null; the callers release every result
        // back to the pool after the listener callback.
        SimpleTouchEvent pooledEvent = sSimpleTouchEventPool.acquire();
        if (pooledEvent == null) {
            pooledEvent = new SimpleTouchEvent();
        }
        pooledEvent.set(event.x, event.y, event.pointerId, event.action);
        return pooledEvent;
    }

}
