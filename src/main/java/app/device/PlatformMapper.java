package app.device;

import mapping.Converter;

import Ti.j_2;

/**
 * Unlisted platform names fall back to e(), truncated to an int.
 */
public final class PlatformMapper implements Converter<j_2, Integer> {

    @Override
    public Integer convert(j_2 from) {
        // A null name throws NullPointerException, since a String switch dereferences it.
        switch ((String) from.d()) {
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
                return ((Number) from.e()).intValue();
        }
    }
}
