/*
 * Converts the sample Lexique 3 text file into an SQLite base once for the class, then checks
 * direct lookups and the token streams that LexiqueFilter produces in each of its modes over
 * PunctuationTokenizer. The base lives in a class-wide temporary folder, so every test shares it,
 * and the lookup is closed only after all the tests have run.
 */
package fr.bravetec.lucene.lexique;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lia.analysis.LuceneTagger;
import lia.analysis.LuceneTagger.MyToken;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LexiqueFilter;
import org.apache.lucene.analysis.PunctuationTokenizer;
import org.apache.lucene.analysis.TokenStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sample Lexique 3 file converted by DBConverter, then read by DBLookup and LexiqueFilter.
 */
public class LexiqueTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static DBLookup db;

    @BeforeClass
    public static void convert() throws Exception {
        File base = new File(tmp.getRoot(), "lexique.sqlite");
        // The conversion has to finish before DBLookup opens the file, which is why both steps
        // share this setup method.
        new DBConverter().convert(new File("rsc/Lexique3.txt"), base);
        db = new DBLookup(base);
    }

    @AfterClass
    public static void close() {
        db.close();
    }

    @Test
    public void lookup() {
        // Each lemma prints as lemma:category, and an ambiguous form such as suis gives one entry
        // per lemma.
        assertEquals("[être:AUX, suivre:VER]", db.lemmas("suis").toString());
        assertEquals("[]", db.lemmas("Bugs").toString());
        // The forms are copied into a list and sorted, so the assertion does not depend on the
        // order the lookup returns them in.
        List<String> forms = new ArrayList<String>(db.forms("aller"));
        Collections.sort(forms);
        assertEquals("[aller, allons, va, vais, vas]", forms.toString());
    }

    /** The tokens of the filter over PunctuationTokenizer, "term:increment". */
    static String tokens(final int mode, String text) throws Exception {
        // mode is final so that the anonymous Analyzer can capture it; building a new analyzer on
        // each call lets every assertion pick its own mode.
        Analyzer analyzer = new Analyzer() {
            public TokenStream tokenStream(String fieldName, Reader reader) {
                return new LexiqueFilter(new PunctuationTokenizer(reader), db, mode);
            }
        };
        StringBuilder sb = new StringBuilder();
        for (MyToken t : LuceneTagger.tokensFromAnalysis(analyzer, text, "text"))
            sb.append(t.termText()).append(':').append(t.getPositionIncrement()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void modes() throws Exception {
        String text = "Je suis le lapin Bugs ! Je vais à Paris.";
        // Known words are replaced by a lemma, Je at the start of a sentence is looked up in lower
        // case, and Bugs and the punctuation pass unchanged.
        assertEquals("je:1 être:1 le:1 lapin:1 Bugs:1 !:1 je:1 aller:1 à:1 Paris:1 .:1",
                tokens(LexiqueFilter.LEMMA_OR_FORM, text));
        assertEquals("Je:1 je:0 suis:1 être:0 Bugs:1",
                tokens(LexiqueFilter.LEMMA_AND_FORM, "Je suis Bugs"));
        assertEquals("Je:1 je:0 suis:1 être:0 suivre:0 Bugs:1",
                tokens(LexiqueFilter.LEMMAS_AND_FORM, "Je suis Bugs"));
        // the NOT modes drop unknown words and punctuation
        assertEquals("je:1 être:1 le:1 lapin:1 je:1 aller:1 à:1",
                tokens(LexiqueFilter.LEMMA_NOT_FORM, text));
        assertEquals("je:1 suis:1 le:1 lapin:1 je:1 vais:1 à:1",
                tokens(LexiqueFilter.FORM_NOT_UNKNOWN, text));
        // no retry in lower case inside a sentence
        assertEquals("être:1 Je:1", tokens(LexiqueFilter.LEMMA_OR_FORM, "Suis Je"));
        // FORMS keeps the word and stacks every form of its lemma at increment 0; suis stands
        // alone.
        assertEquals("le:1 le:0 la:0 les:0 l':0 suis:1",
                tokens(LexiqueFilter.FORMS, "le suis"));
    }
}
