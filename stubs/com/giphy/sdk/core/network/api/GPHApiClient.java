// Stand-in for the Giphy core SDK (com.giphy.sdk:core, not served by any registry; the Giphy
// service can't be reached here). GPHApiClient answers search, trending and category requests
// from a small catalog of GIFs and stickers it ships, on the main thread as the SDK does:
// search matches every word of the query against an entry's title and tags, trending lists the
// catalog in order, categories name each category with its first GIF. Limit and offset page the
// results; the rating filter keeps entries rated at or below it.
package com.giphy.sdk.core.network.api;

import android.os.Handler;
import android.os.Looper;

import com.giphy.sdk.core.models.Category;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.LangType;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.response.ListCategoryResponse;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GPHApiClient {

    private static final class Entry {
        final Media media;
        final String tags;
        final String category;
        final MediaType type;
        final RatingType rating;

        Entry(String id, String title, String tags, String category, MediaType type, RatingType rating) {
            this.media = new Media(id, title);
            this.tags = tags;
            this.category = category;
            this.type = type;
            this.rating = rating;
        }

        boolean matches(String query) {
            String text = (media.getTitle() + " " + tags + " " + category).toLowerCase(Locale.ROOT);
            for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                if (!word.isEmpty() && !text.contains(word)) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final Entry[] CATALOG = {
            new Entry("3oEjI6SIIHBdRxXI40", "happy dance", "dance happy party joy", "reactions", MediaType.gif, RatingType.g),
            new Entry("l0MYt5jPR6QX5pnqM", "thumbs up", "ok yes good approve", "reactions", MediaType.gif, RatingType.g),
            new Entry("26ufdipQqU2lhNA4g", "laughing", "lol laugh funny haha", "reactions", MediaType.gif, RatingType.g),
            new Entry("3o7TKSjRrfIPjeiVyM", "facepalm", "fail ugh no", "reactions", MediaType.gif, RatingType.pg),
            new Entry("JIX9t2j0ZTN9S", "cat typing", "cat kitten computer work", "animals", MediaType.gif, RatingType.g),
            new Entry("4Zo41lhzKt6iZ8xff9", "dog smile", "dog puppy happy", "animals", MediaType.gif, RatingType.g),
            new Entry("l3q2XhfQ8oCkm1Ts4", "sleepy panda", "panda sleep tired", "animals", MediaType.gif, RatingType.g),
            new Entry("xT9IgG50Fb7Mi0prBC", "hello wave", "hi hello wave greeting", "greetings", MediaType.gif, RatingType.g),
            new Entry("3oz8xRF0v9WMAUVLNK", "good morning", "morning coffee sun greeting", "greetings", MediaType.gif, RatingType.g),
            new Entry("KJ1f5iTl4Oo7u", "good night", "night sleep moon", "greetings", MediaType.gif, RatingType.g),
            new Entry("g9582DNuQppxC", "fireworks", "celebrate new year party", "celebrations", MediaType.gif, RatingType.g),
            new Entry("l4KhS0BOFBhU2SYIU", "birthday cake", "birthday cake candles party", "celebrations", MediaType.gif, RatingType.g),
            new Entry("ASd0Ukj0y3qMM", "heart", "love heart red", "love", MediaType.sticker, RatingType.g),
            new Entry("3ohhwytHcusSCXXOUg", "star", "star shine gold", "shapes", MediaType.sticker, RatingType.g),
            new Entry("26FPpSuhgHvYo9Kyk", "smiley", "smile happy face", "faces", MediaType.sticker, RatingType.g),
            new Entry("l41lFw057lAJQMwg0", "thank you", "thanks thank you", "words", MediaType.sticker, RatingType.g),
    };

    /**
     * Kept but never sent or checked, so any key works here, whereas the Giphy service answers a
     * request made with an invalid key with an error.
     */
    private final String apiKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GPHApiClient(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * lang is ignored here, while the SDK passes it on to the service with the query.
     */
    public void search(String searchQuery, MediaType type, Integer limit, Integer offset, RatingType rating,
                       LangType lang, CompletionHandler<ListMediaResponse> completionHandler) {
        List<Media> found = new ArrayList<>();
        for (Entry entry : CATALOG) {
            if (entry.type == typeOrGif(type) && allowed(entry, rating) && searchQuery != null && entry.matches(searchQuery)) {
                found.add(entry.media);
            }
        }
        deliver(completionHandler, new ListMediaResponse(page(found, limit, offset)));
    }

    public void trending(MediaType type, Integer limit, Integer offset, RatingType rating,
                         CompletionHandler<ListMediaResponse> completionHandler) {
        List<Media> found = new ArrayList<>();
        for (Entry entry : CATALOG) {
            if (entry.type == typeOrGif(type) && allowed(entry, rating)) {
                found.add(entry.media);
            }
        }
        deliver(completionHandler, new ListMediaResponse(page(found, limit, offset)));
    }

    /**
     * sort is ignored here and categories come in catalog order, while the SDK sends sort to the
     * service.
     */
    public void categoriesForGifs(Integer limit, Integer offset, String sort,
                                  CompletionHandler<ListCategoryResponse> completionHandler) {
        Map<String, Media> firstOfCategory = new LinkedHashMap<>();
        for (Entry entry : CATALOG) {
            if (entry.type == MediaType.gif && !firstOfCategory.containsKey(entry.category)) {
                firstOfCategory.put(entry.category, entry.media);
            }
        }
        List<Category> categories = new ArrayList<>();
        for (Map.Entry<String, Media> category : firstOfCategory.entrySet()) {
            categories.add(new Category(category.getKey(), category.getValue()));
        }
        deliver(completionHandler, new ListCategoryResponse(page(categories, limit, offset)));
    }

    private static MediaType typeOrGif(MediaType type) {
        return type == null ? MediaType.gif : type;
    }

    private static boolean allowed(Entry entry, RatingType rating) {
        return rating == null || entry.rating.ordinal() <= rating.ordinal();
    }

    private static <T> List<T> page(List<T> items, Integer limit, Integer offset) {
        int from = Math.min(items.size(), offset == null ? 0 : Math.max(0, offset));
        int to = limit == null ? items.size() : Math.min(items.size(), from + Math.max(0, limit));
        return new ArrayList<>(items.subList(from, to));
    }

    private <T> void deliver(CompletionHandler<T> handler, T response) {
        // The error is always null here, so no request ever fails, unlike the SDK, which hands
        // network and service failures to the handler.
        mainHandler.post(() -> handler.onComplete(response, null));
    }
}
