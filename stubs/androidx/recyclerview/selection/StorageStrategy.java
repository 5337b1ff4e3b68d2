// Stand-in for androidx.recyclerview:recyclerview-selection, which no registry serves here (see
// SelectionTracker for what the replacement does).
package androidx.recyclerview.selection;

/** How selection keys are kept; this replacement keeps them in memory. */
public final class StorageStrategy<K> {

    private final Class<K> type;

    private StorageStrategy(Class<K> type) {
        this.type = type;
    }

    public static StorageStrategy<String> createStringStorage() {
        return new StorageStrategy<>(String.class);
    }

    public Class<K> getType() {
        return type;
    }
}
