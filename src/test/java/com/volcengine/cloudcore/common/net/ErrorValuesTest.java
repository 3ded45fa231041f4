package com.volcengine.cloudcore.common.net;

import static org.junit.Assert.assertEquals;

import com.volcengine.androidcloud.common.pod.Rotation;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.utils.Pair;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ErrorValuesTest {
    @Test
    public void theValuesTheCodesMapsAndChecksRelyOn() {
        // PodStartTask retries once when the mapped error of an expired signature is 100006.
        assertEquals(100006, (int) new ErrorCodeTransform(1).transFormError(100006).first);
        assertEquals(ErrorCode.ERROR_START_REQUEST_GENERAL, new ErrorCodeTransform(1).transFormError(42));

        // The protocol tables key their parsers by (main type, sub type) pairs.
        Map<Pair<Integer, Integer>, String> parsers = new HashMap<>();
        parsers.put(Pair.create(66, 3), "parser");
        assertEquals("parser", parsers.get(new Pair<>(66, 3)));

        // The start reply gives the game's rotation in degrees, the phone's as a mode name.
        assertEquals(Rotation.LANDSCAPE, Rotation.from(270));
        assertEquals(Rotation.PORTRAIT, Rotation.from(0));
        assertEquals(Rotation.LANDSCAPE, Rotation.from("landscape"));
        assertEquals(Rotation.AUTO_ROTATION, Rotation.from("auto_rotation"));
    }
}
