/*
 * Values are built once by parse from display-density defaults, then overwritten by the setters
 * without any checks; sizes and radii are pixels. The rows read them through the getters, so a
 * change reaches a row only when it is bound again.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * The look of a message list: bubble colours, radii, text sizes and the date headers. The list
 * changes it at run time (theme, layout mode); the rows read it when they are bound.
 */
public class MessageListStyle {

    private int primaryColor;
    private int primaryPressedColor;
    private int primaryTimeColor;
    private int secondaryColor;
    private int secondaryPressedColor;
    private int secondaryTimeColor;
    private int accentColor;
    private int incomingBubbleColor;
    private int messageFontSize;
    private int bubbleRadiusLeft;
    private int bubbleRadiusRight;
    private int messageSpacing;
    private int dateHeaderTextSize;
    private int dateHeaderColor;
    private int dateHeaderTextColor;
    /**
     * No method writes this field, so m() keeps returning Typeface.BOLD.
     */
    private int dateHeaderTextStyle = Typeface.BOLD;
    private int senderNameSize;
    /**
     * Null until setSenderNameFont is called; parse leaves it unset.
     */
    private String senderNameFont;

    private MessageListStyle() {
    }

    static MessageListStyle parse(Context context, AttributeSet attrs) {
        MessageListStyle style = new MessageListStyle();
        // density converts dp to pixels for radii and spacing, while scaledDensity also applies
        // the user's font scale and is used for the text sizes.
        float density = context.getResources().getDisplayMetrics().density;
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        style.primaryColor = Color.rgb(0x1E, 0x88, 0xE5);
        style.primaryPressedColor = Color.rgb(0x15, 0x65, 0xC0);
        style.primaryTimeColor = Color.parseColor("#979797");
        style.secondaryColor = Color.rgb(0x43, 0xA0, 0x47);
        style.secondaryPressedColor = Color.rgb(0x2E, 0x7D, 0x32);
        style.secondaryTimeColor = Color.parseColor("#979797");
        style.accentColor = Color.rgb(0xFF, 0x40, 0x81);
        style.incomingBubbleColor = Color.rgb(0xE9, 0xE9, 0xEB);
        // The int cast truncates: 16 at scaledDensity 1.3 gives 20.8, stored as 20.
        style.messageFontSize = (int) (16 * scaled);
        // Both radii start equal: 18 at density 1.5 gives 27 pixels and at density 2.0 gives 36.
        style.bubbleRadiusLeft = (int) (18 * density);
        style.bubbleRadiusRight = (int) (18 * density);
        style.messageSpacing = (int) (4 * density);
        style.dateHeaderTextSize = (int) (12 * scaled);
        // The date header background starts transparent, so only its text shows until
        // setDateHeaderColors gives it a colour.
        style.dateHeaderColor = Color.TRANSPARENT;
        style.dateHeaderTextColor = Color.GRAY;
        style.senderNameSize = (int) (12 * scaled);
        return style;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    /**
     * Changes only the bubble colour; the pressed and time colours keep their earlier values,
     * unlike setPrimaryColors.
     */
    public void setPrimaryColor(int color) {
        this.primaryColor = color;
    }

    /** The bubble colour of sent messages, its pressed colour and the colour of their time. */
    public void setPrimaryColors(int color, int pressedColor, int timeColor) {
        this.primaryColor = color;
        this.primaryPressedColor = pressedColor;
        this.primaryTimeColor = timeColor;
    }

    public int getPrimaryPressedColor() {
        return primaryPressedColor;
    }

    public int getPrimaryTimeColor() {
        return primaryTimeColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    /** The bubble colour of the second kind of sent messages (MMS), pressed colour, time colour. */
    public void setSecondaryColors(int color, int pressedColor, int timeColor) {
        this.secondaryColor = color;
        this.secondaryPressedColor = pressedColor;
        this.secondaryTimeColor = timeColor;
    }

    public int getSecondaryTimeColor() {
        return secondaryTimeColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int color) {
        this.accentColor = color;
    }

    public int getIncomingBubbleColor() {
        return incomingBubbleColor;
    }

    public void setIncomingBubbleColor(int color) {
        this.incomingBubbleColor = color;
    }

    public int getMessageFontSize() {
        return messageFontSize;
    }

    public void setMessageFontSize(int size) {
        this.messageFontSize = size;
    }

    public int getBubbleRadiusLeft() {
        return bubbleRadiusLeft;
    }

    public void setBubbleRadiusLeft(int radius) {
        this.bubbleRadiusLeft = radius;
    }

    public int getBubbleRadiusRight() {
        return bubbleRadiusRight;
    }

    public void setBubbleRadiusRight(int radius) {
        this.bubbleRadiusRight = radius;
    }

    public int getMessageSpacing() {
        return messageSpacing;
    }

    public void setMessageSpacing(int spacing) {
        this.messageSpacing = spacing;
    }

    public int getDateHeaderTextSize() {
        return dateHeaderTextSize;
    }

    public void setDateHeaderTextSize(int size) {
        this.dateHeaderTextSize = size;
    }

    public int getDateHeaderColor() {
        return dateHeaderColor;
    }

    /** The background and text colour of the date headers. */
    public void setDateHeaderColors(int background, int text) {
        // Background and text colour are always set together; there is no separate setter for
        // either.
        this.dateHeaderColor = background;
        this.dateHeaderTextColor = text;
    }

    /** The text colour of the date headers. */
    public int k() {
        return dateHeaderTextColor;
    }

    /** The text size of the date headers, in pixels. */
    public float l() {
        // Same stored pixel value as getDateHeaderTextSize, widened to float.
        return dateHeaderTextSize;
    }

    /** The typeface style of the date headers. */
    public int m() {
        return dateHeaderTextStyle;
    }

    public int getSenderNameSize() {
        return senderNameSize;
    }

    public void setSenderNameSize(int size) {
        this.senderNameSize = size;
    }

    public String getSenderNameFont() {
        return senderNameFont;
    }

    public void setSenderNameFont(String font) {
        this.senderNameFont = font;
    }
}
