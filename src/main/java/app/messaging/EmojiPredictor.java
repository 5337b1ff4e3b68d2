/*
 * Suggests emojis and related entries for typed text from bundled JSON dictionaries and a
 * TensorFlow text model. predictEmojiObservable stores the latest query and the subscribing
 * observer. predict then turns the last 30 tokens into vocabulary ids, runs the model through
 * runModel, maps the top outputs onto the fixed emoji list and may swap in a dictionary match from
 * pickEmojiModel. The other observables run plain dictionary lookups when subscribed: word search,
 * phrase entries, sticker packs and shortcuts. Each dictionary is parsed on first use and kept in
 * a field, while emitter, pendingQuery and predicting carry prediction state between calls.
 */
package app.messaging;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;


import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

import app.chat.thread.StickerPack;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.EmojiModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.core.ErrorReporter;
import app.core.WordBreakTokenizer;
import app.core.StringUtils;

import org.tensorflow.Shape;

import app.utils.Logger;

public class EmojiPredictor {

    /**
     * Static, so every instance shares one single-thread executor; getExecutor creates it lazily
     * and again after it has been shut down.
     */
    private static ExecutorService executor;
    /**
     * Filled once by getEmojiList; predict maps model output index i to position i, so reordering
     * it changes which emoji each model class yields.
     */
    private ArrayList emojiList;
    private Context context;
    /**
     * Keyword-to-emoji map; it and the emoticon map below are loaded by loadDictionaries and read
     * only by pickEmojiModel.
     */
    private JsonObject keywordDictionary;
    private JsonObject emoticonDictionary;
    /**
     * Result of the last successful runModel call, returned again when anything inside runModel
     * throws IllegalArgumentException.
     */
    private int[] lastIndices = new int[0];
    /**
     * Shared by searchWords and searchWordArrays; whichever runs first parses the raw resource.
     */
    private JsonObject wordDictionary;
    private SharedPreferenceManager predictionCache;
    /**
     * Observer of the latest predictEmojiObservable subscription; each new subscription replaces
     * it, so results go only to the newest subscriber.
     */
    private Observer emitter;
    /**
     * Latest input given to predictEmojiObservable; predict checks it after finishing and reruns
     * when it differs from the message just processed.
     */
    private String pendingQuery;
    /**
     * True while predict runs; a subscription arriving meanwhile only stores its emitter and
     * leaves the running call to pick up pendingQuery.
     */
    private boolean predicting = false;
    private JsonObject suggestionDictionary;
    private JsonObject shortcutDictionary;
    /**
     * Compared case-sensitively against the token before a keyword in pickEmojiModel.
     */
    private String[] negationWords = new String[]{"not", "don't", "didn't", "doesn't", "won't", "wouldn't", "shan't", "shouldn't", "can't", "couldn't", "hasn't", "haven't", "haven't", "hadn't", "never", "seldom"};

    public EmojiPredictor(Context context) {
        this.context = context;
    }

    /**
     * Submits func to the shared executor and waits for it, so writes from any instance run one at
     * a time and finish before the caller continues; any failure is logged and swallowed.
     */
    private static void runOnSharedPrefsExecutor(Runnable func) {
        Future<?> future = getExecutor().submit(func);
        try {
            future.get();
        } catch (Exception e) {
            Logger.logError("TokenRepository", "Crash in SharedPrefsSingleExecutor: " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns the values of every word-dictionary key that contains the trimmed, lowercased key,
     * with values from keys that start with it placed first and no value listed twice. For query
     * "ca", values under "cat" go in the first group and values under "scab" in the second.
     * Returns null when the dictionary cannot be loaded.
     */
    private ArrayList searchWords(String key) {
        String actualKey = key.toLowerCase().trim();
        if (wordDictionary == null) {
            Resources resources = context.getResources();
            InputStream inputStream = resources.openRawResource(R.raw.word_dictionary_entries);
            try {
                byte[] b = new byte[inputStream.available()];
                inputStream.read(b);
                inputStream.close();
                String json = new String(b, "UTF-8");
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(json);
                wordDictionary = jsonElement.getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (wordDictionary == null) {
            return null;
        }
        ArrayList resultList = new ArrayList();
        ArrayList startingWithResults = new ArrayList();
        ArrayList containingResults = new ArrayList();
        for (String currentKey : wordDictionary.keySet()) {
            if (!currentKey.contains(actualKey)) {
                continue;
            }
            JsonArray jsonArray = wordDictionary.getAsJsonArray(currentKey);
            for (int i = 0; i < jsonArray.size(); i++) {
                String result = jsonArray.get(i).getAsString();
                if (!resultList.contains(result)) {
                    if (currentKey.startsWith(actualKey)) {
                        if (!startingWithResults.contains(result)) {
                            startingWithResults.add(result);
                        }
                        // A value first seen under a containing key moves to the prefix group once
                        // a prefix key also lists it.
                        if (containingResults.contains(result)) {
                            containingResults.remove(result);
                        }
                        continue;
                    }
                    if (!startingWithResults.contains(result) && !containingResults.contains(result)) {
                        containingResults.add(result);
                    }
                }
            }
        }
        resultList.addAll(startingWithResults);
        resultList.addAll(containingResults);
        return resultList;
    }

    /**
     * Returns one array per key starting with the lowercased key: element 0 is the dictionary key,
     * the rest are its values. A key shorter than two characters, measured before trimming, gives
     * an empty list, as does a failed load.
     */
    private ArrayList searchWordArrays(String key) {
        String actualKey = key.toLowerCase().trim();
        if (wordDictionary == null) {
            Resources resources = context.getResources();
            InputStream inputStream = resources.openRawResource(R.raw.word_dictionary_entries);
            try {
                byte[] b = new byte[inputStream.available()];
                inputStream.read(b);
                inputStream.close();
                String json = new String(b, "UTF-8");
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(json);
                wordDictionary = jsonElement.getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ArrayList resultList = new ArrayList();
        if (wordDictionary == null || key.length() < 2) {
            return resultList;
        }
        for (String currentKey : wordDictionary.keySet()) {
            if (!currentKey.startsWith(actualKey)) {
                continue;
            }
            JsonArray jsonArray = wordDictionary.getAsJsonArray(currentKey);
            String[] resultArray = new String[jsonArray.size() + 1];
            resultArray[0] = currentKey;
            for (int i = 0; i < jsonArray.size(); i++) {
                String result = jsonArray.get(i).getAsString();
                resultArray[i + 1] = result;
            }
            resultList.add(resultArray);
        }
        return resultList;
    }

    /**
     * Rebuilds the executor when it was never created or has been shut down.
     */
    private static ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        return executor;
    }

    /**
     * Parses the keyword and emoticon dictionaries once each; a failed read leaves that field
     * null, and pickEmojiModel then skips the matching pass.
     */
    private void loadDictionaries() {
        if (keywordDictionary == null) {
            Resources resources = context.getResources();
            InputStream inputStream = resources.openRawResource(R.raw.emoji_words_dictionary);
            try {
                byte[] b = new byte[inputStream.available()];
                inputStream.read(b);
                inputStream.close();
                String json = new String(b, "UTF-8");
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(json);
                keywordDictionary = jsonElement.getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (emoticonDictionary == null) {
            Resources resources = context.getResources();
            InputStream inputStream = resources.openRawResource(R.raw.emoji_words_emoticon_dictionary);
            try {
                byte[] b = new byte[inputStream.available()];
                inputStream.read(b);
                inputStream.close();
                String json = new String(b, "UTF-8");
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(json);
                emoticonDictionary = jsonElement.getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the fixed output table once; predict ignores model indices at or beyond its size.
     */
    private ArrayList getEmojiList() {
        if (emojiList != null) {
            return emojiList;
        }

        emojiList = new ArrayList();
        emojiList.add("\uD83D\uDE02");
        emojiList.add("\uD83D\uDE12");
        emojiList.add("\uD83D\uDE2B");
        emojiList.add("\uD83D\uDE2D");
        emojiList.add("\uD83D\uDE0D");
        emojiList.add("\uD83D\uDE14");
        emojiList.add("\uD83D\uDC4C");
        emojiList.add("\uD83D\uDE0A");
        emojiList.add("\u2764\uFE0F");
        emojiList.add("\uD83D\uDE0F");
        emojiList.add("\uD83D\uDE01");
        emojiList.add("\uD83C\uDFB6");
        emojiList.add("\uD83D\uDE33");
        emojiList.add("\uD83D\uDCAF");
        emojiList.add("\uD83D\uDE34");
        emojiList.add("\uD83D\uDE0C");
        emojiList.add("\u263A\uFE0F");
        emojiList.add("\uD83D\uDE4C");
        emojiList.add("\uD83D\uDC95");
        emojiList.add("\uD83D\uDE11");
        emojiList.add("\uD83D\uDE05");
        emojiList.add("\uD83D\uDE4F");
        emojiList.add("\uD83D\uDE15");
        emojiList.add("\uD83D\uDE18");
        emojiList.add("\u2764\uFE0F");
        emojiList.add("\uD83D\uDE10");
        emojiList.add("\uD83D\uDC81");
        emojiList.add("\u2639\uFE0F");
        emojiList.add("\uD83D\uDE48");
        emojiList.add("\uD83D\uDE29");
        emojiList.add("✌");
        emojiList.add("\uD83D\uDE0E");
        emojiList.add("\uD83D\uDE21");
        emojiList.add("\uD83D\uDC4D");
        emojiList.add("\uD83D\uDE25");
        emojiList.add("\uD83D\uDE2A");
        emojiList.add("\uD83D\uDE0B");
        emojiList.add("\uD83D\uDE24");
        emojiList.add("✋");
        emojiList.add("\uD83D\uDE37");
        emojiList.add("\uD83D\uDC4F");
        emojiList.add("\uD83D\uDC40");
        emojiList.add("\uD83D\uDD2B");
        emojiList.add("\uD83D\uDE23");
        emojiList.add("\uD83D\uDE08");
        emojiList.add("\uD83D\uDE13");
        emojiList.add("\uD83D\uDC94");
        emojiList.add("\uD83D\uDC9F");
        emojiList.add("\uD83C\uDFA7");
        emojiList.add("\uD83D\uDE4A");
        emojiList.add("\uD83D\uDE09");
        emojiList.add("\uD83D\uDC80");
        emojiList.add("\uD83D\uDE16");
        emojiList.add("\uD83D\uDE04");
        emojiList.add("\uD83D\uDE1C");
        emojiList.add("\uD83D\uDE20");
        emojiList.add("\uD83D\uDE45");
        emojiList.add("\uD83D\uDCAA");
        emojiList.add("\uD83D\uDC4A");
        emojiList.add("\uD83D\uDC9C");
        emojiList.add("\uD83D\uDC96");
        emojiList.add("\uD83D\uDC99");
        emojiList.add("\uD83D\uDE2C");
        emojiList.add("✨");

        return emojiList;
    }

    /**
     * Taken lazily from the application context; stays null when this instance has no context.
     */
    private SharedPreferenceManager getPredictionCache() {
        if (predictionCache == null && context != null) {
            predictionCache = SharedPreferenceManagerBase.getInstance(context.getApplicationContext());
        }
        return predictionCache;
    }

    /**
     * Returns the entry whose key equals the lowercased query (the last one if several match) and
     * removes from the caller's list every entry whose key does not start with the query, so
     * repeated calls narrow the list as the query grows.
     */
    private String[] pickExactEntry(String query, ArrayList entryList) {
        String[] exactEntry = null;
        for (int i = 0; i < entryList.size(); i++) {
            String[] entry = (String[]) entryList.get(i);
            if (entry[0].equals(query.toLowerCase())) {
                exactEntry = entry;
            }
            if (!entry[0].startsWith(query.toLowerCase())) {
                entryList.remove(entry); // drop entries that no longer share the prefix
                // Steps back because the removal shifted the next entry into slot i.
                i--;
            }
        }
        return exactEntry;
    }

    /**
     * Stores the message with its start time so a later run can tell that inference never
     * returned.
     */
    private void savePredictionRecord(String message, long predictionStartTime) {
        getPredictionCache().setLastMessage(message, predictionStartTime);
    }

    /**
     * Clears the stored record only if it still carries this run's start time.
     */
    private void clearPredictionRecord(long predictionStartTime) {
        getPredictionCache().clearLastMessageIfDate(predictionStartTime);
    }

    /**
     * Feeds 30 token ids, runs the softmax node and returns the indices of the 12 highest scores.
     * Around the run it keeps a persisted record of the message, written before and cleared after,
     * so a record found on entry means an earlier run never returned. Returns an empty array when
     * no model is supplied or on any failure other than IllegalArgumentException.
     */
    private int[] runModel(int[] intValues, String message, TensorFlowInferenceInterface inferenceInterface) {
        try {
            if (inferenceInterface == null) {
                return new int[0];
            }
            Logger.logInfo("TokenRepository", "Bug Tracker1. before feed");
            // One row of 30 ids, so intValues must hold exactly 30 values.
            inferenceInterface.feed("input_1", intValues, 1, 30);
            Logger.logInfo("TokenRepository", "Bug Tracker2. before graphOperation");
            //Fetch the node outputs
            Shape outputShape = inferenceInterface.graphOperation("softmax/Softmax").output(0).shape();
            // Dimension 1 of the output shape is the number of classes, which sizes the score
            // buffer.
            long size = outputShape.size(1);

            float[] outputs = new float[(int) size];
            String[] outputNames = new String[]{"softmax/Softmax"};
            Logger.logInfo("TokenRepository", "Bug Tracker3. before run");
            Pair<String, Long> lastMessage = getPredictionCache().getLastMessageSummary();
            // A record left over from an earlier run means that run stopped inside inference.
            boolean isCameFromQueue = (lastMessage != null);

            long predictionStartTime = System.currentTimeMillis();
            if (isCameFromQueue) {
                long lastStartTime = System.currentTimeMillis() - lastMessage.second;
                // Only records older than 3 seconds are reported and removed: one stamped at
                // 10,000 ms and seen at 14,500 ms is 4,500 ms old and gets reported. A younger
                // record is left in place, and this run then writes no record of its own.
                if (lastStartTime > 3_000) {
                    ErrorReporter.logNonCrashWithTag("TokenRepository", "Emoji Prediction crashed on: " + lastMessage.first);
                    runOnSharedPrefsExecutor(getPredictionCache()::clearLastMessage);
                }
            } else {
                // Waits for the write, so the record is stored before native inference starts.
                runOnSharedPrefsExecutor(() -> this.savePredictionRecord(message, predictionStartTime));
            }
            //Run the session
            inferenceInterface.run(outputNames, false);
            if (!isCameFromQueue) {
                // Runs only when this call wrote the record, and matches it by this run's start
                // time.
                runOnSharedPrefsExecutor(() -> this.clearPredictionRecord(predictionStartTime));
            }

            Logger.logInfo("TokenRepository", "Bug Tracker4. before fetch");
            //Fetch the node results into the outputs
            inferenceInterface.fetch(outputNames[0], outputs);
            lastIndices = topIndices(outputs, 12);
            return lastIndices;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return lastIndices;
        } catch (Error e) {
            e.printStackTrace();
            return new int[0];
        } catch (Throwable e) {
            e.printStackTrace();
            return new int[0];
        }
    }

    /**
     * Returns the indices of the n largest values, largest first. It sorts a copy, takes its last
     * n values and finds each value's first position in arr. For arr [0.1, 0.5, 0.3, 0.9] and n 2
     * the sorted tail is [0.5, 0.9], giving [3, 1]. Requires arr.length of at least n.
     */
    private int[] topIndices(float[] arr, int n) {
        float[] topN = Arrays.copyOf(arr, arr.length);
        Arrays.sort(topN);
        topN = Arrays.copyOfRange(topN, topN.length - n, topN.length);
        int[] indices = new int[n];
        int k = 0;
        for (int i = topN.length - 1; i >= 0; i--) {
            float value = topN[i];
            for (int j = 0; j < arr.length; j++) {
                float value2 = arr[j];
                if (value2 == value) {
                    indices[k++] = j;
                    break;
                }
            }
        }
        return indices;
    }

    /**
     * Emits the list from searchWords once and completes; the lookup runs on the subscribing
     * thread at every subscription.
     */
    public Observable searchWordsObservable(final String key) {
        return Observable.defer(new Callable() {
            @Override
            public ObservableSource call() {
                return new ObservableSource() {
                    @Override
                    public void subscribe(Observer observer) {
                        ArrayList searchResults = searchWords(key);
                        observer.onNext(searchResults);

                        observer.onComplete();
                    }
                };
            }
        });
    }

    /**
     * Emits the sticker packs whose keyword contains the lowercased, trimmed key, prefix matches
     * before other matches, then completes. The sticker keyword dictionary is parsed on the first
     * subscription.
     */
    public Observable suggestEmojisObservable(final String key) {
        return Observable.defer(new Callable() {
            @Override
            public ObservableSource call() {
                return new ObservableSource() {
                    @Override
                    public void subscribe(Observer observer) {
                        if (suggestionDictionary == null) {
                            Resources resources = context.getResources();
                            InputStream inputStream = resources.openRawResource(R.raw.sticker_keywords);
                            try {
                                byte[] b = new byte[inputStream.available()];
                                inputStream.read(b);
                                inputStream.close();
                                String json = new String(b, "UTF-8");
                                JsonParser parser = new JsonParser();
                                JsonElement jsonElement = parser.parse(json);
                                suggestionDictionary = jsonElement.getAsJsonObject();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (suggestionDictionary == null) {
                            Observable.error(new Throwable("dictionary corrupted"));
                            return;
                        }
                        ArrayList resultList = new ArrayList();
                        ArrayList startingWithList = new ArrayList();
                        ArrayList containingList = new ArrayList();
                        for (String keyword : suggestionDictionary.keySet()) {
                            if (!keyword.contains(key.toLowerCase().trim())) {
                                continue;
                            }
                            JsonArray jsonArray = suggestionDictionary.getAsJsonArray(keyword);
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject entry = jsonArray.get(i).getAsJsonObject();
                                StickerPack stickerPack = new StickerPack(context, entry);
                                // Same grouping as searchWords: a pack found under a prefix
                                // keyword is removed from the containing group.
                                if (keyword.startsWith(key.toLowerCase().trim())) {
                                    if (!startingWithList.contains(stickerPack)) {
                                        startingWithList.add(stickerPack);
                                    }
                                    if (containingList.contains(stickerPack)) {
                                        containingList.remove(stickerPack);
                                    }
                                } else if (!startingWithList.contains(stickerPack) && !containingList.contains(stickerPack)) {
                                    containingList.add(stickerPack);
                                }
                            }
                        }
                        resultList.addAll(startingWithList);
                        resultList.addAll(containingList);
                        // The combined list goes through StringUtils.sortList before emission, so
                        // the final order comes from that call.
                        StringUtils.sortList(resultList);
                        observer.onNext(resultList);

                        observer.onComplete();
                    }
                };
            }
        });
    }

    /**
     * Runs synchronously and reports through emitter: one onNext with up to six EmojiModel results
     * and then onComplete, or onError on failure. If pendingQuery changed during the run, it
     * predicts again instead of completing, so the observer may get several onNext calls before
     * one onComplete.
     */
    public void predict(String message) {
        predicting = true;
        // Model input of 30 ids; slots after the last used token stay 0.
        int[] intValues = new int[30];
        ArrayList<EmojiModel> resultList = new ArrayList();
        try {
            // This configuration JSON serves as the vocabulary that maps lowercase words to model
            // ids.
            JsonObject inferenceInterface = getInterpreter();
            if (inferenceInterface == null) {
                predicting = false;
                emitter.onError(new Throwable("Exception occurred"));
                return;
            }

            String[] words = WordBreakTokenizer.instance.tokenize(message);
            int i = 0;
            // Keeps only the last 30 tokens: with 45 tokens, reading starts at index 15.
            if (words.length > 30) {
                i = words.length - 30;
            }
            int k = 0;
            String debugString = "";
            while (i < words.length) {
                String word = words[i];
                i++;
                // Blank tokens are skipped without using a slot, so k counts only real words.
                if (word.trim().isEmpty()) {
                    continue;
                }

                if (inferenceInterface.has(word.toLowerCase())) {
                    intValues[k] = inferenceInterface.get(word.toLowerCase()).getAsInt();
                    debugString += intValues[k] + ",";
                } else {
                    // The vocabulary must contain "CUSTOM_UNKNOWN". Without it get returns null
                    // and the exception caught below ends the stream with an error.
                    intValues[k] = inferenceInterface.get("CUSTOM_UNKNOWN").getAsInt();
                    debugString += intValues[k] + ",";
                }
                k++;
            }
            Logger.logInfo("TokenRepository", "Bug Tracker" + debugString);
            int[] predictionIndices = runModel(intValues, message, AppServices.getInstance().getNativeModel(context));
            for (int predictionIndex : predictionIndices) {
                // Indices beyond the emoji table are skipped, duplicates are judged by
                // EmojiModel's equals, and at most six results are kept.
                if (predictionIndex < getEmojiList().size()) {
                    EmojiModel emoji = new EmojiModel();
                    emoji.emoji = (String) getEmojiList().get(predictionIndex);
                    if (!resultList.contains(emoji)) {
                        resultList.add(emoji);
                    }
                    if (resultList.size() >= 6) {
                        break;
                    }
                }
            }
            EmojiModel extraEmoji = pickEmojiModel(message, words);
            // The dictionary pick replaces the sixth suggestion only when six model suggestions
            // exist and it is not already among them.
            if (extraEmoji != null && !resultList.contains(extraEmoji) && resultList.size() > 5) {
                resultList.set(5, extraEmoji);
            }

            if (emitter != null) {
                emitter.onNext(resultList);
            }
            predicting = false;
            // A newer query stored while this one ran triggers a fresh prediction, which completes
            // the stream itself.
            if (pendingQuery != null && !pendingQuery.equals(message)) {
                predict(pendingQuery);
                return;
            }
            if (emitter != null) {
                emitter.onComplete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            predicting = false;
            if (emitter != null) {
                emitter.onError(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            predicting = false;
            if (emitter != null) {
                emitter.onError(e);
            }
        }
    }

    /**
     * Finds one dictionary emoji for the message: the last qualifying keyword among words,
     * overridden by any emoticon that appears at or after that keyword. replacedText holds the
     * matched word, or null when an emoticon won. Returns null when nothing matched.
     */
    public EmojiModel pickEmojiModel(String message, String[] words) {
        loadDictionaries();
        String emoji = null;
        String replacedText = "";
        if (keywordDictionary != null) {
            int len = words.length;
            for (int index = 0; index < len; index++) {
                String word = words[index];
                // Skips one-letter words, and two-letter words unless they are all upper case:
                // "OK" is looked up (as "ok"), "ok" is not.
                if (word.length() < 2 || word.length() == 2 && !word.equals(word.toUpperCase())) {
                    continue;
                }
                String actualKey = word.toLowerCase();
                if (keywordDictionary.has(actualKey)) {
                    String previousWord = null;
                    boolean isNegation = false;
                    if (index > 0) {
                        previousWord = words[index - 1];
                        if (previousWord != null && !previousWord.isEmpty()) {
                            if (negationWords != null) {
                                // The preceding token must match a negation word exactly,
                                // including case.
                                isNegation = Arrays.asList(negationWords).contains(previousWord);
                            }
                        }
                    }
                    // a negated keyword (or "watch") only counts when it is the last word
                    if (!(actualKey.equals("watch") || isNegation) || index == words.length - 1) {
                        // Later matches overwrite earlier ones, so the last qualifying word wins.
                        replacedText = word;
                        emoji = keywordDictionary.get(actualKey).getAsString();
                    }
                }
            }
        }
        try {
            if (emoticonDictionary != null) {
                // Emoticons are checked in key order, and each later qualifying match overwrites
                // the previous choice.
                for (String emoticon : emoticonDictionary.keySet()) {
                    if (message.toLowerCase().contains(emoticon)) {
                        int prevIndex = 0;
                        if (replacedText != null && !replacedText.isEmpty()) {
                            // Position of the keyword's last occurrence; with no keyword, any
                            // emoticon qualifies from position 0.
                            prevIndex = message.lastIndexOf(replacedText);
                        }
                        // If "love" were a keyword in "love it :)", it sits at 0 and ":)" at 8;
                        // since 8 >= 0 the emoticon wins and replacedText becomes null.
                        if (message.toLowerCase().lastIndexOf(emoticon) >= prevIndex) {
                            emoji = emoticonDictionary.get(emoticon).getAsString();
                            replacedText = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (emoji != null && !emoji.isEmpty()) {
            EmojiModel emojiModel = new EmojiModel();
            emojiModel.emoji = emoji;
            emojiModel.replacedText = replacedText;
            return emojiModel;
        }
        return null;
    }

    /**
     * Looks input up exactly, with no case folding or trimming, in the shortcut dictionary. A hit
     * emits one EmojiModel with shouldRetainEmoji false and completes; a miss ends with an error.
     */
    public Observable shortcutObservable(final String input) {
        return Observable.defer(new Callable() {
            @Override
            public ObservableSource call() {
                return new ObservableSource() {
                    @Override
                    public void subscribe(Observer observer) {
                        if (shortcutDictionary == null) {
                            Resources resources = context.getResources();
                            InputStream inputStream = resources.openRawResource(R.raw.shortcut_dictionary);
                            try {
                                byte[] b = new byte[inputStream.available()];
                                inputStream.read(b);
                                inputStream.close();
                                String json = new String(b, "UTF-8");
                                JsonParser parser = new JsonParser();
                                JsonElement jsonElement = parser.parse(json);
                                shortcutDictionary = jsonElement.getAsJsonObject();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (shortcutDictionary == null) {
                            Observable.error(new Throwable("dictionary corrupted"));
                            return;
                        }
                        if (shortcutDictionary.has(input)) {
                            String emoji = shortcutDictionary.get(input).getAsString();
                            EmojiModel emojiModel = new EmojiModel();
                            emojiModel.replacedText = input;
                            emojiModel.emoji = emoji;
                            emojiModel.shouldRetainEmoji = false;
                            observer.onNext(emojiModel);
                            observer.onComplete();
                        } else {
                            observer.onError(new Throwable("no shortcut"));
                        }
                    }
                };
            }
        });
    }


    /**
     * The availability check and the pendingQuery update happen at call time, not at subscription.
     * A subscriber starts predict on its own thread only when none is running; otherwise the
     * running call sees pendingQuery and reruns for it.
     */
    public Observable predictEmojiObservable(final String input) {
        if (!isAvailable()) {
            return Observable.error(new Throwable("Predictive emoji is disabled"));
        }
        pendingQuery = input;
        return Observable.defer(new Callable() {
            @Override
            public ObservableSource call() {
                return new ObservableSource() {
                    @Override
                    public void subscribe(Observer observer) {
                        emitter = observer;
                        if (!predicting) {
                            predict(input);
                        }
                    }
                };
            }
        });
    }


    /**
     * Needs both the preference flag and the model file in the app-private model directory.
     */
    public boolean isAvailable() {
        File file = new File(context.getDir("model", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "royeqjwdjzudgxpno.pb");
        return SharedPreferenceManagerBase.getInstance(context).isPEmojiEnabled() && file.exists();
    }

    /**
     * Emits one array per token or merged phrase that has a word-dictionary entry, with element 0
     * set to the text as typed and the rest holding its values.
     */
    public Observable searchWordEntriesObservable(final String input) {
        return Observable.defer(new Callable() {
            @Override
            public ObservableSource call() {
                return new ObservableSource() {
                    @Override
                    public void subscribe(Observer observer) {
                        String[] words = WordBreakTokenizer.instance.tokenize(input);
                        ArrayList resultList = new ArrayList();
                        for (int i = 0; i < words.length; i++) {
                            String word = words[i];
                            ArrayList wordsMatchingList = searchWordArrays(word);
                            if (wordsMatchingList.size() == 0) {
                                continue;
                            }


                            String[] entry = null;
                            for (Object wordsMatching : wordsMatchingList) {
                                String[] wordArray = (String[]) wordsMatching;
                                // An exact key match gives the entry for the single token before
                                // any phrase extension.
                                if (wordArray[0].equals(word.toLowerCase())) {
                                    entry = wordArray.clone();
                                    entry[0] = word;
                                    break;
                                }
                            }
                            int nextIndex = i + 1;
                            // While several keys still share the prefix, the next token is
                            // appended and pickExactEntry narrows the candidates. The token is
                            // joined with a space when input contains that spaced pair, and
                            // directly otherwise. If keys "ice" and "ice cream" match "ice" and
                            // the next token is "cream", the phrase becomes "ice cream" and "ice"
                            // is dropped. One candidate then remains, and the loop stops with that
                            // entry after consuming the token.
                            while (wordsMatchingList.size() > 1 && nextIndex < words.length) {
                                String tempWord = word + " " + words[nextIndex];
                                if (!input.contains(tempWord)) {
                                    word = word + words[nextIndex];

                                } else {
                                    word = tempWord;
                                }
                                String[] result = pickExactEntry(word, wordsMatchingList);
                                if (result != null) {
                                    entry = result.clone();
                                    entry[0] = word;
                                }
                                i++;
                                nextIndex++;
                            }
                            // When the extension emptied the list, the last appended token matched
                            // nothing, so i steps back and the outer loop looks that token up on
                            // its own.
                            if (wordsMatchingList.size() < 1) {
                                i--;
                            }
                            if (entry != null) {
                                resultList.add(entry);
                            }
                        }
                        observer.onNext(resultList);
                        observer.onComplete();
                    }
                };
            }
        });
    }

    /**
     * Loads the configuration JSON that predict uses as its vocabulary; declared to throw
     * IOException.
     */
    public JsonObject getInterpreter() throws IOException {
        return AppServices.getInstance().loadConfig(context.getApplicationContext());
    }

    /**
     * Drops the configuration held by AppServices. This instance's parsed dictionaries are kept.
     */
    public void releaseModel() {
        AppServices.getInstance().clearConfig();
    }
}
