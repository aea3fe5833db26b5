package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Arguments, whose native maps cannot be made on a JVM.
 */
public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
