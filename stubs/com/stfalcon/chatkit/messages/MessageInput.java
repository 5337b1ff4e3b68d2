package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vanniktech.emoji.G_2;
import app.giphy.MediaImageLoader;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.giphy.GiphyGif;
import app.giphy.api.GifRepository;
import media.MediaActionHandler;
import messaging.model.MessageContent;
import ui.listeners.OnActionListener;
import ui.listeners.OnPanelSelectListener;
import ui.listeners.OnToggleListener;
import ui.listeners.OnVisibilityListener;

/**
 * Stand-in for the message composer view of the ChatKit library (com.github.stfalcon:chatkit,
 * modified by the app; not served). A row with an attachment button, an emoji button, the text
 * field, a microphone button and a send button; above it a notice line, a scheduled-time line
 * and the pending attachments. Sending goes through the input listener; the emoji panel itself
 * belongs to the screen, which the listeners given to I/o0 tell when it opens and closes; while it
 * is open, its tabs ask the screen for emoji, sticker packs or GIFs (the panel-select listener).
 * Member names are the ones the app's code calls.
 */
public class MessageInput extends LinearLayout {

    /** What the screen does with the composer's buttons. */
    public interface r_2 {
        /** Whether a message can be sent now (a new chat needs a recipient). */
        boolean a();

        /** Long press on send: pick the SIM to send with, anchored at the button. */
        void b(View view);

        /** The emoji button was pressed. */
        void c();

        /** The attachment button was pressed. */
        void d();

        /** The quoted message was dismissed. */
        void e();

        /** Send this text; true when it was sent and the composer may be cleared. */
        boolean f(CharSequence text);

        /** The text field was tapped. */
        void g();
    }

    /** Voice messages: too short a recording, or the file of a finished one. */
    public interface s_2 {
        void a();

        void b(String audioPath);
    }

    /** Attachments and pickers that the composer starts. */
    public interface AttachmentsListener {
        /** The microphone was pressed: whether recording may start. */
        boolean a();

        void b();

        void c();

        /** Content committed by the keyboard: its path and content id. */
        void d(String path, String contentId);

        void e();

        void f();

        void g();

        void h();

        void i();

        void j();

        /** A GIF was picked. */
        void k(String url);
    }

    /** Told of key presses in the text field. */
    public interface InputListener {
        void onBackspace();
    }

    public interface SelectionChangedListener {
        void onSelectionChanged(int selectionStart, int selectionEnd);
    }

    private static final long MIN_RECORDING_MS = 1000L;

    private final MessageEditText input;
    private final ImageButton attachmentButton;
    private final ImageButton emojiButton;
    private final ImageButton micButton;
    private final ImageButton sendButton;
    private final TextView noticeView;
    private final TextView scheduleView;
    private final LinearLayout attachmentsView;
    /** The open emoji panel's tabs: emoji, sticker packs and GIFs, each shown by the screen. */
    private final LinearLayout panelTabs;
    private final ArrayList<MessageContent> attachments = new ArrayList<>();

    private r_2 inputListener;
    private AttachmentsListener attachmentsListener;
    private MediaActionHandler imageLoader;
    private SelectionChangedListener selectionChangedListener;
    private s_2 voiceListener;
    private View.OnClickListener cancelListener;

    private OnToggleListener panelShownListener;
    private OnActionListener panelClosedListener;
    private OnVisibilityListener panelHiddenListener;
    private MediaImageLoader panelImageLoader;
    private OnPanelSelectListener panelSelectListener;
    private boolean panelShown;
    private boolean sendEnabled = true;
    /** The keyboard's height for the current orientation and the offset under it (px). */
    private int keyboardHeight;
    private int keyboardOffset;
    private int accentColor = Color.rgb(0x1E, 0x88, 0xE5);

    private MediaRecorder recorder;
    private File recording;
    private long recordingStart;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        noticeView = new TextView(context);
        noticeView.setVisibility(GONE);
        noticeView.setTextColor(Color.DKGRAY);
        addView(noticeView);

        scheduleView = new TextView(context);
        scheduleView.setVisibility(GONE);
        scheduleView.setTextColor(Color.DKGRAY);
        addView(scheduleView);

        attachmentsView = new LinearLayout(context);
        attachmentsView.setOrientation(HORIZONTAL);
        attachmentsView.setVisibility(GONE);
        addView(attachmentsView);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        panelTabs = new LinearLayout(context);
        panelTabs.setVisibility(GONE);
        addView(panelTabs);
        panelTab(context, "Emojis", OnPanelSelectListener.PanelType.EMOJI);
        panelTab(context, "Stickers", OnPanelSelectListener.PanelType.STICKER);
        panelTab(context, "GIFs", OnPanelSelectListener.PanelType.GIF);

        attachmentButton = button(context, android.R.drawable.ic_input_add, "Attach");
        emojiButton = button(context, android.R.drawable.ic_menu_view, "Emoji");
        input = new MessageEditText(context, null);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        micButton = button(context, android.R.drawable.ic_btn_speak_now, "Voice");
        sendButton = button(context, android.R.drawable.ic_menu_send, "Send");

        row.addView(attachmentButton);
        row.addView(emojiButton);
        row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(micButton);
        row.addView(sendButton);

        attachmentButton.setOnClickListener(v -> {
            if (inputListener != null) {
                inputListener.d();
            }
        });
        emojiButton.setOnClickListener(v -> {
            if (inputListener != null) {
                inputListener.c();
            }
        });
        input.setOnClickListener(v -> {
            if (inputListener != null) {
                inputListener.g();
            }
        });
        sendButton.setOnClickListener(v -> submit());
        sendButton.setOnLongClickListener(v -> {
            if (inputListener != null) {
                inputListener.b(v);
            }
            return true;
        });
        micButton.setOnTouchListener(this::onMicTouch);
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                submit();
                return true;
            }
            return false;
        });
        noticeView.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
        });
        setInputColors(accentColor);
    }

    private void panelTab(Context context, String label, OnPanelSelectListener.PanelType type) {
        TextView tab = new TextView(context);
        tab.setText(label);
        tab.setContentDescription(label);
        tab.setPadding(24, 12, 24, 12);
        tab.setOnClickListener(v -> {
            if (panelSelectListener != null) {
                panelSelectListener.onPanelSelected(type);
            }
        });
        panelTabs.addView(tab);
    }

    private static ImageButton button(Context context, int icon, String description) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setContentDescription(description);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private void submit() {
        if (inputListener == null || !sendEnabled || !inputListener.a()) {
            return;
        }
        CharSequence text = input.getText() == null ? "" : input.getText();
        if (inputListener.f(text)) {
            input.setText("");
            clearAttachments();
        }
    }

    public MessageEditText getInputEditText() {
        return input;
    }

    public ArrayList<MessageContent> getAttachments() {
        return attachments;
    }

    /** The send button, which tooltips point at. */
    public View getButton() {
        return sendButton;
    }

    /** The emojis offered before anything was searched. */
    public ArrayList<String> getDefaultEmojis() {
        ArrayList<String> emojis = new ArrayList<>();
        int[] codePoints = {0x1F600, 0x1F602, 0x1F60D, 0x1F618, 0x1F44D, 0x1F64F, 0x2764, 0x1F389,
                0x1F622, 0x1F621, 0x1F44B, 0x1F60E};
        for (int codePoint : codePoints) {
            emojis.add(new String(Character.toChars(codePoint)));
        }
        return emojis;
    }

    public void setInputListener(r_2 listener) {
        this.inputListener = listener;
    }

    public void setAttachmentsListener(AttachmentsListener listener) {
        this.attachmentsListener = listener;
        input.setAttachmentsListener(listener);
    }

    public void setImageLoader(MediaActionHandler imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setSelectionChangedListener(SelectionChangedListener listener) {
        this.selectionChangedListener = listener;
        input.setContentSelectedListener(new MessageEditText.ContentSelectedListener() {
            @Override
            public void onContentCommitted(String content) {
            }

            @Override
            public void onSelectionChanged2(int selStart, int selEnd) {
                if (selectionChangedListener != null) {
                    selectionChangedListener.onSelectionChanged(selStart, selEnd);
                }
            }
        });
    }

    /** The button under the notice line (retry, or dismiss a quote). */
    public void setCancelButtonListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setThemeColor(int color) {
        setBackgroundColor(color);
        int text = isDark(color) ? Color.WHITE : Color.BLACK;
        input.setTextColor(text);
        input.setHintTextColor(Color.argb(0x99, Color.red(text), Color.green(text), Color.blue(text)));
        noticeView.setTextColor(text);
        scheduleView.setTextColor(text);
    }

    public void setInputColors(int color) {
        accentColor = color;
        ColorStateList tint = ColorStateList.valueOf(color);
        attachmentButton.setImageTintList(tint);
        emojiButton.setImageTintList(tint);
        micButton.setImageTintList(tint);
        sendButton.setImageTintList(tint);
    }

    public void setSmileySelected(boolean selected) {
        emojiButton.setSelected(selected);
        emojiButton.setImageTintList(ColorStateList.valueOf(selected ? Color.GRAY : accentColor));
    }

    /** Shows when a scheduled message will go out; null clears it. */
    public void setScheduledDate(Date date) {
        if (date == null) {
            scheduleView.setVisibility(GONE);
        } else {
            scheduleView.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date));
            scheduleView.setVisibility(VISIBLE);
        }
    }

    /** Empties the composer: text, attachments, notice and schedule. */
    public void reset() {
        input.setText("");
        clearAttachments();
        n0(false, null);
        setScheduledDate(null);
    }

    /** The keyboard opened or closed: an open emoji panel gives way to the keyboard. */
    public void onKeyboardChanged(boolean shown, int keyboardHeight, int adjustedHeight) {
        setKeyboardSize(keyboardHeight, adjustedHeight);
        if (shown && panelShown) {
            r0();
        }
    }

    private void setKeyboardSize(int height, int offset) {
        if (height > 0) {
            keyboardHeight = height;
        }
        keyboardOffset = Math.max(0, offset);
    }

    /** The height the emoji panel takes when it replaces the keyboard (0 before one was seen). */
    public int getPanelHeight() {
        return Math.max(0, keyboardHeight - keyboardOffset);
    }

    public void addAttachment(String uri, String mimeType, String contentId) {
        G(uri, mimeType, contentId);
    }

    /** Adds an attachment (a file path or URI with its MIME type and content id). */
    public void G(String content, String mimeType, String contentId) {
        if (content == null) {
            return;
        }
        attachments.add(new Attachment(content, mimeType, contentId));
        showAttachments();
    }

    /** Inserts text at the cursor, replacing the selection. */
    public void J(String text) {
        if (text == null) {
            return;
        }
        int start = Math.max(input.getSelectionStart(), 0);
        int end = Math.max(input.getSelectionEnd(), 0);
        input.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
    }

    /** Replaces the text. */
    public void H(String text) {
        input.setText(text);
        if (text != null) {
            input.setSelection(input.getText().length());
        }
    }

    /** Attaches a GIF picked from the panel. */
    public void T(GiphyGif gif) {
        if (gif != null) {
            G(gif.getUrl(), "gif", null);
        }
    }

    /** Whether sending is possible at all (recipients picked, thread ready). */
    public void m0(boolean enabled) {
        sendEnabled = enabled;
        sendButton.setEnabled(enabled);
        sendButton.setAlpha(enabled ? 1f : 0.4f);
    }

    /** Spacing around the composer, in pixels. */
    public void w0(int padding) {
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    /** Shows a notice above the text field, or hides it. */
    public void n0(boolean show, String message) {
        if (show && message != null) {
            noticeView.setText(message);
            noticeView.setVisibility(VISIBLE);
        } else {
            noticeView.setText(null);
            noticeView.setVisibility(GONE);
        }
    }

    /** Input state from the presenter: 0 editable, anything else read-only. */
    public void p0(int state) {
        boolean editable = state == 0;
        input.setEnabled(editable);
        attachmentButton.setEnabled(editable);
        emojiButton.setEnabled(editable);
        micButton.setEnabled(editable);
    }

    /**
     * The composer is ready or not; with the keyboard height the app measured (AppServices keeps
     * it per orientation) and the offset under the keyboard.
     */
    public void Q(boolean ready, int keyboardHeight, int keyboardOffset) {
        m0(ready);
        setKeyboardSize(keyboardHeight, keyboardOffset);
    }

    /** Sets up the emoji panel (screen variant: accent colour, keyboard height and offset). */
    public void I(View root, int accentColor, OnToggleListener shown, OnActionListener closed,
                  OnVisibilityListener hidden, OnPanelSelectListener panels, MediaImageLoader loader, G_2 search,
                  GifRepository gifs, int keyboardHeight, int keyboardOffset) {
        bindPanel(shown, closed, hidden, panels, loader);
        setInputColors(accentColor);
        setKeyboardSize(keyboardHeight, keyboardOffset);
    }

    /** Sets up the emoji panel (floating variant: panel container, keyboard height and offset). */
    public void I(View root, View panelContainer, OnToggleListener shown, OnActionListener closed,
                  OnVisibilityListener hidden, OnPanelSelectListener panels, MediaImageLoader loader, G_2 search,
                  GifRepository gifs, int keyboardHeight, int keyboardOffset) {
        bindPanel(shown, closed, hidden, panels, loader);
        setKeyboardSize(keyboardHeight, keyboardOffset);
    }

    /** Sets the emoji panel up again after a layout change (screen variant). */
    public void o0(View root, View panelContainer, OnToggleListener shown, OnActionListener closed,
                   OnVisibilityListener hidden, OnPanelSelectListener panels, MediaImageLoader loader, G_2 search,
                   GifRepository gifs, int keyboardHeight, int keyboardOffset) {
        bindPanel(shown, closed, hidden, panels, loader);
        setKeyboardSize(keyboardHeight, keyboardOffset);
    }

    /** Sets the emoji panel up again after a layout change (floating variant). */
    public void o0(View root, int color, OnToggleListener shown, OnActionListener closed,
                   OnVisibilityListener hidden, OnPanelSelectListener panels, MediaImageLoader loader, G_2 search,
                   GifRepository gifs, int keyboardHeight, int accentColor) {
        bindPanel(shown, closed, hidden, panels, loader);
        setInputColors(accentColor);
        setKeyboardSize(keyboardHeight, 0);
    }

    private void bindPanel(OnToggleListener shown, OnActionListener closed, OnVisibilityListener hidden, OnPanelSelectListener panels,
                           MediaImageLoader loader) {
        this.panelShownListener = shown;
        this.panelClosedListener = closed;
        this.panelHiddenListener = hidden;
        this.panelImageLoader = loader;
        this.panelSelectListener = panels;
    }


    /** Opens the emoji panel; the flag says whether it takes the keyboard's place. */
    public void v0() {
        if (!panelShown) {
            panelShown = true;
            panelTabs.setVisibility(VISIBLE);
            setSmileySelected(true);
            if (panelShownListener != null) {
                panelShownListener.onToggle(input.hasFocus());
            }
        }
    }

    /** Closes the emoji panel. */
    public void r0() {
        if (panelShown) {
            panelShown = false;
            panelTabs.setVisibility(GONE);
            setSmileySelected(false);
            if (panelHiddenListener != null) {
                panelHiddenListener.onHidden();
            }
            if (panelClosedListener != null) {
                panelClosedListener.onAction();
            }
        }
    }

    /** Whether a swipe down on the composer should close something (the emoji panel). */
    public boolean t0() {
        if (panelShown) {
            r0();
            return true;
        }
        return false;
    }

    /** Whether a swipe up on the composer should open the emoji panel. */
    public boolean u0() {
        if (!panelShown && emojiButton.isEnabled()) {
            v0();
            return true;
        }
        return false;
    }

    /** After a rotation: the panel is closed and the layout measured again. */
    public void i0() {
        r0();
        requestLayout();
    }

    /** The list was scrolled to its end: the emoji panel is closed. */
    public void K() {
        r0();
    }

    /** An attachment pick ended: buttons are usable again. */
    public void L() {
        attachmentButton.setEnabled(true);
        showAttachments();
    }

    /** The screen is going away: the panel closes and a recording is dropped. */
    public void M() {
        r0();
        stopRecording(false);
    }

    /** Clears the text and the attachments after a send from outside. */
    public void O() {
        input.setText("");
        clearAttachments();
    }

    /** Starts a voice recording that reports to listener. */
    public void P(s_2 listener) {
        this.voiceListener = listener;
        startRecording();
    }

    private boolean onMicTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (attachmentsListener != null && attachmentsListener.a()) {
                startRecording();
            }
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            stopRecording(event.getAction() == MotionEvent.ACTION_UP);
            return true;
        }
        return false;
    }

    private void startRecording() {
        if (recorder != null) {
            return;
        }
        try {
            recording = File.createTempFile("voice_", ".m4a", getContext().getCacheDir());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recording.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordingStart = SystemClock.elapsedRealtime();
            micButton.setSelected(true);
        } catch (Exception e) {
            recorder = null;
            recording = null;
        }
    }

    private void stopRecording(boolean deliver) {
        if (recorder == null) {
            return;
        }
        long length = SystemClock.elapsedRealtime() - recordingStart;
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // stop() throws when nothing was recorded
        }
        recorder.release();
        recorder = null;
        micButton.setSelected(false);
        if (!deliver || voiceListener == null) {
            return;
        }
        if (length < MIN_RECORDING_MS) {
            voiceListener.a();
        } else {
            voiceListener.b(recording.getAbsolutePath());
        }
    }

    /** Drops every attachment of the composer (the text stays). */
    public void removeAttachments() {
        clearAttachments();
    }

    private void clearAttachments() {

        attachments.clear();
        showAttachments();
    }

    private void showAttachments() {
        attachmentsView.removeAllViews();
        for (MessageContent content : attachments) {
            ImageView preview = new ImageView(getContext());
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            attachmentsView.addView(preview, new LayoutParams(size, size));
            if (imageLoader != null) {
                imageLoader.loadImage(preview, content.getContent(), content.getContentId(),
                        MediaActionHandler.ImageLoadType.ALL);
            } else {
                preview.setImageResource(android.R.drawable.ic_menu_gallery);
            }
            preview.setOnClickListener(v -> {
                attachments.remove(content);
                showAttachments();
            });
        }
        attachmentsView.setVisibility(attachments.isEmpty() ? GONE : VISIBLE);
    }

    private static boolean isDark(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    private static final class Attachment implements MessageContent {
        private final String content;
        private final String mimeType;
        private final String contentId;

        Attachment(String content, String mimeType, String contentId) {
            this.content = content;
            this.mimeType = mimeType;
            this.contentId = contentId;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public String getContentId() {
            return contentId;
        }

        @Override
        public String getMimeType() {
            return mimeType;
        }
    }
}
