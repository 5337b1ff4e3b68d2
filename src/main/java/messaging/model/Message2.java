package messaging.model;

import android.content.Context;

import java.util.Date;

/**
 * Read-only view of one message for display. It carries both a string id and an int message id.
 */
public interface Message2 {
    /**
     * Returns message id
     *
     * @return message id
     */
    String getId();
    /**
     * Returns message user
     *
     * @return message user
     */
    Contact getUser();
    /**
     * Returns message text
     *
     * @return message text
     */
    String getText();
    /**
     * Returns whether the message date is hidden
     *
     * @return flag
     */
    boolean isDateHidden();

    /**
     * Returns result of spam detection for the message
     *
     * @return flag
     */
    boolean isSpam();
    /**
     * Returns Sim Slot
     *
     * @return message sim slot
     */
    int getSimSlot();
    /**
     * Returns whether APN settings are good
     *
     * @return flag
     */
    boolean isApnSettingsGood();
    /**
     * Returns state of is message is multi recipient
     *
     * @return flag
     */
    boolean isBulkSms();

    /**
     * Returns state of the message
     *
     * @return message status
     */
    MessageStatus getStatus();


    /**
     * Returns state of magic card module loading progress
     *
     * @return message magic card state
     */
    MagicCardState getMagicCardStatus(Context context);


    /**
     * Returns timestamp value for when the message created
     *
     * @return message creation timestamp
     */
    Date getCreatedAt();
    /**
     * Returns timestamp value for when the message scheduled
     *
     * @return message scheduled time value
     */
    Date getScheduledAt();

    /**
     * Returns message id
     *
     * @return message id
     */
    int getMessageId();
    /**
     * Returns spannable text of the message
     *
     * @return spannable text
     */
    CharSequence getSpannableString(Context context);


    /**
     * Indicates whether message is mms or not
     */
    boolean isMms();

    /**
     * Returns whether the message is a tile url
     *
     * @return flag
     */
    boolean isTileUrl();



    /**
     * Returns whether mobile data is on
     *
     * @return flag
     */
    boolean isMobileDataOn();

    /**
     * Loading state of the magic card returned by getMagicCardStatus.
     */
    enum MagicCardState {
        NO_MC, MC_LOCAL, DEFAULT, LOADING
    }

    /**
     * Delivery state of a message, returned by getStatus.
     */
    enum MessageStatus {
        NONE, IN_PROGRESS, SCHEDULED, RETRYING, ALERT, PENDING, SENT, FAILED, DELIVERED, READ
    }

    /**
     * Preview state read and set through LinkPreview.
     */
    enum PreviewState {
        ORIGINAL, LOADED, DISPLAYED, ERROR
    }

}
