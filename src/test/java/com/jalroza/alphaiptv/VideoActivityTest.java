package com.jalroza.alphaiptv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest
{
    private PanelServer panel;
    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;

    @Before
    public void startPlayer() throws Exception
    {
        panel = TestPanel.start("secret");
        ContentHelperTest.fill(MyApplication.contentHelper);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("CATEGORY_ID", 1).putExtra("CHANNEL_ID", 0);
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void stopPanel()
    {
        panel.stop();
    }

    private String played()
    {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LibVLC");
        return logs.get(logs.size() - 1).msg;
    }

    private void key(int code)
    {
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheChannelStreamAndShowsItsInfo()
    {
        assertEquals("play " + ActivationInfo.getInstance().host + "/live/demo/secret/7.ts", played());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_bar).getVisibility());
        assertEquals("Channel 7", text(R.id.txt_channel));
        assertEquals("1", text(R.id.txt_channel_num));
    }

    @Test
    public void remoteKeysZapChangeVolumeToggleInfoAndAnnounce()
    {
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(played().endsWith("/8.ts"));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(played().endsWith("/7.ts"));
        assertEquals(3, ShadowLog.getLogsForTag("LibVLC").size());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        key(KeyEvent.KEYCODE_INFO);
        assertEquals(View.GONE, activity.findViewById(R.id.info_bar).getVisibility());
        key(KeyEvent.KEYCODE_INFO);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_bar).getVisibility());

        key(239);
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void digitsPlayThatChannelNumberAfterTwoSeconds()
    {
        key(KeyEvent.KEYCODE_1);
        key(KeyEvent.KEYCODE_2);
        assertEquals("12", text(R.id.txt_press_holder));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(played().endsWith("/18.ts"));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(played().endsWith("/17.ts"));
        key(KeyEvent.KEYCODE_0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(played().endsWith("/17.ts"));
        assertEquals(View.GONE, activity.findViewById(R.id.press_holder).getVisibility());
    }

    @Test
    public void sidebarOpensLoadsACategoryAndMarksAFavourite()
    {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_holder).getVisibility());
        RecyclerView categories = activity.findViewById(R.id.rv_categories);
        RecyclerView channels = activity.findViewById(R.id.rv_channels);
        assertEquals(12, channels.getAdapter().getItemCount());
        categories.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, channels.getChildCount());
        assertEquals("Local", ((TextView) channels.getChildAt(0).findViewById(R.id.txt_channel_name)).getText().toString());

        channels.getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApplication.contentHelper.isFavorite(30));
        assertEquals(30, MyApplication.contentHelper.loadFavoriteChannels().get(0).id);
        assertEquals(View.VISIBLE, channels.getChildAt(0).findViewById(R.id.img_favorite).getVisibility());

        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.list_holder).getVisibility());
    }

    @Test
    public void favouriteButtonTogglesTheCurrentChannel()
    {
        activity.findViewById(R.id.btn_favorite).performClick();
        assertTrue(MyApplication.contentHelper.isFavorite(7));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_favorite).performClick();
        assertFalse(MyApplication.contentHelper.isFavorite(7));
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startRecordingSavesTheStreamUntilThePlayerIsLeft() throws Exception
    {
        activity.findViewById(R.id.root).performLongClick();
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(popup).performItemClick(0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecordService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(RecordService.class, started).create().startCommand(0, 1);
        byte[] expected;
        try (InputStream in = new URL(ActivationInfo.getInstance().host + "/live/demo/secret/7.ts").openStream())
        {
            expected = in.readAllBytes();
        }
        File folder = activity.getFilesDir();
        TestPanel.waitFor(() -> folder.list().length == 1 && folder.listFiles()[0].length() == expected.length);
        assertTrue(folder.list()[0].startsWith("record_7_"));
        assertArrayEquals(expected, Files.readAllBytes(folder.listFiles()[0].toPath()));

        controller.pause().stop();
        assertEquals(RecordService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aChosenRatioIsCheckedStoredAndApplied() throws Exception
    {
        Menu menu = TestPanel.chooseMenuItem(activity, R.id.resolution_4_3);
        assertTrue(menu.findItem(R.id.resolution_4_3).isChecked());
        assertEquals("4:3", activity.getSharedPreferences("VideoResolution", Context.MODE_PRIVATE).getString("resolutionChannel 7", null));
        Object player = TestPanel.field(activity, "player");
        assertEquals("4:3", TestPanel.field(player, "aspectRatio"));

        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(null, TestPanel.field(player, "aspectRatio"));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("4:3", TestPanel.field(player, "aspectRatio"));
    }

    @Test
    public void reloadReplaysAWorkingChannelAndStopsAtTheRetryLimitOffline()
    {
        for (int i = 0; i < 5; i++)
        {
            activity.findViewById(R.id.btn_reload).performClick();
        }
        assertEquals(6, ShadowLog.getLogsForTag("LibVLC").size());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int i = 0; i < 5; i++)
        {
            activity.findViewById(R.id.btn_reload).performClick();
        }
        assertEquals("You are offline", text(R.id.txt_channel_name));
        assertEquals("Can't play this channel", ShadowToast.getTextOfLatestToast());
        assertEquals(6, ShadowLog.getLogsForTag("LibVLC").size());
    }

    @Test
    public void leavingStopsPlaybackAndReturningPlaysAgain() throws Exception
    {
        controller.pause().stop();
        assertFalse(((MediaPlayer) TestPanel.field(activity, "player")).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, ShadowLog.getLogsForTag("LibVLC").size());
        controller.restart().resume();
        assertTrue(((MediaPlayer) TestPanel.field(activity, "player")).isPlaying());
        assertEquals(2, ShadowLog.getLogsForTag("LibVLC").size());
        assertTrue(played().endsWith("/7.ts"));
    }

    @Test
    public void emptyListsPlayNothingAndTheirKeysDoNotFail()
    {
        Intent favourites = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("CATEGORY_ID", -2);
        activity = Robolectric.buildActivity(VideoActivity.class, favourites).setup().get();
        activity.findViewById(R.id.btn_reload).performClick();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowLog.getLogsForTag("LibVLC").size());

        Intent noCategories = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("MODE", 1).putExtra("MOVIE_URL", "none");
        activity = Robolectric.buildActivity(VideoActivity.class, noCategories).setup().get();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_PAGE_UP);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_PAGE_UP);
        key(KeyEvent.KEYCODE_PAGE_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_holder).getVisibility());
    }

    @Test
    public void messageDialogShowsItsTitleAndMessage()
    {
        AppDialogs.showMessageDialog(activity, "Expired", "Your subscription has ended");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Expired", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Your subscription has ended", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
