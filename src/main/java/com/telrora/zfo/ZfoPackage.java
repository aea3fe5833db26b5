/*
 * Lists what JS can reach natively: three modules and one image view manager. MainApplication's
 * host returns this package, and JsHost builds the test host from it the same way.
 */
package com.telrora.zfo;

import com.telrora.zfo.module.image.NetImageViewManager;
import com.telrora.zfo.module.info.AppInformationModule;
import com.telrora.zfo.module.info.RNMarketCommentModule;
import com.telrora.zfo.module.notification.NotificationModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's native modules and views, as JS calls them.
 */
public class ZfoPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // New instances are made for each context passed in; JsHost keys each module by its
        // getName.
        return Arrays.<NativeModule>asList(
                new AppInformationModule(reactContext),
                new RNMarketCommentModule(reactContext),
                new NotificationModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new NetImageViewManager());
    }
}
