package com.telrora.zfo.module.info;

import android.content.Context;

import com.telrora.zfo.BuildConfig;
import com.telrora.zfo.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * 获取app基本信息（版本号，应用名）的module
 */
public class AppInformationModule extends ReactContextBaseJavaModule {

    /**
     * The React application context from the constructor, used only to read the app name resource.
     */
    private Context context = null;

    public AppInformationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "AppInformationModule";
    }

    /**
     * Reports the app's basic info to JS. The callback always gets the same four keys. Only
     * appName comes from resources; the version, id and flavor come from BuildConfig.
     */
    @ReactMethod
    public void getAppBaseInformation(final Callback successCallback) {
        WritableMap params = Arguments.createMap();
        params.putString("appVersion", BuildConfig.VERSION_NAME);
        params.putString("appName", context.getResources().getString(R.string.app_name));
        params.putString("appId", BuildConfig.APPLICATION_ID);
        params.putString("appFlavor", BuildConfig.FLAVOR);
        successCallback.invoke(params);
    }
}
