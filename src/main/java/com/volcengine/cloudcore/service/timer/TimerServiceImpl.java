/*
 * Reports a first-frame timeout metric when no rendered video frame arrives in time. init arms a
 * one-shot delayed message on a WeakHandler, and the "firstRemoteVideoRenderFrame" data bus event
 * removes it, so handleMessage runs only when no render event came first. release removes any
 * pending message, so nothing is reported after teardown. The report goes through the monitor
 * service and is sent only while the core engine exists and is initialised.
 */
package com.volcengine.cloudcore.service.timer;

import android.os.Handler;
import android.os.Message;

import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.databus.event.FirstRemoteVideoFrameRenderEvent;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.common.utils.WeakHandler;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.common.SDKContext;

public class TimerServiceImpl extends AbsService implements WeakHandler.Callback {

    /**
     * What identifies the one-shot timeout message in handleMessage, init, release and the
     * subscription.
     */
    public static final int MSG_WAIT_FIRST_FRAME = 102;

    protected final Handler mHandler;

    /**
     * How long init waits for a rendered frame before it counts as late: 20 * 1000 ms, which is 20
     * seconds.
     */
    public static final long NEXT_STEP_WAIT_TIME_UNIT = 20 * 1000L;


    public TimerServiceImpl() {
        mHandler = new WeakHandler(this);
    }

    @Override
    public void init(CloudContext context) {
        super.init(context);
        // The timer starts when the service is initialised, and the subscription below cancels it
        // on the first rendered frame.
        mHandler.sendEmptyMessageDelayed(MSG_WAIT_FIRST_FRAME, NEXT_STEP_WAIT_TIME_UNIT);
        requireSubscriber().subscribe("firstRemoteVideoRenderFrame", (FirstRemoteVideoFrameRenderEvent event) -> {
            mHandler.removeMessages(MSG_WAIT_FIRST_FRAME);
        });
    }

    @Override
    public void release() {
        super.release();
        if (mHandler != null) {
            mHandler.removeMessages(MSG_WAIT_FIRST_FRAME);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_WAIT_FIRST_FRAME) {
            final ICoreEngine iCoreEngine = getICoreEngine();
            // If the engine is missing or not yet initialised when the message fires, the timeout
            // is dropped without a report.
            if (iCoreEngine != null && iCoreEngine.isInit()) {
                // The same play elapsed time goes into both event_time and cost, so the two fields
                // always match in this metric.
                long elapsedTime = SDKContext.getMonitorService().getPlayElapsedTime();
                SDKContext.getMonitorService().reportMetric("event_onFirstFrameTimeout",
                        MapUtil.createMap(
                                Pair.create("event_time", elapsedTime),
                                Pair.create("cost", elapsedTime),
                                Pair.create("errCode", ErrorCode.ERROR_FRAME_TIME_OUT.first),
                                Pair.create("errMsg", ErrorCode.ERROR_FRAME_TIME_OUT.second),
                                Pair.create("level", "error")
                        ));
            }
        }
    }

}
