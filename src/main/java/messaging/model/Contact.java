package messaging.model;

import android.widget.TextView;

import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

/**
 * Sender of a message. Besides its id and avatar, it fills the given name, sub header and avatar
 * views itself.
 */
public interface Contact {


    /**
     * Returns sender id
     *
     * @return sender id
     */
    String getId();


    /**
     * Returns whether the avatar should be shown
     *
     * @return should show avatar or not
     */
    boolean shouldShowAvatar();

    /**
     * Returns Avatar
     *
     * @return avatar
     */
    String getAvatar();

    /**
     * Updates the given name, sub header and avatar views
     */
    void updateAvatar(TextView nameTextView, TextView subHeader, SmartImageViewLayout avatar);
}
