package com.telrora.zfo;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.telrora.zfo.lock.ScreenLockReceiver;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public List<ReactPackage> getPackages() {
            // JsHost builds its modules and views from this list, so the examples see exactly this
            // package.
            return Collections.<ReactPackage>singletonList(new ZfoPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    /**
     * Fresco runs on Java memory and the Java transcoder, so no native image library is needed.
     * Screen-off cannot be declared in the manifest, so the lock screen receiver is registered here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco must be initialized before any SimpleDraweeView is created, including the ones
        // NetImageViewManager makes.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        registerReceiver(new ScreenLockReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
