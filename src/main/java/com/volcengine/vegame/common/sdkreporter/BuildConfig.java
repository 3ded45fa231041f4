package com.volcengine.vegame.common.sdkreporter;

import com.volcengine.vegame.common.sdkreporter.transmitter.AbstractTransmitter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.volcengine.vegame.common.sdkreporter";
  public static final long BUILD_TS = 1711506196013L;
  public static final String BUILD_TIME = "1711506196013";
  public static final String SDK_VERSION = "2.3.4";
  public static final String BUILD_TYPE = "release";
  public static final boolean SHOW_LOG = false;
  public static final LogUtils.LogLevel DEBUG_LOG_LEVEL = LogUtils.LogLevel.ERROR;
  public static final AbstractTransmitter.Endpoint NETWORK_ADDRESS_TYPE = AbstractTransmitter.Endpoint.WebSocket_Feishu_Online;
}
