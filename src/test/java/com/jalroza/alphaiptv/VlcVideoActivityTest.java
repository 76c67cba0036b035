package com.jalroza.alphaiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.videolan.libvlc.MediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VlcVideoActivityTest
{
    private static final String URL = "http://127.0.0.1:9/movie/demo/secret/100.mp4";
    private ActivityController<VlcVideoActivity> controller;
    private VlcVideoActivity activity;
    private MediaPlayer player;

    @Before
    public void startPlayer() throws Exception
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VlcVideoActivity.class).putExtra("MOVIE_URL", URL);
        controller = Robolectric.buildActivity(VlcVideoActivity.class, intent).setup();
        activity = controller.get();
        player = (MediaPlayer) TestPanel.field(activity, "mMediaPlayer");
    }

    private int playPauseArt()
    {
        return shadowOf(activity.findViewById(R.id.img_play_pause).getBackground()).getCreatedFromResId();
    }

    private String time()
    {
        return ((TextView) activity.findViewById(R.id.txt_time)).getText().toString();
    }

    @Test
    public void playsTheMovieUrlAndTapTogglesTheController()
    {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LibVLC");
        assertEquals("play " + URL, logs.get(logs.size() - 1).msg);
        View controller = activity.findViewById(R.id.media_controller);
        activity.findViewById(R.id.video_surface_frame).performClick();
        assertEquals(View.VISIBLE, controller.getVisibility());
        activity.findViewById(R.id.video_surface_frame).performClick();
        assertEquals(View.GONE, controller.getVisibility());
    }

    @Test
    public void playPauseAndSeekingFollowTheEvents()
    {
        assertEquals(R.drawable.pause_button, playPauseArt());
        activity.findViewById(R.id.play_pause).performClick();
        assertEquals(false, player.isPlaying());
        assertEquals(R.drawable.play_button, playPauseArt());
        activity.onKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause_button, playPauseArt());

        activity.findViewById(R.id.forward).performClick();
        assertEquals(60000, player.getTime());
        assertEquals("0:1:0 / 0:0:0", time());
        activity.findViewById(R.id.backward).performClick();
        assertEquals(0, player.getTime());
        activity.findViewById(R.id.txt_time).performClick();
        assertEquals(8000, player.getTime());
        assertEquals("0:0:8 / 0:0:0", time());
    }

    @Test
    public void backAndTheEndOfTheMovieFinish() throws Exception
    {
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        startPlayer();
        MediaPlayer.EventListener listener = (MediaPlayer.EventListener) TestPanel.field(player, "listener");
        listener.onEvent(new MediaPlayer.Event(MediaPlayer.Event.EndReached));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAndReturningPlaysTheMovieAgain() throws Exception
    {
        controller.pause().stop();
        assertFalse(player.isPlaying());
        controller.restart().resume();
        assertTrue(((MediaPlayer) TestPanel.field(activity, "mMediaPlayer")).isPlaying());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LibVLC");
        assertEquals(2, logs.size());
        assertEquals("play " + URL, logs.get(1).msg);
    }

    @Test
    public void reloadWhileOfflineShowsTheNotice()
    {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.img_reload).performClick();
        assertEquals("You are offline", ((TextView) activity.findViewById(R.id.txt_channel_name)).getText().toString());
    }

    @Test
    public void aChosenRatioIsCheckedAndApplied() throws Exception
    {
        Menu menu = TestPanel.chooseMenuItem(activity, R.id.resolution_16_9);
        assertTrue(menu.findItem(R.id.resolution_16_9).isChecked());
        assertEquals("16:9", TestPanel.field(player, "aspectRatio"));
    }
}
