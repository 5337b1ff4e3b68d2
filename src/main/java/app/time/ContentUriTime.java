/*
 * Reads a millisecond timestamp from the last path segment of a content URI string, falling back
 * to the current time.
 */
package app.time;

import android.text.TextUtils;

import java.util.Calendar;

public abstract class ContentUriTime {

    public static Long parseTimeFromUri(String contentUriString) {
        if(!contentUriString.contains("content://")) {
            return Calendar.getInstance().getTimeInMillis();
        }

        String[] split = contentUriString.split("/");
        String lastUriSegment = split[split.length-1];

        if(TextUtils.isDigitsOnly(lastUriSegment)){
            return Long.parseLong(lastUriSegment);
        }

        return Calendar.getInstance().getTimeInMillis();
    }
}
