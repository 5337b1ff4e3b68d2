/*
 * Turns text into vocabulary tokens and then into ids. tokenize segments the string into words,
 * runs each word through a WordPiece tokenizer built on the same vocabulary, and flattens the
 * pieces in order; toIds looks each token up in that map.
 */
package sms.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TokenIdMapper {
  private Map vocab;
  private WordPieceTokenizer tokenizer;
  private WordSegmenter segmenter;

  public TokenIdMapper(Map map) {
    this.vocab = map;
    this.segmenter = new WordSegmenter();
    this.tokenizer = new WordPieceTokenizer(this.vocab);
  }

  public List toIds(List list) {
    ArrayList arrayList = new ArrayList();
    Iterator it = list.iterator();
    while (it.hasNext()) {
      // A token missing from the vocabulary adds null, so output positions stay aligned with
      // input.
      arrayList.add((Integer) this.vocab.get((String) it.next()));
    }
    return arrayList;
  }

  public List tokenize(String str) {
    ArrayList arrayList = new ArrayList();
    for (String word : (List<String>) this.segmenter.segment(str)) {
      Iterator it = this.tokenizer.tokenize(word).iterator();
      while (it.hasNext()) {
        arrayList.add((String) it.next());
      }
    }
    return arrayList;
  }
}
