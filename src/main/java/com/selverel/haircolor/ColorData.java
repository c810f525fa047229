package com.selverel.haircolor;

/** A hair colour choice; undo states hold it by reference and compare it by identity. */
public class ColorData
{
}
