/*
 * Turns each input token into its character n-grams of 2 to 4 characters, with '_' placed before
 * the first character to mark the word start. On a fresh token, ngram pushes every gram onto pile,
 * and the term is emptied and that state captured. This empty-term token is returned first, at the
 * original position. Each later call restores the state and emits one gram popped from pile with
 * position increment 0, so grams leave in reverse order. A new input token is read only when
 * piletic is back to -1.
 */
package org.apache.lucene.analysis;

import java.io.IOException;
import java.io.Reader;

import lia.analysis.LuceneTagger;

import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.AttributeSource;
import org.apache.lucene.util.Version;

public class GramcharFilter extends TokenFilter {

  private AttributeSource.State savedState;
  //gestion des attributs lucene api3
  private final CharTermAttribute tokterm = addAttribute(CharTermAttribute.class);
  private final PositionIncrementAttribute tokpos = addAttribute(PositionIncrementAttribute.class);

  static final int MIN = 2;
  static final int MAX = 4;

  /**
   * Holds 100 grams, and is enlarged by ngram() for a longer token: a token of n chars, n of 2 or
   * more, yields 3n-3 grams.
   */
  public String pile[] = new String[100];
  int piletic = -1;

  public GramcharFilter(TokenStream in) {
    super(in);
  }

  public boolean incrementToken() throws IOException {

    if (piletic >= 0) {
      restoreState(savedState);
      tokpos.setPositionIncrement(0);
      tokterm.append(pile[piletic]);
      piletic--;
      return true;
    } else {
      if (! input.incrementToken())
        return false;
      ngram(tokterm.toString());
      tokterm.setEmpty();
      savedState = captureState();
      return true;
    }
  }

  /**
   * empile les n-grammes de caractères du token, bornés par '_' au début
   */
  public void ngram(String tok) {
    int len = tok.length();
    if (len < 1) return;
    if (3 * len > pile.length)
      pile = new String[3 * len];
    char chars [] = new char [MAX];
    piletic = -1;
    // For "ab", the start i = -1 pushes "_a" and "_ab", and i = 0 pushes "ab". Later starts reach
    // the end before two characters, so the filter emits "ab", "_ab", "_a".
    for (int i = -1; i <= len ; i++) {
      int jmax = len;
      if (i+MAX-1 < len) 
	  jmax = i+MAX-1;
      int kmax = 0;
      for (int j = i; j <= jmax; j++) {
        if (j==-1)
          chars[kmax] = '_';
        else if (j==len) {
          break;
        } else {
          if (j==len)
            chars[kmax] = '_';
          else 
            chars[kmax] = tok.charAt(j);
        }
        kmax++;
        // A gram ending at j is pushed once it holds at least MIN characters; jmax caps its length
        // at MAX.
        if (kmax < MIN)
          continue;
        piletic++;
        pile[piletic] = new String(chars,0,kmax); 
      }
    }
  }

  
  public static void main(String argv[]) throws IOException {
    Analyzer analyzer =  
        new Analyzer() {  
            public TokenStream tokenStream(String fieldName, Reader reader) {  
                return new GramcharFilter(new ASCIIFoldingFilter(
                      new LowerCaseTokenizer(Version.LUCENE_35, reader)));  
            }  
    };
    // Lowercasing and ASCII folding make this petouille, whose 9 characters give 24 grams after
    // one empty token.
    String text = "Pétouille";
    LuceneTagger tagger = new LuceneTagger();
    tagger.displayTokensWithPositions(analyzer, text);

  }
}
