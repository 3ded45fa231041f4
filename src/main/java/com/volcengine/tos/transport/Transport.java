/*
 * Declares the single call that sends a TOS request and returns its response, failing with
 * IOException.
 */
package com.volcengine.tos.transport;

import com.volcengine.tos.TosRequest;
import com.volcengine.tos.TosResponse;

import java.io.IOException;

public interface Transport {

    TosResponse roundTrip(TosRequest request) throws IOException;
}
