package util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * URL helpers of the SDK code: a web address fit to open, and the pattern of an endpoint URL with
 * a path parameter.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * The address with "http://" put in front when it has no scheme; null when it is blank or not
     * a web address.
     */
    public static String resolveUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        String resolved = url.trim();
        if (!resolved.contains("://")) {
            resolved = "http://" + resolved;
        }
        return Patterns.WEB_URL.matcher(resolved).matches() ? resolved : null;
    }

    /**
     * A regular expression matching the URL in which the placeholder (e.g. ":bug_token") stands
     * for any one path segment; with no placeholder, the URL itself.
     */
    public static String buildUrl(String url, String placeholder) {
        if (placeholder == null || !url.contains(placeholder)) {
            return Pattern.quote(url);
        }
        StringBuilder pattern = new StringBuilder();
        String[] parts = url.split(Pattern.quote(placeholder), -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                pattern.append("[^/]+");
            }
            pattern.append(Pattern.quote(parts[i]));
        }
        return pattern.toString();
    }
}
