/*
 * Exposes an optional chat action listener supplied by a presenter.
 */
package ui.base;

import androidx.annotation.Nullable;

import chat.ChatActionListener;

public interface Presenter {
    @Nullable
    ChatActionListener getPresenter();
}
