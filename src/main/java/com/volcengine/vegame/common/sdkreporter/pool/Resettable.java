/*
 * Contract for pooled objects: ObjectPool.push calls reset before queueing an object again.
 */
package com.volcengine.vegame.common.sdkreporter.pool;

public interface Resettable {

    void reset();

}
