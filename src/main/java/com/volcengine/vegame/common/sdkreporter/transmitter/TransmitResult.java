/*
 * Immutable holder for the outcome code of a connect attempt. WebSocketTransmitter also uses the
 * unnamed codes 4, 5 and 6.
 */
package com.volcengine.vegame.common.sdkreporter.transmitter;

public final class TransmitResult {
  public static final int SUCC = 1;
  static final int FAIL = 2;
  static final int REFUSE_CONTROL = 3;
  static final int MAX_CONCURRENCY = 7;
  static final int EXCEPTION = 10;

  public final int code;

  public TransmitResult(int code) {
    this.code = code;
  }
}
