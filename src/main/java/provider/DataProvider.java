package provider;

/**
 * Gives a new session what it takes from the device: its random id.
 */
public interface DataProvider {
    int getRandomId();
}
