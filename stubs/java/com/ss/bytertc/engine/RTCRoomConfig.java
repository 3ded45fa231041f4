// Stand-in for the RTC SDK (com.ss.bytertc, not served here): how a room is joined.
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.type.ChannelProfile;

public class RTCRoomConfig {
    public final ChannelProfile profile;
    public final boolean isPublishAuto;
    public final boolean isAutoSubscribeAudio;
    public final boolean isAutoSubscribeVideo;

    public RTCRoomConfig(ChannelProfile profile, boolean isPublishAuto, boolean isAutoSubscribeAudio,
                         boolean isAutoSubscribeVideo) {
        this.profile = profile;
        this.isPublishAuto = isPublishAuto;
        this.isAutoSubscribeAudio = isAutoSubscribeAudio;
        this.isAutoSubscribeVideo = isAutoSubscribeVideo;
    }

    @Override
    public String toString() {
        return "RTCRoomConfig{profile=" + profile + ", isPublishAuto=" + isPublishAuto + ", isAutoSubscribeAudio="
                + isAutoSubscribeAudio + ", isAutoSubscribeVideo=" + isAutoSubscribeVideo + "}";
    }
}
