/*
 * Each start command builds the live URL from ActivationInfo and CHANNEL_ID. It then copies the
 * stream in 8 KB chunks to a new file on a thread of its own. One recording flag is shared by the
 * main thread and every copying thread: onStartCommand sets it and onDestroy clears it.
 */
package com.jalroza.alphaiptv;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Records the live stream of CHANNEL_ID (host/live/username/password/<id>.ts) into a file under
 * the app's files folder, on a background thread, until stopService or the end of the stream.
 */
public class RecordService extends Service
{
    /**
     * volatile so that copying threads see the write from onDestroy. A single flag serves all
     * threads, so stopping the service ends every recording in progress.
     */
    private volatile boolean recording;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        int channelId = intent.getIntExtra("CHANNEL_ID", 0);
        ActivationInfo info = ActivationInfo.getInstance();
        final String url = info.host + "/live/" + info.username + "/" + info.password + "/" + channelId + ".ts";
        // The timestamp keeps repeated recordings of one channel apart, for example
        // record_30_<millis>.ts.
        final File file = new File(getFilesDir(), "record_" + channelId + "_" + System.currentTimeMillis() + ".ts");
        recording = true;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file))
                {
                    byte[] buffer = new byte[8192];
                    int read;
                    // The flag is checked before each read, so a stop takes effect only after the
                    // read in progress returns.
                    while (recording && (read = in.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, read);
                    }
                }
                catch (Exception e)
                {
                    // Any failure ends this recording. The bytes already written stay in the file,
                    // which try-with-resources closes rather than deletes.
                    Log.e("RecordService", "Recording failed: " + e.getMessage());
                }
            }
        }).start();
        // Not restarted after the system kills the process, so a recording cut off that way stays
        // ended.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        recording = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
