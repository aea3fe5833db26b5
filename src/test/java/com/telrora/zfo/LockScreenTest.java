/*
 * Drives the lock screen under Robolectric. setUp fixes the clock and NotificationModule's static
 * song fields, creates a JsHost, broadcasts screen-off and builds LockedScreenActivity from the
 * intent that follows. The tests read the clock digit images and the date and song texts from its
 * decor view. They also change the statics and send the music-change broadcast, click the controls
 * to check the events reaching JS, and slide the screen to unlock.
 */
package com.telrora.zfo;

import static com.telrora.zfo.JsHost.imageOf;
import static com.telrora.zfo.NotificationModuleTest.js;
import static com.telrora.zfo.module.notification.NotificationModule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telrora.zfo.lock.LockedScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    static final long MINUTE = 60000L;

    JsHost host;
    ActivityController<LockedScreenActivity> controller;
    View screen;

    @Before
    public void setUp() {
        // UTC makes the millis set next read as 07:05 on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Friday 2 January 1970, 7:05.
        SystemClock.setCurrentTimeMillis((24 * 60 + 7 * 60 + 5) * MINUTE);
        SONG_NAME = "晴天";
        SONG_TYPE = "流行";
        SONG_IMG = NotificationModuleTest.COVER;
        SONG_IS_PLAY = true;
        host = new JsHost();
        // The screen-off broadcast reaches the receiver MainApplication registers; idle delivers
        // it before the started intent is read.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        JsHost.idle();
        Intent started = shadowOf(host.app).getNextStartedActivity();
        // The start comes from outside an activity, so it must carry NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Built from that very intent; setup takes the activity to resumed.
        controller = Robolectric.buildActivity(LockedScreenActivity.class, started).setup();
        screen = controller.get().getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    String text(int id) {
        return JsHost.textOf(screen, id);
    }

    int[] clock() {
        return new int[] {imageOf(screen, R.id.lock_screen_hour_1), imageOf(screen, R.id.lock_screen_hour_2),
                imageOf(screen, R.id.lock_screen_minute_1), imageOf(screen, R.id.lock_screen_minute_2)};
    }

    boolean showsPlay() {
        return screen.findViewById(R.id.lock_screen_play).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.lock_screen_pause).getVisibility() == View.GONE;
    }

    void musicChange() {
        host.app.sendBroadcast(new Intent(BROADCAST_NC_MUSIC_CHANGE));
        JsHost.idle();
    }

    @Test
    public void screenOffShowsTheClockDateAndSongAndTicks() throws Exception {
        assertArrayEquals(new int[] {R.drawable.ic_num_zero, R.drawable.ic_num_seven, R.drawable.ic_num_zero,
                R.drawable.ic_num_five}, clock());
        assertEquals("1月2日    星期五", text(R.id.lock_screen_date));
        assertEquals("晴天", text(R.id.lock_screen_song_name));
        assertEquals("流行", text(R.id.lock_screen_song_type));
        // SONG_IS_PLAY is true, so pause shows and play is hidden.
        assertFalse(showsPlay());

        // Same day, 14:38. The loop gives the screen's own refresh up to 100 rounds of a 20 ms
        // sleep and a looper drain, about two seconds, to draw the new minute.
        SystemClock.setCurrentTimeMillis((24 * 60 + 14 * 60 + 38) * MINUTE);
        for (int i = 0; i < 100 && imageOf(screen, R.id.lock_screen_minute_2) != R.drawable.ic_num_eight; i++) {
            Thread.sleep(20);
            JsHost.idle();
        }
        assertArrayEquals(new int[] {R.drawable.ic_num_one, R.drawable.ic_num_four, R.drawable.ic_num_three,
                R.drawable.ic_num_eight}, clock());

        SONG_NAME = "稻香";
        SONG_IS_PLAY = false;
        // The screen rereads the statics on this broadcast; now paused, it shows play.
        musicChange();
        assertEquals("稻香", text(R.id.lock_screen_song_name));
        assertTrue(showsPlay());
    }

    @Test
    public void sameOrEmptySongKeepsItsViewsWhilePlayPauseFollows() {
        // The name is still 晴天, so the new type is not shown, yet the buttons switch to play.
        SONG_TYPE = "摇滚";
        SONG_IS_PLAY = false;
        musicChange();
        assertEquals("流行", text(R.id.lock_screen_song_type));
        assertTrue(showsPlay());

        // An empty name leaves the views as they were: the name stays 晴天 and play still shows
        // though SONG_IS_PLAY is true.
        SONG_NAME = "";
        SONG_IS_PLAY = true;
        musicChange();
        assertEquals("晴天", text(R.id.lock_screen_song_name));
        assertTrue(showsPlay());
    }

    @Test
    public void unlockArrowCyclesItsThreeFrames() {
        // An activity that is only created is enough to step the arrow. Each message with what 1
        // advances one frame, so four calls wrap back to the first of three.
        LockedScreenActivity created = Robolectric.buildActivity(LockedScreenActivity.class).create().get();
        int[] frames = new int[4];
        for (int i = 0; i < frames.length; i++) {
            created.refreshView(Message.obtain(null, 1));
            frames[i] = imageOf(created.getWindow().getDecorView(), R.id.lock_screen_unlock_image);
        }
        assertArrayEquals(new int[] {R.drawable.lock_screen_arrow_1, R.drawable.lock_screen_arrow_2,
                R.drawable.lock_screen_arrow_3, R.drawable.lock_screen_arrow_1}, frames);
    }

    @Test
    public void lockScreenControlsReachJs() {
        for (int id : new int[] {R.id.lock_screen_prev, R.id.lock_screen_play, R.id.lock_screen_pause, R.id.lock_screen_next}) {
            // performClick runs the listener even on the hidden one of play and pause, so all four
            // events arrive in click order.
            screen.findViewById(id).performClick();
        }
        JsHost.idle();
        assertEquals(js(BROADCAST_NC_MUSIC_PRE, BROADCAST_NC_MUSIC_PLAY, BROADCAST_NC_MUSIC_PAUSE, BROADCAST_NC_MUSIC_NEXT),
                host.events);
    }

    /**
     * A down at x 10, with move and up at toX, gives a scroll of 10 - toX; one idle second lets
     * the release animation end.
     */
    void slide(int toX) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            int x = action == MotionEvent.ACTION_DOWN ? 10 : toX;
            controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 300, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void onlyASlidePastHalfTheWidthUnlocksAndBackDoesNothing() {
        View sliding = screen.findViewById(R.id.lock_screen_sliding_layout);
        // Back is pressed first, so the later check shows it does not close the screen.
        controller.get().onBackPressed();
        // The scroll of 20 - W/2 is short of half the width W, so the content springs back to 0.
        slide(sliding.getWidth() / 2 - 10);
        assertFalse(controller.get().isFinishing());
        assertEquals(0, sliding.getScrollX());

        // Now the scroll is -(W/2 + 10), past half, so the slide out ends with the activity
        // finishing.
        slide(sliding.getWidth() / 2 + 20);
        assertTrue(controller.get().isFinishing());
    }
}
