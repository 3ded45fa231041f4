/*
 * Keeps a time-ordered list of int timestamps recorded when touch check ids are sent, and matches
 * them against check id ranges reported back in frames to measure touch latency. onCheckIdSent
 * appends a value. calculateDelay takes a reported min/max range plus the current time, consumes
 * cached ids up to max, and counts those below min as lost. generateMonitorByTouchDelayResultList
 * folds a batch of results into one monitoring JSON. Old entries are pruned by age and by count on
 * every append and every calculation. There is no locking, so all calls must come from one thread.
 */
package com.volcengine.cloudcore.engine.bytertcengine;

import com.volcengine.androidcloud.common.log.AcLog;

import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchDelayCalculator {
    /**
     * Age limit in the same units as the ids, which is 30 seconds when they are millisecond
     * timestamps.
     */
    static final int MAX_CACHE_DURATION_MS = 30000;
    /**
     * Upper bound on cached ids, applied even when every entry is within the age limit.
     */
    private static final int MAX_CACHE_SIZE = 10000;

    private LinkedList<Integer> checkIDList = new LinkedList<>();

    public TouchDelayCalculator() {
    }

    /**
     * Drops entries from the head while the head is more than MAX_CACHE_DURATION_MS older than
     * curCheckId or the list is over MAX_CACHE_SIZE. It stops at the first head that passes both
     * tests, so entries must be appended in non-decreasing order. Differences are used rather than
     * direct comparison, which keeps the test right across int wraparound while values stay under
     * about 24 days apart. For example, with head 1000 and current 32000, 31000 exceeds 30000, so
     * 1000 is dropped.
     */
    private void clearOldCaches(int curCheckId) {
        while (true) {
            Integer headValue = checkIDList.peekFirst();
            if (headValue == null) {
                break;
            }
            if (curCheckId - headValue > MAX_CACHE_DURATION_MS || checkIDList.size() > MAX_CACHE_SIZE) {
                checkIDList.pollFirst();
                continue;
            }
            break;
        }
    }

    /**
     * Appended in send order, which is the ordering that pruning and matching rely on.
     */
    public void onCheckIdSent(int timestamp) {
        checkIDList.addLast(timestamp);
        clearOldCaches(timestamp);
    }

    /**
     * Returns null when the list is empty after pruning or the range is inconsistent; it requires
     * head <= min <= max <= cur and max <= tail. Otherwise it pops every entry up to max, counting
     * entries below min as lost and the rest as events. For example, list [100, 200, 300, 400]
     * with min 200, max 300 and cur 500 gives loss 1, events 2, max delay 500-100=400 and min
     * delay 500-300=200, leaving [400].
     */
    public TouchDelayResult calculateDelay(int minCheckId, int maxCheckId, int curCheckId) {
        int lossCount = 0;
        int eventCount = 0;
        clearOldCaches(curCheckId);
        Integer headValue = checkIDList.peekFirst();
        Integer tailValue = checkIDList.peekLast();
        // 这种情况不应该出现，而且出现的情况也无法处理，所以直接忽略
        if (headValue == null || tailValue == null) {
            return null;
        }

        if (headValue - minCheckId <= 0 && minCheckId - maxCheckId <= 0 && maxCheckId - curCheckId <= 0
                && maxCheckId - tailValue <= 0) {
            Integer checkIdInList = headValue;
            while (checkIdInList != null && checkIdInList - maxCheckId <= 0) {
                // checkId小于minCheckId，则为事件丢包
                if (checkIdInList - minCheckId < 0) {
                    lossCount++;
                } else {
                    eventCount++;
                }
                checkIDList.pollFirst();
                checkIdInList = checkIDList.peekFirst();
            }
            TouchDelayResult result = new TouchDelayResult();
            result.maxDelayMS = curCheckId - headValue;
            result.minDelayMS = curCheckId - maxCheckId;
            result.eventCount = eventCount;
            result.lossCount = lossCount;

            return result;
        } else {
            return null;
        }
    }

    public int getSize() {
        return checkIDList.size();
    }

    /**
     * Returns null for an empty list. Otherwise each delay array holds [smallest, average,
     * largest] over the results, with -1 in a slot that was never filled. The average uses integer
     * division. For example, min delays 200 and 300 give "[200, 250, 300]". Counts are summed, and
     * frameCount is the number of results. The passed list is cleared before the JSON is built, so
     * the results are consumed even if the JSON step fails.
     */
    JSONObject generateMonitorByTouchDelayResultList(long interval, LinkedList<TouchDelayResult> touchDelayResultList) {
        if (touchDelayResultList.isEmpty()) {
            return null;
        }
        int lossCount = 0;
        int eventCount = 0;
        int frameCount = 0;

        int[] minDelay = new int[]{-1, -1, -1};
        int[] maxDelay = new int[]{-1, -1, -1};
        // The sums are long so that adding many int delays cannot overflow before the division.
        long minSum = 0;
        long maxSum = 0;
        for (TouchDelayResult cur : touchDelayResultList) {
            if ((cur.minDelayMS - minDelay[0] < 0) || minDelay[0] == -1) {
                minDelay[0] = cur.minDelayMS;
            }
            if ((cur.maxDelayMS - maxDelay[0] < 0) || maxDelay[0] == -1) {
                maxDelay[0] = cur.maxDelayMS;
            }
            // find max
            if ((cur.minDelayMS - minDelay[2] > 0) || minDelay[2] == -1) {
                minDelay[2] = cur.minDelayMS;
            }
            if ((cur.maxDelayMS - maxDelay[2] > 0) || maxDelay[2] == -1) {
                maxDelay[2] = cur.maxDelayMS;
            }

            frameCount++;
            minSum += cur.minDelayMS;
            maxSum += cur.maxDelayMS;
            eventCount += cur.eventCount;
            lossCount += cur.lossCount;
        }

        if (frameCount > 0) {
            minDelay[1] = (int)(minSum / frameCount);
            maxDelay[1] = (int)(maxSum / frameCount);
        }

        touchDelayResultList.clear();
        AcLog.i(TouchDelayDetectProxy.TAG, "touch delay event calculate result, max_delay=" + Arrays.toString(maxDelay) + ", min_delay=" + Arrays.toString(minDelay) +
                ", loss_count=" + lossCount + ", event_count=" + eventCount + ", frame_count=" + frameCount);
        JSONObject touchDelayResultJson = new JSONObject();
        try {
            // The delay arrays go in as strings made by Arrays.toString, not as JSON arrays.
            touchDelayResultJson.put("min_delay", Arrays.toString(minDelay)).put("max_delay", Arrays.toString(maxDelay))
                    .put("event_count", eventCount).put("loss_count", lossCount).put("frame_count", frameCount).put("interval", interval);
            return touchDelayResultJson;
        } catch (JSONException e) {
            AcLog.e(TouchDelayDetectProxy.TAG, "failed to put json", e);
            return null;
        }
    }
}
