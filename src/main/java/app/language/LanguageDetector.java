/*
 * Decides whether texts look English using two checks. Any letter above 'z' rejects a text, and a
 * text of three or more words also needs one word from a fixed common-word set. The list form is
 * true only for a non-empty list in which every text passes.
 */
package app.language;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Tells whether texts are English, the only language the smart features support. Letters outside
 * the basic Latin alphabet make a text non-English; a text of three or more words must also
 * contain common English words.
 */
public class LanguageDetector {

    /**
     * Words are compared after everything but a-z and whitespace is stripped, so contractions
     * appear as "dont" and "im".
     */
    private static final Set<String> COMMON_WORDS = new HashSet<>(Arrays.asList(
            "a", "about", "after", "all", "am", "an", "and", "any", "are", "as", "at", "back", "be", "because",
            "been", "but", "by", "call", "can", "come", "could", "day", "did", "do", "does", "dont", "for",
            "from", "get", "go", "going", "good", "got", "had", "has", "have", "he", "her", "here", "hey", "hi",
            "him", "his", "home", "how", "i", "if", "im", "in", "is", "it", "its", "just", "know", "let", "like",
            "love", "me", "my", "need", "no", "not", "now", "of", "ok", "okay", "on", "one", "or", "our", "out",
            "please", "see", "she", "so", "some", "still", "thank", "thanks", "that", "the", "them", "then",
            "there", "they", "think", "this", "time", "to", "today", "tomorrow", "too", "up", "us", "was", "we",
            "well", "were", "what", "when", "where", "who", "why", "will", "with", "would", "yes", "yeah", "you",
            "your"));

    public boolean isEnglish(List<String> texts) {
        if (texts == null || texts.isEmpty()) {
            return false;
        }
        for (String text : texts) {
            if (!isEnglish(text)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isEnglish(String text) {
        if (text == null) {
            return false;
        }
        int letters = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetter(c)) {
                // Any letter above 'z', such as é or a Cyrillic letter, rejects the text at once;
                // ASCII letters, upper or lower case, pass.
                if (c > 'z') {
                    return false;
                }
                letters++;
            }
        }
        // A text of only digits, punctuation or emoji has no letters and is not English.
        if (letters == 0) {
            return false;
        }
        String[] words = text.toLowerCase(Locale.US).replaceAll("[^a-z\\s]", "").trim().split("\\s+");
        // Short texts pass on the letter check alone: "brb lol" splits into two words and counts
        // as English.
        if (words.length < 3) {
            return true;
        }
        for (String word : words) {
            if (COMMON_WORDS.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
