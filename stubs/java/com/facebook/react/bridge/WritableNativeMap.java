/* Stand-in for React Native (the host runtime needs a device): only the members this project calls. */
package com.facebook.react.bridge;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A plain Java map; toString() gives the bridge's "{ NativeMap: <json> }" text. */
public class WritableNativeMap implements WritableMap {
    /**
     * Unlike React Native's native map, this stub keeps boxed Java values in a LinkedHashMap, so
     * keys iterate in insertion order.
     */
    final Map<String, Object> values = new LinkedHashMap<>();

    @Override public boolean hasKey(String name) { return values.containsKey(name); }
    @Override public boolean getBoolean(String name) { return (Boolean) require(name); }
    @Override public double getDouble(String name) { return ((Number) require(name)).doubleValue(); }
    @Override public int getInt(String name) { return ((Number) require(name)).intValue(); }
    @Override public String getString(String name) { return (String) values.get(name); }
    @Override public ReadableArray getArray(String name) { return (ReadableArray) values.get(name); }
    @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }
    @Override public ReadableType getType(String name) { return WritableNativeArray.typeOf(require(name)); }

    /**
     * A missing key throws IllegalArgumentException in this stub, where React Native throws its
     * own NoSuchKeyException; getString, getArray and getMap skip this check and give null.
     */
    private Object require(String name) {
        if (!values.containsKey(name)) {
            throw new IllegalArgumentException("No such key: " + name);
        }
        return values.get(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override public boolean hasNextKey() { return keys.hasNext(); }
            @Override public String nextKey() { return keys.next(); }
        };
    }

    @Override public void putNull(String key) { values.put(key, null); }
    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
    @Override public void putDouble(String key, double value) { values.put(key, value); }
    @Override public void putInt(String key, int value) { values.put(key, value); }
    @Override public void putString(String key, String value) { values.put(key, value); }
    @Override public void putArray(String key, WritableArray value) { values.put(key, value); }
    @Override public void putMap(String key, WritableMap value) { values.put(key, value); }

    @Override
    public void merge(ReadableMap source) {
        values.putAll(((WritableNativeMap) source).values);
    }

    Object toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                json.put(e.getKey(), WritableNativeArray.toJson(e.getValue()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return "{ NativeMap: " + toJson() + " }";
    }
}
