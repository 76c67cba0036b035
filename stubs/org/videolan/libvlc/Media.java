/*
 * Stand-in for LibVLC's Media: a URI to play. Its duration is 0 (unknown), as for a live stream.
 * Like VLC's, it can't be made from a missing or released LibVLC.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media
{
    final Uri uri;

    public Media(LibVLC libVLC, Uri uri)
    {
        if (libVLC.released)
        {
            throw new IllegalStateException("LibVLC is released");
        }
        this.uri = uri;
    }

    public long getDuration()
    {
        return 0;
    }

    public void release()
    {
    }
}
