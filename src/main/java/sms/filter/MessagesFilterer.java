/*
 * Decides whether a message should be sent: shouldSend returns true to send and false to hold
 * back. It runs a fixed chain of checks, and the first one that fires decides: mostly non-Latin
 * text, a known movie title, the send and not-send word lists (matched through spelling variants),
 * exemption patterns for single words, code and stop-keyword patterns, and finally a TensorFlow
 * Lite classifier fed by BertTokenizer. The constructor loads the model and both word lists, which
 * also set longestEntry, so it must finish before shouldSend is called. Movie titles arrive later
 * from a background request, and any error inside shouldSend yields true.
 */
package sms.filter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;



import android.content.Context;

import app.core.Utils;

import com.prirara.chat.sms.common.messagesfilterer.Movies;

import org.tensorflow.lite.Interpreter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Retrofit;


public class MessagesFilterer {
    private Set<String> sendWords;
    private Set<String> notSendWords;
    /**
     * Length of the longest line across both word lists; generateVariants uses it to skip
     * expansions that can never match an entry.
     */
    private int longestEntry;
    /**
     * Can encode a character only if it is in ISO-8859-1, so letters outside Latin-1 count as
     * non-Latin.
     */
    private CharsetEncoder asciiEncoder = Charset.forName("ISO-8859-1").newEncoder();
    private PatternExemptions exemptions;
    private ClassifierModel model;

    /**
     * Filled by the background request in loadMovieTitles, and empty until that request answers or
     * if it fails.
     */
    private Set<String> movies ;

    /**
     * Two forms: a keyword such as code, otp, pin or ref followed within a few words by a value,
     * or a value followed by such a keyword. The value needs at least two digits, e.g. "your code
     * is 482913" or "code: AB12-34". Keywords match in any case.
     */
    private Pattern codeRequestPattern = Pattern.compile("(?:[\\s\\-–‐‑‒−⎯]|^)(?:(?:code|otp|password|number|pin|reference|ref\\.?|no\\.|n°|facture|recibo|(?:(?:file|parcel|package|transaction|txn|invoice|billing|bill|shipping|tracking|ticket|receipt|conference|conf\\.?|reference|ref\\.?)\\s+(?:number|\\#|reference|ref\\.?|id|no\\.|n°)))(?:\\W+\\w+){0,5}?(?:\\s+(?:is|est|es|ist|è)|(?:\\W+\\w+){0,5}?)?|enter)(?:\\s+|\\s*\\:\\s*)\\(?((?:[\\dA-Za-z\\*\\#]*|[\\dA-Za-z\\*\\#][\\dA-Za-z\\*\\#\\–\\-]*)\\d[\\dA-Za-z\\*\\#\\–\\-]*\\d[\\dA-Za-z\\*\\#]*(?:[\\dA-Za-z\\*\\#]*|[\\dA-Za-z\\*\\#\\–\\-]*[\\dA-Za-z\\*\\#]))(?:[\\.\\,\\)](?:$|[^\\d])|\\s|$)|((?:[\\dA-Za-z\\*\\#]*|[\\dA-Za-z\\*\\#][\\dA-Za-z\\*\\#\\–\\-]*)\\d[\\dA-Za-z\\*\\#\\–\\-]*\\d[\\dA-Za-z\\*\\#]*(?:[\\dA-Za-z\\*\\#]*|[\\dA-Za-z\\*\\#\\–\\-]*[\\dA-Za-z\\*\\#]))(?:\\s+(?:is|est|es|ist|è)\\s+|\\s*\\:\\s*(?:\\w+\\W+){0,5}?)(?:\\w+\\W+){0,5}?(?:code|otp|password|number|pin|reference|ref\\.?|no\\.|n°|facture|recibo|(?:(?:file|parcel|package|transaction|txn|invoice|billing|bill|shipping|tracking|ticket|receipt|conference|conf\\.?|reference|ref\\.?)\\s+(?:number|\\#|reference|ref\\.?|id|no\\.|n°)))(?:[^a-z0-9]|$)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    /**
     * Matches opt-out instructions in English, French and Spanish such as "reply stop to cancel",
     * "text stop to 12345" or "stop=end", in any case.
     */
    private Pattern stopKeywordPattern = Pattern.compile("(?:[\\s\\-–‐‑‒−⎯]|^)(?:(?:reply|send|text|txt|texte|envoie|envoyez|manda|mande|escriba|escribe)(?:(?:\\W*[\\w\\.\\,\\-]+)){0,7}?[\\s\\-–‐‑‒−⎯]+)?(stop|end)(?:\\s+(?:to|pour|para)\\s+(?:cancel|stop|end|unsubscribe|opt(?:\\s+|\\-)out|turn\\s+off|arr(?:e|ê)ter|(?:te|vous)\\s+d(?:e|é)sabonner|cancelar|parar)|(?:\\s+(?:to|au|a|à|al))?\\s+(\\+?(?:\\d|\\(\\d)(?:[\\d\\s\\(\\)\\-–‐‑‒−⎯]|\\.\\d)+\\d))(?:[\\.\\,](?:$|[^\\d])|\\W|$)|(?:\\s|^)(?:(stop)\\s*\\=\\s*end)(?:[\\.\\,](?:$|[^\\d])|\\W|$)|(?:\\s|^)(?:(?:reply|send|text|txt|texte|envoie|envoyez|manda|mande|escriba|escribe)(?:(?:\\W*[\\w\\.\\,\\-]+)){0,7}?\\s+(?:(?:(?:to|pour|para)\\s(?:cancel|stop|end|unsubscribe|opt(?:\\s+|\\-)out|turn\\s+off|arr(?:e|ê)ter|(?:te|vous)\\s+d(?:e|é)sabonner|cancelar|parar)(?:(?:\\W*[\\w\\.\\,\\-]+)){0,2}?)[\\s\\-–‐‑‒−⎯]+)?(stop|end))(?:[\\.\\,](?:$|[^\\d])|\\W|$)|(?:\\s|^)(?:(stop|end)\\s+(?:to|pour|para)\\s+(?:cancel|stop|end|unsubscribe|opt(?:\\s+|\\-)out|turn\\s+off|arr(?:e|ê)ter|(?:te|vous)\\s+d(?:e|é)sabonner|cancelar|parar))(?:[\\.\\,](?:$|[^\\d])|\\W|$)|(?:\\.\\s|^)(?:(?:to|pour|para)\\s+(?:cancel|stop|end|unsubscribe|opt(?:\\s+|\\-)out|turn\\s+off|arr(?:e|ê)ter|(?:te|vous)\\s+d(?:e|é)sabonner|cancelar|parar))(?:(?:\\W*[\\w\\.\\,\\-]+)){0,15}\\s+(?:(?:reply|send|text|txt|texte|envoie|envoyez|manda|mande|escriba|escribe)\\s+(stop|end))(?:[\\.\\,](?:$|[^\\d])|\\W|$)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    public MessagesFilterer(Context c, Retrofit retrofit) {
        // With threshold 0.5, classify returns 1 only when the second label's probability is above
        // one half.
        model = new ClassifierModel(c, 0.5);
        loadMovieTitles(retrofit);

        exemptions = new PatternExemptions();
        // longestEntry is only final after both lists load, and generateVariants reads it, so both
        // loads must come before any shouldSend call.
        sendWords = loadWordList(c, "send.txt");
        notSendWords = loadWordList(c, "not_send.txt");
    }

    private boolean isNonLatinLetter(Character ch) {
        // Digits, spaces and punctuation are not letters, so they never count as non-Latin.
        if (!Character.isLetter(ch)) {
            return false;
        }
        return !asciiEncoder.canEncode(ch);
    }
    /**
     * Runs on the raw message and ignores case. True if either pattern finds a match
     * anywhere.
     */
    private boolean matchesCodeRequest(String message)
    {
        Matcher matcher = codeRequestPattern.matcher(message);
        Matcher matcher2 = stopKeywordPattern.matcher(message);
        // The || short-circuits, so the stop pattern runs only when no code is found.
        return (matcher.find() || matcher2.find());
    }

    private boolean isSingleWord(String message)
    {
        // Only a plain space separates words here, so "hi\nthere" counts as one word and " hi"
        // with a leading space does not.
        return !message.contains(" ");
    }

    private boolean isMostlyNonLatin(String message)
    {
        // nLetters counts every letter and nonLatin counts the letters outside ISO-8859-1.
        int nonLatin = 0, nLetters = 0;
        for (int i = 0; i < message.length(); i++) {
            char ch = message.charAt(i);
            if (Character.isLetter(ch)) {
                nLetters++;
            }
            if (isNonLatinLetter(ch)) {
                nonLatin++;
            }
        }

        // Example: 3 non-Latin letters out of 4 give 0.75, so the result is true. With no letters
        // the division is 0.0/0, which is NaN, and the comparison is false.
        return ((double)nonLatin) / nLetters > 0.5;
    }

    private boolean isMovieTitle(String message) {
        // The lookup is an exact set match after the message is trimmed and lowercased.
        return movies.contains(message.trim().toLowerCase());
    }

    private boolean containsNotSendWord(String message)
    {
        // A single variant found in the list is enough to return true.
        for (String variant: generateVariants(message)) {
            if (notSendWords.contains(variant)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsSendWord(String message)
    {
        for (String variant: generateVariants(message)) {
            if (sendWords.contains(variant)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stripped, lowercased text, the same text without one leading or trailing
     * asterisk, and for each of these every combination of its runs of three or more equal
     * characters cut to one or two characters. Example: "heyyy" gives "heyyy", "hey" and "heyy".
     */
    private List<String> generateVariants(String word)
    {
        // Generates possible variants of the text to deal with elongation (repeated letters) and leading or trailing asterisks
        List<String> variants = new ArrayList<>();
        // Strips spaces, newlines, tabs, ?, ! and . from both ends, collapses inner whitespace to
        // single spaces and lowercases, so "  Hello!! " becomes "hello".
        word = StringUtils.normalizeSpace(StringUtils.strip(word, " \n\t?!.")).toLowerCase();
        variants.add(word);

        // The length check keeps a lone "*" from producing an empty variant.
        if (word.startsWith("*") && word.length() >= 2) {
            variants.add(word.substring(1));
        }
        if (word.endsWith("*") && word.length() >= 2) {
            variants.add(word.substring(0, word.length()-1));
        }

        List<String> allVariants = new ArrayList<>();
        for (String variant: variants) {
            List<int[]> elongations = new ArrayList<>();

            // A run is recorded as {start, length} at the moment it ends, and only if it is longer
            // than two characters.
            char lastLetter = ' ';
            int runLength = 0;
            for (int i = 0; i < variant.length(); i++) {
                char letter = variant.charAt(i);
                // The i == 0 check makes the first character open a run whatever the initial ' '
                // value of lastLetter is.
                if (i == 0 || letter != lastLetter) {
                    if (runLength > 2) {
                        elongations.add(new int[]{i - runLength, runLength});
                    }
                    lastLetter = letter;
                    runLength = 1;
                } else {
                    runLength++;
                }
            }
            // The loop records a run only when a different character follows it, so a run that
            // reaches the end is recorded here.
            if (runLength > 2) {
                elongations.add(new int[]{variant.length() - runLength, runLength});
            }

            // Runs are rewritten from the end backwards, so the stored start offsets stay valid:
            // rewriting a later run never shifts an earlier one.
            Collections.reverse(elongations);

            // Every sub-variant is at least this long. When that exceeds every list entry, none can
            // match, so the runs are not expanded.
            int minLength = variant.length();
            // A run of length n shrinks to at least one character, saving n-1. Example: "sooooo"
            // has length 6 and one run of 5, so minLength is 2.
            for (int[] r: elongations) {
                minLength -= r[1] - 1;
            }
            if (minLength > longestEntry) {
                elongations.clear();
            }

            List<String> subVariants = new ArrayList<>();
            subVariants.add(variant);

            // Each run triples the list: every existing sub-variant is kept and also gains a
            // one-letter and a two-letter form of that run, so k runs give 3^k sub-variants;
            // "hiiii yesss" gives 9.
            for (int[] r: elongations) {
                int start = r[0], len = r[1];
                char ch = variant.charAt(start);
                List<String> newSubVariants = new ArrayList<>();
                for (String subVariant: subVariants) {
                    // Offsets come from the unmodified variant and still hold here, because only
                    // later parts of subVariant have been rewritten.
                    String shortened = subVariant.substring(0, start) + ch + subVariant.substring(start+len);
                    String doubled = subVariant.substring(0, start) + ch + ch + subVariant.substring(start+len);
                    newSubVariants.add(shortened);
                    newSubVariants.add(doubled);
                }
                subVariants.addAll(newSubVariants);
            }

            allVariants.addAll(subVariants);
        }

        return allVariants;
    }

    /**
     * Copies the asset into the private "template" directory, overwriting any earlier copy, then
     * reads it back; each line becomes one entry exactly as written. On an I/O error, the lines
     * read so far are returned.
     */
    private Set<String> loadWordList(Context c, String fileName) {
        Set<String> results = new HashSet<String>();
        try {
            InputStream is = c.getAssets().open(fileName);
            File f = new File(c.getDir("template", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + fileName);
            OutputStream os = new FileOutputStream(f.getAbsolutePath());
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            is.close();
            os.close();

            f = new File(f.getAbsolutePath());
            BufferedReader reader = new BufferedReader(new FileReader(f));
            String line;
            while ((line = reader.readLine()) != null) {
                results.add(line);
                // The field is shared, so it ends as the maximum over both lists.
                longestEntry = Math.max(longestEntry, line.length());
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return results;
    }
    public boolean shouldSend(String message)
    {
        try {
            // Order decides conflicts: a send-list word wins over a not-send word, and both lists
            // are checked before the single-word and code patterns.
            if (isMostlyNonLatin(message)) {
                // Any message that is mostly non-latin is NOT send
                return false;
            }
            else if (isMovieTitle(message)) {
                return true;
            }
            else if (containsSendWord(message)) {
                return true;
            }
            else if (containsNotSendWord(message)) {
                return false;
            }
            else if (isSingleWord(message)) {
                // single words are sent unless they match one of the exemption patterns
                return exemptions.matchesExemption(message);
            }
            else if (matchesCodeRequest(message)) {
                // NOT SEND one-time passwords, other codes and stop keywords
                return false;
            }

            // Reached only when no earlier rule decided; 1 means send.
            int prediction = model.classify(message);
            if (prediction == 1) {
                return true;
            } else {
                return false;
            }

        } catch (Throwable e) {
            // return SEND if anything goes wrong
            Utils.logError("MessagesFilterer", e);
            // Any Throwable from the checks or the model ends here, so failures default to
            // sending.
            return true;
        }
    }
    /**
     * Replaces the set with a new empty synchronized one and starts an asynchronous fetch on the
     * io scheduler, so the constructor returns before any titles arrive. onError is empty, so a
     * failed request leaves the set empty.
     */
    public void loadMovieTitles(Retrofit retrofit) {
        this.movies = Collections.synchronizedSet(new HashSet<>());
        retrofit.create(MovieService.class)
                .fetchCurrentFuture("https://api.moviefeed.example/movies/get/current-future/lists")
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Movies>() {
                    public void addTitles(Movies movies) {
                        // The current French, US and UK lists and the future list all go into one
                        // set. The set is synchronized because these calls run on an io thread
                        // while shouldSend reads it.
                        MessagesFilterer.this.movies.addAll(movies.getCurrent().getFr());
                        MessagesFilterer.this.movies.addAll(movies.getCurrent().getUs());
                        MessagesFilterer.this.movies.addAll(movies.getCurrent().getUk());
                        MessagesFilterer.this.movies.addAll(movies.getFuture());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Movies movies) {
                        addTitles(movies);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * matchesExemption is inverted: it returns true when no pattern matches, and shouldSend uses
     * that value directly as its send decision.
     */
    private class PatternExemptions {
        /**
         * Each pattern must match the whole message, covering links, email addresses, phone-like
         * numbers, times, durations, hashtags and stretched interjections such as "heyyy" or
         * "lolll". No case flag is set, so "LOL" matches none of the lowercase patterns.
         */
        private Pattern[] exemptPatterns = {
                Pattern.compile("^((?:https?://(?:[^/\\s\n]+@)?)?(?:[a-zA-Z0-9_-]*\\.)*?(?:www\\.)?[a-zA-Z0-9_-]+(?:\\.[a-zA-Z0-9_-]{2,})?\\.[a-zA-Z]{2,}(?:[:/][^\\s\n]*)?)$"),
                Pattern.compile("^[aeh]{2,}$"),
                Pattern.compile("^([\\w\\-_.]+@(?:[\\w\\-_.]{2,}\\.)+[a-zA-Z]{2,})$"),
                Pattern.compile("^\\+?\\d(\\d|-|,|\\.|\")*$"),
                Pattern.compile("^aw+$"),
                Pattern.compile("^bab+y+$"),
                Pattern.compile("^damn+$"),
                Pattern.compile("^hi+$"),
                Pattern.compile("^[hu]?m+$"),
                Pattern.compile("^lmf?ao+$"),
                Pattern.compile("^no+(pe)?$"),
                Pattern.compile("^o+h+$"),
                Pattern.compile("^h[ae]y+$"),
                Pattern.compile("^[?!.]+$"),
                Pattern.compile("^bye+$"),
                Pattern.compile("^yay+$"),
                Pattern.compile("^boo+$"),
                Pattern.compile("^o+k+([ae]+y+)?$"),
                Pattern.compile("^#\\w+$"),
                Pattern.compile("^\\d\\d?(:\\d\\d?)?(\\s?(am|pm))?$"),
                Pattern.compile("^\\d\\s?(sec|min|hr|hour|day|week|wk|month|year|yr)s?$"),
                Pattern.compile("^hel+o+$"),
                Pattern.compile("^idc+$"),
                Pattern.compile("^lo+l[sz]*$"),
                Pattern.compile("^ugh+$"),
                Pattern.compile("^o+f+$"),
                Pattern.compile("^same+$"),
                Pattern.compile("^yo+$")
        };

        // Returns false as soon as the message matches one of the patterns
        public boolean matchesExemption(String message)
        {
            for (int i = 0; i < exemptPatterns.length; i++) {
                if (exemptPatterns[i].matcher(message).matches()) {
                    return false;
                }
            }
            return true;
        }
    }

    private class ClassifierModel {
        /**
         * Size of the last dimension of the sixth output, which must equal the model's own shape.
         */
        private final int outputSize = 55;
        /**
         * Fixed input length: longer token lists are cut to 40 and shorter ones are zero-padded.
         */
        private final int sequenceLength = 40;
        private Interpreter interpreter;
        private BertTokenizer tokenizer;
        private double threshold;
        /**
         * Slots of the inputs named "input_1" and "input_2" in the interpreter's input list, so
         * each array goes to the right slot whatever the model's input order is.
         */
        private int inputIdIndex, maskIndex;

        private double[] runModel(String message)
        {
            // tokenize lowercases the message before splitting it.
            List<String> wordTokens = tokenizer.tokenize(message);
            wordTokens.add(0, "[CLS]");
            wordTokens.add("[SEP]");
            List<Integer> tokens = tokenizer.encodeTokens(wordTokens);

            // Keeps the first 39 ids and puts the final [SEP] id in slot 39. Example: 45 ids
            // become ids 0 to 38 followed by [SEP].
            if (tokens.size() > sequenceLength) {
                int sepToken = tokens.get(tokens.size()-1);
                tokens = tokens.subList(0, sequenceLength);
                tokens.set(sequenceLength-1, sepToken);
            }
            // Counts tokens before truncation, so inputs of 40 or more tokens get no mask
            // positions set.
            int length = wordTokens.size();

            long[][] input1 = new long[1][sequenceLength];
            long[][][][] input2 = new long[1][1][1][sequenceLength];
            for (int i = 0; i < tokens.size(); i++) {
                input1[0][i] = tokens.get(i);
            }

            // Real token positions stay 0 and padding positions get 1. Example: [CLS], two words
            // and [SEP] fill slots 0 to 3, and the mask is 1 in slots 4 to 39.
            for (int i = length; i < sequenceLength; i++) {
                input2[0][0][0][i] = 1L;
            }

            Object[] inputArray = new Object[2];
            inputArray[inputIdIndex] = input1;
            inputArray[maskIndex] = input2;
            Map<Integer, Object> outputMap = new HashMap<>();

            // All six outputs must be supplied with shapes that match the model, even though only
            // output3 is read afterwards.
            int[][] output1 = new int[1][1];
            float[][] output2 = new float[1][1];
            float[][][] output3 = new float[1][1][2];  // label probabilities

            int[][] output4 = new int[1][1];
            float[][] output5 = new float[1][1];
            float[][][] output6 = new float[1][1][outputSize];

            outputMap.put(0, output1);
            outputMap.put(1, output2);
            outputMap.put(2, output3);
            outputMap.put(3, output4);
            outputMap.put(4, output5);
            outputMap.put(5, output6);

            interpreter.runForMultipleInputsOutputs(inputArray, outputMap);

            double[] result = new double[2];
            // Copies the two label probabilities; classify compares index 1.
            for (int i = 0; i < output3[0][0].length; i++) {
                result[i] = output3[0][0][i];
            }

            return result;
        }

        public int classify(String message)
        {
            double[] result = runModel(message);

            // The comparison is strict, so a probability of exactly 0.5 gives 0.
            if (result[1] > threshold) {
                return 1;
            }
            else {
                return 0;
            }
        }

        /**
         * Copies the model asset into the private "template" directory, loads it from there and
         * then builds the tokenizer. On an I/O error, the fields not yet set keep their defaults.
         */
        private ClassifierModel(Context context, double threshold) {
            try {
                // Set up model
                InputStream is = context.getAssets().open("bc.tflite");
                File f = new File(context.getDir("template", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "bc.tflite");
                OutputStream os = new FileOutputStream(f.getAbsolutePath());
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                is.close();
                os.close();

                f = new File(f.getAbsolutePath());
                interpreter = new Interpreter(f);
                inputIdIndex = interpreter.getInputIndex("input_1");
                maskIndex = interpreter.getInputIndex("input_2");

                tokenizer = new BertTokenizer(context);
                this.threshold = threshold;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
