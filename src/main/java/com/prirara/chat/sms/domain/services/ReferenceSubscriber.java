/*
 * Receives reference-fetch results for ProviderSubscriber's current bean. New results are put at
 * the front of currentBean's result list and reported through onResultsMerged. An error only
 * clears the pending flag and, if no providers remain unprocessed and the bean succeeded with
 * results, saves it and stops the service. The subscription is stored as the service's
 * referenceDisposable so a newer fetch can cancel it.
 */
package com.prirara.chat.sms.domain.services;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import com.prirara.chat.sms.domain.entities.DataListBean;

import java.util.ArrayList;

class ReferenceSubscriber implements Observer {
            /**
             * The pending flag clears even when the incoming bean has no results, in which case
             * nothing is merged and no hook runs. For example, current [P1] with incoming [R1, R2]
             * becomes [R1, R2, P1].
             */
            public void handleBeanResults(DataListBean bean) {
                this.subscriber.currentBean.hasPendingTiles = false;
                if (bean.getResults() != null) {
                    if (this.subscriber.currentBean.getResults() == null) {
                        this.subscriber.currentBean.setResults(new ArrayList());
                    }
                    this.subscriber.currentBean.getResults().addAll(0, bean.getResults());
                    ProviderSubscriber providerSubscriber = this.subscriber;
                    providerSubscriber.service.onResultsMerged(providerSubscriber.currentBean);
                }
            }
            final ProviderSubscriber subscriber;
   
        @Override
        public void onSubscribe(Disposable d) { MessagePostProcessServiceBase.setReferenceDisposable(this.subscriber.service, d); }
        @Override
        public void onError(Throwable exception) {
        	ProviderSubscriber subscriber = this.subscriber;
            subscriber.currentBean.hasPendingTiles = false;
            // The bean is saved here only once every provider has finished, since pages still
            // parsing would add more tiles.
            if (subscriber.currentBean.getUnprocessedCount() == 0 && this.subscriber.currentBean.isSuccess()
                    && this.subscriber.currentBean.getResults() != null) {
            		this.subscriber.service.messageRepository.saveBeanAsync(this.subscriber.currentBean);	
            		this.subscriber.service.stopSelf();
            }
        }

        @Override
        public void onNext(Object t) {
            DataListBean bean = (DataListBean) t;
            handleBeanResults(bean);
        }

        @Override
        public void onComplete() {

        }

        ReferenceSubscriber(ProviderSubscriber subscriber) {
            this.subscriber = subscriber;
        }
    }
