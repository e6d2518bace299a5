/*
 * Converts between org.json trees and React Native bridge maps and arrays in both directions,
 * recursing into nested objects and arrays. The two JSON-to-bridge methods call each other for
 * nested values, and so do the two bridge-to-JSON methods. Numbers lose their integer form on the
 * way: a Long becomes a double going to the bridge, and every bridge number is read back as a
 * double going to JSON, so 5 comes back as 5.0.
 */
package com.selrero.chat.utils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactNativeJson {
    /**
     * JSONObject.NULL becomes null and a Long a double. Other non-matching values become strings
     * through toString.
     */
    public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = new WritableNativeMap();

        // Walks each top-level key once; nested objects are handled by the recursive calls below,
        // so nesting depth is limited only by the call stack.
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                // An Integer keeps its int form, but a Long such as 3000000000, which an int could
                // not hold, goes through putDouble below.
                map.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value == JSONObject.NULL) {
                map.putNull(key);
            } else if (value instanceof Long) {
                map.putDouble(key, (Long) value);
            } else {
                // Anything else, such as a BigDecimal, is stored as its toString text, e.g. 1.50
                // becomes the string "1.50".
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    /**
     * Mirrors convertJsonToMap element by element, pushing values in index order so positions are
     * kept; an empty JSONArray gives an empty WritableArray.
     */
    public static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = new WritableNativeArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Double) {
                array.pushDouble((Double) value);
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else if (value == JSONObject.NULL) {
                array.pushNull();
            } else if (value instanceof Long) {
                // A Long is pushed as a double, so 7L arrives as 7.0.
                array.pushDouble((Long) value);
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }

    /**
     * Reads the ReadableType of each key and copies the value into a new JSONObject; Map and Array
     * values recurse through this method and convertArrayToJson.
     */
    public static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
        JSONObject object = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Null:
                    // JSONObject.NULL is stored rather than Java null, because org.json removes a
                    // key put with null, and this keeps the key in the output.
                    object.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    object.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // Numbers are read with getDouble whatever their original form, so the JSON
                    // holds a Double, e.g. 5.0 for an int 5 put by convertJsonToMap.
                    object.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    object.put(key, readableMap.getString(key));
                    break;
                case Map:
                    object.put(key, convertMapToJson(readableMap.getMap(key)));
                    break;
                case Array:
                    object.put(key, convertArrayToJson(readableMap.getArray(key)));
                    break;
                // Any type not listed is dropped, and its key does not appear in the result.
                default:
                    break;
            }
        }
        return object;
    }

    /**
     * Numbers become doubles here as well, and null entries JSONObject.NULL, e.g. [1, null, 2]
     * becomes [1.0, null, 2.0].
     */
    public static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            // Each index is handled once in order, so listed types keep their order; an unlisted
            // type is skipped, which moves every later element down by one position.
            ReadableType type = readableArray.getType(i);

            switch (type) {
                case Null:
                    array.put(JSONObject.NULL);
                    break;
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    array.put(readableArray.getDouble(i));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    array.put(convertMapToJson(readableArray.getMap(i)));
                    break;
                case Array:
                    array.put(convertArrayToJson(readableArray.getArray(i)));
                    break;
                default:
                    break;
            }
        }
        return array;
    }
}
