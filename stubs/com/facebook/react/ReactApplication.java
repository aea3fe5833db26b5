package com.facebook.react;

/**
 * Stand-in for React Native's ReactApplication: the Application that hands its host to React Native.
 */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
