/*
 * Checks under Robolectric that, once SDKContext is initialised with the test application,
 * getAccountId returns "local-account".
 */
package com.volcengine.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKContextTest {
    @Test
    public void theAccountIdComesFromTheAppsManifest() {
        SDKContext.init(RuntimeEnvironment.getApplication());
        assertEquals("local-account", SDKContext.getAccountId());
    }
}
