/*
 * Holds the values that startGame needs: volcano_ak, volcano_sk and token, the user and game ids,
 * and saved configs for the virtual input suite and gamepad. Each Builder setter stores one value
 * and returns the builder for chaining. build copies every field into a new config, which has no
 * setters, so later builder changes do not affect configs already built. Unset values stay null
 * and are passed on as they are, except that null or empty control configs are skipped. Implements
 * Serializable, so a config can go through Java serialization.
 */
package com.britevel.cloudapp.vegame;

import java.io.Serializable;

public class CloudGameConfig implements Serializable {

    private String volcano_ak;
    private String volcano_sk;
    private String volcano_token;
    private String userId;
    private String volcano_gameId;
    private String virtualInputSuiteConfig;
    private String virtualGamepadConfig;

    /**
     * Public but takes a Builder; a null builder throws NullPointerException on the first field
     * read.
     */
    public CloudGameConfig(Builder builder) {
        this.volcano_ak = builder.volcano_ak;
        this.volcano_sk = builder.volcano_sk;
        this.volcano_token = builder.volcano_token;
        this.userId = builder.userId;
        this.volcano_gameId = builder.volcano_gameId;
        this.virtualInputSuiteConfig = builder.virtualInputSuiteConfig;
        this.virtualGamepadConfig = builder.virtualGamepadConfig;
    }

    /**
     * Validates nothing; build can be called even when every field is unset.
     */
    public static class Builder{
        private String volcano_ak;
        private String volcano_sk;
        private String volcano_token;
        private String userId;
        private String volcano_gameId;
        private String virtualInputSuiteConfig;
        private String virtualGamepadConfig;



        public Builder volcano_ak(String volcano_ak) {
            this.volcano_ak = volcano_ak;
            return this;
        }

        public Builder volcano_sk(String volcano_sk) {
            this.volcano_sk = volcano_sk;
            return this;
        }
        public Builder volcano_token(String volcano_token) {
            this.volcano_token = volcano_token;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }
        public Builder volcano_gameId(String volcano_gameId) {
            this.volcano_gameId = volcano_gameId;
            return this;
        }

        public Builder virtualInputSuiteConfig(String virtualInputSuiteConfig) {
            this.virtualInputSuiteConfig = virtualInputSuiteConfig;
            return this;
        }

        public Builder virtualGamepadConfig(String virtualGamepadConfig) {
            this.virtualGamepadConfig = virtualGamepadConfig;
            return this;
        }

        /**
         * Each call returns a new config, so one builder can produce several configs.
         */
        public CloudGameConfig build() {
            return new CloudGameConfig(this);
        }

    }

    public String getVolcano_ak() {
        return volcano_ak;
    }

    public String getVolcano_sk() {
        return volcano_sk;
    }

    public String getVolcano_token() {
        return volcano_token;
    }

    public String getUserId() {
        return userId;
    }

    public String getVolcano_gameId() {
        return volcano_gameId;
    }

    public String getVirtualInputSuiteConfig() {
        return virtualInputSuiteConfig;
    }

    public String getVirtualGamepadConfig() {
        return virtualGamepadConfig;
    }

}
