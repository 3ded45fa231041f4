/*
 * A callback that takes one value and returns nothing.
 */
package com.volcengine.cloudcore.common.utils;

public interface VeConsumer<T> {
    void accept(T t);
}
