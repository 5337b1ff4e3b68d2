/*
 * Renders up to four contacts into one 1000x1000 circular group avatar. loadContacts turns each
 * LightContact into a ColoredBitmap (name, optional photo, color) and appends it to items.
 * generateAvatarBitmap then allocates the canvas and calls drawAvatars, which first runs
 * prepareShaders to build one Paint per slot and then draws pie slices with those paints. The
 * layout follows the item count: one full circle, two halves, a left half with two right quarters,
 * or four quarters where the last slot stands for every contact past the third. A contact with no
 * photo but a real name gets a solid color plus its name in white text; any other contact gets its
 * photo or a tinted person icon through a BitmapShader.
 */
package app.text.spans;

import phone.PhoneNumberUtils2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.TopContact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.utils.Logger;
import app.core.Utils;

public class ContactBitmapGenerator {

    /**
     * Filled only by loadContacts and never cleared here, so a second loadContacts or
     * generateAvatarBitmap on the same instance appends to the earlier contacts and changes the
     * layout chosen by the item count.
     */
    private final ArrayList<ColoredBitmap> items = new ArrayList<>();
    /**
     * Slot and label paints are written by prepareShaders and read by drawAvatars. Each label
     * paint is created only under the same photo-and-name test that drawAvatars applies before
     * drawing that label, so the two switches must stay in step.
     */
    private Paint singleCirclePaint;
    private Paint firstLabelPaint;
    private Paint leftHalfPaint;
    private Paint secondLabelPaint;
    private Paint rightHalfPaint;
    private Paint thirdLabelPaint;
    /**
     * Circle rectangle inset 10 px on each side of the 1000 px canvas; every arc in drawAvatars
     * uses it, so slices span 10..990.
     */
    private RectF bounds;
    private Paint topLeftPaint;
    private Paint fourthLabelPaint;
    private Paint topRightPaint;
    private Paint bottomLeftPaint;
    private Paint bottomRightPaint;

    /**
     * Returns the drawable's own bitmap when it already wraps one; otherwise renders the drawable
     * into a new ARGB_8888 bitmap of its intrinsic size. A drawable that reports no intrinsic
     * size, such as a plain color returning -1, is drawn into 1x1 pixel.
     */
    public static Bitmap toBitmap(Drawable d) {
        Bitmap result;
        if (d instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) d;
            if (drawable.getBitmap() != null) {
                return drawable.getBitmap();
            }
        }
        if ((d.getIntrinsicWidth() <= 0) || (d.getIntrinsicHeight() <= 0))
            result = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        else
            result = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return result;
    }

    /**
     * Baseline y that centers one line of text vertically on y 500: font top is negative and
     * bottom positive, so subtracting their average moves the baseline below the middle. Example:
     * top -400 and bottom 100 give 500 + 200 - 50 = 650. Callers for smaller slots rescale this
     * value to shift it into their quadrant.
     */
    private float centerTextOffset(Paint paint) {
        Paint.FontMetrics LabelPaintFontMetrics = paint.getFontMetrics();
        return 500 - LabelPaintFontMetrics.top / 2.0f - LabelPaintFontMetrics.bottom / 2.0f;
    }

    /**
     * Each photo is resampled to 500x500 without filtering, so the shader rectangles below can
     * assume a 500 px square source whatever the photo's aspect ratio.
     */
    private Bitmap scaleBitmap(Bitmap b) {
        return Bitmap.createScaledBitmap(b, 500, 500, false);
    }

    /**
     * Placeholder for a contact without a photo: a 500x500 square filled with the contact's color,
     * with the white person icon scaled to size x size and its top-left corner at (x, y). The
     * config follows the icon bitmap's.
     */
    private Bitmap createColorBitmap(int color, float x, float y, int size) {
        Resources res = AndroidApplicationBase.getInstance().getResources();
        Bitmap b2 = toBitmap(ResourcesCompat.getDrawable(res, R.drawable.ic_person_white_18pt_3x, AndroidApplicationBase.getInstance().getTheme()));
        Bitmap b3 = Bitmap.createBitmap(500, 500, b2.getConfig());
        Canvas canvas1 = new Canvas(b3);
        canvas1.drawColor(color);
        canvas1.drawBitmap(Bitmap.createScaledBitmap(b2, size, size, false), x, y, null);
        return b3;
    }

    /**
     * Paint for one quarter slot. A contact with no photo but a real name gets a plain color
     * because its name is drawn on top later; otherwise the photo or colored icon goes into a
     * clamped BitmapShader mapped by setRectToRect with CENTER fit into a rectangle chosen per
     * quadrant.
     */
    private Paint createShaderPaint(ColoredBitmap coloredBitmap, boolean isTopLeft, boolean isLeftBorder) {
        Paint paint;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(20);
        if (coloredBitmap.bitmap == null && hasNameText(coloredBitmap)) {
            paint.setColor(coloredBitmap.color);
        } else {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Bitmap b;
            if (coloredBitmap.bitmap != null) {
                b = scaleBitmap(coloredBitmap.bitmap);
            } else {
                b = createColorBitmap(coloredBitmap.color, 0, 0, 200);
            }
            BitmapShader bitmapShader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            RectF src = new RectF(0, 0, b.getWidth(), b.getHeight());
            RectF shader;
            // Bottom-right quarter: for a 500 px bitmap the target is (475, 475)-(934.8, 934.8), a
            // square, so the image shrinks to about 460 px and sits inside that quadrant.
            if (!isLeftBorder && !isTopLeft) {
                shader = new RectF(-b.getWidth() + 975, -b.getHeight() + 975, b.getWidth() + 1000 / 2.3f, b.getHeight() + 1000 / 2.3f);
            } else {
                shader = new RectF(-b.getWidth() + 500, -b.getHeight() + 500, isLeftBorder ? b.getWidth() + 100 : b.getWidth() + 875, isTopLeft ? b.getHeight() + 100 : b.getHeight() + 875);
            }
            matrix.setRectToRect(src, shader, Matrix.ScaleToFit.CENTER);
            bitmapShader.setLocalMatrix(matrix);
            paint.setShader(bitmapShader);
        }
        return paint;
    }

    /**
     * Paint for a half circle; both callers pass true for the slice drawn on the left. A photo is
     * first forced to 500x500, then scaled to the original photo's size divided by 1.5, so the
     * target rectangle depends on the source dimensions.
     */
    private Paint createHalfPaint(ColoredBitmap coloredBitmap, boolean isTop) {
        Paint paint;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        if (coloredBitmap.bitmap == null && hasNameText(coloredBitmap)) {
            paint.setColor(coloredBitmap.color);
        } else {
            Bitmap b;
            RectF shader;
            if (coloredBitmap.bitmap != null) {
                paint.setColor(coloredBitmap.color);
                b = Bitmap.createScaledBitmap(scaleBitmap(coloredBitmap.bitmap), (int) (coloredBitmap.bitmap.getWidth() / 1.5f), (int) (coloredBitmap.bitmap.getHeight() / 1.5f), false);
                // Example: a 300x300 photo becomes 200x200; on the left the target is (-100,
                // -250)-(625, 1250), 725 by 1500, so CENTER fit makes it 725 px square centered on
                // y 500, covering x -100..625 and y 137.5..862.5.
                shader = new RectF(isTop ? -b.getWidth() / 2f : -b.getWidth() + 500, -250, isTop ? b.getWidth() * 2.5f + 125 : b.getWidth() / 2f + 1000, 1250);
            } else {
                // Icon of 100 px at (125, 250) in the 500 px square; the 1000 px targets below
                // double it, placing the icon at x 0..200 on the left or 500..700 on the right, y
                // 250..450.
                b = createColorBitmap(coloredBitmap.color, 250 / 2.f, 500 / 2.0f, 100);
                shader = new RectF(isTop ? -b.getWidth() + 250 : 250, -250, isTop ? b.getWidth() + 250 : b.getWidth() + 750, 750);
            }
            BitmapShader bitmapShader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(bitmapShader);
            Matrix matrix = new Matrix();
            RectF src = new RectF(0, 0, b.getWidth(), b.getHeight());
            matrix.setRectToRect(src, shader, Matrix.ScaleToFit.CENTER);
            bitmapShader.setLocalMatrix(matrix);
        }
        return paint;
    }

    /**
     * Paint for the single full circle. The target (0, 0)-(1000, 1000) doubles the 500 px source
     * to fill the canvas, so the placeholder icon at (-20, -20) spans -40..360 with its corner
     * outside the circle. The name-only color is read from the first item, which is the contact
     * the only caller passes.
     */
    private Paint createFullPaint(ColoredBitmap coloredBitmap) {
        Paint paint;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        if (coloredBitmap.bitmap == null && hasNameText(coloredBitmap)) {
            paint.setColor(items.get(0).color);
        } else {
            Bitmap b;

            if (coloredBitmap.bitmap != null) {
                b = scaleBitmap(coloredBitmap.bitmap);
            } else {
                b = createColorBitmap(coloredBitmap.color, -20.0F, -20.0F, 200);
            }

            BitmapShader bitmapShader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(bitmapShader);
            Matrix matrix = new Matrix();
            RectF src = new RectF(0, 0, b.getWidth(), b.getHeight());
            RectF shader = new RectF(-b.getWidth() + 500, -b.getHeight() + 500, b.getWidth() + 500, b.getHeight() + 500);
            matrix.setRectToRect(src, shader, Matrix.ScaleToFit.CENTER);
            bitmapShader.setLocalMatrix(matrix);
        }
        return paint;
    }

    // A name only counts as text when it is not blank and not just a phone number
    private static boolean hasNameText(ColoredBitmap coloredBitmap) {
        // Separators (plus, whitespace, hyphen, en and em dash, dot, parentheses) are stripped
        // before the phone number test so formatted numbers are caught. The blank test runs first
        // on the raw key, so replaceAll is reached only when it returns false.
        return !Utils.isNullOrBlank(coloredBitmap.key) && !PhoneNumberUtils2.isPhoneNumber(coloredBitmap.key.replaceAll("[+\\s\\-\u2013\u2014.()]", ""));
    }

    /**
     * Text is centered horizontally on the x given to drawText, so the x values in drawAvatars are
     * slot centers.
     */
    private Paint createLabelPaint(float textSize) {
        Paint LabelPaint = new Paint();
        LabelPaint.setColor(Color.WHITE);
        LabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        LabelPaint.setTextAlign(Paint.Align.CENTER);
        LabelPaint.setTextSize(textSize);
        return LabelPaint;
    }

    /**
     * Rebuilds every paint through prepareShaders, then draws with the same count-based switch.
     * Arc angles start at 3 o'clock and run clockwise, so start 90 with sweep 180 is the left half
     * and 270 with sweep 90 the top-right quarter. Labels come after the slices so text sits above
     * the fill.
     */
    protected void drawAvatars(Canvas canvas) {
        prepareShaders();

        canvas.drawColor(Color.TRANSPARENT);
        switch (items.size()) {
            // An empty list draws nothing, leaving the bitmap transparent.
            case 0:
                break;
            case 1:
                canvas.drawCircle(500, 500, 500, singleCirclePaint);
                {

                    if (items.get(0).bitmap == null && hasNameText(items.get(0))) {
                        canvas.drawText(Utils.capitalizeFirst(items.get(0).key), 500, centerTextOffset(firstLabelPaint), firstLabelPaint);
                    }
                }
                break;
            case 2:
                canvas.drawArc(bounds, 90, 180, true, leftHalfPaint);
                canvas.drawArc(bounds, 270, 180, true, rightHalfPaint);
                if (items.get(0).bitmap == null && hasNameText(items.get(0))) {
                    canvas.drawText(Utils.capitalizeFirst(items.get(0).key), 250, centerTextOffset(firstLabelPaint), firstLabelPaint);
                }
                if (items.get(1).bitmap == null && hasNameText(items.get(1))) {
                    canvas.drawText(Utils.capitalizeFirst(items.get(1).key), 750, centerTextOffset(fourthLabelPaint), fourthLabelPaint);
                }
                break;
            case 3:
                canvas.drawArc(bounds, 90, 180, true, leftHalfPaint);
                canvas.drawArc(bounds, 270, 90, true, topRightPaint);
                canvas.drawArc(bounds, 0, 90, true, bottomRightPaint);
                if (items.get(0).bitmap == null && hasNameText(items.get(0))) {
                    canvas.drawText(Utils.capitalizeFirst(items.get(0).key), 250, centerTextOffset(firstLabelPaint), firstLabelPaint);
                }
                if (items.get(1).bitmap == null && hasNameText(items.get(1))) {
                    // Top-right label centered at x 666.7; dividing the centered baseline by 1.5
                    // and adding 20 lifts it into the upper half, while the bottom label
                    // multiplies by 1.5 and subtracts 80. Example: a centered baseline of 600
                    // gives 420 and 820.
                    canvas.drawText(Utils.capitalizeFirst(items.get(1).key), 2 * 1000 / 3.0f, centerTextOffset(secondLabelPaint) / 1.5f + 20, secondLabelPaint);
                }
                if (items.get(2).bitmap == null && hasNameText(items.get(2))) {
                    canvas.drawText(Utils.capitalizeFirst(items.get(2).key), 2 * 1000 / 3.0f, centerTextOffset(fourthLabelPaint) * 1.5f - 80, fourthLabelPaint);
                }
                break;
            default:
                canvas.drawArc(bounds, 180, 90, true, topLeftPaint);
                canvas.drawArc(bounds, 270, 90, true, topRightPaint);
                canvas.drawArc(bounds, 0, 90, true, bottomRightPaint);
                canvas.drawArc(bounds, 90, 90, true, bottomLeftPaint);

                if (items.get(0).bitmap == null && hasNameText(items.get(0))) {
                    canvas.drawText(Utils.capitalizeFirst(items.get(0).key), 290, centerTextOffset(firstLabelPaint) / 1.5f + 20, firstLabelPaint);
                }
                if (items.get(1).bitmap == null && hasNameText(items.get(1))) {
                    canvas.drawText(Utils.capitalizeFirst(items.get(1).key), 2 * 1000 / 3.0f, centerTextOffset(secondLabelPaint) / 1.5f + 20, secondLabelPaint);
                }
                if (items.get(2).bitmap == null && hasNameText(items.get(2))) {
                    canvas.drawText(Utils.capitalizeFirst(items.get(2).key), 290, centerTextOffset(thirdLabelPaint) * 1.5f - 80, thirdLabelPaint);
                }
                // With more than four contacts the last quarter shows a count instead of a name;
                // it counts the fourth contact and everyone after it, so six contacts give "+ 3".
                if (items.size() > 4) {
                    canvas.drawText("+ " + (items.size() - 3), 2 * 1000 / 3.0f, centerTextOffset(fourthLabelPaint) * 1.5f - 20, fourthLabelPaint);
                } else if (items.get(3).bitmap == null && hasNameText(items.get(3))) {
                    canvas.drawText(Utils.capitalizeFirst(items.get(3).key), 2 * 1000 / 3.0f, centerTextOffset(fourthLabelPaint) * 1.5f - 80, fourthLabelPaint);
                }
                break;
        }
    }

    /**
     * Loads the contacts, then draws them into a new 1000x1000 ARGB_8888 bitmap. An
     * OutOfMemoryError during allocation or drawing is caught: any partial bitmap is recycled, a
     * not-enough-memory message is shown and null is returned, so callers must handle null.
     */
    public Bitmap generateAvatarBitmap(List contacts) {
        Logger.logDebug("ContactBitmapGenerator", "getAvatarBitmap");
        loadContacts(contacts);
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawAvatars(canvas);
        } catch (OutOfMemoryError e) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            Utils.showMessage(AndroidApplicationBase.getInstance(), R.string.notEnoughMemory);
        }
        return bitmap;
    }

    /**
     * Creates the slot and label paints for the current item count and must run before drawing,
     * which drawAvatars ensures. Paints that the current count does not use keep whatever an
     * earlier call stored.
     */
    public void prepareShaders() {
        bounds = new RectF(10, 10, 1000 - 10, 1000 - 10);
        switch (items.size()) {
            case 0:
                break;
            case 1:
                singleCirclePaint = createFullPaint(items.get(0));
                if (items.get(0).bitmap == null && hasNameText(items.get(0))) {
                    firstLabelPaint = createLabelPaint(500);
                }
                break;
            case 2:
                leftHalfPaint = createHalfPaint(items.get(0), true);
                rightHalfPaint = createHalfPaint(items.get(1), false);
                if (items.get(0).bitmap == null && hasNameText(items.get(0))) {
                    firstLabelPaint = createLabelPaint(1000 / 3.0f);
                }
                if (items.get(1).bitmap == null && hasNameText(items.get(1))) {
                    fourthLabelPaint = createLabelPaint(1000 / 3.0f);
                }
                break;
            case 3:
                leftHalfPaint = createHalfPaint(items.get(0), true);
                topRightPaint = createShaderPaint(items.get(1), true, false);
                bottomRightPaint = createShaderPaint(items.get(2), false, false);
                if (items.get(0).bitmap == null && hasNameText(items.get(0))) {
                    firstLabelPaint = createLabelPaint(1000 / 3.0f);
                }
                if (items.get(1).bitmap == null && hasNameText(items.get(1))) {
                    secondLabelPaint = createLabelPaint(1000 / 4.0f);
                }
                if (items.get(2).bitmap == null && hasNameText(items.get(2))) {
                    fourthLabelPaint = createLabelPaint(1000 / 4.0f);
                }
                break;
            // Four or more: the first three contacts fill top-left, top-right and bottom-left,
            // while the bottom-right slot is built from a synthetic entry rather than the fourth
            // contact directly.
            default:
                topLeftPaint = createShaderPaint(items.get(0), true, true);
                topRightPaint = createShaderPaint(items.get(1), true, false);
                bottomLeftPaint = createShaderPaint(items.get(2), false, true);
                Bitmap b = null;
                if (items.size() >= 4) {

                    // Takes the first photo found from the fourth contact onward; with exactly
                    // four this is just the fourth contact's photo.
                    for (int i = 3; i < items.size(); i++) {
                        if (items.get(i).bitmap != null) {
                            b = items.get(i).bitmap;
                            break;
                        }
                    }
                }

                // With exactly four the key is the fourth contact's name; the -1 color is replaced
                // on the next line by the fourth contact's color.
                String text = items.size() > 4 ? "+" : (items.get(3)).key;
                ColoredBitmap coloredBitmap2 = new ColoredBitmap(text, b, -1);
                coloredBitmap2.color = items.get(3).color;
                bottomRightPaint = createShaderPaint(coloredBitmap2, false, false);
                // Alpha 125 of 255 dims this slot under the "+ N" text when there are more than
                // four contacts.
                bottomRightPaint.setAlpha(items.size() > 4 ? 125 : 255);
                if (items.get(0).bitmap == null && hasNameText(items.get(0))) {
                    firstLabelPaint = createLabelPaint(250);
                }
                if (items.get(1).bitmap == null && hasNameText(items.get(1))) {
                    secondLabelPaint = createLabelPaint(250);
                }
                if (items.get(2).bitmap == null && hasNameText(items.get(2))) {
                    thirdLabelPaint = createLabelPaint(250);
                }
                // The fourth label paint is needed for "+ N" whenever there are more than four;
                // with exactly four it follows the name test alone, and drawAvatars also requires
                // no photo before drawing.
                if (items.size() > 4 || (items.size() == 4 && hasNameText(items.get(3)))) {
                    fourthLabelPaint = createLabelPaint(250);
                }
                break;
        }
    }

    /**
     * Each element is cast to TopContact.LightContact, so any other type throws
     * ClassCastException. A photo is loaded only for a non-null, non-empty URI; otherwise the item
     * keeps a null bitmap and is drawn from its color, which the paints pass straight to setColor
     * and drawColor.
     */
    public void loadContacts(List contacts) {
        Iterator iterator = contacts.iterator();

        while (iterator.hasNext()) {
            TopContact.LightContact contact = (TopContact.LightContact) iterator.next();
            Bitmap bitmap = null;
            if (contact.getUri() != null && !contact.getUri().isEmpty()) {
                bitmap = Utils.loadBitmapFromUri(AndroidApplicationBase.getInstance(), contact.getUri());
            }

            String key = contact.getName();
            int contactColor = contact.getColorResId();
            items.add(new ColoredBitmap(key, bitmap, contactColor));
        }
    }

}
