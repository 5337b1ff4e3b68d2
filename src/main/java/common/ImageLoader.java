package common;

import messaging.model.Message2;

/**
 * Told when the delivery status of a sent message is tapped (to retry a failed one).
 */
public interface ImageLoader {
    void onStatusClick(Message2 message);
}
