package com.jalroza.alphaiptv;

/**
 * A live channel from the local store. id is the panel's stream id.
 */
public class Channel
{
    public int id;
    public String name;
    public String logoUrl;
}
