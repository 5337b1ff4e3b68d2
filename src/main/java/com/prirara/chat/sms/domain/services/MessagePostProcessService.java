/*
 * Turns parsed message results into tiles. Each hook override either passes a tile to
 * messageProcessor.insertTile, which is skipped whenever AdConfig.featureFlag is set, or, once a
 * bean has nothing left to process, hands off to openFlightWebview. For a flight tile,
 * openFlightWebview either inserts it at once or builds a keyword query, starts a ScrapingWebView,
 * and in its price callback updates the tile, saves the bean and stops the service.
 * messageProcessor is not assigned anywhere in this class, so the hooks depend on the injection
 * done in initialize.
 */
package com.prirara.chat.sms.domain.services;

import io.reactivex.Observer;

import ads.AdRequest;

import app.core.StringUtils;

import app.di.ServiceInjector;

import app.di.providers.ViewModelModule;

import app.chat.tasks.MessageTilesUseCase;

import app.utils.ColorUtils;

import app.text.spans.ScrapingWebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.presentation.messenger.AdConfig;

import java.util.Arrays;

public class MessagePostProcessService extends MessagePostProcessServiceBase {
    @Override
    protected void onTileParsed(DataListBean dataListBean, TileModel tileToShow, JsonObject res, String providerName) {
        // A null tile skips the insert but still lets the completion check below run.
        if (tileToShow != null) {
            tileToShow.setUpdateJson(res.toString());
            if(!AdConfig.featureFlag)
                messageProcessor.insertTile(tileToShow, true);
        }
        // The flight flow starts only when nothing is unprocessed, no tiles are pending, and the
        // bean succeeded with results. If several results have source "flightTickets", the loop
        // keeps the last one. If none does, openFlightWebview still runs with a null tile, which
        // saves the bean and stops the service.
        if (dataListBean.getUnprocessedCount() == 0 && !dataListBean.hasPendingTiles && dataListBean.isSuccess() && dataListBean.getResults() != null) {
            TileModel tileModel = null;
            for (int i = 0; i < dataListBean.getResults().size(); i++) {
                TileModel _tileModel = (TileModel) dataListBean.getResults().get(i);
                if (_tileModel != null && ("flightTickets").equals(_tileModel.getSource())) {
                    tileModel = _tileModel;
                }
            }
            openFlightWebview(dataListBean, tileModel);
        }
    }

    /**
     * Inserts every non-null result tile and remembers the last "flightTickets" one. The flight
     * flow opens only if such a tile exists and the unprocessed count is zero; the success check
     * is left to openFlightWebview.
     */
    @Override
    protected void onResultsMerged(DataListBean flightBean) {
        TileModel tileModel = null;
        for (int i = 0; i < flightBean.getResults().size(); i++) {
            TileModel _tileModel = (TileModel) flightBean.getResults().get(i);
            if (_tileModel != null) {
                if(!AdConfig.featureFlag)
                    messageProcessor.insertTile(_tileModel, true);
                if (("flightTickets").equals(_tileModel.getSource())) {
                    tileModel = _tileModel;
                }
            }
        }
        if(tileModel != null && flightBean.getUnprocessedCount() == 0){
            openFlightWebview(flightBean, tileModel);
        }
    }

    @Override
    protected void fetchReferenceData(DataListBean dataListBean, Observer providerObserver) {
        // Requests REFERENCED saved messages for the bean's reference, date, location and message
        // date; results arrive through providerObserver, not as a return value.
        messageRepository.startSavedMessageQuery(MessageTilesUseCase.TileRequestType.REFERENCED,
                dataListBean.getReference(),
                dataListBean.getDateEntity(),
                dataListBean.getLocationEntity(),
                dataListBean.getMessageDate(),
                providerObserver);

    }

    @Override
    protected boolean shouldProcessProvider(JsonObject response, String providerName) {
        // Providers missing from AdConfig.shoppingSources are rejected. Listed providers pass,
        // except the two map provider names, which get the entity check below.
        if (!Arrays.asList(AdConfig.shoppingSources).contains(providerName)){
            return false;
        }
        else {

            if (providerName.equals("google_maps")
                    || providerName.equals("googlemaps")) {

                // A map response passes only if its entity.type array contains "location". For
                // example, ["place","location"] returns true and ["place"] returns false. A
                // missing entity, or any exception while reading it, also yields false.
                try {
                    if (StringUtils.hasNonEmptyValue(response, "entity")) {
                        JsonArray entityType = response.getAsJsonObject("entity").getAsJsonArray("type");
                        boolean isLocationType = false;
                        for(int i = 0; i < entityType.size(); i++) {
                            String type = entityType.get(i).getAsString();
                            if("location".equals(type)) {
                                isLocationType = true;
                                break;
                            }
                        }
                        return isLocationType;
                    }
                }catch(Exception ignored){}
                return false;
            }else  return true;
        }

    }

    @Override
    protected void showTile(TileModel tileToShow, boolean b) {
        // The boolean parameter does not affect the call; the tile is always inserted with true
        // unless the feature flag is set.
        if(!AdConfig.featureFlag)
            messageProcessor.insertTile(tileToShow,true);
    }

    @Override
    protected void logProvider(JsonObject response, long messageId) {
        if(!AdConfig.featureFlag)
            messageProcessor.insertCategory(response,messageId);
    }

    AdRequest messageProcessor;

    @Override
    protected void initialize() {
                    // Builds the per-service injector from the application component; this cast
                    // requires the application context to be an AndroidApplication.
                    ServiceInjector component = ServiceInjector.Factory.create(
                            ((AndroidApplication) getApplicationContext()).getAppComponent(),
                            new ViewModelModule(this));

                    // The same component is kept as dataManager and then used to inject this
                    // service's fields.
                    dataManager = component;
                    component.injectMessagePostProcessService(this);
    }

    /**
     * Shows the flight tile, either right away or once its price has been fetched through a web view.
     *
     * @param flightBean
     * @param tileModel
     */
    private void openFlightWebview(DataListBean flightBean, TileModel tileModel) {
        // A failed bean or one with no results returns without saving the bean or stopping the
        // service.
        if (flightBean.isSuccess() && flightBean.getResults() != null) {
            if (tileModel != null) {
                // On this branch the tile is inserted directly, with no price lookup, and the bean
                // is neither saved nor the service stopped.
                if (StringUtils.isVersionAtLeastThreshold()) {
                    if (!AdConfig.featureFlag) {
                        messageProcessor.insertTile(tileModel, true);
                    }
                } else {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("provider", "biggerpan_flight");
                    // Keywords are the source code if present, then "+destination", then
                    // "+fromDate" and "+toDate", with toDate added only when fromDate exists. For
                    // example, source AAA, destination BBB and from D1 with no toDate give
                    // "AAA+BBB+D1". With no source code the string starts with "+BBB".
                    String keywords = "";
                    if (tileModel.getSourceAirportCode() != null &&
                            !tileModel.getSourceAirportCode().isEmpty()) {
                        keywords = keywords + tileModel.getSourceAirportCode();
                    }
                    keywords = keywords + "+" + tileModel.getDestinationAirportCode();
                    if (tileModel.getFromDate() != null && !tileModel.getFromDate().isEmpty()) {
                        keywords = keywords + "+" + tileModel.getFromDate();
                        if (tileModel.getToDate() != null && !tileModel.getToDate().isEmpty()) {
                            keywords = keywords + "+" + tileModel.getToDate();
                        }
                    }
                    jsonObject.addProperty("keywords", keywords);
                    ColorUtils.log("MessagePostProcessService", "Creating webview: MPPS saveData");
                    ScrapingWebView scrapingWebView = new ScrapingWebView(this, this.location, new Gson(), jsonObject, null);
                    ColorUtils.log("MessagePostProcessService", "Webview created");
                    // The web view is held in webViews while it loads and is removed in its
                    // callback.
                    this.webViews.add(scrapingWebView);
                    scrapingWebView.setOnFlightPriceListener(price -> {
                        ColorUtils.log("MessagePostProcessService", "Webview finished: setOnFlightPriceListener");
                        // A null price skips only the tile update; the bean is still saved and the
                        // service stopped.
                        if (price != null) {
                            tileModel.setPrice(price);
                            tileModel.setUpdateJson(jsonObject.toString());
                            if(!AdConfig.featureFlag)
                                messageProcessor.insertTile(tileModel, true);
                        }

                        this.webViews.remove(scrapingWebView);
                        this.messageRepository.saveBeanAsync(flightBean);
                        stopSelf();
                    });
                }
            } else {
                // When there is no flight tile there is nothing to price, so the bean is saved and
                // the service stops straight away.
                this.messageRepository.saveBeanAsync(flightBean);
                stopSelf();
            }
        }
    }
}
