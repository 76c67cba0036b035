/*
 * Plays the URL passed as MOVIE_URL with LibVLC on a SurfaceView, with a controller bar that a tap
 * on the video shows or hides. onCreate builds the LibVLC instance and the player and wires up the
 * controls. onStart rebuilds them if onPause released them and attaches the surface, and onResume
 * reads the URL and starts playback through viewChannel. Player events reach the static
 * VlcEventListener, which updates the seek bar, time label and play/pause icon through static
 * fields and finishes the activity at the end of the media. An options menu sets the video aspect
 * ratio.
 */
package com.jalroza.alphaiptv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class VlcVideoActivity extends Activity implements View.OnClickListener, IVLCVout.Callback
{
    public static final String VIDEO_RESOLUTION_PREFERENCES = "VideoResolution";
    public static final String TAG                          = "VideoActivity";

    private static final int    VideoSizeChanged            = -1;

    // media player
    private              LibVLC mLibVLC                   = null;
    /**
     * Static so the static VlcEventListener can reach it. Each new player built in onCreate or
     * onStart replaces it.
     */
    private static       MediaPlayer mMediaPlayer         = null;

    private SurfaceView  mVideoSurface;
    private String videoURL;
    private Boolean connected = false;
    private TextView txt_channel_name;
    private FrameLayout root;
    private FrameLayout mVideoSurfaceFrame;
    private SurfaceView mVideoView;
    ContentHelper localHelper = new ContentHelper();
    /**
     * These widgets are static for the same reason: VlcEventListener updates them from player
     * events.
     */
    private static FrameLayout play_pause;
    private static ProgressBar videoProgressBar;
    private static ImageView img_play_pause;
    private static TextView txt_time;
    private static SeekBar seek_bar;
    private LinearLayout media_controller;
    /**
     * Clicking these seeks the player one minute back or forward.
     */
    private static FrameLayout backward,forward;

    private Button btn_center;
    private Button btn_down;
    private Button btn_up;
    private LinearLayout buttons_holder;
    private List<Category> categories;
    private LinearLayoutManager categorieslinearLayoutManager;
    private List<Channel> channels;
    private VideoActivity.ChannelAdapter channelsListAdapter;
    private int current_channel;
    private ImageView img_background;
    private ImageView img_favorite;
    private ImageView img_play;
    private ImageView img_reload;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout list_holder;
    private VideoActivity.CategoryAdapter mCategoriesListAdapter;
    private RecyclerView rv_categories;
    private RecyclerView rv_channels;
    private Handler handler = new Handler();

    private int mVideoHeight;
    private int mVideoWidth;

    private boolean mHardwareAccelerationError = false;

    private boolean mPaused;

    private String     mResolutionString;
    /**
     * Numeric width/height value of mResolutionString, or null for the default ratio.
     * onPrepareOptionsMenu tests it to check the default item.
     */
    private Float      mResolution;

    private int current_selected_channel = 0;
    private  boolean   isMenuVisible     = false;
    private SurfaceHolder holder		 = null;
    private int currentCategory   = 0;
    private int currentFocusedCategory = 0;
    private int currentMenu = 0;
    int mode = 0;
    private Time time;

    private boolean isMediaControllerVisible = false;
    private boolean isRecording = false;

    /**
     * Stops playback, detaches the surface and frees the player and LibVLC; onStart builds them
     * again. Because of the mLibVLC guard, a second call does nothing. The callback is removed
     * before the views are detached, and the cached video size is reset to 0.
     */
    private void releasePlayer()
    {
        if (mLibVLC == null)
            return;
        mMediaPlayer.stop();
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        holder = null;
        mMediaPlayer.release();
        mLibVLC.release();
        mLibVLC = null;

        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * Expects a "w:h" string. For "16:9", mResolution becomes 16 / 9 ≈ 1.78, and the string is
     * kept unchanged for setAspectRatio. null clears both values, and a string without a colon
     * throws when the second part is read.
     */
    private void updateResolution(String resolutionStr)
    {
        if (resolutionStr == null)
            mResolution = null;
        else
        {
            final String[] resolutionStrings = resolutionStr.split(":");
            mResolution = Float.valueOf(resolutionStrings[0]) / Float.valueOf(resolutionStrings[1]);
        }
        mResolutionString = resolutionStr;
    }

    /**
     * Sizes the VLC output to the window and applies the chosen ratio, else the stored "ar"
     * setting. setScale(0) lets VLC fit the video to that window.
     */
    private void updateVideoSurfaces()
    {

        int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();
        // Before the first layout the decor view reports a size of 0, so nothing is applied until
        // a later layout change calls this again.
        if (sw * sh == 0)
        {
            Log.e(TAG, "Invalid surface size");
            return;
        }



        mMediaPlayer.getVLCVout().setWindowSize(sw, sh);
        mMediaPlayer.setAspectRatio(mResolutionString == null ? MyApplication.contentHelper.getSetting("ar") : mResolutionString);
        mMediaPlayer.setScale(0);

    }

    /**
     * Built once in viewChannel. It reapplies the surface sizing whenever the video frame's bounds
     * change.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener;
    private Handler                     mHandler                = new Handler();

    /**
     * Maps player events to the UI. The end of the media closes the activity, time changes move
     * the seek bar and time label, and play-state changes swap the play/pause icon. The activity
     * is held through a WeakReference, so the listener does not keep it alive.
     */
    private static class VlcEventListener implements MediaPlayer.EventListener
    {
        private WeakReference<VlcVideoActivity> activity;

        public VlcEventListener(VlcVideoActivity ac)
        {
            activity = new WeakReference<VlcVideoActivity>(ac);
        }

        @Override
        public void onEvent(VLCEvent event)
        {
            handleEvent((MediaPlayer.Event)event);
        }

        public void handleEvent(MediaPlayer.Event event)
        {

            VlcVideoActivity ac = activity.get();
            switch (event.type)
            {
                case MediaPlayer.Event.EndReached:
                    ac.finish();

                    break;

                // Both values are in milliseconds, matching the seek bar maximum set on Playing.
                case MediaPlayer.Event.TimeChanged:
                    seek_bar.setProgress((int)mMediaPlayer.getTime());
                    long time = mMediaPlayer.getTime();
                    long ss = time/1000;
                    // elapsed and total time are shown as h:m:s
                    String time_text = "0:0:0";
                    // The fields are not zero-padded. For 3725000 ms: ss is 3725, m is 62 and s is
                    // 5, then h becomes 1 and m becomes 2, giving "1:2:5". At 1000 ms or less the
                    // text stays "0:0:0".
                    if(time > 1000)
                    {


                        time_text = "0:0:"+ time /1000;
                        if(ss > 59)
                        {

                            long m = ss/60;
                            long s = ss-(60*m);
                            time_text = "0:"+m+":"+s;
                            if(m > 59){

                                long h = m/60;
                                m = m - (60*h);
                                time_text = h+":"+m+":"+s;
                            }
                        }
                    }
                    // The total time uses the same split. 5400000 ms gives d_ss 5400, d_m 90, d_h
                    // 1 and d_s 0, then d_m becomes 30, shown as "1:30:0".
                    long d_ss = mMediaPlayer.getMedia().getDuration()/1000;
                    long d_m = d_ss/60;
                    long d_h = d_m/60;
                    long d_s = d_ss - (d_m*60);
                    d_m = d_m - (60*d_h);


                    txt_time.setText(time_text+" / "+d_h+":"+d_m+":"+d_s);

                    break;
                // The spinner is hidden and the seek range is set from the media's duration each
                // time playback starts.
                case MediaPlayer.Event.Playing:
                    videoProgressBar.setVisibility(View.GONE);
                    img_play_pause.setBackgroundResource(R.drawable.pause_button);
                    seek_bar.setMax((int)mMediaPlayer.getMedia().getDuration());

                    break;
                // Paused and Stopped both clear the foreground image and show the play icon.
                case MediaPlayer.Event.Paused:
                    img_play_pause.setImageResource(android.R.color.transparent);
                    img_play_pause.setBackgroundResource(R.drawable.play_button);

                    break;
                case MediaPlayer.Event.Stopped:
                    img_play_pause.setImageResource(android.R.color.transparent);
                    img_play_pause.setBackgroundResource(R.drawable.play_button);

                    break;
                default:
                    break;
            }
        }
    }

    private MediaPlayer.EventListener mPlayerListener = new VlcEventListener(this);


    /**
     * Starts playing videoURL on the existing player, so onStart must already have built mLibVLC
     * and attached the views. When offline it only shows a notice. In both cases the channel label
     * is cleared after 2 seconds.
     */
    private void viewChannel()
    {
        Log.i("------------2",current_channel+"");
        if(!MyApplication.isOnline())
        {
            txt_channel_name.setText("You are offline");
            handler.postDelayed(new Runnable() {
                public void run() {
                    txt_channel_name.setText("");
                }
            }, 2000);
        }
        else
        {
            handler.postDelayed(new Runnable() {
                public void run() {
                    txt_channel_name.setText("");
                }
            }, 2000);



            Media media = new Media(mLibVLC, Uri.parse(videoURL));

            mMediaPlayer.setMedia(media);

            // The player keeps the media after setMedia, so this local reference is released right
            // away.
            media.release();
            mMediaPlayer.play();


            // The listener is built on the first online call and reused on later ones.
            if (mOnLayoutChangeListener == null)
            {
                mOnLayoutChangeListener = new View.OnLayoutChangeListener()
                {
                    private final Runnable mRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateVideoSurfaces();
                        }
                    };


                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                    {
                        // Only a real change of bounds triggers an update. Removing the pending
                        // runnable first collapses several quick changes into one
                        // updateVideoSurfaces call.
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)
                        {
                            mHandler.removeCallbacks(mRunnable);
                            mHandler.post(mRunnable);
                        }
                    }


                };
            }
            mVideoSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);

        }


    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    @Override
    public void onClick(View view)
    {

        if (view == img_play)
        {

        }
        else if(view == img_reload)
        {
            viewChannel();
        }

        else if(view == img_favorite)
        {


        }

        else if(view == root)
        {
        }
        else if(view == mVideoSurfaceFrame)
        {
            // A tap on the video frame toggles the controller bar.
            if(isMediaControllerVisible)
            {
                media_controller.setVisibility(View.GONE);
                isMediaControllerVisible = false;

            }
            else
            {

                media_controller.setVisibility(View.VISIBLE);
                isMediaControllerVisible = true;
            }


        }
        else if(view == backward)
        {

            // Times are in milliseconds, so 60000 moves one minute.
            mMediaPlayer.setTime(mMediaPlayer.getTime()-60000);


        }
        else if(view == forward)
        {
            mMediaPlayer.setTime(mMediaPlayer.getTime()+60000);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_video_vlc);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        connected = MyApplication.isOnline();

        // -vvv asks LibVLC for its most verbose logging. onStart uses the same option when it
        // rebuilds the player.
        ArrayList<String> options = new ArrayList<String>();
        options.add("-vvv");
        mLibVLC = new LibVLC(this, options);

        mMediaPlayer    = new MediaPlayer(mLibVLC);
        mMediaPlayer.setEventListener(new VlcEventListener(this));

        txt_channel_name = findViewById(R.id.txt_channel_name);
        root = findViewById(R.id.root);
        root.setOnClickListener(this);

        mVideoSurfaceFrame = findViewById(R.id.video_surface_frame);
        // The SurfaceView comes from inflating a ViewStub, and onStart attaches it to the player
        // output.
        mVideoSurface   = (SurfaceView) ((ViewStub) findViewById(R.id.surface_stub)).inflate();
        mVideoView 	    = mVideoSurface;

        mVideoSurfaceFrame.setOnClickListener(this);
        img_reload = findViewById(R.id.img_reload);
        img_reload.setOnClickListener(this);
        videoProgressBar = findViewById(R.id.videoProgressBar);

        play_pause = findViewById(R.id.play_pause);
        backward = findViewById(R.id.backward);
        backward.setOnClickListener(this);
        forward = findViewById(R.id.forward);
        forward.setOnClickListener(this);
        img_play_pause = findViewById(R.id.img_play_pause);
        // Toggles based on the player's current state. The icon itself changes later, through the
        // Paused and Playing events.
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(mMediaPlayer.isPlaying())
                {

                    mMediaPlayer.pause();

                }
                else
                {
                    mMediaPlayer.play();
                }
            }
        });
        txt_time = findViewById(R.id.txt_time);

        txt_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to 8 seconds into the media.
                mMediaPlayer.setTime(8000);
            }
        });
        seek_bar = findViewById(R.id.seek_bar);
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking waits until the drag ends. Progress is in milliseconds, like the setMax call
            // on Playing, so it goes straight to setTime.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                mMediaPlayer.setTime(seekBar.getProgress());
                Log.i("Progressss",seek_bar.getProgress()+"");
            }
        });

        media_controller = findViewById(R.id.media_controller);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    /**
     * Remote media keys reuse the on-screen controls through performClick, and Back finishes the
     * activity. Every key-up returns true, so keys not listed here are consumed too.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch(event.getKeyCode())
        {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                play_pause.performClick();
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                backward.performClick();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                forward.performClick();
                break;


            default:
                break;

        }
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {


        return super.onMenuOpened(featureId, menu);
    }



    /**
     * Menu titles are the ratios; the default entry clears the ratio.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        updateResolution(item.getItemId() == R.id.resolution_default ? null : item.getTitle().toString());
        // Applied at once, with the same fallback to the stored "ar" setting as
        // updateVideoSurfaces, so the change shows without waiting for a layout change.
        mMediaPlayer.setAspectRatio(mResolutionString == null ? MyApplication.contentHelper.getSetting("ar") : mResolutionString);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu)
    {
        super.onPanelClosed(featureId, menu);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The player is freed whenever the activity leaves the foreground, and onStart builds a
        // new one.
        releasePlayer();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Checks the item that matches the current ratio. A string not in this list leaves every
        // item unchecked.
        if (mResolution == null)
            menu.findItem(R.id.resolution_default).setChecked(true);
        else if (mResolutionString.equals("3:2"))
            menu.findItem(R.id.resolution_3_2).setChecked(true);
        else if (mResolutionString.equals("4:3"))
            menu.findItem(R.id.resolution_4_3).setChecked(true);
        else if (mResolutionString.equals("5:4"))
            menu.findItem(R.id.resolution_5_4).setChecked(true);
        else if (mResolutionString.equals("16:9"))
            menu.findItem(R.id.resolution_16_9).setChecked(true);
        else if (mResolutionString.equals("16:10"))
            menu.findItem(R.id.resolution_16_10).setChecked(true);
        else if (mResolutionString.equals("17:9"))
            menu.findItem(R.id.resolution_17_9).setChecked(true);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The URL is read again on every resume, and viewChannel loads it into a new Media, so
        // returning to the screen restarts playback.
        videoURL = getIntent().getStringExtra("MOVIE_URL");
        // IS_RECORDING set to 1 marks the session as a recording.
        if(getIntent().getIntExtra("IS_RECORDING",0) == 1)
        {
            isRecording = true;
        }
        viewChannel();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // After onPause freed the player, a return to the screen builds a new one.
        if (mLibVLC == null)
        {
            mLibVLC = new LibVLC(this, new ArrayList<String>(Collections.singletonList("-vvv")));
            mMediaPlayer = new MediaPlayer(mLibVLC);
            mMediaPlayer.setEventListener(new VlcEventListener(this));
        }
        // onStart runs before onResume, so the surface is attached here before viewChannel starts
        // playback.
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        if (mVideoSurface != null)
        {
            vout.setVideoView(mVideoSurface);
        }
        vout.attachViews();

    }
}
