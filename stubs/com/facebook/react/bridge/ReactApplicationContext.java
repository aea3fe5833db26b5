package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * Stand-in for React Native's ReactApplicationContext: the app's context, joined to the JS side. A JS
 * module that getJSModule returns hands each call to the JS instance that the host (the example or
 * a test) set, as React Native's bridge hands it to the JS engine.
 */
public class ReactApplicationContext extends ContextWrapper {
    private InvocationHandler mJSInstance;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(InvocationHandler jsInstance) {
        mJSInstance = jsInstance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        // Throws NullPointerException before initializeWithInstance; React Native throws
        // IllegalStateException.
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface}, mJSInstance);
    }
}
