package com.facebook.react.bridge;

/**
 * Stand-in for React Native's NativeModule: a module that JS calls by its name.
 */
public interface NativeModule {
    String getName();

    void initialize();

    void onCatalystInstanceDestroy();
}
