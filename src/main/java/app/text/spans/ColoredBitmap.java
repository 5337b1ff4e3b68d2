/*
 * Holds a bitmap under a string key, together with a color value resolved from a resource id when
 * the object is constructed.
 */
package app.text.spans;

import com.prirara.chat.sms.R;
import android.graphics.Bitmap;

import com.prirara.chat.sms.AndroidApplicationBase;

class ColoredBitmap {
    final String key;
    final Bitmap bitmap;
    int color;

    ColoredBitmap(String key, Bitmap bitmap, int color) {
        this.key = key;
        this.bitmap = bitmap;

        // Ids -1 and 0 skip the lookup, leaving color at its default of 0; any other id is looked
        // up in the application's resources.
        if (color != -1 && color != 0) {
            try {
                // Resources.getColor turns the id into a color value and throws for an id it
                // cannot find, which sends control to the catch block.
                this.color = AndroidApplicationBase.getInstance().getResources().getColor(color);
            } catch (Exception e) {
                // Fall back to a default color when the resource can't be resolved
                this.color = AndroidApplicationBase.getInstance().getResources().getColor(R.color.avatar_color_00);
            }
        }
    }
}
