/*
 * Loads ringtone entries from the repository into one list that the screen's adapter shows
 * directly, tracks which entry is selected and saves the selected one. loadRingtones cancels any
 * running load, clears the list in place and subscribes ringtoneObserver. Each emitted entry is
 * appended and the view refreshed, and on completion the first entry flagged selected becomes the
 * highlighted index. applyRingtone saves the entry at that index and, when the save completes,
 * tells the view to close with its name. The view and the load subscription are shared state that
 * detachView clears.
 */
package com.prirara.chat.sms.presentation.ringtone;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.disposables.Disposables;

import app.ads.BasePresenter;
import app.ads.Presenter;
import threads.ThreadPresenter;

import com.prirara.chat.sms.domain.entities.Ringtone;
import com.prirara.chat.sms.presentation.core.BaseActivityView;

import java.util.ArrayList;
import java.util.List;

public class RingtonePresenter extends BasePresenter implements Presenter {
    /**
     * getRingtones returns this same object, so it is cleared and filled in place rather than
     * replaced.
     */
    ArrayList ringtones = new ArrayList<Ringtone>();
    /**
     * Starts already disposed, so the first loadRingtones has nothing to cancel.
     */
    Disposable disposable = Disposables.disposed();
    RingtoneView view;
    ThreadPresenter repository;
    /**
     * Starts at 0, is set to the highlighted entry when a load completes and changes through
     * setSelectedIndex, so Apply without a tap saves the highlighted entry.
     */
    private int selectedIndex = 0;

    public RingtonePresenter(ThreadPresenter repository) {
        this.repository = repository;
    }

    @Override
    public BaseActivityView getView() {
        return view;
    }

    /**
     * Shared by every load; its onSubscribe stores the subscription in disposable so a later load
     * or detachView can cancel it.
     */
    Observer ringtoneObserver = new Observer<Ringtone>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
        }

        @Override
        public void onNext(Ringtone value) {
            addRingtone(value);
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
            /**
             * calculate selected index for view
             */
            selectedIndex = 0;
            // The first flagged entry wins, and with none the index stays 0. For example, entries
            // A, B (selected), C give index 1.
            for (int i = 0; i < ringtones.size(); i++) {
                if (((Ringtone) ringtones.get(i)).getSelected()) {
                    selectedIndex = i;
                    break;
                }
            }

            if (view != null) {
                view.highlightItem(selectedIndex);
            }
        }

        public void addRingtone(Ringtone value) {
            ringtones.add(value);
            if (view != null) {
                view.refreshList();
            }
        }
    };

    public void loadRingtones(long threadId, boolean applyAllOption) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        ringtones.clear();
        if (view != null) {
            view.refreshList();
        }
        repository.loadRingtones(ringtoneObserver, threadId, applyAllOption);
    }

    @Override
    public int getCount() {
        return ringtones.size();
    }

    public List getRingtones() {
        return ringtones;
    }

    public void applyRingtone(long threadId, boolean applyAll, boolean isChatThread) {

        // With an empty list there is nothing to save.
        if (ringtones.isEmpty()) {
            return;
        }
        Ringtone ringtone = (Ringtone) ringtones.get(selectedIndex);
        repository.saveRingtone(threadId, applyAll, isChatThread, ringtone, new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean value) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                if (view != null) {
                    // The screen closes only from this completion callback.
                    view.closeWithResult(ringtone.getName());
                }
            }

        });
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void attachView(BaseActivityView view) {
        if (view instanceof RingtoneView) {
            this.view = (RingtoneView) view;
        } else {
            throw new IllegalArgumentException("wrong view type");
        }
    }

    /**
     * Disposing first stops further emissions from reaching a view that is about to be cleared.
     */
    public void detachView() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        view = null;
    }

}
