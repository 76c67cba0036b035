package com.jalroza.alphaiptv;

/**
 * A live or movie category as the panel sends it and the local store keeps it. image is an http
 * URL or inline Base64; locked != 0 hides a movie category from the grid.
 */
public class Category
{
    public int id;
    public String name;
    public String image;
    public int locked;
}
