/*
 * Wraps a Provider so that its value is computed once and cached. get uses double-checked locking
 * on volatile fields, stores the first result, then drops the delegate. asProvider and asLazy
 * avoid wrapping twice, and checkReentrant rejects a re-entrant call that produced a different
 * object.
 */
package inject.internal;

import javax.inject.Provider;

import dagger.Lazy;

public final class ScopedProvider<T> implements Provider<T>, Lazy<T> {
    /**
     * A sentinel distinct from null, so a null result from the delegate is also cached and never
     * recomputed.
     */
    private static final Object UNINITIALIZED = new Object();
    private volatile Object value = UNINITIALIZED;
    private volatile Provider<T> provider;

    private ScopedProvider(Provider<T> delegate) {
        this.provider = delegate;
    }

    public static Lazy asLazy(Provider provider) {
        if (provider instanceof Lazy) {
            return (Lazy) provider;
        }
        return new ScopedProvider((Provider) ProviderChecks.checkNotNull(provider));
    }

    public static Provider asProvider(Provider provider) {
        ProviderChecks.checkNotNull(provider);
        if (provider instanceof ScopedProvider) {
            return provider;
        }
        return new ScopedProvider(provider);
    }

    public static Object checkReentrant(Object currentValue, Object newValue) {
        // A re-entrant get on the same thread passes the reentrant lock and stores its result
        // first. The outer call then keeps that value only if its own result is the identical
        // object.
        if (currentValue != UNINITIALIZED && currentValue != newValue) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentValue + " & " + newValue + ". This is likely due to a circular dependency.");
        }
        return newValue;
    }

    @Override
    public T get() {
        Provider<T> local;
        Object result = this.value;
        Object temp = UNINITIALIZED;
        // Double-checked locking: the delegate is asked only once, then released
        if (result == temp) {
            synchronized (this) {
                result = this.value;
                if (result == temp) {
                    local = this.provider;
                    result = local.get();
                    this.value = checkReentrant(this.value, result);
                    // Released so the delegate can be collected; later calls return the cached
                    // value without reading it.
                    this.provider = null;
                }
            }
        }
        return (T) result;
    }
}
