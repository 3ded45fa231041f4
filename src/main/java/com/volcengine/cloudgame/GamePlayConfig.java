package com.volcengine.cloudgame;

import android.widget.FrameLayout;

import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.cloudphone.base.CloudConfig;

/**
 * What a game session is started with: the user and credentials, the game, the view the stream is
 * shown in, and the session's settings; it holds the SDK's config of a game (service type 1).
 */
public class GamePlayConfig {
    /**
     * The service type for games; the engine builds its manager with the same value.
     */
    static final int SERVICE_TYPE_GAME = 1;

    final CloudConfig cloudConfig;

    private GamePlayConfig(CloudConfig cloudConfig) {
        this.cloudConfig = cloudConfig;
    }

    public FrameLayout getContainer() {
        // The cast holds because the builder's container setter accepts only a FrameLayout.
        return (FrameLayout) cloudConfig.requireContainer();
    }

    public static class Builder {
        /**
         * Every config built here is a game config; each setter passes its value straight to the
         * SDK config builder.
         */
        private final CloudConfig.Builder builder = new CloudConfig.Builder().serviceType(SERVICE_TYPE_GAME);

        public Builder userId(String userId) {
            builder.userId(userId);
            return this;
        }

        public Builder ak(String ak) {
            builder.ak(ak);
            return this;
        }

        public Builder sk(String sk) {
            builder.sk(sk);
            return this;
        }

        public Builder token(String token) {
            builder.token(token);
            return this;
        }

        public Builder container(FrameLayout container) {
            builder.container(container);
            return this;
        }

        public Builder roundId(String roundId) {
            builder.roundId(roundId);
            return this;
        }

        public Builder gameId(String gameId) {
            builder.gameId(gameId);
            return this;
        }

        /**
         * -1, the default, leaves the profile to the server.
         */
        public Builder videoStreamProfileId(int videoStreamProfileId) {
            builder.videoStreamProfile(videoStreamProfileId);
            return this;
        }

        public Builder enableLocalKeyboard(boolean enableLocalKeyboard) {
            builder.enableLocalKeyboard(enableLocalKeyboard);
            return this;
        }

        public Builder streamListener(IStreamListener streamListener) {
            builder.streamListener(streamListener);
            return this;
        }

        /**
         * Seconds without input before the pod reminds the user; below -1, the default, none is
         * asked for.
         */
        public Builder idleReminderDuration(int seconds) {
            builder.idleReminderDuration(seconds);
            return this;
        }

        /**
         * Seconds after which the pod is recycled; 0, the default, leaves it to the server.
         */
        public Builder autoRecycleTime(int seconds) {
            builder.autoRecycleTime(seconds);
            return this;
        }

        public GamePlayConfig build() {
            return new GamePlayConfig(builder.build());
        }
    }
}
