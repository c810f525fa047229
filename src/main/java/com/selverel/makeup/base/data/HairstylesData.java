package com.selverel.makeup.base.data;

/** A hairstyle choice; undo states hold it by reference. */
public class HairstylesData
{
}
