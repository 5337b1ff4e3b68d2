/*
 * Draws a drawable inline in text while holding it only through a weak reference. getSize and draw
 * both go through resolveDrawable, which reads that reference, falls back to getDrawable(), and
 * stores what it gets in a new weak reference. When no drawable is left, getSize reports zero
 * width and draw does nothing.
 */
package app.text.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

public class WeakDrawableSpan extends DynamicDrawableSpan {
  private WeakReference drawableRef;

  public WeakDrawableSpan(Drawable drawable) {
    this.drawableRef = new WeakReference(drawable);
  }

  private Drawable resolveDrawable() {
    Drawable d = (drawableRef != null) ? (Drawable) drawableRef.get() : null;
    if (d == null) {
      d = getDrawable();
      drawableRef = new WeakReference(d);
    }

    return d;
  }

  @Override
  public void draw(Canvas canvas, CharSequence text,
                   int start, int end, float x,
                   int top, int y, int bottom, Paint paint) {

    Drawable b = resolveDrawable();
    if (b == null) {
      return;
    }
    canvas.save();

    // Starts from the line bottom minus half the drawable's bottom bound. For example, bottom 100
    // with a bounds bottom of 40 gives 80.
    int transY = bottom - b.getBounds().bottom / 2;

    // Shift the drawable up relative to the font metrics of the line
    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
    // Subtracts descent minus half of ascent. With descent 10 and ascent -40 that is 10+20=30,
    // moving 80 to 50.
    transY -= (fm.descent - fm.ascent / 2);

    // The translate puts the drawable's own bounds at the computed spot, and the save/restore pair
    // keeps that shift off the canvas for later drawing.
    canvas.translate(x, transY);
    b.draw(canvas);
    canvas.restore();
  }

  @Override
  public Drawable getDrawable() {
    return (Drawable) drawableRef.get();
  }

  @Override
  public int getSize(Paint paint, CharSequence text,
                     int start, int end,
                     Paint.FontMetricsInt fm) {
    Drawable d = resolveDrawable();

    if (d == null) {
      return 0;
    }

    Rect rect = d.getBounds();

    if (fm != null) {
      // Makes the line exactly the drawable's height above the baseline and nothing below it. For
      // example, a bounds bottom of 40 gives ascent and top of -40, and descent and bottom of 0.
      fm.ascent = -rect.bottom;
      fm.descent = 0;

      fm.top = fm.ascent;
      fm.bottom = 0;
    }

    // The width is the right edge of the bounds, so a drawable whose bounds were never set
    // measures 0 wide.
    return rect.right;
  }
}
