/*
 * Receives the DataListBean results of a tile request and drives the rest of the per-message
 * pipeline. It keeps the latest bean in currentBean, carrying action tiles over from the previous
 * one, then starts a reference fetch through ReferenceSubscriber and one ScrapingWebView per
 * provider, each reporting through WebviewParseListener. The bean's unprocessed count starts at
 * the provider count and drops for each skipped or failed provider here and for each parsed page
 * in WebviewParseListener. The service is stopped when a bean needs no further work, has no
 * provider list, or the request errors.
 */
package com.prirara.chat.sms.domain.services;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.TileModel;

import java.util.List;

import app.core.Utils;
import app.utils.ColorUtils;
import app.text.spans.ScrapingWebView;

class ProviderSubscriber implements Observer {
        /**
         * Null until the first onNext; after that it is replaced by each new bean and shared with
         * ReferenceSubscriber and WebviewParseListener.
         */
        DataListBean currentBean;
        final MessagePostProcessServiceBase service;

    ProviderSubscriber(MessagePostProcessServiceBase service) {
        this.service = service;
    }

    /**
     * A non-empty reference marks the bean pending and cancels any earlier reference fetch before
     * starting the new one; otherwise the pending flag is cleared.
     */
    private void fetchReferencesIfNeeded() {
        if (currentBean.getReference() != null && !currentBean.getReference().isEmpty()) {
            currentBean.hasPendingTiles = true;
            if (!MessagePostProcessServiceBase.getReferenceDisposable(this.service).isDisposed()) MessagePostProcessServiceBase.getReferenceDisposable(this.service).dispose();
            this.service.fetchReferenceData(currentBean, new ReferenceSubscriber(this));
        } else {
            currentBean.hasPendingTiles = false;
        }
    }

        public void handleProviders(DataListBean bean) {
            DataListBean original = currentBean;
            if (original != null && original.getResults() != null && bean.getResults() != null) {
                // carry action tiles of the previous result over to the new one
                for (int i = currentBean.getResults().size() - 1; i >= 0; i--) {
                    TileModel tile = (TileModel) currentBean.getResults().get(i);
                    if (tile != null && tile.getSource() != null &&
                            (tile.getSource().equals("ub_phone") || tile.getSource().equals("add_contact") || tile.getSource().equals("copy_code")
                                    || tile.getSource().equals("stop") || tile.getSource().equals("ub_email") || tile.getSource().equals("ub_website") || tile.getSource().equals("open_maps"))) {
                        bean.getResults().add(0, tile);
                    }
                }
            }
            currentBean = bean;
            // While Utils.isFlagDisabled(), each result tile, including the carried ones, is shown
            // with forced notification.
            if (Utils.isFlagDisabled()) {
                if (bean.getResults() != null) {
                    for (int i = 0; i < bean.getResults().size(); i++) {
                        TileModel tile = (TileModel) bean.getResults().get(i);
                        this.service.showTile(tile, true);
                    }
                }
            }
            // A successful bean that has results but no providers and no reference is complete, so
            // it is saved and the service is asked to stop.
            if ((currentBean.getProviders() == null || currentBean.getProviders().size() == 0) &&
                    (currentBean.getReference() == null || currentBean.getReference().isEmpty()) &&
                    currentBean.isSuccess() && currentBean.getResults() != null) {
                this.service.messageRepository.saveBeanAsync(currentBean);
                this.service.stopSelf();
            }
            fetchReferencesIfNeeded();
            if (currentBean.getProviders() == null) {
                this.service.stopSelf();
                return;
            }
            // The count is set before any web view exists so WebviewParseListener can decrement
            // it. For example, 3 providers with one skipped leave 2 pages to parse.
            currentBean.setUnprocessedCount(currentBean.getProviders().size());
            for (JsonObject provider : (List<JsonObject>) currentBean.getProviders()) {
                try {
                    this.service.logProvider(provider, currentBean.getMessageDate());
                    // The provider's name comes from its JSON field "provider".
                    String providerName = provider.get("provider").getAsString();
                    if (providerName == null) {
                        currentBean.setUnprocessedCount(currentBean.getUnprocessedCount() - 1);
                        return;
                    }
                    if (Utils.isFlagDisabled() && !this.service.shouldProcessProvider(provider, providerName)) {
                        currentBean.setUnprocessedCount(currentBean.getUnprocessedCount() - 1);
                        continue;
                    }
                    // The secondary process name is used only in the log line below.
                    String name = "";
                    if(this.service.getApplicationContext() instanceof AndroidApplication) {
                        String processName = ((AndroidApplication)this.service.getApplicationContext()).getSecondaryProcessName();
                        if(!Utils.isNullOrBlank(processName)) {
                            name = processName;
                        }
                    }
                    ColorUtils.log("MessagePostProcessServiceBase", "Creating webview: MPPSBase: " + name);
                    // Each provider gets its own web view bound to the service's location; it
                    // stays in service.webViews until WebviewParseListener removes it.
                    ScrapingWebView webView = new ScrapingWebView(this.service, this.service.location, new Gson(), provider, null);
                    ColorUtils.log("MessagePostProcessServiceBase", "Webview created");
                    this.service.webViews.add(webView);
                    webView.setOnDataParseListener(new WebviewParseListener(this, webView, provider, providerName));
                } catch (Exception ex) {
                    ColorUtils.log("MessagePostProcessServiceBase", "Provider failed: " + ex);
                    currentBean.setUnprocessedCount(currentBean.getUnprocessedCount() - 1);
                }
            }
        }

        @Override
        public void onSubscribe(Disposable d) { MessagePostProcessServiceBase.setProviderDisposable(this.service, d); }
        @Override
        public void onNext(Object t) {
            DataListBean bean = (DataListBean) t;
            handleProviders(bean);
        }
        @Override
        public void onError(Throwable exception) {
            // A failed tile request ends the service.
            this.service.stopSelf();
        }

        @Override
        public void onComplete() {

        }
    }
