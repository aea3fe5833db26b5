package com.facebook.react.bridge;

/**
 * Stand-in for React Native's ReactContextBaseJavaModule: a native module made with the app's React
 * context; the host calls initialize() once it is created and onCatalystInstanceDestroy() at the end.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    /**
     * Drops the context, which React Native keeps for getReactApplicationContext().
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void onCatalystInstanceDestroy() {
    }
}
