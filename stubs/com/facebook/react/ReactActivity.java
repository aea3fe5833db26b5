package com.facebook.react;

import android.app.Activity;

/**
 * Stand-in for React Native's ReactActivity, which shows the JS component that it names; with no JS
 * engine here, it shows nothing.
 */
public abstract class ReactActivity extends Activity {
    protected abstract String getMainComponentName();
}
