// Stand-in for the RTC SDK (com.ss.bytertc, not served here): delivery of a user message.
package com.ss.bytertc.engine.type;

public enum MessageConfig {
    RELIABLE_ORDERED, UNRELIABLE_ORDERED, UNRELIABLE_UNORDERED
}
