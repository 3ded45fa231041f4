/*
 * Client-side codes passed to onGamePlayError alongside the SDK's own codes.
 */
package com.britevel.cloudapp.vegame;

/**
 * 云游戏错误代码
 */
public class CloudGameError {
    public static final int INVALID_PARAMS = -10000;
    public static final int ENGINE_INIT_FAILED = -10001;
}
