package network;

/**
 * The hosts of the SDK backend: the main one and the performance-monitoring one.
 */
public final class Endpoints {

    public static final String PRIMARY_HOST = DomainConfig.getInstabugDomain();
    public static final String SECONDARY_HOST = DomainConfig.getApmDomain();

    private Endpoints() {
    }
}
