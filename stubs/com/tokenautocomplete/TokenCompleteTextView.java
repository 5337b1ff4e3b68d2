package com.tokenautocomplete;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TokenCompleteTextView of TokenAutoComplete (com.splitwise:tokenautocomplete, in
 * the app's modified form; not served). A text field that turns picked objects into tokens:
 * each token is the view getViewForObject builds, drawn in place of its text. The text after the
 * last token is the completion text, used to search. Tokens are added and removed from code and
 * by deleting them; the listener hears about each change.
 */
public abstract class TokenCompleteTextView<T> extends AppCompatMultiAutoCompleteTextView {

    /** What happens to the tokens and the typed text. */
    public interface TokenListener<T> {
        /** All tokens and text were cleared. */
        void onCleared();

        /** A token is about to be added. */
        void onTokenAdding(T token);

        /** The completion text changed. */
        void onSearchChanged();

        void onTokenRemoved(T token);

        /** The keyboard's done / enter key was pressed. */
        void onDone();

        void onTokenAdded(T token);
    }

    private final ArrayList<T> objects = new ArrayList<>();
    private TokenListener<T> listener;
    private String prefix = "";
    private int tokenLimit = -1;
    private boolean rebuilding;

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!rebuilding) {
                    dropDeletedTokens(s);
                    if (listener != null) {
                        listener.onSearchChanged();
                    }
                }
            }
        });
        setOnEditorActionListener((v, actionId, event) -> {
            boolean done = actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            if (done && listener != null) {
                listener.onDone();
            }
            return done;
        });
    }

    /** The object for text typed without picking a suggestion, or null for none. */
    protected abstract T defaultObject(String completionText);

    /** The view that shows a token. */
    protected abstract View getViewForObject(T object);

    public void setTokenListener(TokenListener<T> listener) {
        this.listener = listener;
    }

    /** At most this many tokens; -1 for no limit. */
    public void setTokenLimit(int limit) {
        this.tokenLimit = limit;
    }

    /** The text shown before the tokens ("To: "). */
    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        rebuild(currentCompletionText());
    }

    public List<T> getObjects() {
        return new ArrayList<>(objects);
    }

    public void addObjectSync(T object) {
        if (object == null || objects.contains(object) || (tokenLimit >= 0 && objects.size() >= tokenLimit)) {
            return;
        }
        if (listener != null) {
            listener.onTokenAdding(object);
        }
        objects.add(object);
        rebuild("");
        if (listener != null) {
            listener.onTokenAdded(object);
        }
    }

    public void removeObjectAsync(T object) {
        post(() -> removeObject(object));
    }

    private void removeObject(T object) {
        if (objects.remove(object)) {
            rebuild(currentCompletionText());
            if (listener != null) {
                listener.onTokenRemoved(object);
            }
        }
    }

    public void clearAsync() {
        post(() -> {
            objects.clear();
            rebuild("");
            if (listener != null) {
                listener.onCleared();
            }
        });
    }

    /** The text typed after the last token. */
    public String currentCompletionText() {
        Editable text = getText();
        if (text == null) {
            return "";
        }
        int start = completionStart(text);
        return text.subSequence(start, text.length()).toString().trim();
    }

    public void clearCompletionText() {
        rebuild("");
    }

    @Override
    protected void replaceText(CharSequence text) {
        // a picked suggestion becomes a token instead of text
    }

    @Override
    public void performCompletion() {
        T object = defaultObject(currentCompletionText());
        if (object != null) {
            addObjectSync(object);
        }
    }

    private int completionStart(Spanned text) {
        int start = Math.min(prefix.length(), text.length());
        for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
            start = Math.max(start, text.getSpanEnd(span));
        }
        return start;
    }

    /** Tokens whose text the user deleted are removed. */
    private void dropDeletedTokens(Spanned text) {
        ArrayList<Object> present = new ArrayList<>();
        for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
            present.add(span.token);
        }
        for (T object : new ArrayList<>(objects)) {
            if (!present.contains(object)) {
                objects.remove(object);
                if (listener != null) {
                    listener.onTokenRemoved(object);
                }
            }
        }
    }

    private void rebuild(String completion) {
        rebuilding = true;
        SpannableStringBuilder text = new SpannableStringBuilder(prefix);
        for (T object : objects) {
            int start = text.length();
            text.append(",, ");
            text.setSpan(new TokenSpan(object, getViewForObject(object)), start, text.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.append(completion);
        setText(text);
        setSelection(text.length());
        rebuilding = false;
    }

    /** Draws a token's view in place of its text. */
    private final class TokenSpan extends ReplacementSpan {
        final T token;
        final View view;

        TokenSpan(T token, View view) {
            this.token = token;
            this.view = view;
        }

        private void layoutView() {
            int width = Math.max(getWidth() - getPaddingLeft() - getPaddingRight(), 1);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            layoutView();
            if (fm != null) {
                int height = view.getMeasuredHeight();
                int need = height - (fm.descent - fm.ascent);
                if (need > 0) {
                    fm.ascent -= need / 2;
                    fm.top = fm.ascent;
                    fm.descent += need - need / 2;
                    fm.bottom = fm.descent;
                }
            }
            return view.getMeasuredWidth();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            canvas.save();
            canvas.translate(x, top + (bottom - top - view.getMeasuredHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
    }
}
