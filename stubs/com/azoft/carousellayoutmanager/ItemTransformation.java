/*
 * Small replacement for the carousel layout manager library (com.azoft.carousellayoutmanager, not
 * served): the scale and translation that CarouselLayoutManager gives one child.
 */
package com.azoft.carousellayoutmanager;

public class ItemTransformation {
    final float scaleX;
    final float scaleY;
    final float translationX;
    final float translationY;

    public ItemTransformation(float scaleX, float scaleY, float translationX, float translationY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translationX = translationX;
        this.translationY = translationY;
    }
}
