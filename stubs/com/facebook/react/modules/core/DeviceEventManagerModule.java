package com.facebook.react.modules.core;

/**
 * Stand-in for React Native's DeviceEventManagerModule: its RCTDeviceEventEmitter is the JS module
 * that sends events to JS listeners.
 */
public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
