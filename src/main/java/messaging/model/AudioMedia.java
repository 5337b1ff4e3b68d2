package messaging.model;

import android.content.Context;

/**
 * Media message for audio. Its duration is returned as text built with a context.
 */
public interface AudioMedia extends MediaMessage {

    /**
     * Returns duration for audio content
     *
     * @return duration
     */
    String getDuration(Context context);
}
