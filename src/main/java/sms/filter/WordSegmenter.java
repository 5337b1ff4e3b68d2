/*
 * Splits raw text into words and punctuation marks for the tokenizer. segment turns tabs and line
 * breaks into spaces and pads each character in the [一-龥] range with spaces so it stands alone. It
 * then splits on spaces and breaks each piece at punctuation, and finally rejoins and resplits so
 * that empty pieces drop out. For example "Hi,\tyou!" becomes ["Hi", ",", "you", "!"].
 */
package sms.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class WordSegmenter {
  private String normalizeWhitespace(String text) {
    StringBuffer stringBuffer = new StringBuffer("");
    for (int offset = 0; offset < text.length(); offset++) {
      char c = text.charAt(offset);
      if (isWhitespace(c)) {
        stringBuffer.append(" ");
      } else {
        stringBuffer.append(c);
      }
    }
    return stringBuffer.toString();
  }

  private boolean isChineseChar(char c) {
    return Pattern.compile("[一-龥]").matcher(String.valueOf(c)).matches();
  }

  private boolean isPunctuation(char c) {
    // Covers the ASCII punctuation ranges 33–47, 58–64, 91–96 and 123–126, plus a fixed set of
    // other code points.
    if ((c >= 33 && c <= 47) || (c >= 58 && c <= 64) || (c >= 91 && c <= 96) || (c >= 123 && c <= 126) || c == 8220 || c == 8221 || c == 12289 || c == 12298 || c == 12299 || c == 12290 || c == 65307 || c == 12304 || c == 12305) {
      return true;
    }
    return false;
  }

  private boolean isWhitespace(char c) {
    return (c == ' ' || c == '\t' || c == '\n' || c == '\r') ? true : false;
  }

  // Each punctuation char becomes its own token; runs of other chars are grouped.
  private List splitByPunctuation(String text) {
    List splitResults = new ArrayList();
    int length = text.length();
    // Starting true makes the first non-punctuation character open a new group; each punctuation
    // mark forces the next ordinary character to start another one.
    boolean afterPunctuation = true;
    for (int i = 0; i < length; i++) {
      char c = text.charAt(i);
      if (isPunctuation(c)) {
        splitResults.add(Arrays.asList(Character.valueOf(c)));
        afterPunctuation = true;
      } else {
        if (afterPunctuation) {
          splitResults.add(new ArrayList());
        }
        ((List) splitResults.get(splitResults.size() - 1)).add(Character.valueOf(c));
        afterPunctuation = false;
      }
    }
    List list = new ArrayList();
    for (int groupIndex = 0; groupIndex < splitResults.size(); groupIndex++) {
      String str = "";
      for (int charIndex = 0; charIndex < ((List) splitResults.get(groupIndex)).size(); charIndex++) {
        str = str + ((List) splitResults.get(groupIndex)).get(charIndex);
      }
      list.add(str);
    }
    return list;
  }

  private String spaceOutChinese(String inString) {
    StringBuffer stringBuffer = new StringBuffer();
    for (int i = 0; i < inString.length(); i++) {
      char c = inString.charAt(i);
      if (isChineseChar(c)) {
        stringBuffer.append(" ");
        stringBuffer.append(c);
        stringBuffer.append(" ");
      } else {
        stringBuffer.append(c);
      }
    }
    return stringBuffer.toString();
  }

  private List splitOnSpaces(String str) {
    ArrayList arrayList = new ArrayList();
    String trimmed = str.trim();
    if (trimmed == null) {
      return arrayList;
    }
    // Consecutive spaces yield empty strings here, e.g. "a  b" gives ["a", "", "b"]; the returned
    // list is fixed-size.
    return Arrays.asList(trimmed.split(" "));
  }

  public List segment(String str) {
    String result = "";
    for (String word : (List<String>) splitOnSpaces(spaceOutChinese(normalizeWhitespace(str)))) {
      // An empty piece gives no parts, which is how doubled spaces disappear from the result.
      List parts = splitByPunctuation(word);
      for (int i = 0; i < parts.size(); i++) {
        result = result + ((String) parts.get(i)) + " ";
      }
    }
    // Every part was followed by exactly one space and contains none itself, so this split has no
    // empty entries, except that blank input yields a single empty string.
    return splitOnSpaces(result);
  }
}
