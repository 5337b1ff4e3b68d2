package helpers;

import android.content.Context;
import android.media.AudioManager;

/**
 * Routes voice-message playback by the proximity sensor: with the phone at the ear the sound goes
 * to the earpiece, away from it back to the speaker.
 */
public final class ProximitySensorManager {

    private static final ProximitySensorManager INSTANCE = new ProximitySensorManager();

    private boolean near;

    private ProximitySensorManager() {
    }

    public static ProximitySensorManager getInstance() {
        return INSTANCE;
    }

    public boolean isNear() {
        return near;
    }

    /** far: nothing is close to the sensor. */
    public void onProximityChanged(Context context, boolean far) {
        if (near == !far) {
            return;
        }
        near = !far;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.setMode(near ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
            audio.setSpeakerphoneOn(!near);
        }
    }
}
