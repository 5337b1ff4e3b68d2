package app.device;

import mapping.Converter;

import kotlin.Pair;

/**
 * Unlisted platform names fall back to the pair's second value, truncated to an int.
 */
public final class PlatformMapper implements Converter<Pair<?, ?>, Integer> {

    @Override
    public Integer convert(Pair<?, ?> from) {
        // A null name throws NullPointerException, since a String switch dereferences it.
        switch ((String) from.getFirst()) {
            case "ANDROID":
                return 2;
            case "RN":
                return 4;
            case "XAMARIN":
                return 5;
            case "CORDOVA":
                return 6;
            case "UNITY":
                return 7;
            case "FLUTTER":
                return 8;
            default:
                return ((Number) from.getSecond()).intValue();
        }
    }
}
