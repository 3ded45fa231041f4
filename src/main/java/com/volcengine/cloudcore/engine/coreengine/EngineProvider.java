package com.volcengine.cloudcore.engine.coreengine;

import com.volcengine.cloudphone.base.CloudConfig;

/**
 * Supplies an engine prepared ahead of a session: prepare starts building it, getEngine hands it
 * over (null when none was built), release drops one that was never taken.
 */
public interface EngineProvider {

    void prepare(CloudConfig config);

    /**
     * Returns Object, so the caller casts the result to the engine type it expects.
     */
    Object getEngine();

    void release();
}
