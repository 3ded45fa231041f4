/*
 * Adapts a single shared Jackson ObjectMapper to the IJsonConverter interface. Each constructor
 * call reconfigures that static mapper to ignore unknown JSON properties and to serialize beans
 * that have no properties, and the setting holds for every user of the field. Parse failures are
 * logged and yield null, and write failures yield an empty string, so callers get no exception.
 */
package com.volcengine.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.common.innerapi.IJsonConverter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class JsonConverter implements IJsonConverter {
    /**
     * Static and public, so every JsonConverter instance and any outside code share it and its
     * configuration.
     */
    public static final ObjectMapper objectMapper = new ObjectMapper();

    public JsonConverter() {
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    @Override public final <T> T fromJson(String str, Class<T> type) {
        try {
            return objectMapper.readValue(str, type);
        } catch (IOException e) {
            AcLog.e("Json error", "str is not format");
            e.printStackTrace();
        }
        return null;
    }

    @Override public final <T> T fromJson(String str, Type type) {
        try {
            // Builds a JavaType from the reflective Type, so generic types such as parameterized
            // lists keep their element type.
            return objectMapper.readValue(str, objectMapper.getTypeFactory().constructType(type));
        } catch (IOException e) {
            AcLog.e("Json error", "str is not format");
            e.printStackTrace();
        }
        return null;
    }

    @Override public final <T> String toJson(T t) {
        try {
            // The output is indented across several lines rather than compact.
            return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(t);

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return "";
    }
}
