package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/**
 * Stand-in for React Native's WritableMap: a map that goes to JS, its keys in the order put.
 */
public class WritableMap extends LinkedHashMap<String, Object> {
    public void putString(String key, String value) {
        put(key, value);
    }
}
