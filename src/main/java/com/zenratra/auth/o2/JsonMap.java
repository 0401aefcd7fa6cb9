/*
 * An ordered JSON object built with put(key, value), for the purchase events sent to the script.
 * Values are numbers, text, lists, other JsonMap maps (written as nested objects) or plain objects
 * (written field by field, as Gson writes them).
 */
package com.zenratra.auth.o2;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public JsonMap put(String key, Object value) {
        values.put(key, value instanceof JsonMap ? ((JsonMap) value).values : value);
        return this;
    }

    @Override
    public String toString() {
        return new Gson().toJson(values);
    }
}
