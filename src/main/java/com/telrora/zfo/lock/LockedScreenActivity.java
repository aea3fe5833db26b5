/*
 * Shows a full-screen replacement lock screen with a digit-image clock, the date, the current song
 * and playback buttons, and finishes when the user slides it away. Song details are read from
 * static fields on NotificationModule each time its music-change broadcast arrives. The buttons do
 * not control playback directly; they send the matching NotificationModule broadcasts. While the
 * activity is resumed, a Timer posts a message every 500 ms to a main-thread handler that redraws
 * the clock and steps the unlock-arrow animation. The receiver is registered in init and
 * unregistered in onDestroy.
 */
package com.telrora.zfo.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrora.zfo.R;
import com.telrora.zfo.module.notification.NotificationModule;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义锁屏
 */

public class LockedScreenActivity extends Activity implements View.OnClickListener,
        SlidingFinishLayout.OnSildingFinishListener {

    private TextView mDateText;
    private TextView mSongName;
    private TextView mSongType;
    private ImageView mFavourite;
    private ImageView mPrev;
    private ImageView mPlay;
    private ImageView mPause;
    private ImageView mNext;
    /**
     * Hours and minutes are each drawn as two digit images, tens then units, picked from
     * mTimeImageArr.
     */
    private ImageView mHour1;
    private ImageView mHour2;
    private ImageView mMinute1;
    private ImageView mMinute2;
    private ImageView mUnlockImage;
    private SimpleDraweeView mContentSdv;

    private SlidingFinishLayout mSlidingLayout;
    private RelativeLayout mLockScreenContent;

    /**
     * Created anew in every onResume and cancelled in onPause, because a cancelled Timer cannot
     * schedule again.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Time mTime;
    private MyHandler mHandler;

    /**
     * The only message code the timer posts and the only one refreshView acts on.
     */
    private final int ACTION_TIME = 1;
    private final int ACTION_UNLOCK = 2;
    /**
     * Indexed directly by a decimal digit, so entry n must be the image for the digit n.
     */
    private final int[] mTimeImageArr = {R.drawable.ic_num_zero, R.drawable.ic_num_one, R.drawable.ic_num_two,
                                         R.drawable.ic_num_three, R.drawable.ic_num_four, R.drawable.ic_num_five, R.drawable.ic_num_six,
                                         R.drawable.ic_num_seven, R.drawable.ic_num_eight, R.drawable.ic_num_nine};
    private final int[] mUnlockImageArr = {R.drawable.lock_screen_arrow_1, R.drawable.lock_screen_arrow_2,
                                           R.drawable.lock_screen_arrow_3};

    /**
     * Frame of mUnlockImageArr to show on the next tick; it wraps back to 0 once it reaches the
     * array length.
     */
    private int mIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);

        mHour1 = (ImageView)findViewById(R.id.lock_screen_hour_1);
        mHour2 = (ImageView)findViewById(R.id.lock_screen_hour_2);

        mMinute1 = (ImageView)findViewById(R.id.lock_screen_minute_1);
        mMinute2 = (ImageView)findViewById(R.id.lock_screen_minute_2);

        mDateText = (TextView)findViewById(R.id.lock_screen_date);

        mSongName = (TextView)findViewById(R.id.lock_screen_song_name);
        mSongType = (TextView)findViewById(R.id.lock_screen_song_type);

        mPrev = (ImageView)findViewById(R.id.lock_screen_prev);
        mPlay = (ImageView)findViewById(R.id.lock_screen_play);
        mPause = (ImageView)findViewById(R.id.lock_screen_pause);
        mNext = (ImageView)findViewById(R.id.lock_screen_next);

        mFavourite = (ImageView)findViewById(R.id.lock_screen_favourite);

        mUnlockImage = (ImageView)findViewById(R.id.lock_screen_unlock_image);
        mContentSdv = (SimpleDraweeView)findViewById(R.id.lock_screen_content_sdv);

        mSlidingLayout = (SlidingFinishLayout)findViewById(R.id.lock_screen_sliding_layout);
        mLockScreenContent = (RelativeLayout)findViewById(R.id.lock_screen_content_layout);

        // Lets this window appear above the keyguard and dismisses a keyguard that is not secure,
        // so the activity is seen on the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.init();
    }

    private void init() {

        mSlidingLayout.setOnSildingFinishListener(this);
        mSlidingLayout.setTouchView(mLockScreenContent);

        // mTime must be set before setupTimeImage, which reads its hour and minute.
        mTime = new Time();
        mTime.setToNow();
        this.setupTimeImage();
        // The handler is created here on the main thread, so messages sent from the Timer's
        // background thread are handled on the UI thread.
        mHandler = new MyHandler(this);

        String weekDay = "";

        // Time.weekDay runs from 0 for Sunday to 6 for Saturday, and each value maps to the
        // Chinese numeral shown after 星期.
        switch (mTime.weekDay) {
            case 1:
                weekDay = "一";
                break;
            case 2:
                weekDay = "二";
                break;
            case 3:
                weekDay = "三";
                break;
            case 4:
                weekDay = "四";
                break;
            case 5:
                weekDay = "五";
                break;
            case 6:
                weekDay = "六";
                break;
            case 0:
                weekDay = "日";
                break;
        }
        this.mPrev.setOnClickListener(this);
        this.mNext.setOnClickListener(this);
        this.mPlay.setOnClickListener(this);
        this.mPause.setOnClickListener(this);
        // month is 0-based, so 1 is added. The int sum is evaluated before the string
        // concatenation, so month 2 and monthDay 5 give 3月5日.
        this.mDateText.setText(mTime.month + 1 + "月" + mTime.monthDay + "日    星期" + weekDay);

        // Fills in the song info at once from whatever NotificationModule already holds, before
        // any change broadcast arrives.
        this.checkAndControlUI();
        this.registerReceiver(mReceiver,new IntentFilter(NotificationModule.BROADCAST_NC_MUSIC_CHANGE));

    }

    /**
     * Left empty so the back key cannot dismiss the lock screen; only the slide gesture finishes
     * it.
     */
    @Override
    public void onBackPressed() {
        //Nothing To Do
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(ACTION_TIME);
            }
        };
        // Starts immediately and repeats every 500 ms, which sets both the clock refresh rate and
        // the speed of the arrow animation.
        mTimer.schedule(mTimerTask, 0, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both are cancelled so nothing is posted while paused, and both are cleared so onResume
        // always builds fresh instances.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimer = null;
        mTimerTask = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in init.
        this.unregisterReceiver(mReceiver);
    }

    /**
     * Does nothing while NotificationModule.SONG_NAME is empty. The song name stored as a view tag
     * marks what is already on screen, so the text and the image reload only when the song
     * changes. The play/pause state is refreshed on every call.
     */
    private void checkAndControlUI() {
        if (!TextUtils.isEmpty(NotificationModule.SONG_NAME)) {
            if (mSongName.getTag() == null || !mSongName.getTag().equals(NotificationModule.SONG_NAME)) {
                mSongName.setText(NotificationModule.SONG_NAME);
                mSongType.setText(NotificationModule.SONG_TYPE);
                mContentSdv.setImageURI(NotificationModule.SONG_IMG);

                mSongName.setTag(NotificationModule.SONG_NAME);
                mSongType.setTag(NotificationModule.SONG_NAME);
                mContentSdv.setTag(NotificationModule.SONG_NAME);
            }
            // A song that is playing shows the pause button, and a stopped one shows the play
            // button.
            this.showPlay(!NotificationModule.SONG_IS_PLAY);
        }
    }

    /**
     * true shows play and hides pause, false does the reverse, so exactly one of the two is
     * visible.
     */
    public void showPlay(boolean play) {
        if (play) {
            this.mPlay.setVisibility(View.VISIBLE);
            this.mPause.setVisibility(View.GONE);
        } else {
            this.mPlay.setVisibility(View.GONE);
            this.mPause.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the hour and minute into digits through their decimal strings. For example, 14 gives
     * the digits 1 and 4, while a single-digit value such as 7 gets a leading 0 image and 7 as the
     * units digit. Time.hour is 0–23 and minute is 0–59, so each index stays inside mTimeImageArr.
     */
    private void setupTimeImage () {
        if (mTime.hour > 9) {
            int h1_index = Integer.parseInt(String.valueOf(mTime.hour).substring(0, 1));
            int h2_index = Integer.parseInt(String.valueOf(mTime.hour).substring(1, 2));
            this.mHour1.setImageResource(this.mTimeImageArr[h1_index]);
            this.mHour2.setImageResource(this.mTimeImageArr[h2_index]);
        } else {
            int h2_index = Integer.parseInt(String.valueOf(mTime.hour).substring(0, 1));
            this.mHour1.setImageResource(this.mTimeImageArr[0]);
            this.mHour2.setImageResource(this.mTimeImageArr[h2_index]);
        }

        if (mTime.minute > 9) {
            int m1_index = Integer.parseInt(String.valueOf(mTime.minute).substring(0, 1));
            int m2_index = Integer.parseInt(String.valueOf(mTime.minute).substring(1, 2));
            this.mMinute1.setImageResource(this.mTimeImageArr[m1_index]);
            this.mMinute2.setImageResource(this.mTimeImageArr[m2_index]);
        } else {
            int m2_index = Integer.parseInt(String.valueOf(mTime.minute).substring(0, 1));
            this.mMinute1.setImageResource(this.mTimeImageArr[0]);
            this.mMinute2.setImageResource(this.mTimeImageArr[m2_index]);
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive.
     * Messages that arrive after the activity is collected or finishing are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<LockedScreenActivity> reference;

        MyHandler(LockedScreenActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LockedScreenActivity activity = reference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.refreshView(msg);
        }
    }

    /**
     * On each tick, reloads the current time, redraws the clock and moves the unlock arrow one
     * frame. With three frames at 500 ms each, the arrow cycles every 1.5 s.
     */
    public void refreshView (Message msg) {
        switch (msg.what) {
            case ACTION_TIME:
                // The reset happens before indexing, so mIndex is always 0–2 when it is read.
                if (mIndex == mUnlockImageArr.length) {
                    mIndex = 0;
                }
                mTime.setToNow();
                this.setupTimeImage();
                mUnlockImage.setImageResource(mUnlockImageArr[mIndex]);
                mIndex++;
                break;

            default:
                break;
        }
    }

    /**
     * Each button only broadcasts the matching NotificationModule action. The buttons do not
     * toggle play/pause visibility themselves; only checkAndControlUI updates it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lock_screen_prev:
                sendBroadcast(new Intent(NotificationModule.BROADCAST_NC_MUSIC_PRE));
                break;
            case R.id.lock_screen_play:
                sendBroadcast(new Intent(NotificationModule.BROADCAST_NC_MUSIC_PLAY));
                break;
            case R.id.lock_screen_pause:
                sendBroadcast(new Intent(NotificationModule.BROADCAST_NC_MUSIC_PAUSE));
                break;
            case R.id.lock_screen_next:
                sendBroadcast(new Intent(NotificationModule.BROADCAST_NC_MUSIC_NEXT));
                break;
            default:
                break;
        }
    }

    /**
     * Any BROADCAST_NC_MUSIC_CHANGE re-reads the static song fields; the intent's extras are not
     * used.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkAndControlUI();
        }
    };

    /**
     * SlidingFinishLayout calls this when the slide completes, and it is the only place in this
     * class that calls finish.
     */
    @Override
    public void onSildingFinish() {
        this.finish();
    }
}
