/*
 * Scores a message against two fixed word lists: each negative word subtracts one, each positive
 * word adds one, and a total below zero means negative.
 */
package mms;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Word-list sentiment check for the canned replies: a message reads as negative when it holds
 * more words of distress or refusal than friendly ones.
 */
public class MmsHelper {

    private static final Set<String> NEGATIVE = new HashSet<>(Arrays.asList(
            "accident", "afraid", "angry", "annoyed", "awful", "bad", "broke", "cancer", "cry", "crying", "dead",
            "death", "depressed", "died", "disappointed", "divorce", "emergency", "fail", "failed", "fired",
            "funeral", "hate", "horrible", "hospital", "hurt", "ill", "injured", "lost", "mad", "miss", "pain",
            "passed", "problem", "sad", "scared", "sick", "sorry", "stupid", "terrible", "upset", "worried",
            "worse", "worst", "wrong"));
    private static final Set<String> POSITIVE = new HashSet<>(Arrays.asList(
            "amazing", "awesome", "best", "congrats", "congratulations", "cool", "fun", "glad", "good", "great",
            "happy", "love", "lovely", "nice", "perfect", "thanks", "wonderful", "yay"));

    public MmsHelper(Context context) {
    }

    public boolean isNegative(String message) {
        if (message == null) {
            return false;
        }
        int score = 0;
        for (String word : message.toLowerCase(Locale.US).split("[^a-z']+")) {
            if (NEGATIVE.contains(word)) {
                score--;
            } else if (POSITIVE.contains(word)) {
                score++;
            }
        }
        // Ties are not negative: "sad but happy" scores 0 and returns false, and so does a message
        // with no listed words.
        return score < 0;
    }
}
