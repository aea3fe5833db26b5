package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Stand-in for React Native's ReactNativeHost: it holds the app's packages, from which the host (the
 * example or a test) creates the native modules and view managers.
 */
public abstract class ReactNativeHost {
    /**
     * Ignores the application, whereas React Native's host keeps it for getApplication().
     */
    protected ReactNativeHost(Application application) {
    }

    public abstract List<ReactPackage> getPackages();
}
