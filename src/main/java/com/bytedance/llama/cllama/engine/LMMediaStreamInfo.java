package com.bytedance.llama.cllama.engine;

import java.util.List;

/**
 * Describes one media stream: the user it belongs to, its stream index, whether it is a screen
 * stream and its video stream descriptions. All fields are public and mutable, and the list
 * reference is kept as passed.
 */
public class LMMediaStreamInfo {
    public String userId;
    public int streamIndex;
    public boolean isScreen;
    public List<LMVideoStreamDescription> videoStreamDescriptions;



    public LMMediaStreamInfo(String userId, int streamIndex, boolean isScreen, List<LMVideoStreamDescription> videoStreamDescriptions) {
        this.userId = userId;
        this.streamIndex = streamIndex;
        this.isScreen = isScreen;
        this.videoStreamDescriptions = videoStreamDescriptions;
    }

    @Override
    public String toString() {
        // Labels the text RTCStream and leaves out streamIndex, so two streams differing only by
        // index print the same.
        return "RTCStream{" +
                " userId='" + userId + '\'' +
                ", isScreen=" + isScreen +
                ", videoStreamDescriptions=" + videoStreamDescriptions +
                '}';
    }
}
