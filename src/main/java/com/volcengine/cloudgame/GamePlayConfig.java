package com.volcengine.cloudgame;

import android.widget.FrameLayout;

import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;

/**
 * What a game session is started with: the user and credentials, the game, the view the stream is
 * shown in, and the session's settings.
 */
public class GamePlayConfig {
    private final String userId;
    private final String ak;
    private final String sk;
    private final String token;
    private final FrameLayout container;
    private final String roundId;
    private final String gameId;
    private final int videoStreamProfileId;
    private final boolean enableLocalKeyboard;
    private final IStreamListener streamListener;
    private final int idleReminderDuration;
    private final int autoRecycleTime;

    private GamePlayConfig(Builder builder) {
        userId = builder.userId;
        ak = builder.ak;
        sk = builder.sk;
        token = builder.token;
        container = builder.container;
        roundId = builder.roundId;
        gameId = builder.gameId;
        videoStreamProfileId = builder.videoStreamProfileId;
        enableLocalKeyboard = builder.enableLocalKeyboard;
        streamListener = builder.streamListener;
        idleReminderDuration = builder.idleReminderDuration;
        autoRecycleTime = builder.autoRecycleTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getAk() {
        return ak;
    }

    public String getSk() {
        return sk;
    }

    public String getToken() {
        return token;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public String getRoundId() {
        return roundId;
    }

    public String getGameId() {
        return gameId;
    }

    public int getVideoStreamProfileId() {
        return videoStreamProfileId;
    }

    public boolean isEnableLocalKeyboard() {
        return enableLocalKeyboard;
    }

    public IStreamListener getStreamListener() {
        return streamListener;
    }

    public int getIdleReminderDuration() {
        return idleReminderDuration;
    }

    public int getAutoRecycleTime() {
        return autoRecycleTime;
    }

    public static class Builder {
        private String userId;
        private String ak;
        private String sk;
        private String token;
        private FrameLayout container;
        private String roundId;
        private String gameId;
        private int videoStreamProfileId = -1;
        private boolean enableLocalKeyboard;
        private IStreamListener streamListener;
        private int idleReminderDuration = -2;
        private int autoRecycleTime;

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder ak(String ak) {
            this.ak = ak;
            return this;
        }

        public Builder sk(String sk) {
            this.sk = sk;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder container(FrameLayout container) {
            this.container = container;
            return this;
        }

        public Builder roundId(String roundId) {
            this.roundId = roundId;
            return this;
        }

        public Builder gameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        /**
         * -1, the default, leaves the profile to the server.
         */
        public Builder videoStreamProfileId(int videoStreamProfileId) {
            this.videoStreamProfileId = videoStreamProfileId;
            return this;
        }

        public Builder enableLocalKeyboard(boolean enableLocalKeyboard) {
            this.enableLocalKeyboard = enableLocalKeyboard;
            return this;
        }

        public Builder streamListener(IStreamListener streamListener) {
            this.streamListener = streamListener;
            return this;
        }

        /**
         * Seconds without input before the pod reminds the user; below -1, the default, none is
         * asked for.
         */
        public Builder idleReminderDuration(int seconds) {
            this.idleReminderDuration = seconds;
            return this;
        }

        /**
         * Seconds after which the pod is recycled; 0, the default, leaves it to the server.
         */
        public Builder autoRecycleTime(int seconds) {
            this.autoRecycleTime = seconds;
            return this;
        }

        public GamePlayConfig build() {
            return new GamePlayConfig(this);
        }
    }
}
