/*
 * Static null guards for injection code. A missing builder input raises IllegalStateException
 * naming the class, and a null value or null method return raises NullPointerException.
 */
package inject.internal;

public abstract class ProviderChecks {
    public static void checkBuilderSet(Object componentBuilderImpl, Class clazz) {
        if (componentBuilderImpl == null) {
            // getCanonicalName gives null for anonymous and local classes, so the message then
            // starts with "null".
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
        }
    }

    public static <T> T checkNotNull(T object) {
        // Throws NullPointerException when object is null
        object.getClass();
        return object;
    }

    public static <T> T checkComponentReturn(T result) {
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return result;
    }

    public static <T> T checkProvidesReturn(T result) {
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
