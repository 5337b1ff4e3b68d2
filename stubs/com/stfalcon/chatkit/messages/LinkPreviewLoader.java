package com.stfalcon.chatkit.messages;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the link-preview settings of the ChatKit library as the app modified it (not
 * served): the host sets the text shown when a preview fails and the loader that fetches the
 * previews; MessageHolders asks the loader for a link's preview when it shows the link.
 */
public final class LinkPreviewLoader {

    /** Fetches link previews for the message list. */
    public interface Loader {
        /** Loads the previews of all shown messages. */
        void loadAll();

        /** Loads the preview of one message, then runs onComplete. */
        void load(Object item, Runnable onComplete);
    }

    private static int errorText;
    private static Loader loader;
    private static final Set<Object> REQUESTED = Collections.newSetFromMap(new WeakHashMap<>());

    private LinkPreviewLoader() {
    }

    public static void setErrorText(int stringRes) {
        errorText = stringRes;
    }

    public static int getErrorText() {
        return errorText;
    }

    public static void setLoader(Loader previewLoader) {
        loader = previewLoader;
    }

    /** Asks the loader for item's preview, once per item; onComplete runs when it is there. */
    static void load(Object item, Runnable onComplete) {
        if (loader != null && REQUESTED.add(item)) {
            loader.load(item, onComplete);
        }
    }
}
