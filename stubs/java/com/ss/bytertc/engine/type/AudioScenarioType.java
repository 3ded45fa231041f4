// Stand-in for the RTC SDK (com.ss.bytertc, not served here): the audio scenario the device is set up for.
package com.ss.bytertc.engine.type;

public enum AudioScenarioType {
    AUDIO_SCENARIO_MUSIC, AUDIO_SCENARIO_HIGHQUALITY_COMMUNICATION, AUDIO_SCENARIO_COMMUNICATION
}
