// Stand-in for Instabug's com.instabug.library.model.State: the state of the app at an incident,
// a list of key/value items; b() gives it as JSON text and y0() reads it back from a saved file.
// Instabug is not served.
package com.instabug.library.model;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class State {
    private final List<b_2> items = new ArrayList<>();

    public List<b_2> getItems() {
        return items;
    }

    public String b() {
        JSONObject json = new JSONObject();
        try {
            for (b_2 item : items) {
                json.put(item.b(), item.c());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Null when there is no file or it holds no state.
     */
    public static State y0(Context context, Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(new File(uri.getPath()).toPath()), StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(text);
            State state = new State();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                state.items.add(new b_2(key, json.get(key)));
            }
            return state;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * One item of the state: b() its key, c() its value.
     */
    public static class b_2 {
        private final String key;
        private final Object value;

        public b_2(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public String b() {
            return key;
        }

        public Object c() {
            return value;
        }
    }
}
