package com.volcengine.cloudphone.apiservice;

import com.volcengine.androidcloud.common.model.SimpleTouchEvent;

import java.util.List;

/**
 * Touches to the pod: raw ones, and whether they go to the pod or only to the app's listener.
 */
public interface TouchEventService {
    int sendMotionEvent(int action, float x, float y);

    /**
     * When set, touches are kept from the pod; the app still gets them through its listener.
     */
    void setInterceptSendTouchEvent(boolean isIntercept);

    void setSimpleTouchEventListener(SimpleTouchEventListener listener);

    interface SimpleTouchEventListener {
        /**
         * Comes as a list, so one call may hold several touches.
         */
        void onSimpleTouchEvent(List<SimpleTouchEvent> events);
    }
}
