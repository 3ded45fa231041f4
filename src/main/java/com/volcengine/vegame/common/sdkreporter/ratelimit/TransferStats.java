/*
 * Plain holder for a counter and a last-time value, both starting at zero.
 */
package com.volcengine.vegame.common.sdkreporter.ratelimit;

public final class TransferStats {

    public int count = 0;

    public long lastTime = 0;

}
