/*
 * Presenter contract covering lifecycle calls, key handling with a boolean result, the attached
 * view, and count and position accessors.
 */
package app.ads;

import com.prirara.chat.sms.presentation.core.BaseActivityView;

/**
 * Интерфейс презентера, управляющего View.
 */
public interface Presenter {
    void start();

    void stop();

    boolean handleKey(int key);

    void onPause();

    BaseActivityView getView();

    int getCount();

    int getPosition2();

    void setPosition(int i);
}
