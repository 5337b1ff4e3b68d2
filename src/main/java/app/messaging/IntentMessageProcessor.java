/*
 * Turns a batch of messages and a tile response into a DataListBean ready for display, and caches
 * that bean per message id through SharedPreferenceManager. fetchDataList serves a cached bean for
 * the first message when its stored date is close to the message date, and otherwise returns null.
 * attachNerOutput reads date and location entities and the first intent from the response's NER
 * output and logs an intent event. It then copies the entities onto tiles and provider output, and
 * turns custom providers that have a valid image into tiles. saveDataList persists only fresh,
 * non-offline beans, while fetchReferencedResult requests a referenced result and stamps the given
 * entities onto every tile.
 */
package app.messaging;

import io.reactivex.Observable;


import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.ReferencedRequest;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.TileModelBase;

import java.util.ArrayList;

import app.api.ApiService;

import app.core.StringUtils;

import org.json.JSONObject;

import retrofit2.Retrofit;

public class IntentMessageProcessor extends TileRepositoryBase {

    public IntentMessageProcessor(Retrofit retrofit, Gson gson, Context context, LocationModel location) {
        super(retrofit, gson, context, location);
    }

    /**
     * Overwrites the date entity, location entity and message date on every result, even with null
     * values, whereas attachNerOutput only sets entities that are non-null; every result must be a
     * TileModel or the cast throws.
     */
    private static DataListBean applyEntities(JsonObject dateEntity, JsonObject locationEntity, long messageDate, DataListBean dataListBean) {

        for (int i = 0; i < dataListBean.getResults().size(); i++) {

            final TileModel tileModel = (TileModel) dataListBean.getResults().get(i);

            tileModel.setDateEntity(dateEntity);

            tileModel.setLocationEntity(locationEntity);

            tileModel.setMessageDate(messageDate);
        }

        return dataListBean;
    }

    @Override
    public DataListBean fetchDataList(ArrayList<MessageModel> messages) {
        // Only the first message is used, and null or empty input yields null, meaning nothing
        // cached.
        if ((messages == null) || (messages.size() == 0)) return null;

        final MessageModel messageModel = messages.get(0);
        DataListBean dataListBean = SharedPreferenceManager.getInstance(context).getDataList(gson, messageModel.getId());


        if (dataListBean != null) {
            // The cache counts as stale once the dates differ by 100 or more: a message date of
            // 1000 with a cached date of 950 is served, while 1100 removes the entry and returns
            // null.
            if ((Math.abs(messageModel.getDate() - dataListBean.getDate()) >= 100)) {
                SharedPreferenceManager.getInstance(context).removeKey(messageModel.getId());
                return null;
            } else {

                // Marking the bean offline stops saveDataList from writing this cached bean back.
                dataListBean.setOffline(true);
                dataListBean.setMessageId(messageModel.getId());

                for (int i = 0; i < dataListBean.getResults().size(); i++) {
                    final TileModel tileModel = (TileModel) dataListBean.getResults().get(i);
                    if (tileModel != null) {
                        // Tiles take the current message's date, not the stored one.
                        tileModel.setMessageDate(messageModel.getDate());
                    }
                }
                return dataListBean;
            }
        }
        return null;
    }

    @Override
    protected DataListBean attachNerOutput(DataListBean dataListBean, String prevMessageId,  ArrayList<MessageModel> messages) {

        JsonObject dateEntity = null;
        JsonObject locationEntity = null;

        try {

            // Any exception thrown while parsing abandons the rest of the try block, but the steps
            // after the catch still stamp entities, the message date and the sender.
            if (dataListBean.getNerOutput() != null && dataListBean.getNerOutput().has("intent")) {
                JsonObject intents = dataListBean.getNerOutput().getAsJsonObject("intent");
                String intentArray = null;
                String intentType = null;
                if (intents!=null && intents.has("intents")){
                    if (StringUtils.hasKey(intents, "entities")) {
                        JsonArray entitiesArray = intents.getAsJsonArray("entities");
                        if (entitiesArray != null) {
                            // Each entity is scanned in turn and a later entity of the same type
                            // replaces an earlier one. Within one entity, the first of "location"
                            // or "date" in its type array decides, so ["date","location"] counts
                            // as a date only.
                            for (int i = 0; i < entitiesArray.size(); i++) {
                                JsonObject entity = entitiesArray.get(i).getAsJsonObject();
                                if (entity == null) continue;
                                if (!StringUtils.hasKey(entity, "type")) continue;
                                JsonArray typeArray = entity.getAsJsonArray("type");
                                if (typeArray==null) continue;
                                for (int j = 0; j < typeArray.size(); j++) {
                                    String type = typeArray.get(j).getAsString();
                                    if ("location".equals(type)) {
                                        locationEntity = entity;
                                        break;
                                    } else if ("date".equals(type)) {
                                        dateEntity = entity;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    JsonArray intentsArray = intents.getAsJsonArray("intents");
                    if (intentsArray!=null && intentsArray.size()>0){
                        // Only the first intent chooses the event name, but the whole array is
                        // serialized into the log payload.
                        String intent =intentsArray.get(0).getAsString();
                        if (intent!=null){
                            String prefix = "";
                            // A prevMessageId such as "-7" gives the "Tut-" prefix, while "-1" and
                            // ids that do not start with a minus get none.
                            if (prevMessageId!=null && !prevMessageId.equals("-1") && prevMessageId.length()>0 && (prevMessageId.charAt(0) == '-')){
                                prefix = "Tut-";
                            }
                            if (intent.equals("no intent")) {
                                intentType = prefix + "Intent not detected";
                            } else {
                                intentType = prefix + "Intent detected";
                            }
                            intentArray = intentsArray.toString();
                        }
                    }
                }

                // An event is logged only when an intent was found.
                if (intentArray!=null && intentType!=null) {
                    JSONObject json = new JSONObject();
                    json.put("intents", intentArray);
                    StringUtils.logEvent(context, intentType, json);
                }
            }


            // Only non-null entities overwrite a tile, so entities already on a tile survive when
            // the response carries none.
            if (dataListBean.getResults() != null) {
                for (int i = 0; i < dataListBean.getResults().size(); i++) {
                    final TileModel tileModel = (TileModel) dataListBean.getResults().get(i);
                    if (tileModel != null) {
                        if (locationEntity != null) tileModel.setLocationEntity(locationEntity);
                        if (dateEntity != null) tileModel.setDateEntity(dateEntity);
                    }
                }
            }


            if (dataListBean.getProviders() != null) {
                for (int i = 0; i < dataListBean.getProviders().size(); i++) {
                    final JsonObject provider = (JsonObject) dataListBean.getProviders().get(i);

                    if (StringUtils.hasKey(provider, "output_information")) {
                        final JsonObject outputInformation = provider.getAsJsonObject("output_information");

                        if (outputInformation != null){
                            // Each provider's output_information receives the entities, the first
                            // message's date and the provider-level requestCreationInformation.
                            if (locationEntity != null) outputInformation.add("locationEntity", locationEntity);
                            if (dateEntity != null) outputInformation.add("dateEntity", dateEntity);
                            if (StringUtils.hasKey(provider, "requestCreationInformation"))
                                outputInformation.add("requestCreationInformation", provider.get("requestCreationInformation"));

                            outputInformation.addProperty("messageDate", messages.get(0).getDate());
                        }
                    }

                    if (StringUtils.hasKey(provider, "provider")
                            && ("custom_provider".equals(provider.get("provider").getAsString())
                            && isNotUrlEntity(provider))) {

                        final String img;
                        // The provider also needs both a title and a url; without them img stays
                        // null and the provider is skipped.
                        if (StringUtils.hasKey(provider, "img_if_null") && StringUtils.hasKey(provider, "title") && StringUtils.hasKey(provider, "url")) {
                            img = provider.get("img_if_null").getAsString();
                        } else {
                            img = null;
                        }

                        // a custom provider without a usable image is skipped and left in the providers
                        if (img == null || img.isEmpty() || !StringUtils.isValidUrl(img)) {
                            continue;
                        }

                        // The provider becomes a tile appended to the results, and a results list
                        // is created if none exists.
                        final TileModelBase tileModel = new TileModel();

                        tileModel.setSource("app");
                        tileModel.setTitle(provider.get("title").getAsString());
                        tileModel.setImage(img);
                        tileModel.setLink(provider.get("url").getAsString());

                        if (dataListBean.getResults() != null) {
                            dataListBean.getResults().add(tileModel);
                        } else {
                            ArrayList<TileModelBase> models = new ArrayList<>();
                            models.add(tileModel);
                            dataListBean.setResults(models);
                        }

                        // The converted provider is removed, and i is stepped back so the element
                        // that shifts into slot i is not skipped.
                        dataListBean.getProviders().remove(i);
                        i--;
                    }
                }

            }

        } catch (Exception ignored) {
        }

        // Both entities are also copied onto the bean itself, again only when found.
        if (locationEntity != null) dataListBean.setLocationEntity(locationEntity);


        if (dateEntity != null) dataListBean.setDateEntity(dateEntity);

        // This needs at least one message, and every result must be a TileModel.
        dataListBean.setMessageDate(messages.get(0).getDate());
        if (dataListBean.getResults() != null)
            for (int i = 0; i < dataListBean.getResults().size(); i++)
                ((TileModel) dataListBean.getResults().get(i)).setMessageDate(messages.get(0).getDate());

        // Message type 1 means not sent by the user, and any other value counts as sent by the
        // user.
        dataListBean.setSentByMe(messages.get(0).getMessageType() != 1);

        return dataListBean;
    }

    @Override
    protected void saveRawResponse(String rawResponse) {
        // The raw response is kept as the last message raw; saveDataList clears it once a bean is
        // persisted.
        SharedPreferenceManager.getInstance(context).setLastMessageRaw(rawResponse);
    }

    @Override
    public void saveDataList(DataListBean dataListBean) {
        // The updated time is stamped even when nothing is persisted.
        dataListBean.setUpdatedTime(System.currentTimeMillis());
        if (!dataListBean.isOffline() && (dataListBean.getMessageId() != null)) {
            // The raw response is cleared before the bean is saved, and the NER output is handed
            // to onConfigChanged only after the save.
            SharedPreferenceManager.getInstance(context).setLastMessageRaw(null);
            SharedPreferenceManager.getInstance(context).saveDataList(gson, dataListBean, dataListBean.getMessageId());
            SharedPreferenceManager.onConfigChanged(context.getApplicationContext(), dataListBean.getNerOutput());
        }
    }

    public MessageModel getLatestMessage() {
        return SharedPreferenceManager.getInstance(context).getLastMessageModel();
    }

    public boolean hasPendingRequests() {
        CacheStore cacheStore = SharedPreferenceManager.getInstance(context);
        // Returns true when either of the two disabled flags is set.
        return cacheStore.isMagicCardDisabled() || cacheStore.isActualMagicCardDisabled();
    }

    public Observable fetchReferencedResult(String referenceNumber, JsonObject dateEntity, JsonObject locationEntity, long messageDate, boolean needsAlteration) {
        // A null or empty reference returns an error Observable without any network call.
        if ((referenceNumber != null) && (!referenceNumber.isEmpty())) {
            final ApiService apiService = retrofit.create(ApiService.class);

            ReferencedRequest referencedRequest = new ReferencedRequest(referenceNumber, needsAlteration);

            // Each response is cast to DataListBean, and every tile receives the supplied entities
            // and message date.
            return apiService.requestReferenced(StringUtils.decrypt("unLitlCLZOMl0NVHUWnub6HuPWcOP69VFqYvLOpdO3f8JYZLUeZfIDYS5rLz8qlTbFkDgki7ShZUlgMRMpvklYEXf69sFZArO6txrJBaR9GVBSAWhkmKUR+ueY2ND9ewJRtVj2ZAIrZsgui3LDph4mc7s10b2VcmUpFEV1HdmX1oHQlwQGwMmab293cASOi1nLAD7mpLLDYJ7g24Az8cr2Cdcd0tdZ+B+CdwZRpno+pu9S7uh8wlCuUNxS7mRyh3+y42N19SNrOz0wvBHqZP+CtOqa8UkYzMKgBXdj5HWo5hvMmPSKBlpuiZ7ue29qw7zuAWg38ZbPl57pqHDk4O/PGiZ/GOfjiYyr4eqK4mtgjXgSaqRT532Ryapgd1cYidig1MlAKiNLjKMRcbumErmqU5fbNb8N7n9EhUCubka8U29TzvoqyhO7UhJVveYxiNNSNC7U4pOGqScrKHRsWFDuNTnrO+E27kYhlGZqtRcNs+KmF9qB2KtcVR5Bcg96CXgQpg2jbjSCs7B9J6+Fpp0Dr4eVQILEMMHBzU4Kkcvm25wfTOG+HzqEqOuPMLBDr/gjekneSgMSL4ScZ8fGx9cRKn2Y7jFJRmsihZCIyu2CBAUpb7O8RGGCd1bVnZdqLmD4uNX4BqpZmeg07mP98NtB6JUaU3BnQkAbLtEOIBuTOM0MAcI9Ojz0BhrvoINtFyP+uX4k2ZWlPM+ENkob/LBpEu9Wd3xd7hAj8SXePA/NIdYGO58/3R4kMWcHx1PYJMZT+I18zdz4cuQl536izFhHxJeXSFYCah6c4l7xgxqhDOHgyoYcTEPDC9KH9mguF+pCFrqJgpAdpqGKoM4B+U+QNtSymfKrjHpPhBaTxOk3IRvGtsIyLvm0Xv201esnvGftO3laHXSH3j38rTKlvvUER6FNu5c09EzURKmcPnllHL5JUUydlpT0vhr/J3z3Cn4SWvGTA2ixIr7ddRtMRetGKrW/yLEk9bXP5SsIwNpdb7isOETOrB1tArc7d8JvTwZo7SpGorWuEqY0hbgvnXUM66iccskylCbxrzCyYMRdU=", "TKyz2AU66~s7a/K-"), referencedRequest)
                    .map(o -> applyEntities(dateEntity, locationEntity, messageDate, (DataListBean) o));
        }

        return Observable.error(new IllegalArgumentException("no messages supplied"));
    }
}
