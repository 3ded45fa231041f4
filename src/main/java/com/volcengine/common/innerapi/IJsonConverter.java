package com.volcengine.common.innerapi;

import java.lang.reflect.Type;

/**
 * JSON reading and writing for the SDK; implemented by com.volcengine.json.JsonConverter.
 */
public interface IJsonConverter {
    <T> T fromJson(String json, Class<T> type);

    <T> T fromJson(String json, Type type);

    <T> String toJson(T value);
}
