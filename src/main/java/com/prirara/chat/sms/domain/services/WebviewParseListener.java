/*
 * Callback attached to one provider's ScrapingWebView that folds the parsed tile into
 * ProviderSubscriber's shared currentBean. Each onDataParsed decrements the unprocessed count,
 * appends a non-null tile to the results (creating the list if needed), drops the web view from
 * the service's webViews list and then calls onTileParsed with the provider and its name.
 */
package com.prirara.chat.sms.domain.services;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.TileModel;

import java.util.ArrayList;

import app.utils.ColorUtils;
import app.text.spans.ScrapingWebView;

class WebviewParseListener implements ScrapingWebView.DataListener {
            /**
             * The provider and its name are captured at creation so onTileParsed learns which
             * provider produced the tile.
             */
            final ProviderSubscriber subscriber;
        final ScrapingWebView webView;
        final JsonObject provider;
        final String providerName;

        @Override
        public void onDataParsed(TileModel tile, String url) {
            ColorUtils.log("MessagePostProcessServiceBase", "Webview finished parsing");
            // The count drops even when the tile is null, so a page that yields nothing still
            // counts as finished. For example, a count of 2 becomes 1 and the results stay
            // unchanged.
            this.subscriber.currentBean.setUnprocessedCount(this.subscriber.currentBean.getUnprocessedCount() - 1);
            if (this.subscriber.currentBean != null) {
                if (this.subscriber.currentBean.getResults() == null) {
                    this.subscriber.currentBean.setResults(new ArrayList());
                }
                if (tile != null) {
                    this.subscriber.currentBean.getResults().add(tile);
                }
            }
            // Removing the view releases the service's reference to it once its data has been
            // collected.
            this.subscriber.service.webViews.remove(this.webView);
            this.subscriber.service.onTileParsed(this.subscriber.currentBean, tile, this.provider, this.providerName);
        }

        /**
         * This callback only logs; it neither counts the provider nor removes the view.
         */
        @Override public void onPageFinished2() {
            ColorUtils.log("MessagePostProcessServiceBase", "Webview removed");
        }
   
    WebviewParseListener(ProviderSubscriber subscriber, ScrapingWebView webView, JsonObject provider, String providerName) {
            this.subscriber = subscriber;
            this.webView = webView;
            this.provider = provider;
            this.providerName = providerName;
        }
    }
