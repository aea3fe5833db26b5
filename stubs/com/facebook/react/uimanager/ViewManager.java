package com.facebook.react.uimanager;

import android.view.View;

/**
 * Stand-in for React Native's ViewManager: JS renders its views by getName(); the host creates
 * each through createView and sets its props through the @ReactProp setters.
 */
public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        // Only creates the view; React Native's also adds event emitters.
        return createViewInstance(reactContext);
    }
}
