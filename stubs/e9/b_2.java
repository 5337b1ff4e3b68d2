// Stand-in for an Instabug SDK internal (obfuscated e9.b_2): an incident's metadata, an id the SDK
// gives it; a_2.c(...) makes a new one. Instabug is not served.
package e9;

import java.util.Objects;
import java.util.UUID;

public final class b_2 {
    private final String uuid;

    public b_2(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b_2 && Objects.equals(uuid, ((b_2) o).uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uuid);
    }

    @Override
    public String toString() {
        return "IncidentMetadata(uuid=" + uuid + ")";
    }

    public static final class a_2 {
        private a_2() {
        }

        /**
         * Kotlin default-argument form: a null uuid gets a random one.
         */
        public static b_2 c(String uuid, int mask, Object marker) {
            return new b_2(uuid != null ? uuid : UUID.randomUUID().toString());
        }
    }
}
