package app.text.emoji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import app.utils.Logger;

import java.util.Arrays;

/**
 * Checks whether an emoji can be rendered by drawing it into a small bitmap and
 * comparing the pixels with those drawn for the non-character U+FFFE.
 */
public class EmojiRenderableChecker {

    private final TextPaint paint = new TextPaint();
    private final float emWidth;
    private final float notdefWidth;
    private final Canvas canvas;
    private final Bitmap bitmap;
    private final int[] pixels;
    private final int[] notdefPixels;

    public EmojiRenderableChecker() {
        // The text size matches the 10x10 bitmap, so one glyph lands inside the compared pixels.
        paint.setTextSize(10);
        paint.setColor(Color.WHITE);

        // ARGB_8888 gives one int per pixel, which matches the 100-element arrays.
        bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        pixels = new int[10 * 10];
        emWidth = paint.measureText("m");
        notdefWidth = paint.measureText("\uFFFE");
        notdefPixels = new int[10 * 10];

        // This is the reference image for the missing glyph, so it must run after the canvas and
        // bitmap exist.
        renderToPixels("\uFFFE", notdefPixels);
    }

    public static EmojiRenderableChecker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Every call shares one canvas and bitmap, and the caller's buffer is overwritten.
     */
    private void renderToPixels(String emoji, int[] output) {
        // Clears to black so pixels from the previous draw don't leak into this comparison.
        canvas.drawColor(Color.BLACK);

        final StaticLayout layout = new StaticLayout(emoji, new TextPaint(paint),
                10, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
        layout.draw(canvas);

        // Reads all 100 pixels with stride 10, filling the output row by row.
        bitmap.getPixels(output, 0, 10, 0, 0, 10, 10);
    }

    public boolean isRenderable(String emoji) {
        if (TextUtils.isEmpty(emoji)) {
            return false;
        }

        // A zero width means nothing would be drawn at all.
        final float width = paint.measureText(emoji);
        if (width == 0.f) {
            return false;
        }

        // Check if the string is "possibly a sequence of emoji".
        final boolean isSequence = emoji.codePointCount(0, emoji.length()) > 1;
        if (isSequence) {
            // Wider than two "m" widths means it was drawn as separate glyphs; for example, with
            // emWidth 8, a width of 17 fails.
            if (width > emWidth * 2) {
                return false;
            }

            // Sum of the widths of the single code points
            float len = 0;
            // Steps by code point so a surrogate pair is measured as one character.
            for (int i = 0; i < emoji.length(); ) {
                final int start = i;
                i += Character.charCount(emoji.codePointAt(i));
                len += paint.measureText(emoji, start, i);
            }

            // Not narrower than its parts: the sequence wasn't combined into one glyph.
            if (width >= len) {
                return false;
            }
        }

        // Same width as the missing glyph: compare the rendered pixels.
        if (width == notdefWidth) {
            boolean isTofu;
            try {
                renderToPixels(emoji, pixels);
                isTofu = Arrays.equals(pixels, notdefPixels);
            } catch (NullPointerException e) {
                Logger.logError("EmojiRenderableChecker", "Unknown exception happens: " + e);
                // A failed drawing check counts as renderable, so the emoji is kept.
                return true;
            }

            if (isTofu) {
                return false;
            }
        }

        return true;
    }

    /**
     * Holder class: the instance is created on the first getInstance call, not when
     * EmojiRenderableChecker loads.
     */
    private static abstract class InstanceHolder {
        static volatile EmojiRenderableChecker instance = new EmojiRenderableChecker();
    }
}
