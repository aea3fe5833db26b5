package com.telrora.zfo.module.info;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

//java包名：com.telrora.zfo.module.info
//android包名：com.telrora.zfo
//java模块名：RNMarketCommentModule
public class RNMarketCommentModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;

    //主APP的包名
    private String PACKAGENAME_MAIN_QMAPP = "com.qmtt.qmtt";

    public RNMarketCommentModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNMarketCommentModule";
    }

    @ReactMethod
    public void show() {
        try {
            Uri uri = Uri.parse("market://details?id=" + PACKAGENAME_MAIN_QMAPP);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The launch comes from the application context, not an activity, so it needs a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactContext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(reactContext, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
        }
    }

}
