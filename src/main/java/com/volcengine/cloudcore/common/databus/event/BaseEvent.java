package com.volcengine.cloudcore.common.databus.event;

/**
 * An event on the DataBus, delivered to the subscribers of its name.
 */
public class BaseEvent {
    public final String name;

    public BaseEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Gives, for example, "StreamStartEvent{streamStarted}"; subclass fields are left out.
        return getClass().getSimpleName() + "{" + name + "}";
    }
}
