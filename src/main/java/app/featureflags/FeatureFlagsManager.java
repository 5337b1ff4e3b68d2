/*
 * Reads every row of the feature-flag table, in features_flags_id order, and returns a leading
 * share of them. Each call runs a fresh query and closes the result before returning.
 */
package app.featureflags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.database.LocalDatabase;
import app.database.QueryResult;
import app.models.FeatureFlag;

/**
 * The feature flags the app has now, read from the features_flags table.
 */
public final class FeatureFlagsManager {
    private final LocalDatabase database;

    public FeatureFlagsManager(LocalDatabase database) {
        this.database = database;
    }

    /**
     * The given share of the flags (1.0 all of them), oldest first.
     */
    public Collection<FeatureFlag> getFeatureFlags(float share) {
        List<FeatureFlag> flags = new ArrayList<>();
        QueryResult rows = database.query("features_flags", new String[]{"features_flags_key", "features_flags_value"},
                null, null, null, null, "features_flags_id", null);
        // A null query result gives an empty list rather than an error.
        if (rows == null) {
            return flags;
        }
        try {
            while (rows.moveToNext()) {
                flags.add(new FeatureFlag(rows.getString(0), rows.isNull(1) ? null : rows.getString(1)));
            }
        } finally {
            rows.close();
        }
        // The share is clamped to 0..1 and rounded up. With 5 flags and 0.5, ceil(2.5) keeps the
        // first 3; a share of 0 or less keeps none.
        int count = (int) Math.ceil(flags.size() * Math.max(0f, Math.min(1f, share)));
        return new ArrayList<>(flags.subList(0, count));
    }
}
