/*
 * Base presenter that keeps a started flag and passes work to the view only while one is attached.
 * start sets the flag and hides progress. stop and onPause act only when the flag is set and both
 * clear it, so after one start only the first of them does its work. onPause hands subclasses an
 * error handler through the onPermission hook. EventBus delivers AppEvent objects to onEvent on
 * the main thread.
 */
package app.ads;

import callback.ErrorHandler;

import event.AppEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePresenter implements Presenter {

    protected boolean paused = false;

    /**
     * The throwable is dropped; only the prompt is passed to setTitle3.
     */
    private void showError(String prompt, Throwable throwable) {
        getView().setTitle3(prompt);
    }

    @Override
    public void start() {
        if (getView() != null) {
            paused = true;
            getView().setProgressVisible(false);
        }
    }

    @Override
    public void stop() {
        if (paused) {
            paused = false;
            if (getView() != null) {
                getView().hideKeyboard();
            }
        }
    }

    @Override
    public boolean handleKey(int keyCode) {
        return false;
    }

    @Override
    public void onPause() {
        if (paused) {
            paused = false;
            if (getView() != null) {
                onPermission((prompt, throwable) -> showError((String) prompt, (Throwable) throwable));
            }
        }
    }

    /**
     * Хук для подклассов; по умолчанию ничего не делает.
     *
     * @param callback обработчик ошибок для представления
     */
    protected void onPermission(ErrorHandler callback) {
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (getView() != null) {
            getView().runDelayed(runnable, delay);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final AppEvent event) {
        switch (event.getType()) {
            default:
                break;
        }
    }

    @Override
    public int getPosition2() {
        // Returns -1 when no view is attached.
        return getView() != null ? getView().getCount() : -1;
    }

    @Override
    public void setPosition(int index) {
        if (getView() != null) {
            getView().setVisibility2(index);
        }
    }
}
