/*
 * Decides whether sending some bits fits a rate limit checked in 100 ms windows. Unspent allowance
 * from each finished window is carried into accumulatedBits, and transmittedBits, which this class
 * only reads and zeroes, is checked against both the time left in the window and the cap plus
 * carry-over.
 */
package com.volcengine.vegame.common.sdkreporter.ratelimit;

import com.volcengine.vegame.common.sdkreporter.LogUtils;

public final class BitRateLimiter {

    public long accumulatedBits;

    public long maxBitsPerWindow;

    public long transmittedBits;

    public long windowStart;

    public float maxRateKbps;

    public long windowMillis;

    public long lastLoggedDelta;

    public BitRateLimiter() {
        setRate(32);
    }

    public final void setRate(float kbps) {
        int bitsPerSecond = (int)(kbps * 1000);
        if(bitsPerSecond <= 0) {
            return;
        }

        maxRateKbps = kbps;

        windowMillis = 100;
        // Uses 1024-based kilobits: the default 32 kbps gives 0.1 × 32 × 1024 × 8 = 26214 bits per
        // window; a non-positive rate leaves the old values.
        maxBitsPerWindow = (int)((100L / 1000F * (kbps * 1024 * 8)));
    }

    public final boolean allow(long bitsToSend) {
        long now = System.currentTimeMillis();

        if(windowStart == 0) {
            windowStart = now;
        }

        long delta = now - windowStart;
        // Window expired: restarts it and adds the unspent part of the cap, negative if
        // transmittedBits went over, to the carry-over.
        if(delta > windowMillis) {
            LogUtils.d("BitRateLimitStrategy", String.format("reset everything: the delta time is %d, the already transmitted size is %d bits", delta, transmittedBits));
            windowStart = now;
            delta = 0;
            accumulatedBits = accumulatedBits + (maxBitsPerWindow - transmittedBits);
            transmittedBits = 0;
        }

        // At delta 40 ms and 32 kbps this is 60/1000 × 32 × 1024 × 8 = 15728 bits plus
        // transmittedBits.
        long alreadyAllowedSize = (long) ((windowMillis - delta) / (1000F) * maxRateKbps * (1024) * (8)) + transmittedBits; // allowance from now to the end of the window
        boolean allow = (transmittedBits + bitsToSend) <= Math.min(alreadyAllowedSize, maxBitsPerWindow + accumulatedBits);

        // Logs at most once per distinct delta value.
        if(delta != lastLoggedDelta) {
            LogUtils.d("BitRateLimitStrategy", String.format("is less tran %b; the delta time is %d, the excepted total size is (%d + %d) bits; the under size is %d bits; the accumulate size is %d bits, the max size in monitor duration is %d bits...", allow, delta, transmittedBits, bitsToSend, alreadyAllowedSize, accumulatedBits, maxBitsPerWindow));
            lastLoggedDelta = delta;
        }
        return allow;
    }

}
