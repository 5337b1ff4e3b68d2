/*
 * Receives the result of scraping one stored ad entry in a ScrapingWebView. A parsed TileModel, if
 * there is one, is copied field by field into the AdEntry. The entry's expiry is then capped and
 * the entry goes to the presenter's deleteAd, and the web view is dropped from the activity's
 * pending list. The activity, entry and web view are fixed at construction, so each listener
 * serves a single scrape.
 */
package com.prirara.chat.sms.presentation.messenger;

import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.persistance.AdEntry;

import app.text.spans.ScrapingWebView;
import app.utils.ColorUtils;

class MessengerActivity$DataParseListener
        implements ScrapingWebView.DataListener {

        final MessengerActivity activity;
        final AdEntry adEntry;
        final ScrapingWebView scrapingWebView;

        MessengerActivity$DataParseListener(MessengerActivity activity, AdEntry adEntry, ScrapingWebView scrapingWebView) {
            this.activity = activity;
            this.adEntry = adEntry;
            this.scrapingWebView = scrapingWebView;
        }

        @Override
        public void onPageFinished2() {
            ColorUtils.log("MessengerActivity", "Webview removed");
        }

        @Override
        public void onDataParsed(TileModel model, String data) {
            ColorUtils.log("MessengerActivity", "Webview finished setOnDataParseListener");
            // A null model leaves the entry's fields unchanged, but the entry is still finished
            // below.
            if (model!=null) {
                adEntry.mTitle = model.getTitle();
                adEntry.mDescription = model.getDescription();
                adEntry.mCurrency = model.getCurrency();
                adEntry.mImage = model.getImage();
                adEntry.mLink = model.getLink();
                adEntry.mPrice = model.getPrice();
                adEntry.mRating = model.getRating();
            }

            onAdScrapFinished(adEntry, scrapingWebView);
            MessengerActivity.getWebViews(activity).remove(scrapingWebView);
        }

        private void onAdScrapFinished(AdEntry entry, ScrapingWebView webView) {
            long expiry = System.currentTimeMillis() + AdConfig.reminderInterval * 1000L;
            // Expiry can only move earlier. With reminderInterval 3600 the cap is now plus
            // 3,600,000 ms, so an entry due in two hours is pulled in to one hour, one due in ten
            // minutes keeps its time, and an unset time of 0 takes the cap.
            if (entry.mExpiryTime > expiry || entry.mExpiryTime==0)
                entry.mExpiryTime = expiry;
            activity.presenter.deleteAd(entry);
        }
    }
