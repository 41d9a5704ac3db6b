/*
 * Feeds short texts through LuceneTagger's display methods and its ponctuer method. It uses one
 * analyzer built on PunctuationTokenizer and one built on GramcharFilter over LowerCaseTokenizer.
 * Each test writes into a StringWriter wrapped by a new tagger, then compares the flushed text,
 * with platform line separators turned into "\n" so the expected strings stay portable.
 */
package lia.analysis;

import static org.junit.Assert.assertEquals;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.GramcharFilter;
import org.apache.lucene.analysis.LowerCaseTokenizer;
import org.apache.lucene.analysis.PunctuationTokenizer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.Version;
import org.junit.Test;

/**
 * The listings of LuceneTagger, over PunctuationTokenizer and GramcharFilter as their mains join
 * them.
 */
public class LuceneTaggerTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty writer.
     */
    StringWriter w = new StringWriter();
    LuceneTagger tagger = new LuceneTagger(w);

    static final Analyzer PUNCTUATION = new Analyzer() {
        public TokenStream tokenStream(String fieldName, Reader reader) {
            return new PunctuationTokenizer(reader);
        }
    };

    static final Analyzer GRAMS = new Analyzer() {
        public TokenStream tokenStream(String fieldName, Reader reader) {
            return new GramcharFilter(new LowerCaseTokenizer(Version.LUCENE_35, reader));
        }
    };

    /**
     * The tagger's writer has to be flushed first, or buffered text would be missing from w.
     */
    String out() {
        tagger.out.flush();
        return w.toString().replace(System.getProperty("line.separator"), "\n");
    }

    @Test
    public void punctuation() throws Exception {
        // Each token prints as term:start->end:type. In str[ip]able the brackets leave the term
        // but stay inside its offsets, 48 to 59, and the no-break space before ? is skipped.
        tagger.displayTokensWithFullDetails(PUNCTUATION,
                "Is N.A.T.O. a <b title=\"[ ]\">mot</b>, or\u00a0? Etc. str[ip]able a.");
        assertEquals("\n1: [Is:0->2:word] \n2: [N.A.T.O.:3->11:ACRONYM] \n3: [a:12->13:word] "
                + "\n4: [<b title=\"[ ]\">:14->29:TAG] \n5: [mot:29->32:word] \n6: [</b>:32->36:TAG] "
                + "\n7: [,:36->37:PUNCT] \n8: [or:38->40:word] \n9: [?:41->42:SENT] "
                + "\n10: [Etc.:43->47:ABBR] \n11: [stripable:48->59:word] \n12: [a.:60->62:ABBR] \n",
                out());
    }

    @Test
    public void punctuationBeforeLetters() throws Exception {
        tagger.displayTokensWithFullDetails(PUNCTUATION, "(mot) 12ème");
        // A word is split from the punctuation around it, and the digits of 12ème come out typed
        // PUNCT, ahead of the letters.
        assertEquals("\n1: [(:0->1:PUNCT] \n2: [mot:1->4:word] \n3: [):4->5:PUNCT] "
                + "\n4: [12:6->8:PUNCT] \n5: [ème:8->11:word] \n", out());
        // a reset tokenizer reads no char of the longer text before
        PunctuationTokenizer t = new PunctuationTokenizer(new StringReader("Je lis etc. et plus"));
        CharTermAttribute term = t.addAttribute(CharTermAttribute.class);
        while (t.incrementToken());
        t.reset(new StringReader("Je lis etc."));
        String terms = "";
        while (t.incrementToken())
            terms += term + " ";
        // Here the final etc. comes out as etc followed by a separate full stop.
        assertEquals("Je lis etc . ", terms);
    }

    @Test
    public void grams() throws Exception {
        tagger.displayTokensWithPositions(GRAMS, "Ab c");
        // Each word's listing starts with an empty term, then its grams: ab, _ab and _a for ab,
        // and only _c for c.
        assertEquals("\n1: [] [ab] [_ab] [_a]\n2: [] [_c]\n", out());
        // a token of 40 chars yields 117 grams
        assertEquals(118, LuceneTagger.tokensFromAnalysis(GRAMS,
                "anticonstitutionnellementintercontinents", "text").length);
    }

    @Test
    public void displayTokens() throws Exception {
        tagger.displayTokens(new WhitespaceAnalyzer(Version.LUCENE_35), "un deux");
        assertEquals("[un] \n[deux] \n", out());
    }

    @Test
    public void ponctuer() throws Exception {
        // ponctuer drops the space before a comma, puts a no-break space before ; and !, and
        // leaves tags and hyphenated words as they were.
        tagger.ponctuer(PUNCTUATION, "<p>Un mot <b>gras</b> puis , enfin ; la peut-être suite !</p>",
                "text");
        assertEquals("<p>Un mot <b>gras</b> puis, enfin\u00a0; la peut-être suite\u00a0!</p>\n", out());
    }
}
