// Stand-in for the RTC SDK (com.ss.bytertc, not served here): mute switch.
package com.ss.bytertc.engine.data;

public enum MuteState {
    MUTE_STATE_OFF, MUTE_STATE_ON
}
