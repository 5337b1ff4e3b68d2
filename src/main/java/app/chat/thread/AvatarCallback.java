/*
 * Callback contract for avatar display: an image from URIs, an unknown-contact placeholder by
 * colour id, or flags or names per number with colour ids.
 */
package app.chat.thread;

public interface AvatarCallback {
    void setAvatarImageFromUri(final String[] uris);

    void setAvatarUnknown(final int colorId);

    void showAvatarFlags(final String[] numbers, final boolean isGsm, final int[] avatarColors);

    void showAvatarNames(final String[] numbers, final String[] names, final int[] avatarColors);
}
