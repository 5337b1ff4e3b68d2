package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import messaging.model.Message2;

/**
 * The labels that message rows show for the delivery state of a sent message.
 */
public class InputStyle {

    private InputStyle() {
    }

    static InputStyle parse(Context context, AttributeSet attrs) {
        return new InputStyle();
    }

    /** The label for a status, or null when the status shows none. */
    public String getStatusLabel(Message2.MessageStatus status) {
        if (status == null) {
            return null;
        }
        switch (status) {
            case IN_PROGRESS:
            case PENDING:
            case RETRYING:
                return "Sending\u2026";
            case SCHEDULED:
                return "Scheduled";
            case FAILED:
            case ALERT:
                return "Not sent. Tap to retry";
            case DELIVERED:
                return "Delivered";
            case READ:
                return "Read";
            default:
                return null;
        }
    }
}
