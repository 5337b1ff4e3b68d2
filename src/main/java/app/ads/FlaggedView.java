package app.ads;

import com.prirara.chat.sms.presentation.core.BaseActivityView;

public interface FlaggedView extends BaseActivityView {

    /**
     * Applies to the controls as a group, while updateItem changes one entry by index.
     */
    void setControlsEnabled(boolean value);

    /**
     * Обновить значение.
     *
     * @param value новое значение
     */
    void updateItem(int index, boolean value);
}
