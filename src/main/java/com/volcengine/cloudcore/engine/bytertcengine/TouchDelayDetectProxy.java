/*
 * Service that reads SEI messages from the video stream on its own handler thread to take two
 * measurements. For touch delay, touchDelay records send times in the calculator, and frames
 * reporting a min/max check id range are matched against them. For detect delay, detectDelay
 * records a start time and sends a request over the data channel; the first frame carrying that
 * start time yields an elapsed time for the engine listener and a small cache. Both paths feed
 * uploadMonitorForDetectEvent, which sends a combined "event_onDetectDelay" report. SEI arrives as
 * JSON text, or as a binary protobuf list for cloud games.
 */
package com.volcengine.cloudcore.engine.bytertcengine;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import cg.protocol.CgProtocolMsgBusiness;

import com.google.protobuf.InvalidProtocolBufferException;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.databus.event.SEIMessageEvent;
import com.volcengine.cloudcore.common.pb.NumberBytes;
import com.volcengine.cloudcore.common.pb.Protocol;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngineListener;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.common.SDKContext;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class TouchDelayDetectProxy extends AbsService {
    static final String TAG = "TouchDelayDetectProxy";
    private TouchDelayCalculator mTouchDelayCalculator = null;
    /**
     * Set by startDetectDelayFeature and cleared after the first matching frame or by
     * stopDetectDelayFeature. It is volatile because it is written outside the handler thread and
     * read on it.
     */
    private volatile boolean mDetecting;
    /**
     * Touch delay results waiting for the next monitor report. They are consumed and cleared by
     * generateMonitorByTouchDelayResultList.
     */
    private LinkedList<TouchDelayResult> mTouchDelayResultList = null;

    private Handler mH;
    private HandlerThread mHT;
    private ICoreEngine mCoreEngine;
    /**
     * Time of the last successful report. It starts at init time and supplies the interval sent
     * with touch results.
     */
    private long mLastStatsTs = 0;
    /**
     * The last decoded binary delay record; it is only read inside the parsing loop that sets it.
     */
    private CgProtocolMsgBusiness.BusinessDelayTestPod businessDelayTestPod = null;

    /**
     * Holds up to two detect delay values waiting to be reported. A third value pushes out the
     * oldest.
     */
    private final CircularFifoQueue<Integer> mCachedDetectDelayValue = new CircularFifoQueue<>(2);
    /**
     * Frame count sent with each detect request and logged when detection starts.
     */
    private static final int mCheckFrames = 5;

    /**
     * Start time of the current detect request. Its decimal string is the marker looked for in
     * incoming SEI.
     */
    private long startDetectTime;

    @Override
    public void init(CloudContext context) {
        super.init(context);

        mCoreEngine = context.getICoreEngine();
        // Cloud game sessions pass the raw bytes to the binary parser. Other sessions decode the
        // bytes with the platform default charset, trim the text and parse it as JSON.
        requireSubscriber().subscribe("SEIMessage", (SEIMessageEvent event) -> {
            if (isCloudGame()) {
                calculateDelay(event.data);
            } else {
                calculateDelay(new String(event.data).trim());
            }
        });
        init();
    }

    /**
     * Creates the dedicated handler thread, plus the calculator and result list that are used on
     * it. The stats clock starts here.
     */
    private void init() {
        mHT = new HandlerThread("detect_touch_delay");
        mHT.start();
        mH = new Handler(mHT.getLooper());
        mTouchDelayCalculator = new TouchDelayCalculator();
        mTouchDelayResultList = new LinkedList<>();
        mLastStatsTs = System.currentTimeMillis();
    }

    /**
     * Only marks detection as active. The matching happens when a frame containing startTime
     * arrives.
     */
    public void startDetectDelayFeature(long startTime) {
        startDetectTime = startTime;
        mDetecting = true;
        AcLog.f(TAG, "detect_delay: start detect delay startTime " + startTime + " frames " + mCheckFrames);
    }

    public void stopDetectDelayFeature(){
        mDetecting = false;
    }

    /**
     * A substring test on the whole SEI text rather than on one field: any text containing the
     * start time's digits counts as the feature frame.
     */
    private boolean detectFeatureFrame(String data) {
        if (data == null) {
            return false;
        }
        return data.contains(String.valueOf(startDetectTime));
    }

    /**
     * Parsing and matching run on the handler thread. Missing JSON fields default to -1, and
     * has_touch_delay defaults to false. Only text that is not valid JSON is logged and dropped.
     */
    public void calculateDelay(String sei) {
        mH.post(() -> {
            if (TextUtils.isEmpty(sei)) {
                return;
            }
            int frameIndex;
            int interval;
            boolean hasTouchDelay;
            long minCheckId = -1;
            long maxCheckId = -1;

            // Taken when processing begins, so the reported cost is the time spent handling this
            // frame, while the delay is measured from startDetectTime.
            long startTime = System.currentTimeMillis();
            try {
                JSONObject json = new JSONObject(sei);
                frameIndex = json.optInt("frame_index", -1);
                interval = json.optInt("interval_ms", -1);
                hasTouchDelay = json.optBoolean("has_touch_delay");
                if (hasTouchDelay) {
                    minCheckId = json.optLong("min_check_id", -1);
                    maxCheckId = json.optLong("max_check_id", -1);
                }
            } catch (Exception e) {
                AcLog.e(TAG, "calculateDelay not find frame_index, and interval", e);
                return;
            }
            long currentTimestamp = System.currentTimeMillis();
            if (hasTouchDelay) {
                // Check ids are narrowed to int to match the int clock values stored by
                // touchDelay.
                dealWithTouchDelay((int)minCheckId, (int)maxCheckId, currentTimestamp);
            }

            // Reads the volatile flag once, so the detect check and the report decision see the
            // same value.
            boolean isDetecting = mDetecting;
            if (isDetecting && detectFeatureFrame(sei)) {
                dealWithDetectDelay(frameIndex, interval, startTime, currentTimestamp - startDetectTime, currentTimestamp);
            }

            // Only frames that fed one of the two measurements can trigger a report.
            if (hasTouchDelay || isDetecting) {
                uploadMonitorForDetectEvent();
            }
        });
    }

    /**
     * Narrows the clock to int so it lines up with the values recorded by touchDelay. A null
     * result, from an empty cache or an inconsistent range, is dropped.
     */
    private void dealWithTouchDelay(int minCheckId, int maxCheckId, long curTimestamp) {
        TouchDelayResult result = mTouchDelayCalculator.calculateDelay(minCheckId, maxCheckId, (int) curTimestamp);
        if (result != null) {
            mTouchDelayResultList.addLast(result);
        }
        String.format("calculate result: %s, touch delay result size: %d, min: %d, max: %d, cur: %d",
                result,
                mTouchDelayCalculator.getSize(), minCheckId, maxCheckId, curTimestamp);
    }

    /**
     * Stops detection first so later frames carrying the same marker are ignored. It then notifies
     * the listener and caches the delay for the next report.
     */
    private void dealWithDetectDelay(int frameIndex, int interval, long startTime, long delay, long endTime) {
        stopDetectDelayFeature();
        long cost = endTime - startTime;
        AcLog.f(TAG, "onDetectDelayResult: success=true, cost=" + cost + ", delay=" + delay +
                ", frameIndex=" + frameIndex + ", intervals=" + interval);
        ICoreEngineListener mCoreEngineListener = mCoreEngine.getCoreEngineListener();
        if (mCoreEngineListener != null) {
            mCoreEngineListener.onDetectDelayResult(true, cost, delay, frameIndex, interval);
        }

        // With capacity 2, cached [a, b] plus c becomes [b, c].
        mCachedDetectDelayValue.offer((int)delay);
    }

    /**
     * Returns early only when less than 2000 ms have passed since the last report and touch
     * results are pending. With no pending results it goes on at once, for example to report a
     * fresh detect value. Each call removes at most one cached detect value. When neither value
     * exists, nothing is sent and mLastStatsTs is left unchanged, so the next interval covers the
     * whole gap.
     */
    private void uploadMonitorForDetectEvent() {
        long currentTimestamp = System.currentTimeMillis();
        if (currentTimestamp - mLastStatsTs < 2000 && !mTouchDelayResultList.isEmpty()) {
            return;
        }

        Integer cachedDelayEvent = mCachedDetectDelayValue.poll();
        JSONObject touchDelayJson = mTouchDelayCalculator.generateMonitorByTouchDelayResultList(
                currentTimestamp - mLastStatsTs, mTouchDelayResultList);
        Pair detectValuePair = null;
        Pair touchDelayPair = null;
        if (cachedDelayEvent != null) {
            detectValuePair = Pair.create("elapse", cachedDelayEvent);
        }
        if (touchDelayJson != null) {
            touchDelayPair = Pair.create("touch_delay", touchDelayJson.toString());
        }

        Map reportValues = null;
        if (detectValuePair != null && touchDelayPair == null) {
            reportValues = MapUtil.createMap(detectValuePair);
        } else if (detectValuePair == null && touchDelayPair != null) {
            reportValues = MapUtil.createMap(touchDelayPair);
        } else if (detectValuePair != null && touchDelayPair != null){
            reportValues = MapUtil.createMap(detectValuePair, touchDelayPair);
        }
        if (reportValues != null) {
            SDKContext.getMonitorService().reportCategory("event_onDetectDelay", reportValues);
            mLastStatsTs = System.currentTimeMillis();
        }
    }

    /**
     * Header checks run on the caller's thread, and only the payload is handed to the handler.
     * Input shorter than either header length, or whose leading bytes do not read as the expected
     * big-endian value, is ignored without logging.
     */
    public void calculateDelay(byte[] sei) {
        // only handle payloads carrying the cloud game protocol header
        if (sei == null || sei.length < Protocol.CG_HEADER_PROTOCOL_LEN[0]
                || sei.length < Protocol.CG_HEADER_PROTOCOL_LEN[5]) {
            return;
        }
        if (NumberBytes.bytes2LongBigEndian(Arrays.copyOfRange(sei, 0, Protocol.CG_HEADER_PROTOCOL_LEN[0]))
                != 1839723772624569607L) {
            return;
        }
        // The payload starts after the header length and is copied, so the posted task does not
        // share the caller's array.
        final byte[] payloadBytes = Arrays.copyOfRange(sei, Protocol.CG_HEADER_PROTOCOL_LEN[5], sei.length);
        mH.post(() -> {
            long startTime = System.currentTimeMillis();
            CgProtocolMsgBusiness.SeiList seiList = null;
            try {
                seiList = CgProtocolMsgBusiness.SeiList.parseFrom(payloadBytes);
            } catch (InvalidProtocolBufferException e) {
                AcLog.e(TAG, "failed to parse the sei list...", e);
            }
            if (seiList == null) {
                return;
            }
            // Each DelayPB node is handled like one JSON frame. Other node types are skipped, and
            // a malformed node does not stop the remaining nodes.
            for (CgProtocolMsgBusiness.SeiNode node: seiList.getSeiNodeList()) {
                if (node.getType() != CgProtocolMsgBusiness.SeiType.DelayPB) {
                    continue;
                }
                try {
                    businessDelayTestPod = CgProtocolMsgBusiness.BusinessDelayTestPod.parseFrom(
                            node.getSeiData());
                } catch (InvalidProtocolBufferException e) {
                    AcLog.e(TAG, "failed to parse the pb binary data...", e);
                    continue;
                }
                long curTimestamp = System.currentTimeMillis();
                boolean hasTouchDelay = businessDelayTestPod.getHasTouchDelay();
                if (hasTouchDelay) {
                    dealWithTouchDelay(businessDelayTestPod.getMinCheckId(), businessDelayTestPod.getMaxCheckId(), curTimestamp);
                }

                String checkId = businessDelayTestPod.getCheckId();
                boolean isDetecting = mDetecting;
                // The match here is an exact comparison of the check id field, unlike the
                // substring test used for JSON text.
                if (isDetecting && TextUtils.equals(checkId, String.valueOf(startDetectTime))) {
                    int frameIndex = businessDelayTestPod.getFrameIndex();
                    int interval = ((int) businessDelayTestPod.getIntervalMs());
                    long delayMs = curTimestamp - startDetectTime;
                    // Stopped on the handler thread right away, so later nodes or frames cannot
                    // match again before the main-thread task runs.
                    stopDetectDelayFeature();
                    // The listener callback and cache update run on the main thread. All values
                    // are captured first, so the posted task does not read the shared record
                    // field.
                    SDKContext.getExecutorsService().executeMain(() -> {
                        dealWithDetectDelay(frameIndex, interval, startTime, delayMs, curTimestamp);
                    });
                }

                if (hasTouchDelay || isDetecting) {
                    uploadMonitorForDetectEvent();
                }
            }
        });
    }

    /**
     * Quitting the looper discards messages still queued. touchDelay copies mH into a local and
     * skips posting once it is null.
     */
    @Override
    public void release() {
        super.release();
        AcLog.d(TAG, "TouchDelayDetectProxy destroy");
        if (mHT != null) {
            mHT.quit();
            mHT = null;
            mH = null;
        }
    }

    /**
     * Requires a core engine and a non-empty uid. Detection is marked active before sending, so a
     * reply cannot arrive before the marker is set. When no data channel exists, detection stays
     * active with nothing sent.
     */
    public void detectDelay(String uid) {
        if (mCoreEngine == null) {
            AcLog.w(TAG, "detectDelay: CoreEngine is null");
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            AcLog.w(TAG, "detectDelay: uid is null");
            return;
        }
        long startTime = System.currentTimeMillis();
        startDetectDelayFeature(startTime);
        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            dataChannel.sendDetectDelayEvent(uid, String.valueOf(startTime), mCheckFrames);
        }
    }

    /**
     * Must be called with the same int-narrowed millisecond clock that dealWithTouchDelay uses. The
     * calculator is updated on the handler thread, where it is otherwise used.
     */
    public void touchDelay(int curTimestamp) {
        // The local copy means a release that nulls mH between the check and the post cannot cause
        // a call on null.
        Handler h = mH;
        if (h != null) {
            h.post(() -> mTouchDelayCalculator.onCheckIdSent(curTimestamp));
        }
    }


    /**
     * Fixed-size FIFO in an array where null marks an empty slot. offer fills the first empty
     * slot, or when full shifts everything left and drops the oldest. poll returns slot 0 and
     * shifts left, leaving null in the last slot. For example, with capacity 2, offering 5, 7 and
     * 9 gives [7, 9]; poll then returns 7 and leaves [9, null].
     */
    static class CircularFifoQueue<T> {
        final Object[] REAL_QUEUE;
        private final Object[] TRANSITION_QUEUE;
        final int capacity;
        CircularFifoQueue(final int capacity) {
            REAL_QUEUE = new Object[capacity];
            TRANSITION_QUEUE = new Object[capacity];
            this.capacity = capacity;
        }

        void offer(final T element) {
            for (int i = 0; i < capacity; ++i) {
                if (null == REAL_QUEUE[i]) {
                    REAL_QUEUE[i] = element;
                    return;
                }
            }
            swapQueue(element);
        }

        /**
         * Shifts through the second array rather than in place. Capacity must be at least 1.
         */
        private void swapQueue(final T element) {
            System.arraycopy(REAL_QUEUE, 1, TRANSITION_QUEUE, 0, capacity - 1);
            TRANSITION_QUEUE[capacity - 1] = element;
            System.arraycopy(TRANSITION_QUEUE, 0, REAL_QUEUE, 0, capacity);
        }

        @SuppressWarnings("unchecked")
        T poll() {
            Object obj = REAL_QUEUE[0];
            if (obj != null) {
                swapQueue(null);
            }
            return (T)obj;
        }
    }
}
