/*
 * Drives NotificationModule both directly and through the shadowed Android services. update posts
 * the player notification, whose RemoteViews are inflated to read the texts and the play/pause
 * icon. The audio, telephony and broadcast shadows stand in for focus changes, calls and button
 * taps. JsHost collects the events that reach JS, and they are compared with lists built by js.
 * The song statics outlive a test, so setUp resets them and builds a fresh host.
 */
package com.telrora.zfo;

import static com.telrora.zfo.module.notification.NotificationModule.*;
import static com.telrora.zfo.JsHost.imageOf;
import static com.telrora.zfo.JsHost.textOf;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;

import com.telrora.zfo.module.notification.NotificationModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationModuleTest {
    /**
     * An absolute file URI to a real drawable of the app, so Fresco can decode a cover;
     * LockScreenTest uses it too.
     */
    static final String COVER = Uri.fromFile(new File("src/main/res/drawable/ic_default_audio.png").getAbsoluteFile()).toString();

    JsHost host;
    NotificationModule module;

    @Before
    public void setUp() {
        SONG_NAME = null;
        SONG_IS_PLAY = false;
        host = new JsHost();
        module = (NotificationModule) host.modules.get("NotificationModule");
    }

    /** The PlayerController events that carry these actions. */
    static List<String> js(String... actions) {
        // js("a", "b") gives "PlayerController: a" and "PlayerController: b"; with no actions it
        // gives an empty list, meaning nothing reached JS.
        List<String> events = Arrays.asList(actions);
        events.replaceAll(action -> "PlayerController: " + action);
        return events;
    }

    /**
     * Posts with type 流行 and waits for the cover. Returns the inflated player view, or null when
     * no player is posted.
     */
    View update(String cover, String songName, int isPlay) throws Exception {
        module.update(cover, songName, "流行", isPlay);
        JsHost.settle(cover);
        Notification player = host.player();
        return player == null ? null : player.contentView.apply(host.app, null);
    }

    ShadowAudioManager audio() {
        return shadowOf((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE));
    }

    ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    AudioManager.OnAudioFocusChangeListener focusListener() {
        // The listener of the last focus request, or null while none was made.
        return audio().getLastAudioFocusRequest() == null ? null : audio().getLastAudioFocusRequest().listener;
    }

    @Test
    public void updateWhilePlayingPostsThePlayerAndTakesAudioFocus() throws Exception {
        View view = update(COVER, "晴天", 1);
        assertEquals("晴天", textOf(view, R.id.nc_song_name));
        assertEquals("流行", textOf(view, R.id.nc_song_type));
        // isPlay 1 means playing, so the button shows pause.
        assertEquals(R.drawable.ic_nc_pause, imageOf(view, R.id.nc_control_play_pause));
        assertTrue((host.player().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertSame(module, focusListener());
        // The update also broadcasts the music change the lock screen listens for.
        assertEquals(BROADCAST_NC_MUSIC_CHANGE, shadowOf(host.app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void updateOtherThanOneIsPausedAndAFailedCoverRedrawsNothing() throws Exception {
        // isPlay 2 counts as paused: play icon, SONG_IS_PLAY false and no focus request.
        assertEquals(R.drawable.ic_nc_play, imageOf(update(COVER, "晴天", 2), R.id.nc_control_play_pause));
        assertFalse(SONG_IS_PLAY);
        assertNull(focusListener());

        // The cover file does not exist; the statics take the new name, yet the posted player
        // keeps the previous song.
        View view = update(Uri.fromFile(new File("target/missing.png").getAbsoluteFile()).toString(), "稻香", 1);
        assertEquals("稻香", SONG_NAME);
        assertEquals("晴天", textOf(view, R.id.nc_song_name));
    }

    @Test
    public void exitCancelsThePlayer() throws Exception {
        update(COVER, "晴天", 1);
        module.exit();
        assertNull(host.player());
        assertSame(module, audio().getLastAbandonedAudioFocusListener());
    }

    @Test
    public void playerButtonsReachJsUntilTheInstanceIsDestroyed() throws Exception {
        View view = update(COVER, "晴天", 0);
        // Each click sends its action to JS in click order; with isPlay 0 the toggle sends play.
        for (int id : new int[] {R.id.nc_control_play_pause, R.id.nc_control_next, R.id.nc_control_prev, R.id.nc_close}) {
            view.findViewById(id).performClick();
        }
        JsHost.idle();
        assertEquals(js(BROADCAST_NC_MUSIC_PLAY, BROADCAST_NC_MUSIC_NEXT, BROADCAST_NC_MUSIC_PRE, BROADCAST_NC_MUSIC_CLOSE), host.events);

        host.events.clear();
        // An intent with no action, handed straight to the play receiver, must add no event.
        for (ShadowApplication.Wrapper wrapper : shadowOf(host.app).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(BROADCAST_NC_MUSIC_PLAY)) {
                wrapper.broadcastReceiver.onReceive(host.app, new Intent());
            }
        }
        // After destroy, neither a pause broadcast nor a ringing call reaches JS, and focus has
        // been given up.
        module.onCatalystInstanceDestroy();
        host.app.sendBroadcast(new Intent(BROADCAST_NC_MUSIC_PAUSE));
        JsHost.idle();
        telephony().setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertEquals(js(), host.events);
        assertSame(module, audio().getLastAbandonedAudioFocusListener());
    }

    @Test
    public void tapOnThePlayerBringsUpTheMainScreen() throws Exception {
        update(COVER, "晴天", 1);
        // Sending the content intent must end with MainActivity started with NEW_TASK, as
        // NotificationClickReceiver does.
        host.player().contentIntent.send();
        JsHost.idle();
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Rings, then ends the call, as the phone does. */
    void call(String number) {
        telephony().setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // setCallState signals the ringing; the end of the call is handed to the listener
        // directly.
        telephony().getListener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, number);
    }

    @Test
    public void aCallPausesAndItsEndResumesOnlyAPlayingSong() {
        SONG_IS_PLAY = true;
        // Ringing pauses, and because a song was playing, the end of the call plays it again.
        call("10086");
        assertEquals(js(BROADCAST_NC_MUSIC_PAUSE, BROADCAST_NC_MUSIC_PLAY), host.events);

        host.events.clear();
        // The asserted list needs this call with an empty number to add no event, though
        // SONG_IS_PLAY is still true.
        call("");
        SONG_IS_PLAY = false;
        call("10086");
        assertEquals(js(BROADCAST_NC_MUSIC_PAUSE), host.events);
    }

    @Test
    public void audioFocusLossPausesAndGainResumesOnlyAPlayingSong() {
        SONG_IS_PLAY = true;
        // While playing, a transient loss pauses and gain resumes.
        module.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        module.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(js(BROADCAST_NC_MUSIC_PAUSE, BROADCAST_NC_MUSIC_PLAY), host.events);

        host.events.clear();
        SONG_IS_PLAY = false;
        // Even when paused, a full loss sends pause, but gain then sends nothing.
        module.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        module.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(js(BROADCAST_NC_MUSIC_PAUSE), host.events);
    }
}
