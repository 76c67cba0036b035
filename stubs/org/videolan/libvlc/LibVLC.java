/*
 * Stand-in for LibVLC's library instance. The native VLC player can't load on the JVM, so this
 * plain stand-in lets the players run; it keeps no native state, only whether it was released.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC
{
    boolean released;

    public LibVLC(Context context, ArrayList<String> options)
    {
    }

    public void release()
    {
        released = true;
    }
}
