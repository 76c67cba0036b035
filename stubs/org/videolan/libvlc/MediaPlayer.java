/*
 * Stand-in for LibVLC's MediaPlayer. It decodes nothing: it keeps the player's state and reports
 * each change to its listener as VLC would (play: Playing, pause: Paused, stop: Stopped,
 * setTime: TimeChanged), and logs the URI it is asked to play.
 */
package org.videolan.libvlc;

import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;

public class MediaPlayer
{
    public static class Event extends VLCEvent
    {
        public static final int Buffering = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int Stopped = 4;
        public static final int EndReached = 5;
        public static final int TimeChanged = 6;
        public static final int PositionChanged = 7;

        public Event(int type)
        {
            super(type);
        }
    }

    public interface EventListener
    {
        void onEvent(VLCEvent event);
    }

    private EventListener listener;
    private Media media;
    private boolean playing;
    private long time;
    private String aspectRatio;
    private float scale;
    private final IVLCVout vout = new IVLCVout()
    {
        public void setVideoView(SurfaceView videoSurfaceView)
        {
        }

        public void setVideoView(TextureView videoTextureView)
        {
        }

        public void setSubtitlesView(SurfaceView subtitlesSurfaceView)
        {
        }

        public void attachViews()
        {
        }

        public void detachViews()
        {
        }

        public void removeCallback(Callback callback)
        {
        }

        public void setWindowSize(int width, int height)
        {
        }
    };

    public MediaPlayer(LibVLC libVLC)
    {
    }

    public void setEventListener(EventListener listener)
    {
        this.listener = listener;
    }

    public void setMedia(Media media)
    {
        this.media = media;
        time = 0;
    }

    public Media getMedia()
    {
        return media;
    }

    public void play()
    {
        Log.i("LibVLC", "play " + (media == null ? null : media.uri));
        playing = true;
        report(Event.Playing);
    }

    public void pause()
    {
        playing = false;
        report(Event.Paused);
    }

    public void stop()
    {
        playing = false;
        report(Event.Stopped);
    }

    public boolean isPlaying()
    {
        return playing;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = Math.max(0, time);
        report(Event.TimeChanged);
    }

    public IVLCVout getVLCVout()
    {
        return vout;
    }

    public void setAspectRatio(String aspectRatio)
    {
        this.aspectRatio = aspectRatio;
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    public void release()
    {
        listener = null;
    }

    private void report(int type)
    {
        if (listener != null)
        {
            listener.onEvent(new Event(type));
        }
    }
}
