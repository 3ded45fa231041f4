/*
 * Tracks a report transmitter's connection state and tells registered listeners about each
 * accepted change. Subclasses implement connect and send. Every change goes through transitionTo,
 * which asks checkTransitionCondition whether the move is allowed, updates state under stateLock,
 * and then calls each listener from a copy of the set taken under listenersLock.
 */
package com.volcengine.vegame.common.sdkreporter.transmitter;

import com.volcengine.vegame.common.sdkreporter.buffer.ChunkedBuffer;

import java.net.URI;
import java.util.HashSet;

public abstract class AbstractTransmitter {
  public abstract TransmitResult connect(URI uri);

  public abstract void send(ChunkedBuffer uplinkBuffer);

  public interface StateListener {
    default void onStateChange(ConnectionState oldState, ConnectionState newState) {
    }

    default void onReceiveMsg(byte[] buf) {
    }
  }

  public enum Endpoint {
    WebSocket_Feishu_Online,
    WebSocket_Feishu_BOE;
  }

  public enum ConnectionState {
    IDLE,
    Connecting,
    Connected,
    /**
     * 预处理中
     */
    Preprocessing,
    /**
     * 预处理也已经完成以后变为可传输状态
     */
    Transmittable,
  }

  /**
   * host for the current connection.
   */
  public String host;

  public final Object stateLock = new Object();
  public ConnectionState state = ConnectionState.IDLE;

  public final Object listenersLock = new Object();
  public HashSet<StateListener> listeners;

  /**
   * The order matters: the move to IDLE happens first, so listeners still registered hear it
   * before they are dropped. The cast requires this object to be a WebSocketTransmitter. Storing
   * REFUSE_CONTROL puts its connect result back to pending unless setResult is keeping a 5.
   */
  public final void reset() {
    transitionTo(ConnectionState.IDLE);
    synchronized (listenersLock) {
      if (listeners != null && !listeners.isEmpty()) {
        listeners.clear();
        listeners = null;
      }
    }
    WebSocketTransmitter transmitter = (WebSocketTransmitter) this;
    transmitter.closeSocket();
    transmitter.setResult(TransmitResult.REFUSE_CONTROL);
  }

  public Endpoint endpoint;

  /**
   * Returns true only when the state actually changed. Repeating the current state, or a move the
   * check rejects, returns false and notifies nobody. Listeners run after stateLock is released,
   * so the state may already have moved on by then.
   */
  public final boolean transitionTo(ConnectionState newState) {
    ConnectionState oldState;
    synchronized (stateLock) {
      oldState = state;
      if (oldState == newState) {
        // The state is already newState
        return false;
      }
      if (!checkTransitionCondition(oldState, newState)) {
        // failed to pass the check
        return false;
      }

      // update the state
      state = newState;
    }

    HashSet<StateListener> enumerator;
    synchronized (listenersLock) {
      if (listeners == null || listeners.isEmpty()) {
        // no listeners available.
        return true;
      } else {
        // Copying the set lets callbacks run without the lock, so a listener can add or remove
        // listeners without breaking the iteration.
        enumerator = new HashSet<>(listeners);
      }
    }

    for (StateListener listener : enumerator) {
      try {
        listener.onStateChange(oldState, newState);
      } catch (Throwable throwable) {
      }
    }

    return true;
  }

  /**
   * IDLE is always reachable. Connecting is allowed only from IDLE, and Connected from Connecting
   * or Preprocessing. Preprocessing is allowed from Connecting or Connected, and Transmittable
   * only from Preprocessing. Example: Connected to Transmittable is refused, because it must pass
   * through Preprocessing first.
   */
  protected boolean checkTransitionCondition(ConnectionState oldState, ConnectionState newState) {
    if (newState == ConnectionState.Connecting) {
      if (oldState != ConnectionState.IDLE) {
        return false;
      }
    } else if (newState == ConnectionState.Connected) {
      if (oldState != ConnectionState.Connecting && oldState != ConnectionState.Preprocessing) {
        return false;
      }
    } else if (newState == ConnectionState.Preprocessing) {
      if (oldState == ConnectionState.IDLE || oldState == ConnectionState.Transmittable) {
        return false;
      }
    } else if (newState == ConnectionState.Transmittable) {
      if (oldState != ConnectionState.Preprocessing) {
        return false;
      }
    }

    return true;
  }
}
