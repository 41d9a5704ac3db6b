/*
 * Runs a Lucene Analyzer over a string and prints the resulting tokens to out, either as bare
 * terms, grouped by position, or with offsets and type. tokensFromAnalysis is the shared step: it
 * drains the token stream into MyToken copies, which the three display methods then format.
 * ponctuer reads the stream directly and rebuilds the text with French spacing around punctuation.
 * main shows two stock analyzers on sample sentences.
 */
package lia.analysis;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.SimpleAnalyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.Version;

/**
 * Affichage des tokens produits par un analyseur Lucene
 */
public class LuceneTagger {


  public PrintWriter out;
  public String field = "text";

  /**
   * Prints to standard output as UTF-8 with automatic flushing. If that encoding is refused, out
   * stays null and any later printing throws NullPointerException.
   */
  public LuceneTagger() {
    try {
      out = new PrintWriter(new PrintStream(System.out, true, "UTF-8"), true);
    }
    catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
    }
  }
  /**
   * This PrintWriter does not flush automatically, so the caller must flush or close it to see the
   * output.
   */
  public LuceneTagger(Writer w) { out = new PrintWriter(w); }
  
  /**
   * The attributes are views that each incrementToken overwrites, so every token's values are
   * copied into a new MyToken inside the loop.
   */
  public static MyToken[] tokensFromAnalysis(Analyzer analyzer, 
		  String text, String field) throws IOException {
	    TokenStream stream = analyzer.tokenStream(field,new StringReader(text));
      
	    CharTermAttribute     termAtt = stream.addAttribute(CharTermAttribute.class);
            PositionIncrementAttribute posIncrAtt = stream.addAttribute(PositionIncrementAttribute.class);
            TypeAttribute         typeAtt = stream.addAttribute(TypeAttribute.class);
            OffsetAttribute       offAtt  = stream.addAttribute(OffsetAttribute.class);

	    ArrayList<MyToken> tokenList = new ArrayList<MyToken>();
    while (stream.incrementToken()) {
      tokenList.add(new MyToken(termAtt.toString(), posIncrAtt.getPositionIncrement(), typeAtt.type(),
                              offAtt.startOffset(), offAtt.endOffset()));
    }
    return tokenList.toArray(new MyToken[0]);

  }

  public void displayTokens(Analyzer analyzer, String text) throws IOException {
    MyToken[] tokens = tokensFromAnalysis(analyzer, text, field);

    for (MyToken token: tokens) {
      out.println("[" + token.termText() + "] ");
    }
  }

  /**
   * Each token with a positive increment starts a new line labelled with the running position,
   * while tokens with increment 0 stay on the line before. Increments 1, 0, 2 print "1: [a] [b]"
   * and then "3: [c]", after one leading empty line.
   */
  public void displayTokensWithPositions(Analyzer analyzer,  String text) throws IOException {
    MyToken[] tokens = tokensFromAnalysis(analyzer, text, field);

    int position = 0;

    for (MyToken token: tokens) {
      int increment = token.getPositionIncrement();

      if (increment > 0) {
        position = position + increment;
        out.println();
        out.print(position + ":");
      }

      out.print(" [" + token.termText() + "]");
    }
    out.println();

  }

    /**
     * Uses the same grouping as displayTokensWithPositions, with each term followed by its start
     * and end character offsets and its type.
     */
    public void displayTokensWithFullDetails(Analyzer analyzer,
      String text) throws IOException {

    MyToken[] tokens = tokensFromAnalysis(analyzer, text, field);

    int position = 0;

    for (MyToken token: tokens) {
      int increment = token.getPositionIncrement();

      if (increment > 0) {
        position = position + increment;
        out.println();
        out.print(position + ": ");
      }

      out.print("[" + token.termText() + ":" +
                          token.startOffset() + "->" +
                          token.endOffset() + ":" +
                          token.type() + "] ");
    }
    out.println();
  }

  /**
   * affiche le texte sans espaces superflus autour des marques de ponctuation
   *
   */
  public void ponctuer(Analyzer analyzer, String text, String field) throws IOException {

    TokenStream stream = analyzer.tokenStream(field,new StringReader(text));
    CharTermAttribute     termAtt = stream.addAttribute(CharTermAttribute.class);
    TypeAttribute         typeAtt = stream.addAttribute(TypeAttribute.class);


      boolean debut = true;
      while (stream.incrementToken()) {
	  String s = termAtt.toString();
	  // Every term must be non-empty: charAt(0) throws StringIndexOutOfBoundsException on an empty
	  // one.
	  char c = s.charAt(0);
	  String typeT = typeAtt.type();
	  if (!debut) {
	      if (";".equals(s) || ":".equals(s) || "!".equals(s) || "?".equals(s) || "»".equals(s))
		  out.print('\u00a0');
	      else if (c != ',' && c != '.' && c != '…' && c != ')'  && !s.startsWith("</"))
		  if (!typeT.equals("PUNCT") && !typeT.equals("S"))
		      out.print(' ');
	  }
	  out.print(s);
	  // The no-break space after « comes in addition to any space the next token gets.
	  if (s.equals("«"))
	      out.print('\u00a0');

	  // debut suppresses the space before the next token. It is true at the start and after an
	  // opening tag (beginning with '<' but not "</").
	  if (c == '<' && !s.startsWith("</"))
	      debut = true;
	  else
	      debut = false;
    }
      out.println();

  }

  /**
   * A snapshot of one token's term, position increment, type and offsets, fixed at construction.
   */
  public static class MyToken {
    private String termText;
    private int positionIncrement;
    private String type;
    private int startOffset;
    private int endOffset;

    public MyToken(String text, int inc, String type, int s, int e) {
      termText = text;
      positionIncrement = inc;
      this.type = type;
      startOffset = s;
      endOffset = e;
    }

    public String termText() { return termText; }
    public int getPositionIncrement() { return positionIncrement; }
    public String type() { return type; }
    public int startOffset() { return startOffset; }
    public int endOffset() { return endOffset; }
  }


    /**
     * Demonstrates a SimpleAnalyzer and a StandardAnalyzer, both set to LUCENE_35 behaviour, on
     * two sample texts.
     */
    public static void main(String args[]) throws IOException {
    LuceneTagger tagger = new LuceneTagger();

    System.out.println("SimpleAnalyzer");
    tagger.displayTokensWithFullDetails(new SimpleAnalyzer(Version.LUCENE_35),
      "The quick brown fox....");
    System.out.println("\n----");
    System.out.println("StandardAnalyzer");
    tagger.displayTokensWithFullDetails(new StandardAnalyzer(Version.LUCENE_35),
      "I'll e-mail you at xyz@example.com");


  }



}
