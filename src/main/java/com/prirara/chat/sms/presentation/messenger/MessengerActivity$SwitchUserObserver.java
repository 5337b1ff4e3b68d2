/*
 * Observer for the ad-variant toggle that MessengerActivity.switchAdVariant starts. It reads and
 * changes the activity's dialog, adManager, adapter, mRecyclerView and presenter fields directly.
 */
package com.prirara.chat.sms.presentation.messenger;

import android.widget.Toast;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives the result of switchAdVariant. onNext acts on the result; onError closes the dialog and notifies the user; completion is ignored.
 */
class MessengerActivity$SwitchUserObserver implements Observer<Boolean> {

        final MessengerActivity activity;

        MessengerActivity$SwitchUserObserver(MessengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Boolean result) {
            handleResult(result);
        }

        @Override
        public void onError(Throwable e) {
            if (activity.dialog!=null && activity.dialog.isShowing()) {
                activity.dialog.dismiss();
            }

            Toast.makeText(activity, "Could not switch user type", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete() {

        }

        /**
         * The Boolean value is not inspected. Any delivered result resets the ads for the new
         * variant.
         */
        private void handleResult(Boolean result) {

            if (activity.dialog!=null && activity.dialog.isShowing()) {
                activity.dialog.dismiss();
            }

            Toast.makeText(activity, "Switching user type", Toast.LENGTH_SHORT).show();

            activity.adManager.setShouldReplaceAd(true);
            activity.adManager.cancelLoadTimer();

            activity.adapter.removeAds();
            // The adapter drops its ads before the 500 ms post, and selectNextAd(true) is
            // evaluated only when the post runs.
            activity.mRecyclerView.postDelayed(() -> {
                activity.adManager.showAds(false, activity.presenter.selectNextAd(true));
            }, 500);
        }
    }
