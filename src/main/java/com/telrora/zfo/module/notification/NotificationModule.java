/*
 * Drives a music-player notification whose playback logic lives in JS. JS calls update with song
 * details; the module stores them in static fields and fetches the cover through Fresco, and once
 * the bitmap arrives, refresh posts an ongoing notification whose buttons fire broadcasts. The
 * receiver registered in initialize, the phone-call listener and the audio-focus callback turn
 * what they see into "PlayerController" events, and JS does the actual playing or pausing.
 * mIsPausedByCall records whether an automatic pause hit a playing song, so that a resume event
 * follows only those pauses.
 */
package com.telrora.zfo.module.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.telrora.zfo.R;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * 通知栏音乐播放器的Module
 */
public class NotificationModule extends ReactContextBaseJavaModule implements AudioManager.OnAudioFocusChangeListener {


    /**
     * Last values passed to update; SONG_IS_PLAY is what the call and focus handlers read to
     * decide whether a pause should later be undone.
     */
    public static String SONG_NAME = null;
    public static String SONG_TYPE = null;
    public static String SONG_IMG = null;
    public static boolean SONG_IS_PLAY = false;

    /**
     * 广播名(点击播放、暂停) 通知栏进行监听并转发给js
     * 前台播放音乐、收到来电暂停播放
     */
    public static String BROADCAST_NC_MUSIC_PAUSE = "com.telrora.zfonc.music.pause";
    /**
     * These strings serve both as the buttons' broadcast actions and as the event payloads sent to
     * JS, so JS must compare against the same values.
     */
    public static String BROADCAST_NC_MUSIC_PLAY = "com.telrora.zfonc.music.play";

    /**
     * 下一首
     */
    public static String BROADCAST_NC_MUSIC_NEXT = "com.telrora.zfonc.music.next";
    /**
     * 上一首
     */
    public static String BROADCAST_NC_MUSIC_PRE = "com.telrora.zfonc.music.pre";

    /**
     * 关闭播放器
     */
    public static String BROADCAST_NC_MUSIC_CLOSE = "com.telrora.zfonc.music.close";

    /**
     * 切换歌曲
     */
    public static String BROADCAST_NC_MUSIC_CHANGE = "com.telrora.zfonc.music.change";


    /**
     * Set from SONG_IS_PLAY when a ringing call or focus loss forces a pause, and cleared only by
     * refresh when JS next reports playing; while true, each call end or focus gain emits another
     * play event.
     */
    private boolean mIsPausedByCall;

    /**
     * Kept so unregisterPhoneCallListener can pass the same instance with LISTEN_NONE; null until
     * the posted registration runs.
     */
    private PhoneStateListener mPhoneStateListener;

    private ReactApplicationContext mContext;
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    public NotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public void initialize() {
        // Five of the six actions are listed; the change action is left out, so the broadcast
        // refresh sends at its end is not echoed back to JS.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_NC_MUSIC_PLAY);
        filter.addAction(BROADCAST_NC_MUSIC_NEXT);
        filter.addAction(BROADCAST_NC_MUSIC_PRE);
        filter.addAction(BROADCAST_NC_MUSIC_CLOSE);
        filter.addAction(BROADCAST_NC_MUSIC_PAUSE);
        mContext.registerReceiver(mControllerReceiver, filter);

        // PhoneStateListener's default constructor attaches to the creating thread's looper, so
        // the listener is built in a task queued on the main thread rather than on the thread
        // calling initialize.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                registerPhoneCallListener();
            }
        });
    }

    @Override
    public void onCatalystInstanceDestroy() {
        mContext.unregisterReceiver(mControllerReceiver);
        // Queued after the registration posted by initialize, so the listener it made is removed.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                unregisterPhoneCallListener();
            }
        });
        this.unregisterAudioFocusListener();
    }

    @Override
    public String getName() {
        return "NotificationModule";
    }

    /**
     * A zero delay still only queues the task, so it runs after anything already posted, in
     * posting order, even when called from the main thread.
     */
    private static void runOnMainThread(Runnable runnable) {
        mMainHandler.postDelayed(runnable, 0);
    }

    /**
     * 注册电话监听
     */
    private void registerPhoneCallListener() {
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            manager.listen(mPhoneStateListener = new PhoneStateListener() {
                               @Override
                               public void onCallStateChanged(int state, String incomingNumber) {
                                   super.onCallStateChanged(state, incomingNumber);
                                   // When the system gives no number, the state change is ignored,
                                   // so neither pause nor resume is sent.
                                   if (!TextUtils.isEmpty(incomingNumber)) {
                                       switch (state) {
                                           //通话结束
                                           case TelephonyManager.CALL_STATE_IDLE:
                                               // Example: a song playing at ring time sets the
                                               // flag, so hang-up sends play; if it was already
                                               // paused, the flag is false and nothing is sent.
                                               if (mIsPausedByCall) {
                                                   sendMsgToRN(BROADCAST_NC_MUSIC_PLAY);
                                               }
                                               break;
                                           //呼入状态
                                           case TelephonyManager.CALL_STATE_RINGING:
                                               //只有播放状态才进行
                                               mIsPausedByCall = SONG_IS_PLAY;
                                               // Pause is sent even when nothing was playing; only
                                               // the flag depends on SONG_IS_PLAY.
                                               sendMsgToRN(BROADCAST_NC_MUSIC_PAUSE);
                                               break;
                                       }
                                   }
                               }
                           }
                    , PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * 注销电话监听
     */
    private void unregisterPhoneCallListener() {
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * 注册,监听音频焦点变化
     */
    private void registerAudioFocusListener() {
        AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            // Passing this module as listener routes focus changes to onAudioFocusChange; refresh
            // calls this on every playing update, so the request repeats each time.
            int state = manager.requestAudioFocus(this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            switch (state) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;
            }
        }
    }

    /**
     * 放弃音频焦点
     */
    private void unregisterAudioFocusListener() {
        AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            manager.abandonAudioFocus(this);
        }
    }

    /**
     * @param imgUrl   图片地址
     * @param songName 歌曲名称
     * @param songType 歌曲类型
     * @param isPlay   是否正在播放
     */
    @ReactMethod
    public void update(final String imgUrl, final String songName, final String songType, final int isPlay) {

        // The static fields are written before the fetch, so they reflect this call even if the
        // cover never loads.
        SONG_NAME = songName;
        SONG_TYPE = songType;
        SONG_IMG = imgUrl;
        // Only 1 counts as playing; 0, 2 or any other int is treated as paused, matching the test
        // in refresh.
        SONG_IS_PLAY = isPlay == 1;

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imgUrl))
                .build();

        DataSource<CloseableReference<CloseableImage>>
                dataSource = imagePipeline.fetchDecodedImage(imageRequest, mContext);

        // The notification is redrawn only from this bitmap callback, which the UI-thread
        // immediate executor runs on the main thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(final Bitmap bitmap) {
                // You can use the bitmap in only limited ways
                // No need to do any cleanup.
                NotificationModule.this.refresh(songName, songType, isPlay, bitmap);
            }

            // On a failed fetch refresh is never called, so the notification keeps its previous
            // text and icon for this update.
            @Override
            public void onFailureImpl(DataSource dataSource) {
                // No cleanup required here.
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * closeNotify
     */
    @ReactMethod
    public void close() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Tag and id must match those given to notify in refresh, or the player notification
            // stays up.
            manager.cancel("rn_player", mContext.getPackageName().hashCode());
        }
        this.unregisterAudioFocusListener();
    }

    /**
     * 退出播放，关闭通知栏播放器
     */
    @ReactMethod
    public void exit() {
        this.close();
    }


    /**
     * 音频播放控制Receiver
     */
    private BroadcastReceiver mControllerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards any non-empty action unchanged; the filter in initialize decides which
            // actions arrive here.
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    sendMsgToRN(intent.getAction());
                }
            }
        }
    };

    /**
     * 向JS发送广播
     *
     * @param action 广播事件
     */
    private void sendMsgToRN(String action) {
        // Every event uses the single name "PlayerController" with the action string as payload,
        // so JS tells them apart by that string.
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("PlayerController", action);
    }


    private void refresh(String songName, String songType, int isPlay, Bitmap bitmap) {
        //点击Notify,发送广播给NotificationClickReceiver
        Intent intent = new Intent(mContext, NotificationClickReceiver.class);
        // Tapping the body broadcasts explicitly to NotificationClickReceiver; FLAG_UPDATE_CURRENT
        // updates the existing pending intent instead of making another.
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.view_notification);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        Notification notification = builder
                .setSmallIcon(R.drawable.ic_nc_image)
                .setContent(remoteViews)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_LOW)
                .setContentIntent(contentIntent)
                .build();

        // Marked ongoing both by the builder and on the built object, so the user cannot swipe it
        // away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;


        //播放或暂停
        Intent play_pause = new Intent(BROADCAST_NC_MUSIC_PLAY);
        // Request codes 1 to 4, beside the body's 0, keep the button pending intents distinct. The
        // play/pause button always sends the play action whatever the state, so JS gets the same
        // event for both.
        PendingIntent play_pauseIntent = PendingIntent.getBroadcast(mContext, 1, play_pause, 0);
        remoteViews.setOnClickPendingIntent(R.id.nc_control_play_pause, play_pauseIntent);

        //下一首
        Intent next = new Intent(BROADCAST_NC_MUSIC_NEXT);
        PendingIntent nextIntent = PendingIntent.getBroadcast(mContext, 2, next, 0);
        remoteViews.setOnClickPendingIntent(R.id.nc_control_next, nextIntent);

        //上一首
        Intent pre = new Intent(BROADCAST_NC_MUSIC_PRE);
        PendingIntent preIntent = PendingIntent.getBroadcast(mContext, 3, pre, 0);
        remoteViews.setOnClickPendingIntent(R.id.nc_control_prev, preIntent);

        //关闭播放器
        Intent close = new Intent(BROADCAST_NC_MUSIC_CLOSE);
        PendingIntent closeIntent = PendingIntent.getBroadcast(mContext, 4, close, 0);
        remoteViews.setOnClickPendingIntent(R.id.nc_close, closeIntent);

        //如果正在播放, 播放Icon显示暂停
        if (isPlay == 1) {
            remoteViews.setImageViewResource(R.id.nc_control_play_pause, R.drawable.ic_nc_pause);
            //注册音频焦点监听
            this.registerAudioFocusListener();

            // A fresh playing report drops any pending automatic resume from an earlier call or
            // focus loss.
            mIsPausedByCall = false;
        }
        //如果未播放, 播放Icon显示播放
        else {
            remoteViews.setImageViewResource(R.id.nc_control_play_pause, R.drawable.ic_nc_play);
        }


        //音乐名
        remoteViews.setTextViewText(R.id.nc_song_name, songName);
        //歌曲类型
        remoteViews.setTextViewText(R.id.nc_song_type, songType);

        // A recycled bitmap cannot be drawn, so the cover then stays as the layout's default.
        if (bitmap != null && !bitmap.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.nc_small_image, bitmap);
        }


        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null) {
            // Same tag and id each call, so each refresh replaces the one player notification
            // rather than adding another.
            manager.notify("rn_player", mContext.getPackageName().hashCode(), notification);
        }

        //发送歌曲切换广播
        mContext.sendBroadcast(new Intent(BROADCAST_NC_MUSIC_CHANGE));
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        // Example: with a song playing, a transient loss sets the flag to true and sends pause;
        // the later gain sees the flag and sends play. Permanent and transient loss take the same
        // path.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:  //获取了音频焦点
                if (mIsPausedByCall) {
                    sendMsgToRN(BROADCAST_NC_MUSIC_PLAY);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:  //丢失音频焦点
                //只有播放状态才进行
                mIsPausedByCall = SONG_IS_PLAY;
                sendMsgToRN(BROADCAST_NC_MUSIC_PAUSE);
                break;

            //丢失了音频焦点,但是你几秒后就能重新获取
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //只有播放状态才进行
                mIsPausedByCall = SONG_IS_PLAY;
                sendMsgToRN(BROADCAST_NC_MUSIC_PAUSE);
                break;

            default:
                break;
        }
    }
}
