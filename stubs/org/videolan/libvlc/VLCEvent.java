/*
 * Stand-in for LibVLC's event base class: an event type code.
 */
package org.videolan.libvlc;

public class VLCEvent
{
    public final int type;

    protected VLCEvent(int type)
    {
        this.type = type;
    }
}
