/*
 * Holds one sensor sample in public mutable fields, filled by obtain or overwritten by copy, and
 * compared by value: equals and hashCode both cover type, scale and the array contents, so two
 * samples with equal readings match even when their arrays are different objects.
 */
package com.volcengine.cloudcore.common.bean.message.model.event;

import java.util.Arrays;

/**
 * JSON event 2: one sample of a sensor (its name, the values and their scale).
 */
public class BriefSensorEvent {
    public String type;
    public float[] values;
    public float scale;

    public static BriefSensorEvent obtain(String type, float[] values, float scale) {
        BriefSensorEvent event = new BriefSensorEvent();
        event.type = type;
        // Cloning keeps later writes to the caller's array from changing this sample, and a null
        // array stays null.
        event.values = values == null ? null : values.clone();
        event.scale = scale;
        return event;
    }

    /** Takes the other sample's values. */
    public void copy(BriefSensorEvent other) {
        // other must be non-null, since its fields are read before any check.
        type = other.type;
        values = other.values == null ? null : other.values.clone();
        scale = other.scale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BriefSensorEvent)) {
            return false;
        }
        BriefSensorEvent e = (BriefSensorEvent) o;
        return Float.compare(scale, e.scale) == 0 && java.util.Objects.equals(type, e.type)
                && Arrays.equals(values, e.values);
    }

    @Override
    public int hashCode() {
        // Float.compare in equals counts NaN as equal to NaN and 0.0f as unequal to -0.0f, which
        // matches the Float.hashCode used inside Objects.hash, so equal samples always hash alike.
        return java.util.Objects.hash(type, scale) * 31 + Arrays.hashCode(values);
    }
}
