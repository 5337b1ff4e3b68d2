/*
 * Drives a six-slot emoji suggestion row above the chat input. onSwipeProgress sets the inherited
 * isDelayedPending flag as the row's open state: opening pushes the six predicted emojis to the
 * attached ChatView, and closing hides them. A tap on a slot swaps trigger text at the end of the
 * input for that emoji and records it in lastEmoji. onEmojiTextChanged drops lastEmoji once the
 * text stops ending with it, and replaceTrailingEmoji uses it to restore the trigger text.
 * attachView must come first, because several methods use the view without a null check.
 */
package chat.view;

import app.chat.tasks.EmojiSuggestUseCase;

import presentation.chat.BaseChatPresenter;

import com.prirara.chat.sms.domain.entities.models.EmojiModel;
import com.prirara.chat.sms.presentation.core.BaseActivityView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.AppEvent;

public abstract class EmojiPresenter extends BaseChatPresenter implements EmojiInputHandler {
    /**
     * Emoji last swapped in for its trigger text. It is cleared by an undo, by detachView, or when
     * the trimmed input no longer ends with it.
     */
    protected EmojiModel lastEmoji;
    private long lastSwipeTime;

    protected abstract void onEmojiPanelClosed();

    protected abstract void onEmojiPanelOpened();

    public EmojiPresenter(EmojiSuggestUseCase emojiSuggestUseCase) {
        // isAttached later asks this use case whether suggestions are enabled.
        this.capabilityChecker = emojiSuggestUseCase;
    }

    @Override
    public boolean isEmojiPanelOpen() {
        // The inherited isDelayedPending flag serves as the row's open state; it is set and
        // cleared only in onSwipeProgress.
        return this.isDelayedPending;
    }

    @Override
    public boolean isAttached() {
        return this.capabilityChecker.isSuggestionsEnabled();
    }

    @Override
    public void replaceTrailingEmoji(String text, int charsDeleted) {
        if (text != null) {
            if (!text.isEmpty()) {
                if (this.lastEmoji != null) {
                    // If charsDeleted is longer than the input, nothing is replaced.
                    if (text.length() >= charsDeleted) {
                        String tail = text.substring(text.length() - charsDeleted);
                        // The tail must equal the stored emoji exactly, so any other deletion
                        // leaves lastEmoji in place.
                        if (tail.equals(this.lastEmoji.emoji)) {
                            StringBuilder stringBuilder = new StringBuilder();
                            // Example: text "see you 👍" with charsDeleted = 2 (👍 is two UTF-16
                            // chars) and replacedText "ok" gives "see you ok ". The emoji is
                            // appended again when shouldRetainEmoji is set.
                            stringBuilder.append(text.substring(0, text.length() - charsDeleted));
                            stringBuilder.append(this.lastEmoji.replacedText);
                            stringBuilder.append(" ");
                            stringBuilder.append(this.lastEmoji.shouldRetainEmoji ? tail : "");
                            String replaced = stringBuilder.toString();
                            // Cleared before writing, so a second call cannot undo the same emoji
                            // twice.
                            this.lastEmoji = null;
                            this.predictionView.setInputText(replaced);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onEmojiTextChanged(String str) {
        if (str != null) {
            if (this.lastEmoji != null) {
                if (!str.isEmpty()) {
                    // With lastEmoji 👍, the text "hi 👍 " trims to "hi 👍" and keeps lastEmoji,
                    // while "hi 👍 ok" gives the suffix "👍 ok" and clears it. Null or empty text
                    // changes nothing.
                    int lastIndex = str.trim().lastIndexOf(this.lastEmoji.emoji);
                    if (lastIndex != -1) {
                        if (!str.trim().substring(lastIndex).equals(this.lastEmoji.emoji)) {
                            this.lastEmoji = null;
                        }
                    } else {
                        this.lastEmoji = null;
                    }
                }
            }
        }
    }

    @Override
    public void onInputSubmitted(String str) {
        predictEmojisFor(str);
    }

    @Override
    protected void showEmptyState() {
        if (this.predictionView == null) {
            return;
        }
        // The list is replaced with a fixed default set of exactly six, so the index 0 to 5 reads
        // below stay in range.
        this.predictedEmojis.clear();
        EmojiModel emojiModel = new EmojiModel();
        emojiModel.emoji = "👋";
        this.predictedEmojis.add(emojiModel);
        emojiModel = new EmojiModel();
        emojiModel.emoji = "👍";
        this.predictedEmojis.add(emojiModel);
        emojiModel = new EmojiModel();
        emojiModel.emoji = "😊";
        this.predictedEmojis.add(emojiModel);
        emojiModel = new EmojiModel();
        emojiModel.emoji = "❤";
        this.predictedEmojis.add(emojiModel);
        emojiModel = new EmojiModel();
        emojiModel.emoji = "🙋";
        this.predictedEmojis.add(emojiModel);
        emojiModel = new EmojiModel();
        emojiModel.emoji = "\ud83d\ude4b\u200d\u2642\ufe0f\u200d";
        this.predictedEmojis.add(emojiModel);
        if (this.isDelayedPending) {
            this.predictionView.setEmojiSuggestions(((EmojiModel) this.predictedEmojis.get(0)).emoji,
                    ((EmojiModel) this.predictedEmojis.get(1)).emoji, ((EmojiModel) this.predictedEmojis.get(2)).emoji,
                    ((EmojiModel) this.predictedEmojis.get(3)).emoji, ((EmojiModel) this.predictedEmojis.get(4)).emoji,
                    ((EmojiModel) this.predictedEmojis.get(5)).emoji);
            return;
        }
        this.predictionView.hideEmojiSuggestions();
    }

    /**
     * Re-sends only while the row is open and at least six predictions exist; otherwise the view
     * keeps what it shows.
     */
    public void pushEmojiSuggestions() {
        if (this.isDelayedPending && this.predictedEmojis.size() >= 6) {
            this.predictionView.setEmojiSuggestions(((EmojiModel) this.predictedEmojis.get(0)).emoji,
                    ((EmojiModel) this.predictedEmojis.get(1)).emoji, ((EmojiModel) this.predictedEmojis.get(2)).emoji,
                    ((EmojiModel) this.predictedEmojis.get(3)).emoji, ((EmojiModel) this.predictedEmojis.get(4)).emoji,
                    ((EmojiModel) this.predictedEmojis.get(5)).emoji);
        }
    }

    public void attachView(BaseActivityView baseActivityView) {
        // Throws ClassCastException if the activity view does not implement ChatView.
        this.predictionView = (ChatView) baseActivityView;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent appEvent) {
        super.onEvent(appEvent);
    }

    public void detachView() {
        this.predictionView = null;
        this.lastEmoji = null;
        // predictionDisposable must be non-null here, or this line throws.
        if (!this.predictionDisposable.isDisposed()) {
            this.predictionDisposable.dispose();
        }
    }

    @Override
    public void onTextEditedAt(int slot, String text, int selectionStart, int selectionEnd) {
        // The tapped slot must be 0 to 5. Anything else, or a list that is not exactly six, is
        // ignored.
        if (slot > -1) {
            if (slot <= 5) {
                if (this.predictedEmojis.size() == 6) {
                    if (text != null) {
                        EmojiModel emojiModel = (EmojiModel) this.predictedEmojis.get(slot);
                        // Cursor at the end of the text: swap a typed trigger text for its emoji
                        if (selectionStart == selectionEnd && selectionStart == text.length() && emojiModel.replacedText != null && text.contains(emojiModel.replacedText)) {
                            // contains only shows the trigger appears somewhere, so the tail is
                            // compared too. With replacedText "ok", "see you ok" with the cursor
                            // at 10 becomes "see you 👍 ", while "ok then" with the cursor at 7 has
                            // the tail "en" and falls through to the warning.
                            String tail = text.substring(text.length() - emojiModel.replacedText.length());
                            if (emojiModel.replacedText.equals(tail)) {
                                String replaced = text.substring(0, text.length() - emojiModel.replacedText.length())
                                        + emojiModel.emoji + " ";
                                // Remembered so that deleting the emoji right away can call
                                // replaceTrailingEmoji and restore "ok".
                                this.lastEmoji = emojiModel;
                                this.predictionView.setInputText(replaced);
                                return;
                            }
                        }
                        // Reached for a selection, a cursor not at the end, a missing replacedText
                        // or a trigger that is not at the end; lastEmoji stays as it was.
                        this.predictionView.showEmojiWarning(text, emojiModel.emoji);
                    }
                }
            }
        }
    }

    @Override
    public void onSwipeProgress(int keypadHeight, int frameBottom) {
        this.lastSwipeTime = System.currentTimeMillis();
        if (this.predictionView == null) {
            return;
        }
        // Opens past 15 percent of frameBottom. With frameBottom = 1000, keypadHeight = 151 opens
        // the row and keypadHeight = 150 closes it. Only a change of state triggers callbacks, so
        // repeated events in the same zone do nothing.
        if (keypadHeight > frameBottom * 0.15d) {
            if (!this.isDelayedPending) {
                // The flag is set before onEmojiPanelOpened, so the subclass hook already sees
                // isEmojiPanelOpen as true.
                this.isDelayedPending = true;
                if (this.predictedEmojis.size() >= 6) {
                    this.predictionView.setEmojiSuggestions(((EmojiModel) this.predictedEmojis.get(0)).emoji,
                            ((EmojiModel) this.predictedEmojis.get(1)).emoji,
                            ((EmojiModel) this.predictedEmojis.get(2)).emoji,
                            ((EmojiModel) this.predictedEmojis.get(3)).emoji,
                            ((EmojiModel) this.predictedEmojis.get(4)).emoji,
                            ((EmojiModel) this.predictedEmojis.get(5)).emoji);
                }
                this.predictionView.setEmojiPanelVisible(false);
                onEmojiPanelOpened();
            }
        } else if (this.isDelayedPending) {
            // The flag is cleared before onEmojiPanelClosed runs, so that hook sees the row as
            // closed.
            this.isDelayedPending = false;
            this.predictionView.hideEmojiSuggestions();
            onEmojiPanelClosed();
            this.predictionView.setEmojiPanelVisible(false);
        }
    }
}
