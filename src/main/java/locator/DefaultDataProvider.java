package locator;

import java.security.SecureRandom;

import provider.DataProvider;

/**
 * Session data from this device: a random id drawn from a secure random source.
 */
public final class DefaultDataProvider implements DataProvider {
    private static final DefaultDataProvider instance = new DefaultDataProvider();

    private final SecureRandom random = new SecureRandom();

    private DefaultDataProvider() {
    }

    public static DefaultDataProvider getInstance() {
        return instance;
    }

    @Override
    public int getRandomId() {
        return random.nextInt();
    }
}
