package com.volcengine.cloudphone.apiservice;

import java.util.List;

/**
 * Control of a game pod: its session mode and the state of the streams it forwards.
 */
public interface GamePodControlService {
    int setSessionMode(int mode);

    int getSessionMode();

    void setListener(SessionModeListener listener);

    void setForwardStreamListener(ForwardStreamListener listener);

    interface SessionModeListener {
        /**
         * mode is reported with the result, so the listener need not keep what was asked.
         */
        void onResult(int mode, int result);
    }

    interface ForwardStreamListener {
        void onForwardStreamState(List<StateInfo> states);
    }

    /**
     * One forwarded stream's state. The fields are final, so an instance never changes after it is
     * made.
     */
    class StateInfo {
        public final String roomId;
        public final int state;
        public final int error;

        public StateInfo(String roomId, int state, int error) {
            this.roomId = roomId;
            this.state = state;
            this.error = error;
        }
    }
}
