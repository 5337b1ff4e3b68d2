package com.cunoraz.tagview;

/**
 * Stand-in for the TagView library's Tag (not served by the registry): the data of one tag chip,
 * with only the fields that ContactTag sets and reads.
 */
public class Tag {

    public String text;
    public float radius;
    public int layoutColor;
    public String deleteIcon;
    public boolean isDeletable;

    public Tag(String text) {
        this.text = text;
    }
}
