/*
 * Connects to a report server over a WebSocket and turns the socket's asynchronous callbacks into
 * a blocking connect result. connect starts the socket with this object as its listener, then
 * waits on resultLock until onOpen or onResponse calls setResult, or until 30 seconds pass.
 * Incoming text and binary frames go to the listeners through onReceiveMsg, and onClosed moves the
 * state to IDLE.
 */
package com.volcengine.vegame.common.sdkreporter.transmitter;

import com.bytedance.http.Call;
import com.bytedance.http.HttpDispatcher;
import com.bytedance.http.HttpRequest;
import com.bytedance.http.HttpResponse;
import com.bytedance.http.HttpUrl;
import com.bytedance.http.WebSocket;
import com.bytedance.http.WebSocketListener;
import com.volcengine.vegame.common.sdkreporter.LogUtils;
import com.volcengine.vegame.common.sdkreporter.buffer.ChunkedBuffer;

import java.net.URI;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public final class WebSocketTransmitter extends AbstractTransmitter implements WebSocketListener {
  public WebSocket socket;
  public final HttpDispatcher dispatcher = new HttpDispatcher.Builder()
      .retryCount(3)
      .retryInterval(5000, TimeUnit.MILLISECONDS)
      .connectTimeout(10, TimeUnit.SECONDS)
      .logger(false)
      .build();

  public final Object resultLock = new Object();
  /**
   * REFUSE_CONTROL doubles as the pending marker. connect waits while the code holds it, and
   * onResponse ignores unmatched codes during that time.
   */
  public TransmitResult result = new TransmitResult(TransmitResult.REFUSE_CONTROL);

  @Override
  public final TransmitResult connect(URI uri) {
    if (uri == null) {
      return new TransmitResult(TransmitResult.FAIL);
    }

    this.host = uri.getHost();

    boolean newRequest;
    // Any missing link falls through to closing the old socket and opening a new one: a closed
    // socket, a null request or URL, or an exception while comparing. Example: an open socket
    // built for the same URI skips straight to SUCC without reconnecting.
    check: {
      if (socket != null) {
        if (socket.isOpen()) {
          HttpRequest req = socket.request();
          if (req != null) {
            HttpUrl url = req.url();
            if (url != null) {
              try {
                newRequest = !(uri.equals(url.uri()));
                break check;
              } catch (Throwable ignored) {
              }
            }
          }
        }
        closeSocket();
      }
      newRequest = true;
    }

    if (!newRequest) {
      return result = new TransmitResult(TransmitResult.SUCC);
    }
    // Assigned directly rather than through setResult, so a 5 kept from an earlier attempt is
    // cleared before the new socket can report.
    result = new TransmitResult(TransmitResult.REFUSE_CONTROL);

    HttpRequest.Builder builder = new HttpRequest.Builder()
        .get()
        .wss()
        .addHost(this.host)
        .addPathSegment(uri.getPath());
    // getPort is -1 when the URI has no port, so the request keeps its default.
    if (uri.getPort() > 0) {
      builder.port(uri.getPort());
    }
    HttpRequest request = builder.build();

    socket = dispatcher.newWebSocket(request);
    socket.enqueue(this);

    try {
      // The wait is skipped when a callback already stored a result, so a fast reply is not
      // missed. Otherwise it ends on setResult's notifyAll or after 30 seconds.
      synchronized (resultLock) {
        if (result.code == TransmitResult.REFUSE_CONTROL) {
          resultLock.wait(30000);
        }
        // Still pending after the wait: treat it as a timeout
        if (result.code == TransmitResult.REFUSE_CONTROL) {
          result = new TransmitResult(5);
        }
      }
    } catch (InterruptedException ignored) {
      // An interrupted wait returns 4 without changing the stored result.
      return new TransmitResult(4);
    }
    return result;
  }

  @Override
  public final void onOpen(Call call) {
    setResult(TransmitResult.SUCC);
  }

  @Override
  public final void onMessage(Call call, String string) {
    // getBytes uses the platform default charset, which is UTF-8 on Android.
    byte[] buf = string.getBytes();

    HashSet<StateListener> enumerator;
    synchronized (listenersLock) {
      if (listeners == null || listeners.isEmpty()) {
        // no listeners available.
        return;
      } else {
        enumerator = new HashSet<>(listeners);
      }
    }

    for (StateListener listener : enumerator) {
      try {
        listener.onReceiveMsg(buf);
      } catch (Throwable throwable) {
      }
    }
  }

  @Override
  public final void onMessage(Call call, byte[] data) {
    HashSet<StateListener> enumerator;
    synchronized (listenersLock) {
      if (listeners == null || listeners.isEmpty()) {
        // no listeners available.
        return;
      } else {
        enumerator = new HashSet<>(listeners);
      }
    }

    for (StateListener listener : enumerator) {
      try {
        listener.onReceiveMsg(data);
      } catch (Throwable throwable) {
      }
    }
  }

  @Override
  public final void onClosing(Call call, int code, String reason) {
  }

  @Override
  public final void onClosed(Call call, int code, String reason) {
    transitionTo(ConnectionState.IDLE);
  }

  @Override
  public final void onDiagnosis(Call call, HttpResponse response) {
    LogUtils.e("QuickWebSocketTransmitter", "[onDiagnosis]: " + response.code() + "; " + response.message());
  }

  @Override
  public final void onResponse(Call call, HttpResponse response) {
    LogUtils.e("QuickWebSocketTransmitter", "[onResponse]: " + response.code() + "; " + response.message());
    int targetResult;
    // Example: -8 gives 5, and -6 gives MAX_CONCURRENCY. -15 matches the second branch first and
    // gives 6. Any other code is ignored while connect is pending and otherwise becomes EXCEPTION.
    if (response.code() == -8) {
      targetResult = 5;
    } else if (response.code() == -11 ||
        response.code() == -13 ||
        response.code() == -14 ||
        response.code() == -15) {
      targetResult = 6;
    } else if (response.code() == -15 ||
        response.code() == -6) {
      targetResult = TransmitResult.MAX_CONCURRENCY;
    } else {
      if (result.code == TransmitResult.REFUSE_CONTROL) {
        // still waiting for the connection result
        return;
      }
      targetResult = TransmitResult.EXCEPTION;
    }
    setResult(targetResult);
  }

  /**
   * Once the stored code is 5, later calls change nothing until connect assigns a result directly.
   * notifyAll wakes a connect blocked in its wait.
   */
  public final void setResult(int code) {
    synchronized (resultLock) {
      if (result.code == 5) {
        // a result of 5 is kept once set
        return;
      }

      result = new TransmitResult(code);
      resultLock.notifyAll();
    }
  }

  @Override
  public final void send(ChunkedBuffer uplinkBuffer) {
    // Failures are dropped silently, including a null socket before any connect.
    try {
      socket.send(uplinkBuffer.toByteArray());
    } catch (Throwable err) {
    }
  }

  public final void closeSocket() {
    if (socket == null) {
      // socket 已关闭，忽略该请求
      return;
    }

    try {
      socket.cancel();
    } catch (Throwable err) {
      LogUtils.e("QuickWebSocketTransmitter", "failed to cancel web socket...", err);
    }
    // Clearing the field makes repeated calls do nothing and makes the next connect build a new
    // socket.
    socket = null;
  }
}
