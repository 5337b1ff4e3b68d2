/*
 * Names the five color slots that color notifications refer to.
 */
package app.wallpaper;

public enum ChatColorSlot {

    BACKGROUND,
    PRIMARY,
    ACCENT,
    RECEIVED_BUBBLE,
    SENT_BUBBLE
}
