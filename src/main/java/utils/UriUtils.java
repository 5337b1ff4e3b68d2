/*
 * Edits query parameters of URI strings, and turns content links into file links that point to a
 * private copy. setQueryParameter first passes the string through ColorUtils.cleanUri for that
 * name, then appends the new value. convertUri copies the content into the cache's shared
 * directory, under a millisecond-prefixed name that displayName derives from the provider.
 */
package utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import app.core.StringUtils;
import app.utils.ColorUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Query parameters of content links, and shared content made the app's own.
 */
public abstract class UriUtils {

    public static String removeQueryParameter(String uri, String name) {
        return ColorUtils.cleanUri(uri, name);
    }

    public static String setQueryParameter(String uri, String name, long value) {
        // Uri.Builder encodes the name and value as it appends them, and the number is written in
        // decimal.
        return Uri.parse(removeQueryParameter(uri, name)).buildUpon()
                .appendQueryParameter(name, String.valueOf(value)).build().toString();
    }

    /**
     * Copies shared content into the app's cache, so it stays readable after the sharing app's
     * grant ends, and returns the copy's file link.
     */
    public static String convertUri(Context context, String uri) throws IOException {
        Uri source = Uri.parse(uri);
        // A link with any other scheme, file included, comes back as given, and nothing is copied.
        if (!"content".equals(source.getScheme())) {
            return uri;
        }
        File dir = new File(context.getCacheDir(), "shared");
        // exists() is checked first, because mkdirs returns false for a directory that is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // The millisecond prefix keeps apart two copies of the same name, such as photo.jpg shared
        // twice.
        File copy = new File(dir, System.currentTimeMillis() + "_" + displayName(context, source));
        InputStream in = context.getContentResolver().openInputStream(source);
        // A provider can return a null stream; it is turned into an IOException, so callers face
        // one kind of failure.
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        StringUtils.copyStreamToFile(in, copy);
        return Uri.fromFile(copy).toString();
    }

    private static String displayName(Context context, Uri uri) {
        // Any failure of the provider query falls through to the path segment below.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                // Slashes and backslashes become underscores so the name stays inside the shared
                // directory, e.g. a/b.jpg becomes a_b.jpg.
                return cursor.getString(0).replaceAll("[/\\\\]", "_");
            }
        } catch (Exception ignored) {
        }
        String last = uri.getLastPathSegment();
        return last != null ? last.replaceAll("[/\\\\]", "_") : "shared";
    }
}
