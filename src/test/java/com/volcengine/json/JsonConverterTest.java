/*
 * Checks that JsonConverter fills a GamePodInfo's fields from a start reply without failing on
 * keys the bean lacks, and that it returns null for text that is not JSON.
 */
package com.volcengine.json;

import static org.junit.Assert.assertEquals;

import com.volcengine.cloudcore.common.bean.GamePodInfo;
import com.volcengine.common.innerapi.IJsonConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonConverterTest {
    @Test
    public void readsTheStartReplyIntoThePodBean() {
        IJsonConverter json = new JsonConverter();
        GamePodInfo pod = json.fromJson("{\"game_pod_id\":\"p1\",\"room_id\":\"r\",\"stream_width\":720,"
                + "\"game_rotation\":270,\"message_channel\":{\"a\":1},\"extra\":{},\"not_a_field\":true}",
                GamePodInfo.class);
        assertEquals("p1", pod.game_pod_id);
        assertEquals("r", pod.room_id);
        assertEquals(720, pod.stream_width);
        assertEquals(270, pod.game_rotation);
        // Unparseable input gives null rather than throwing an exception.
        assertEquals(null, json.fromJson("not json", GamePodInfo.class));
    }
}
