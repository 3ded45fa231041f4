package com.volcengine.cloudcore.engine.coreengine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A remote user's published stream: whose it is, what it carries and the video layers it offers.
 */
public class StreamInfo {
    public String userId;
    public boolean isScreen;
    public boolean hasVideo;
    public boolean hasAudio;
    public List<VideoDescription> videoDescriptions = new ArrayList<>();

    public StreamInfo() {
    }

    public StreamInfo(String userId, boolean isScreen, boolean hasVideo, boolean hasAudio, List<VideoDescription> videoDescriptions) {
        this.userId = userId;
        this.isScreen = isScreen;
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
        // Copies the list, so later changes to the caller's list do not show here; a null list
        // throws NullPointerException.
        this.videoDescriptions = new ArrayList<>(videoDescriptions);
    }

    /**
     * Appends as given, with no check for null or duplicate layers.
     */
    public void addVideoDescription(VideoDescription description) {
        videoDescriptions.add(description);
    }

    /**
     * One video layer of a stream; subscribed marks the layer currently received.
     */
    public static class VideoDescription {
        public final int width;
        public final int height;
        public final int frameRate;
        public final int maxKbps;
        public final int encoderPreference;
        /**
         * The only field that can change after construction; the final ones describe the layer as
         * offered.
         */
        public boolean subscribed;

        public VideoDescription(int width, int height, int frameRate, int maxKbps, int encoderPreference) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            this.maxKbps = maxKbps;
            this.encoderPreference = encoderPreference;
        }
    }
}
