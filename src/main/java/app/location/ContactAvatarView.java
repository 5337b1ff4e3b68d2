/*
 * Declares the ways an avatar can be set: from a name and color, from image URIs, from separate
 * image, name and color arrays for groups, or as an unknown placeholder with a color.
 */
package app.location;

/**
 * Avatar display for contacts and groups.
 */
public interface ContactAvatarView {
    void setAvatarFromName(String name, boolean groupType, int color);
    void setAvatarImageFromUri(String[] uris);
    void setGroupAvatars(String[] images, String[] imageNames, int[] imageColors);
    void setAvatarUnknown(int color);
    void setAvatarsForGroup(String[] images, boolean isGroup, int[] imageColors);
    void setAvatarForThread(String name, int color, boolean isGroup, boolean groupType);
    void setAvatarWithColor(String name, int color);
}
