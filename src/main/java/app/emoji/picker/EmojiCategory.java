/*
 * Interface a picker category implements to supply its tab display data and load SortableName
 * entries.
 */
package app.emoji.picker;

import android.content.Context;

public interface EmojiCategory {
    void setTabIndex(int i);

    int getIcon();
    String getTitle();
    int getCount();

    SortableName[] loadCategories(Context context);
}
