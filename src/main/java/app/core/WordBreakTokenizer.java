package app.core;

import java.util.ArrayList;
import java.util.List;

import opennlp.tools.tokenize.Tokenizer;
import opennlp.tools.util.Span;
import opennlp.tools.util.StringUtil;

/**
 * Splits text into tokens of [start, end) indices, breaking at whitespace and at every change of
 * character class; tokenize gives the tokens' text.
 */
public class WordBreakTokenizer implements Tokenizer {

    public static final Tokenizer instance = new WordBreakTokenizer();

    /**
     * The text of each token, in order.
     */
    @Override
    public String[] tokenize(String input) {
        return Span.spansToStrings(tokenizePos(input), input);
    }

    @Override
    public Span[] tokenizePos(String input) {
        CharType prevType = CharType.WHITESPACE;
        char prevChar = '\0';
        int tokStart = -1;
        List<Span> tokens = new ArrayList<Span>();

        int strLen = input.length();
        for (int i = 0; i < strLen; i++) {
            char c = input.charAt(i);
            CharType type;
            if (StringUtil.isWhitespace(c)) {
                type = CharType.WHITESPACE;
            } else if (Character.isLetter(c) || c == '\'') {
                type = CharType.ALPHABETIC;
            } else if (Character.isDigit(c)) {
                type = CharType.NUMERIC;
            } else {
                type = CharType.OTHER;
            }

            // Whitespace never belongs to a token; it only leaves the next non-whitespace
            // character to open one.
            if (prevType == CharType.WHITESPACE) {
                if (type != CharType.WHITESPACE) {
                    tokStart = i;
                }
            } else {
                // A class change ends a token, and a run of one "other" character stays together;
                // e.g. "ab12!!?" gives "ab", "12", "!!", "?".
                if (type != prevType ||
                        (type == CharType.OTHER &&
                                // Tokenize run of same "other" character as a unit.
                                c != prevChar)) {
                    tokens.add(new Span(tokStart, i));
                    tokStart = i;
                }
            }
            prevChar = c;
            prevType = type;
        }

        // Closes a token that runs to the end of the input.
        if (prevType != CharType.WHITESPACE) {
            tokens.add(new Span(tokStart, strLen));
        }

        return tokens.toArray(new Span[tokens.size()]);
    }
}
