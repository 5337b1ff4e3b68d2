/*
 * Presenter base that holds its host weakly and refreshes settings when constructed.
 */
package ui.base;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import chat.ChatActionListener;
import settings.SettingsManager;

public abstract class WeakHostPresenter implements Presenter {
    protected WeakReference hostRef;

    public WeakHostPresenter(Host host) {
        hostRef = new WeakReference(host);
        SettingsManager.getInstance().refresh();
    }

    @Nullable
    @Override
    public ChatActionListener getPresenter() {
        return null;
    }

    public void clearHost() {
        // Afterwards hostRef itself is null, so subclasses must check it before calling get().
        hostRef = null;
    }
}
