package device;

/**
 * Marks a screen of the feedback code that follows the device it runs on (its orientation and
 * insets); it asks nothing of the screen beyond being one.
 */
public interface DeviceListener {
}
