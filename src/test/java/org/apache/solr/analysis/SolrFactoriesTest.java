/*
 * Starts an embedded Solr core named fr from the test Solr home. It checks that the analysis
 * factories in its schema build the expected token streams, that its similarity is FreqSimilarity,
 * and that the Hunspell and Lexique factories fail with known messages when their files are
 * absent. The Lexique base is converted and the system properties are set before the container is
 * created; the core is closed before the container shuts down.
 */
package org.apache.solr.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bravetec.lucene.lexique.DBConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lia.analysis.LuceneTagger;
import lia.analysis.LuceneTagger.MyToken;

import org.apache.lucene.search.FreqSimilarity;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.SolrCore;
import org.apache.solr.core.SolrResourceLoader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The factories as Solr 3.5 loads them from the schema.xml of the test Solr home.
 */
public class SolrFactoriesTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static CoreContainer container;
    static SolrCore core;

    @BeforeClass
    public static void start() throws Exception {
        File db = new File(tmp.getRoot(), "lexique.sqlite");
        new DBConverter().convert(new File("rsc/Lexique3.txt"), db);
        // These properties are set before the CoreContainer is built, so they are in place when it
        // loads the home and its schema.
        System.setProperty("lexique.db", db.getPath());
        System.setProperty("solr.data.dir", tmp.newFolder("data").getPath());
        File home = new File(SolrFactoriesTest.class.getResource("/solr").toURI());
        container = new CoreContainer(home.getPath(), new File(home, "solr.xml"));
        // getCore hands back a core that stop must close, which it does before calling shutdown.
        core = container.getCore("fr");
    }

    @AfterClass
    public static void stop() {
        core.close();
        container.shutdown();
    }

    /** Terms of one field type, the terms stacked at increment 0 joined to the previous one by '|'. */
    static List<String> terms(String type, String text) throws Exception {
        List<String> l = new ArrayList<String>();
        // Each field type is looked up by name in the core's schema, and its analyzer is run over
        // the text.
        for (MyToken t : LuceneTagger.tokensFromAnalysis(core.getSchema().getFieldTypeByName(type)
                .getAnalyzer(), text, "text"))
            if (t.getPositionIncrement() == 0)
                l.set(l.size() - 1, l.get(l.size() - 1) + "|" + t.termText());
            else
                l.add(t.termText());
        return l;
    }

    /** Sorts the terms stacked at one position, whose order a HashSet decides. */
    static String sorted(String stack) {
        List<String> l = new ArrayList<String>();
        // split takes a regular expression, so the bar is escaped; unescaped, it would mean an
        // alternation of empty strings.
        Collections.addAll(l, stack.split("\\|"));
        Collections.sort(l);
        return l.toString();
    }

    @Test
    public void hunspellModes() throws Exception {
        // lemmas: a suffix, a prefix after ICONV, an st: field; an unknown word passes unchanged
        assertEquals("[chanter, ami, photographie, inconnu]",
                terms("lemmas", "chantons l’ami photos inconnu").toString());
        // uniq: one root
        assertEquals("[chant, ami]", terms("uniq", "chantons l’ami").toString());
        // phone: the phonetic stems at one position, without the null of a failed condition
        List<String> phone = terms("phone", "chantons mangons phares");
        // Three entries mean each word keeps one position, with its extra stems stacked on it.
        assertEquals(3, phone.size());
        assertEquals("[chanter, chanton]", sorted(phone.get(0)));
        assertEquals("mangon", phone.get(1));
        assertEquals("fare", phone.get(2));
    }

    @Test
    public void lexique() throws Exception {
        assertEquals("[je, être, le, lapin]", terms("lexique", "Je suis le lapin").toString());
    }

    @Test
    public void similarity() {
        assertTrue(core.getSchema().getSimilarity() instanceof FreqSimilarity);
    }

    @Test
    public void errors() throws Exception {
        SolrResourceLoader loader = new SolrResourceLoader(tmp.getRoot().getPath());
        // One map carries the aff, dic and db arguments and is given to both factories; none of
        // the files it names exists in the temporary folder.
        Map<String, String> args = new HashMap<String, String>();
        args.put("aff", "absent.aff");
        args.put("dic", "absent.dic");
        args.put("db", "absent.sqlite");
        try {
            HunspellFilterFactory h = new HunspellFilterFactory();
            h.init(args);
            h.inform(loader);
            // fail() throws an AssertionError, which is not a RuntimeException, so it escapes the
            // catch and fails the test when no exception came.
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("HUNSPELL error"));
        }
        try {
            LexiqueFilterFactory l = new LexiqueFilterFactory();
            l.init(args);
            l.inform(loader);
            fail();
        } catch (RuntimeException e) {
            // The Lexique factory's message is matched in full, while the Hunspell one is matched
            // only by its prefix.
            assertEquals("LexiqueOrg unable to load SQLite db", e.getMessage());
        }
    }
}
