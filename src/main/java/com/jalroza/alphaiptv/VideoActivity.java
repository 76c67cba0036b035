/*
 * Plays live channels full screen through a LibVLC MediaPlayer, with a sidebar of categories and
 * channels driven by remote keys, mouse wheel, taps and long presses. Keys and taps also change
 * volume, tune by typed channel number, toggle favorites and choose a per-channel aspect ratio.
 * onCreate builds the player, surfaces and lists, and onStart attaches the video views, rebuilding
 * the player when onPause released it. onResume loads the channel list named by the launch intent
 * and starts playback. Every stream starts in playChannel, which the event listener calls again
 * after a stop, bounded by a retry counter.
 */
package com.jalroza.alphaiptv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class VideoActivity extends Activity implements View.OnClickListener, View.OnLongClickListener,IVLCVout.Callback{
    /**
     * uiHandler runs the delayed row-focus requests and the replay after a stop, and
     * overlayHandler clears the channel-name overlay. Both are created with the activity on the
     * main thread, so their runnables run there too.
     */
    private Handler uiHandler = new Handler();
    private Handler overlayHandler = new Handler();
    private List<Channel> channels;
    private List<Category> categories;
    /**
     * Set by showChannelInfo and by onResume and null until then. The favorite button, recording,
     * the saved aspect ratio and the replay after a stop all act on it.
     */
    private Channel currentChannel;
    /**
     * scale is non-null exactly when a ratio is selected, because applyResolution sets both
     * together. onPrepareOptionsMenu tests scale to pick the checked menu item.
     */
    private Float scale;
    private String selectedRatio;

    private NetworkImageView channelLogo;
    private TextView channelTitle,channelNumber;
    private LinearLayout infoBar;
    private LinearLayout listHolder;
    private RecyclerView channelRecycler;
    private RecyclerView categoryRecycler;
    private LinearLayout pressHolder;
    private TextView pressText;
    /**
     * channelIndex is the 0-based position in channels of the channel playing, and channelFocus is
     * the row highlighted in the sidebar. The sidebar arrow keys move only channelFocus. Selecting
     * a row, typing a number or the arrows with the sidebar closed move channelIndex.
     */
    private int channelIndex;
    private int channelFocus = 0;
    /**
     * Decides what each arrow, center and back key means in onKeyUp.
     */
    private boolean sidebarOpen = false;
    private FrameLayout rootLayout;
    private ImageView reloadButton;
    private ImageView backButton;
    private ProgressBar progressBar;
    private ImageView favoriteButton;
    private TextView channelNameOverlay;
    private ChannelAdapter channelAdapter;
    private CategoryAdapter categoryAdapter;
    private LinearLayoutManager channelLayoutManager;
    private LinearLayoutManager categoryLayoutManager;
    private ContentHelper favorites;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        channels = new ArrayList<>();
        online = MyApplication.isOnline();
        //Initialize PLAYER And Controls

        progressBar = findViewById(R.id.videoProgressBar);
        channelNameOverlay = findViewById(R.id.txt_channel_name);
        categoryLayoutManager = new LinearLayoutManager(this);
        channelRecycler = findViewById(R.id.rv_channels);
        channelLayoutManager = new LinearLayoutManager(this);
        channelAdapter = new ChannelAdapter();
        channelRecycler.setLayoutManager(channelLayoutManager);
        channelRecycler.setAdapter(channelAdapter);
        // mouse wheel scrolls the channel list
        channelRecycler.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                // Only ACTION_SCROLL from a pointer-class source moves the list. A negative
                // AXIS_VSCROLL (wheel turned down) scrolls 50 px toward later rows. Returning true
                // consumes every generic motion event on the list, scroll or not.
                if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                    if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                        if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                            channelRecycler.scrollBy(0, 50);
                        } else {
                            channelRecycler.scrollBy(0, -50);
                        }
                    }
                }
                return true;
            }
        });
        categories = new ArrayList<>();

        // With no MODE extra the value is 0, the live-channel mode. Only that mode loads
        // categories here and channels in onResume, and any other mode just logs MOVIE_URL there.
        launchMode = getIntent().getIntExtra("MODE",0);
        if(launchMode == 0){
            categories = MyApplication.contentHelper.loadCategories();
        }
        categoryRecycler = findViewById(R.id.rv_categories);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new CategoryAdapter();
        categoryRecycler.setAdapter(categoryAdapter);
        listHolder = findViewById(R.id.list_holder);
        // Lets focus cross between the two columns with left and right.
        channelRecycler.setNextFocusLeftId(R.id.rv_categories);
        categoryRecycler.setNextFocusRightId(R.id.rv_channels);
        // mouse wheel scrolls the category list
        categoryRecycler.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                    if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                        if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                            categoryRecycler.scrollBy(0, 50);
                        } else {
                            categoryRecycler.scrollBy(0, -50);
                        }
                    }
                }
                return true;
            }
        });

        rootLayout = findViewById(R.id.root);
        // A tap on the root toggles the sidebar, and a long press opens the recording popup.
        rootLayout.setOnClickListener(this);
        rootLayout.setOnLongClickListener(this);
        reloadButton = findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        favoriteButton = findViewById(R.id.btn_favorite);
        favoriteButton.setOnClickListener(this);

        favorites = MyApplication.contentHelper;
        infoBar = findViewById(R.id.info_bar);
        channelLogo = findViewById(R.id.img_channel);
        channelTitle = findViewById(R.id.txt_channel); channelNumber = findViewById(R.id.txt_channel_num);

        pressHolder = findViewById(R.id.press_holder);
        pressText = findViewById(R.id.txt_press_holder);
        // Numeric tuning: appendDigit collects digits and reposts this runnable, so it fires 2 s
        // after the last digit.
        pressHandler = new Handler();
        pressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The buffer is a 1-based channel number. For example "12" with 20 channels
                    // plays index 11 and moves the highlight there, while 0 or a number above the
                    // list size is dropped without a message. The buffer and overlay are cleared
                    // after the check unless an exception jumps to the catch.
                    int channelNumber = Integer.parseInt(digitBuffer);
                    if (channelNumber > 0 && channelNumber <= channels.size()) {
                        channelIndex = channelNumber - 1;
                        channelFocus = channelIndex;
                        playChannel(channels.get(channelNumber - 1));
                    }
                    digitBuffer = "";
                    pressHolder.setVisibility(View.GONE);
                }
                catch (Exception ex){
                    Log.i("Press Exception",ex.getMessage());
                }
            }
        };

        final ArrayList<String> args = new ArrayList<>();
        args.add("-vvv");
        vlc = new LibVLC(this, args);
        // activeVlc marks a live LibVLC instance. releasePlayer sets it to null and onStart checks
        // it to decide whether to rebuild.
        activeVlc = vlc;
        player = new MediaPlayer(vlc);
        player.setEventListener(new PlayerEventListener(this));

        videoFrame = findViewById(R.id.video_surface_frame);
        ViewStub stub = findViewById(R.id.surface_stub);
        videoSurface = (SurfaceView) stub.inflate();
        stub = findViewById(R.id.subtitles_surface_stub);
        subtitlesSurface = (SurfaceView) stub.inflate();
        // The subtitles surface is a media overlay with a translucent format, so subtitles draw on
        // top of the video surface.
        subtitlesSurface.setZOrderMediaOverlay(true);
        subtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        activeSurface = videoSurface;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // releasePlayer in onPause has normally released both by now. Any exception from releasing
        // them here is logged instead of thrown.
        super.onDestroy();
        try {
            player.release();
            vlc.release();
        }
        catch (Exception ex){
            Log.e("Error",""+ex.getMessage());
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keys act on release. Except for the two early returns, every key also reaches
        // super.onKeyUp at the end.
        Log.e("Key", "Key down, code " + event.getKeyCode());
        if (event.getKeyCode() == 300 || event.getKeyCode()==KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // these keys are passed on unchanged
        }
        else{

            // With the sidebar open, right sends focus to the channel column (focusColumn 0) and
            // to the playing row. With it closed, right raises the music stream by one step and
            // shows the system volume UI.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (sidebarOpen) {
                    categoryRecycler.clearFocus();
                    channelRecycler.requestFocus();
                    focusColumn = 0;
                    channelLayoutManager.scrollToPosition(channelIndex);
                    // The delay gives the list time to lay out the scrolled-to row.
                    // findViewByPosition only finds rows that are currently laid out, so an empty
                    // list has no row to focus.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View row = channelLayoutManager.findViewByPosition(channelIndex);
                            if (row != null) {
                                row.requestFocus();
                            }
                        }
                    },400);
                } else {
                    final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    Log.i("VOLUME",""+currVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currVolume+1,AudioManager.FLAG_SHOW_UI);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
                // Page up calls scrollChannelsDown, which moves the highlight toward later rows,
                // and page down does the reverse. focusColumn picks the column that pages, and
                // with the sidebar closed both keys do nothing here.
                if (sidebarOpen) {
                    if (focusColumn == 0) {
                        scrollChannelsDown();
                    }
                    if(focusColumn==1){
                        scrollCategoriesDown();
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
                if (sidebarOpen) {
                    if (focusColumn == 0) {
                        scrollChannelsUp();
                    }
                    if(focusColumn==1){
                        scrollCategoriesUp();
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left mirrors right. Focus goes to the category column (focusColumn 1) and to the
                // row of categorySelected, the category last chosen, not categoryFocus. With the
                // sidebar closed it lowers the volume one step.
                if (sidebarOpen) {
                    channelRecycler.clearFocus();
                    categoryRecycler.requestFocus();
                    focusColumn = 1;
                    categoryLayoutManager.scrollToPosition(categorySelected);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View row = categoryLayoutManager.findViewByPosition(categorySelected);
                            if (row != null) {
                                row.requestFocus();
                            }
                        }
                    },400);
                } else {
                    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    Log.i("VOLUME",""+currVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currVolume-1,AudioManager.FLAG_SHOW_UI);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

                // With the sidebar open, down and up only move the highlight, and only in a list
                // whose RecyclerView itself reports focus. With the sidebar closed they change
                // channel: down goes to the previous channel and up to the next.
                if (sidebarOpen) {
                    if(channelRecycler.isFocused()){
                        nextChannel();
                    }
                    if(categoryRecycler.isFocused()){
                        nextCategory();
                    }

                } else {
                    previousChannel();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (sidebarOpen) {

                    if(channelRecycler.isFocused()){
                        previousChannel();
                    }
                    if(categoryRecycler.isFocused()){
                        previousCategory();
                    }
                } else {
                    nextChannel();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                Log.i("current_channel",""+channelIndex);
                Log.i("current_channel",""+channelFocus);
                // With the sidebar open and the channel list focused, center plays the highlighted
                // channel, or just closes the sidebar when that channel is already playing. With
                // the sidebar closed it opens the sidebar and focuses the playing row 400 ms
                // later.
                if (sidebarOpen) {
                    if (channelRecycler.isFocused()) {
                        if(channelIndex==channelFocus){
                            toggleSidebar();
                            // Returning here skips super.onKeyUp, so the key is consumed.
                            return true;
                        }
                        channelIndex = channelFocus;
                        playChannel(channels.get(channelFocus));
                    }
                } else {
                    channelLayoutManager.scrollToPosition(channelIndex);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View row = channelLayoutManager.findViewByPosition(channelIndex);
                            if (row != null) {
                                row.requestFocus();
                            }
                        }
                    },400);
                    toggleSidebar();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back with the sidebar open only closes it. Otherwise finishRequested stops the
                // Stopped handler from scheduling a replay, and the key goes on to super.onKeyUp.
                if (sidebarOpen) {
                    toggleSidebar();
                    return true;
                }
                Log.i("Finish", "finishb");
                finishRequested = true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_INFO) {
                // Info shows or hides the info bar, but only while the sidebar is closed.
                if (!sidebarOpen) {
                    if (infoBar.getVisibility() == View.GONE) {
                        infoBar.setVisibility(View.VISIBLE);
                    } else {
                        infoBar.setVisibility(View.GONE);
                    }
                }
            }
            else if(event.getKeyCode()==239){
                Toast.makeText(this,"Coming Soon",Toast.LENGTH_LONG).show();
            }
            else if(event.getKeyCode()==74){
                Toast.makeText(this,"Coming Soon",Toast.LENGTH_LONG).show();
            }
            else if(event.getKeyCode()==KeyEvent.KEYCODE_0){
                appendDigit(0);
            }
            else if(event.getKeyCode()==KeyEvent.KEYCODE_1){
                appendDigit(1);
            }
            else if(event.getKeyCode()==KeyEvent.KEYCODE_2){
                appendDigit(2);
            }
            else if(event.getKeyCode()==KeyEvent.KEYCODE_3){
                appendDigit(3);
            }
            else if(event.getKeyCode()==KeyEvent.KEYCODE_4){
                appendDigit(4);
            }
            else if(event.getKeyCode()==KeyEvent.KEYCODE_5){
                appendDigit(5);
            }
            else if(event.getKeyCode()==KeyEvent.KEYCODE_6){
                appendDigit(6);
            }
            else if(event.getKeyCode()==KeyEvent.KEYCODE_7){
                appendDigit(7);
            }
            else if(event.getKeyCode()==KeyEvent.KEYCODE_8){
                appendDigit(8);
            }
            else if(event.getKeyCode()==KeyEvent.KEYCODE_9){
                appendDigit(9);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void appendDigit(int digit) {
        // A sixth digit is ignored until the buffer clears. Every digit restarts the 2 s timer, so
        // pressing 1 then 2 within 2 s shows "12" and tunes channel 12 two seconds after the 2.
        if(digitBuffer.length()==5){
            return;
        }
        pressHolder.setVisibility(View.VISIBLE);
        digitBuffer += digit;
        pressText.setText(digitBuffer);
        pressHandler.removeCallbacks(pressRunnable);
        pressHandler.postDelayed(pressRunnable, 2000);
    }

    /**
     * lastChannelId and retryCount carry the replay limit that playChannel enforces, and -1 means
     * no channel has been played yet.
     */
    int lastChannelId = -1;
    int retryCount = 0;
    ContentHelper channelStore = new ContentHelper();
    /**
     * Replays of the same channel id are counted, and the call that brings the count to maxRetries
     * is refused with a toast. With maxRetries = 5, the first play sets the count to 0, replays 1
     * to 4 go ahead, and the fifth replay only shows the toast. This bounds the automatic replay
     * after Stopped, because a refused call starts no playback and so raises no new Stopped event.
     * Switching to a different id, or the stream reaching Playing, resets the count.
     */
    private void playChannel(Channel channel) {
        // The count changes before the offline check, so attempts made while offline on the same
        // id count too.
        if (lastChannelId == channel.id) {
            retryCount++;
            if (retryCount == maxRetries) {
                Toast.makeText(this, "Can't play this channel", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            retryCount = 0;
            lastChannelId = channel.id;
        }
        Log.i("------------2", "" + channelIndex);
        // When offline, the overlay shows a message for 2 s and nothing else changes. The stream,
        // info bar and ratio stay as they were.
        if (!MyApplication.isOnline()) {
            channelNameOverlay.setText("You are offline");
            overlayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelNameOverlay.setText("");
                }
            }, 2000);
            return;
        }
        showChannelInfo(channel);
        // The ratio is looked up under "resolution" plus the channel name. With none saved, null
        // makes applyResolution fall back to the "ar" setting.
        applyResolution(getSharedPreferences("VideoResolution", Context.MODE_PRIVATE).getString("resolution" + channel.name, null));
        // The stream address is host/live/username/password/<channel id>.ts, built from the
        // current ActivationInfo.
        streamUrl = ActivationInfo.getInstance().host + "/live/" + ActivationInfo.getInstance().username + "/" + ActivationInfo.getInstance().password + "/" + channel.id + ".ts";
        setTitle(channel.name);
        channelNameOverlay.setText(channel.name);
        overlayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                channelNameOverlay.setText("");
            }
        }, 2000);
        // The new media replaces the player's current one. Once setMedia has it, the local
        // reference is released, leaving the media to the player.
        final Media m = new Media(vlc, Uri.parse(streamUrl));
        player.setMedia(m);
        m.release();
        player.play();
        // The listener is built once, on the first play, and each play registers it on the video
        // frame. It reacts only when the bounds really change. Removing a pending update before
        // posting folds several changes in one pass into one updateVideoLayout call.
        if(layoutListener==null){
            layoutListener = new View.OnLayoutChangeListener() {
                private final Runnable updateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateVideoLayout();
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        layoutHandler.removeCallbacks(updateRunnable);
                        layoutHandler.post(updateRunnable);
                    }
                }
            };

        }

        videoFrame.addOnLayoutChangeListener(layoutListener);
    }

    private void nextChannel() {
        // channelFocus moves whether or not the sidebar is open, but channelIndex moves and
        // playback starts only when it is closed. With 10 channels at index 9, or with an empty
        // list (size − 1 is −1), nothing changes.
        if(channelFocus<channels.size()-1){
            channelFocus++;
        }
        if(!sidebarOpen) {
            if (channelIndex < channels.size() -1) {
                channelIndex++;
                playChannel(channels.get(channelIndex));
            }
        }
    }

    private void showChannelInfo(Channel channel) {
        currentChannel = channel;
        infoBar.setVisibility(View.VISIBLE);
        channelLogo.setImageUrl(channel.logoUrl, RequestManager.getInstance().getImageLoader());
        channelTitle.setText(channel.name);
        // The number is the 1-based position found by indexOf, so a channel missing from the
        // current list shows 0. Each call posts its own 5 s hide on a new Handler, and timers from
        // earlier calls stay pending.
        channelNumber.setText(""+ (channels.indexOf(channel)+1));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                infoBar.setVisibility(View.GONE);
                channelLogo.setImageResource(android.R.color.transparent);
                channelTitle.setText("");
            }
        }, 5000);
    }


    private void previousChannel() {
        // Mirrors nextChannel. At position 0 neither index moves and nothing plays.
        if(channelFocus>0){
            channelFocus--;
        }
        if (!sidebarOpen) {
            if (channelIndex > 0) {
                channelIndex--;
                playChannel(channels.get(channelIndex));
            }
        }
    }

    private void scrollChannelsUp() {
        // The page size is the gap between the last and first completely visible rows. The
        // highlight steps back by it and is clamped at 0. For example, with rows 3 to 9 visible
        // (gap 6), focus 10 becomes 4 and focus 2 becomes 0. If no row is fully visible both
        // positions are −1, the gap is 0 and focus stays.
        int difference = channelLayoutManager.findLastCompletelyVisibleItemPosition() - channelLayoutManager.findFirstCompletelyVisibleItemPosition();
        int selected = channelFocus - difference;
        if(selected>=0){
            channelFocus = selected;
        }
        else{
            channelFocus = 0;
        }
        channelRecycler.smoothScrollToPosition(channelFocus);
        Log.i("CurrentSelected",""+selected);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View row = channelLayoutManager.findViewByPosition(channelFocus);
                if (row != null) {
                    row.requestFocus();
                }
            }
        },300);
    }

    /**
     * This pages the focus forward by the visible span and clamps it at the last channel, or at 0
     * for an empty list. For example, 8 channels with a span of 7 and focus 3 lands on 7.
     */
    private void scrollChannelsDown() {
        int difference = channelLayoutManager.findLastCompletelyVisibleItemPosition() - channelLayoutManager.findFirstCompletelyVisibleItemPosition();
        int selected = channelFocus + difference;
        if(selected<channels.size()){
            channelFocus = selected;
        }
        else{
            channelFocus = Math.max(channels.size() -1, 0);
        }
        channelRecycler.smoothScrollToPosition(channelFocus);
        Log.i("CurrentSelected",""+selected);
        // The 300 ms delay lets the smooth scroll lay out the target row. If the row is not laid
        // out by then, no row takes focus.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View row = channelLayoutManager.findViewByPosition(channelFocus);
                if (row != null) {
                    row.requestFocus();
                }
            }
        },300);
    }

    private void nextCategory() {
        // Only the highlight moves, and no channels load. A category is chosen by clicking its
        // row. With an empty list, size − 1 is −1 and the focus stays at 0.
        if(categoryFocus<categories.size()-1){
            categoryFocus++;
        }
    }

    private void previousCategory() {
        if(categoryFocus>0){
            categoryFocus--;
        }
    }

    private void scrollCategoriesUp() {
        // Same paging as scrollChannelsUp, applied to categoryFocus and with a 400 ms focus delay.
        int difference = categoryLayoutManager.findLastCompletelyVisibleItemPosition() - categoryLayoutManager.findFirstCompletelyVisibleItemPosition();
        int selected = categoryFocus - difference;
        if(selected>=0){
            categoryFocus = selected;
        }
        else{
            categoryFocus = 0;
        }
        categoryRecycler.smoothScrollToPosition(categoryFocus);
        Log.i("CurrentSelected",""+selected);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View row = categoryLayoutManager.findViewByPosition(categoryFocus);
                if (row != null) {
                    row.requestFocus();
                }
            }
        },400);
    }

    private void scrollCategoriesDown() {
        // Pages categoryFocus forward by the visible gap and clamps it at the last category, or at
        // 0 when there are none.
        int difference = categoryLayoutManager.findLastCompletelyVisibleItemPosition() - categoryLayoutManager.findFirstCompletelyVisibleItemPosition();
        int selected = categoryFocus + difference;
        if(selected<categories.size()){
            categoryFocus = selected;
        }
        else{
            categoryFocus = Math.max(categories.size() -1, 0);
        }
        categoryRecycler.smoothScrollToPosition(categoryFocus);
        Log.i("CurrentSelected",""+selected);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View row = categoryLayoutManager.findViewByPosition(categoryFocus);
                if (row != null) {
                    row.requestFocus();
                }
            }
        },400);
    }

    private void toggleSidebar() {

            // The view visibility and sidebarOpen flip together, so the flag the key handlers read
            // always matches what is on screen.
            if (sidebarOpen) {
                listHolder.setVisibility(View.GONE);
                sidebarOpen = false;
            } else {
                listHolder.setVisibility(View.VISIBLE);
                sidebarOpen = true;
            }

    }

    private boolean hidden = false;
    /**
     * categoryFocus is the highlighted category row, and categorySelected is the category whose
     * channels were last loaded. focusColumn is 0 for the channel column and 1 for the category
     * column. Left and right set it, and the paging keys read it.
     */
    private int categoryFocus = 0;
    private int categorySelected = 0;
    private int focusColumn = 0;

    @Override
    public void onClick(View v) {

        if (v == backButton) {
            // the back button does nothing here
        } else if (v == reloadButton) {
            // This restarts the current index, which also counts toward the retry limit. An empty
            // list has nothing to restart.
            if (channelIndex < channels.size()) {
                playChannel(channels.get(channelIndex));
            }
        } else if (v == favoriteButton) {
            if(currentChannel==null){
                return;
            }
            // Toggles the stored favorite for the channel last shown and swaps the button icon to
            // match. Sidebar row icons pick up the change only when their rows are bound again.
            boolean isFavorite = MyApplication.contentHelper.isFavorite(currentChannel.id);
            if(!isFavorite){
                long insert = MyApplication.contentHelper.addFavorite(currentChannel.id);
                Log.i("insert favorite",""+insert);
                Toast.makeText(this,R.string.added_to_favorites,Toast.LENGTH_LONG).show();
                favoriteButton.setImageResource(R.drawable.ic_favorite_2);
            }
            else{
                MyApplication.contentHelper.removeFavorite(currentChannel.id);
                Toast.makeText(this,R.string.removed_to_favorites,Toast.LENGTH_LONG).show();
                favoriteButton.setImageResource(R.drawable.ic_favorites);
            }
        } else if (v == rootLayout) {
            // A tap anywhere on the root opens or closes the sidebar.
            toggleSidebar();
        }
    }

    private SurfaceHolder surfaceHolder;
    private LibVLC activeVlc;

    /**
     * Nothing happens unless activeVlc is set. Otherwise the player is stopped without reporting
     * it (so no replay is scheduled), the callbacks and views are detached, the player and LibVLC
     * are released, and the stored video size is cleared. onStart builds them again.
     */
    private void releasePlayer() {
        if (activeVlc == null)
            return;
        player.setEventListener(null);
        player.stop();
        final IVLCVout vout = player.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        surfaceHolder = null;
        player.release();
        activeVlc.release();
        activeVlc = null;
        voutWidth = 0;
        voutHeight = 0;
    }

    private int voutWidth, voutHeight;


    /**
     * Both IVLCVout.Callback methods are empty, so surface creation and destruction trigger
     * nothing here.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }


    private MediaPlayer player = null;
    private FrameLayout videoFrame = null;

    private void updateVideoLayout() {
        // Sizes the video output to the whole window through the decor view, not to the frame.
        View decorView = getWindow().getDecorView();
        int sw = decorView.getWidth();
        int sh = decorView.getHeight();
        // A zero width or height means the window is not measured yet. The update is skipped, and
        // a later bounds change posts it again.
        if (sw * sh == 0) {
            Log.e("JavaActivity", "Invalid surface size");
            return;
        }
        player.getVLCVout().setWindowSize(sw, sh);
        // The aspect ratio is the chosen one, else the "ar" setting. A scale of 0 makes LibVLC fit
        // the video to the window.
        player.setAspectRatio(selectedRatio == null ? MyApplication.contentHelper.getSetting("ar") : selectedRatio);
        player.setScale(0);
    }

    private MediaPlayer.EventListener eventListener = new PlayerEventListener(this);

    private View activeSurface = null;
    private SurfaceView videoSurface = null;
    private SurfaceView subtitlesSurface = null;
    private TextureView videoTexture = null;
    /**
     * Created on the main thread, so updateVideoLayout runs there.
     */
    private final Handler layoutHandler = new Handler();
    private View.OnLayoutChangeListener layoutListener = null;


    /**
     * The views are attached on every start, to a new player when onPause released the last one.
     * The video surface is preferred, and subtitles are attached only alongside it. The texture
     * view is used only when no surface exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The rebuild happens only after releasePlayer has set activeVlc to null. On the first
        // start after onCreate the instance already exists, and only the views are attached.
        if (activeVlc == null) {
            vlc = new LibVLC(this, new ArrayList<>(Collections.singletonList("-vvv")));
            activeVlc = vlc;
            player = new MediaPlayer(vlc);
            player.setEventListener(new PlayerEventListener(this));
        }
        final IVLCVout vout = player.getVLCVout();
        if (videoSurface != null) {
            vout.setVideoView(videoSurface);
            if (subtitlesSurface != null) {
                vout.setSubtitlesView(subtitlesSurface);
            }
        } else {
            vout.setVideoView(videoTexture);
        }
        // attachViews runs after the video and subtitle views are set, so LibVLC renders into
        // them.
        vout.attachViews();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each stop sends stopService to RecordService, so a recording started from the popup does
        // not outlive the activity's visible time.
        stopRecording();
    }

    private LibVLC vlc = null;
    private String streamUrl;
    /**
     * Only Back sets this, and nothing resets it. Once it is set, no later stop schedules a
     * replay.
     */
    boolean finishRequested = false;

    private int bufferSize=0,bufferLimit=0,bufferLevel=0,bufferCount = 0,maxRetries=5;

    /**
     * The listener is an inner class, so handleEvent reads and changes this activity's fields,
     * such as retryCount and currentChannel, directly.
     */
    private final class PlayerEventListener implements MediaPlayer.EventListener {

        private WeakReference<VideoActivity> activityRef;

        public PlayerEventListener(VideoActivity activity) {
            activityRef = new WeakReference<VideoActivity>(activity);
        }

        @Override
        public void onEvent(VLCEvent e) {
            handleEvent((MediaPlayer.Event) e);
        }

        public void handleEvent(MediaPlayer.Event event) {
            // The progress bar shows on Buffering and hides on Playing, Paused, Stopped and
            // PositionChanged. EndReached only logs.
            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    Log.d("JavaActivity", "Playing");
                    progressBar.setVisibility(View.GONE);
                    retryCount = 0;
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d("JavaActivity", "Paused");
                    progressBar.setVisibility(View.GONE);
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.d("JavaActivity", "Stopped");
                    progressBar.setVisibility(View.GONE);
                    try{
                        // Unless Back was pressed, each reported stop replays currentChannel 5 s
                        // later. Because the id is the same, each replay counts toward maxRetries.
                        if (!finishRequested) {
                            uiHandler.postDelayed(new Runnable() {
                                       @Override
                                       public void run() {
                                           playChannel(currentChannel);
                                       }
                                   }
                                    , 5000);
                        }
                    }
                    catch (Exception ex){

                    }

                    break;
                case MediaPlayer.Event.EndReached:
                    Log.d("JavaActivity", "MediaPlayerEndReached");
                    break;
                case MediaPlayer.Event.Buffering:
                    Log.d("JavaActivity", "Buffering");
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayer.Event.PositionChanged:
                    Log.d("JavaActivity", "Changed");
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    private Handler pressHandler;
    private Runnable pressRunnable;
    private String digitBuffer ="";
    private Boolean online = false;

    private void startRecording() {
        Intent intent = new Intent(this, RecordService.class);
        // currentChannel must be set here, since its id is read to fill the CHANNEL_ID extra.
        intent.putExtra("CHANNEL_ID", currentChannel.id);
        startService(intent);
    }

    private void stopRecording() {
        Intent intent = new Intent(this, RecordService.class);
        stopService(intent);
    }

    /**
     * The adapter reads the outer channels field on every call. Replacing that list needs
     * notifyDataSetChanged, as the category click does.
     */
    public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {


        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_side_list_item, parent, false);
            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, int position) {

            holder.bind(channels.get(position), position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView shows no rows.
            return channels == null ? 0 : channels.size();

        }

        public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView logo;
            public ImageView favoriteIcon;
            public TextView nameText;
            public LinearLayout rootLayout;
            public Channel channel;
            public int position = 0;
            public TextView numberText;

            public ChannelViewHolder(View view) {
                super(view);
                logo = view.findViewById(R.id.image);
                favoriteIcon = view.findViewById(R.id.img_favorite);
                nameText = view.findViewById(R.id.txt_channel_name);
                rootLayout = view.findViewById(R.id.root);
                rootLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The name is marked selected when the row gains focus. Nothing here
                        // unselects it when focus leaves.
                        if(hasFocus){
                            nameText.setSelected(true);
                        }
                    }
                });
                numberText = view.findViewById(R.id.txt_channel_num);
                rootLayout.setOnClickListener(this);
                // A long press adds or removes the channel in the favorites after a confirmation
                // dialog. The icon is updated only when the user confirms.
                rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!favorites.isFavorite(channel.id)) {
                            AppDialogs.showConfirmDialog(VideoActivity.this, "Add To Favorites", "Add this channel to favorites?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    favorites.addFavorite(channel.id);
                                    favoriteIcon.setVisibility(View.VISIBLE);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        } else {
                            AppDialogs.showConfirmDialog(VideoActivity.this, "Delete From Favorites", "Delete this channel from favorites?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    favorites.removeFavorite(channel.id);
                                    favoriteIcon.setVisibility(View.GONE);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }
                        return true;
                    }
                });
            }

            /**
             * The favorite icon is set from the favorites on every bind, so recycled rows never
             * keep a stale icon.
             */
            public void bind(Channel channel, int pos) {
                position = pos;
                this.channel = channel;
                nameText.setText("" + channel.name);
                numberText.setText("" + (pos + 1));
                if (favorites.isFavorite(channel.id)) {
                    favoriteIcon.setVisibility(View.VISIBLE);
                } else {
                    favoriteIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View v) {
                // A tap plays the row's channel and sets both the playing index and the highlight
                // to the position stored at bind time.
                channelIndex = position;
                channelFocus = position;
                playChannel(channel);
            }
        }
    }

    /**
     * Built like ChannelAdapter, reading the outer categories field.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {


        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_side_list_item, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {

            holder.bind(categories.get(position), position);
        }

        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.size();

        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView nameText;
            public Category category;
            public int position = 0;
            public CategoryViewHolder(View view) {
                super(view);
                nameText = view.findViewById(R.id.txt_channel_name);
                view.findViewById(R.id.root).setOnClickListener(this);

            }

            public void bind(Category category, int pos) {
                position = pos;
                this.category = category;
                nameText.setText("" + category.name);
                // The name is marked selected on every bind, whatever the focus.
                nameText.setSelected(true);
            }

            @Override
            public void onClick(View v) {
                // Choosing a category replaces the channel list, resets both channel indexes to 0
                // and refreshes the list without starting playback. The old stream keeps playing,
                // and reload would now start row 0 of the new list. The category id is also stored
                // in MyApplication.selectedCategoryId.
                channels = MyApplication.contentHelper.loadChannels(category.id);
                channelIndex = 0;
                channelFocus = 0;
                channelAdapter.notifyDataSetChanged();
                categorySelected = position;
                MyApplication.selectedCategoryId = category.id;
                categoryFocus = position;

            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the root opens the start/stop recording popup, anchored to the digit
        // overlay. Any other view's long press is consumed and does nothing.
        if (v == rootLayout) {
            PopupMenu popup = new PopupMenu(this, pressHolder);
            popup.getMenuInflater().inflate(R.menu.menu_video_activity_popup, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_start_recording:
                            startRecording();
                            break;
                        case R.id.action_stop_recording:
                            stopRecording();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });

            popup.show();
            return true;
        }
        return true;
    }

    /**
     * 0 selects live-channel playback. Other values come from the MODE extra read in onCreate.
     */
    int launchMode = 0;

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player and LibVLC are released on every pause, and onStart rebuilds them when it
        // runs next.
        releasePlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item maps to a ratio string, and the default item passes null, which clears the
        // channel's saved ratio.
        switch (item.getItemId()) {
            case R.id.resolution_default:
                saveResolution(null);
                break;
            case R.id.resolution_16_10:
                saveResolution("16:10");
                break;
            case R.id.resolution_16_9:
                saveResolution("16:9");
                break;
            case R.id.resolution_17_9:
                saveResolution("17:9");
                break;
            case R.id.resolution_3_2:
                saveResolution("3:2");
                break;
            case R.id.resolution_4_3:
                saveResolution("4:3");
                break;
            case R.id.resolution_5_4:
                saveResolution("5:4");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relies on scale and selectedRatio being null together. A ratio string not listed here
        // leaves no item checked.
        if (scale == null) {
            menu.findItem(R.id.resolution_default).setChecked(true);
        } else {

            if (selectedRatio.equals("3:2")) {
                menu.findItem(R.id.resolution_3_2).setChecked(true);
            } else if (selectedRatio.equals("4:3")) {
                menu.findItem(R.id.resolution_4_3).setChecked(true);
            } else if (selectedRatio.equals("5:4")) {
                menu.findItem(R.id.resolution_5_4).setChecked(true);
            } else if (selectedRatio.equals("16:9")) {
                menu.findItem(R.id.resolution_16_9).setChecked(true);
            } else if (selectedRatio.equals("16:10")) {
                menu.findItem(R.id.resolution_16_10).setChecked(true);
            } else if (selectedRatio.equals("17:9")) {
                menu.findItem(R.id.resolution_17_9).setChecked(true);
            }
        }
        return true;
    }

    private void saveResolution(String resolution) {
        // Saves under "resolution" plus the channel name, so a channel named News uses
        // "resolutionNews". Putting null removes the key, as SharedPreferences defines. With no
        // current channel the ratio is applied but not saved.
        if(currentChannel!=null) {
            SharedPreferences sharedPref = getSharedPreferences("VideoResolution", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("resolution" + currentChannel.name, resolution);
            editor.apply();
        }
        applyResolution(resolution);
    }

    /**
     * Makes the ratio current, so the options menu checks it, and applies it to the player. With
     * none, the "ar" setting applies.
     */
    private void applyResolution(String resolution) {
        selectedRatio = resolution;
        if (resolution == null) {
            scale = null;
        } else {
            String[] sides = resolution.split(":");
            // The side lengths are divided as floats, so "16:9" gives about 1.78 and "4:3" about
            // 1.33.
            scale = Float.valueOf(sides[0]) / Float.valueOf(sides[1]);
        }
        player.setAspectRatio(resolution == null ? MyApplication.contentHelper.getSetting("ar") : resolution);
    }

    private String savedAspect ="";

    @Override
    protected void onResume() {
        super.onResume();
        savedAspect = MyApplication.contentHelper.getSetting("ar");
        if(savedAspect==null || savedAspect.trim().length()==0){
            savedAspect = "16:9";
        }

        // In live mode an empty list, as on first resume, is loaded from the intent. Otherwise the
        // channel at channelIndex plays again, which restarts playback on the player onStart
        // rebuilt after a pause.
        if(launchMode==0){
            if(channels.size()==0){
                // The position of CATEGORY_ID in categories becomes both the selected and the
                // highlighted category. If no category has that id, both keep their values. A
                // missing extra reads as −1.
                int category_id  = getIntent().getIntExtra("CATEGORY_ID",-1);
                if(category_id!=-1) {
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).id == category_id) {
                            categorySelected = i;
                            categoryFocus = i;
                            break;
                        }
                    }
                }
                // −2 loads favorites, −1 loads every channel, and any other value loads that
                // category's channels.
                switch (category_id) {
                    case -2:
                        channels = MyApplication.contentHelper.loadFavoriteChannels();
                        break;
                    case -1:
                        channels = MyApplication.contentHelper.loadAllChannels();
                        break;
                    default:
                        channels = MyApplication.contentHelper.loadChannels(category_id);
                        break;
                }
                // CHANNEL_ID is used as a position in the list just loaded, not as a channel id.
                // Past the end of that list (an empty list included), nothing is played.
                int index = getIntent().getIntExtra("CHANNEL_ID",0);
                if (index < channels.size()) {
                    currentChannel = channels.get(index);
                    channelFocus = index;
                    channelIndex = index;
                    playChannel(currentChannel);
                    // Scrolls the sidebar so the starting channel's row is laid out for later
                    // focus requests.
                    channelRecycler.scrollToPosition(channelFocus);
                }
            }
            else{
                playChannel(channels.get(channelIndex));
            }
        }
        else{
            // Other modes only log the MOVIE_URL extra, and nothing plays here.
            Log.i("URL MOVIE",getIntent().getStringExtra("MOVIE_URL"));
        }
    }
}
