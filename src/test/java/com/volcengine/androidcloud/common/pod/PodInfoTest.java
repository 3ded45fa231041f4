/*
 * Builds PodInfo objects with a fixed room, token and a 720x1280 landscape screen, varying only
 * the pod user id and the media list, and checks how initMediaList picks streams. With a default
 * CloudConfig the pod's own user is the single main stream, and without a user id no main screen
 * is ready. With service type 2 the pod is cloud-native and takes the listed media, the entry of
 * the pod's own user becoming main.
 */
package com.volcengine.androidcloud.common.pod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.volcengine.cloudphone.base.CloudConfig;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodInfoTest {
    /**
     * Only the pod user id and media list vary; every other argument is fixed.
     */
    private static PodInfo pod(String podUserId, java.util.List<PodInfo.MediaInfo> mediaList) {
        return new PodInfo("p1", "app", podUserId, "room", "token", 720, 1280, Rotation.LANDSCAPE, 19, "round",
                Collections.emptyMap(), "g", null, "rv", "bytertc", null, null, null, 0, "", null, "k", mediaList,
                null, null, 0, null, null, null, null);
    }

    @Test
    public void aGamePodHasOneMainStreamOfItsOwnUser() {
        PodInfo info = pod("pod-user", null);
        info.initMediaList(new CloudConfig.Builder().build());
        assertTrue(info.isMainScreenReady());
        assertEquals("pod-user", info.getStreamId());
        assertEquals("room", info.fetchMediaInfoByPodUid("pod-user").room_id);
        // A LANDSCAPE pod gives its main screen a rotation of 270.
        assertEquals(270, info.getMainScreen().rotation);

        PodInfo noUser = pod(null, null);
        noUser.initMediaList(new CloudConfig.Builder().build());
        // With a null user id there is no main stream, so the main screen is not ready.
        assertFalse(noUser.isMainScreenReady());
    }

    @Test
    public void aCloudNativePodTakesItsListedStreamsWithThePodsUserAsMain() {
        PodInfo.MediaInfo other = new PodInfo.MediaInfo();
        other.pod_user_id = "second";
        other.stream_id = "s2";
        PodInfo.MediaInfo main = new PodInfo.MediaInfo();
        main.pod_user_id = "pod-user";
        PodInfo info = pod("pod-user", Arrays.asList(other, main));
        info.initMediaList(new CloudConfig.Builder().serviceType(2).build());
        assertTrue(info.isCloudNative());
        assertEquals("pod-user", info.getStreamId());
        // Listed entries receive the pod's room even though none of them set room_id.
        assertEquals("room", info.fetchMediaInfoByPodUid("second").room_id);
        // Both listed entries are available, the main one included.
        assertEquals(2, info.getAvailableMediaInfo().size());
    }
}
