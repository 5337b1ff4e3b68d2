/*
 * Splits text into vocabulary subword pieces, one word at a time, by greedy longest-prefix
 * matching. Every piece after the first in a word carries a "##" prefix, and a word that cannot be
 * covered completely becomes a single "[UNK]" token.
 */
package sms.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class WordPieceTokenizer {
    private Map<String, Integer> vocab;
    private String unknownToken = "[UNK]";
    /**
     * Words longer than this become "[UNK]" without any matching.
     */
    private int maxWordLength = 200;

    public WordPieceTokenizer(Map<String, Integer> vocab) {
        this.vocab = vocab;
    }

    private List<String> splitWords(String text) {
        List<String> tokens = new ArrayList<>();
        // The text is split on single spaces after trimming, so a doubled space yields an empty
        // word, and an empty word adds no tokens.
        text = text.trim();
        if (text == null) {
            return tokens;
        }
        return Arrays.asList(text.split(" "));
    }

    public List<String> tokenize(String text) {
        List<String> words = splitWords(text);
        List<String> outputTokens = new ArrayList<>();
        for (String word : words) {
            if (word.length() > maxWordLength) {
                outputTokens.add(unknownToken);
                continue;
            }

            List<String> chars = new ArrayList<>();
            for (int i = 0; i < word.length(); i++) {
                chars.add(String.valueOf(word.charAt(i)));
            }

            boolean isBad = false;
            int start = 0;
            List<String> subTokens = new ArrayList<>();
            while (start < chars.size()) {
                // Tries the longest remaining substring first and drops one character at a time
                // until a piece is in the vocabulary. Example: "playing" with "play" and "##ing"
                // in the vocabulary gives "play", "##ing".
                int end = chars.size();
                String curSubstr = null;
                while (start < end) {
                    StringBuilder substrBuilder = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        substrBuilder.append(chars.get(i));
                    }
                    String substr = substrBuilder.toString();
                    // Pieces that do not start the word are looked up with the "##" prefix.
                    if (start > 0) {
                        substr = "##" + substr;
                    }
                    if (vocab.containsKey(substr)) {
                        curSubstr = substr;
                        break;
                    }
                    end--;
                }
                // When no prefix of the remaining text is in the vocabulary, the whole word
                // becomes "[UNK]" and the pieces already found are dropped.
                if (curSubstr == null) {
                    isBad = true;
                    break;
                }
                subTokens.add(curSubstr);
                // The next piece starts where the matched one ended.
                start = end;
            }
            if (isBad) {
                outputTokens.add(unknownToken);
            } else {
                outputTokens.addAll(subTokens);
            }
        }
        return outputTokens;
    }
}
