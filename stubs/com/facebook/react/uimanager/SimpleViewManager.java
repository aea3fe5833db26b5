package com.facebook.react.uimanager;

import android.view.View;

/**
 * Stand-in for React Native's SimpleViewManager: a view manager whose views have no children.
 */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
